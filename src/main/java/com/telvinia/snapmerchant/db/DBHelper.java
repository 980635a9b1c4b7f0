/*
 * Keeps a local SQLite cache of image URLs, the user profile, per-service timestamps, home
 * banners, categories with their ads and sub-categories, and a cart made of Cart,
 * shoppingCartStore and products rows. Each insert method builds one ContentValues row and inserts
 * it. Each query method returns an open Cursor that the caller must close. The update methods
 * change a modified date or attach image bytes to rows matched by a text column. The clean and
 * delete methods empty whole tables. Category and banner images work in two steps: the row is
 * inserted without image bytes, and the bytes are added later by an update.
 */
package com.telvinia.snapmerchant.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; Android keeps it in the app's database directory, and
     * all ten tables share it.
     */
    public static final String DATABASE_NAME = "SnapMerchant.db";
    public static final String TABLE_NAME_IMAGE = "imageTable";

    /**
     * Schema version 1 with the default cursor factory: SQLiteOpenHelper runs onCreate when the
     * file is new, and onUpgrade when the stored version is below this number, so raising it wipes
     * every table.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every id column is an INTEGER PRIMARY KEY and no insert here supplies it, so SQLite
        // assigns it as the rowid. No other column is unique, so inserting the same key,
        // serviceName or categoryId twice leaves two rows.
        db.execSQL("create table imageTable (id integer primary key, key text,value text)");
        db.execSQL("create table profile (id integer primary key, name text,mobile integer,email text,reffered_code text,profileImage text)");
        db.execSQL("create table timeStamp (id integer primary key, serviceName text,createdDate text,modifiedDate text)");
        db.execSQL("create table homePageBanner (id integer primary key, promotinDetailId text,promotionDetailsName text,iconUrl text,icon BLOB,prLink text,timeStamp text)");
        db.execSQL("create table category (id integer primary key, categoryId text,categoryDescription text,categoriesImageUrl text,categoriesImage BLOB,categoriesColorCode text,categoryClassName text,timeStamp text)");
        db.execSQL("create table categoryAddUrl (id integer primary key, categoryId text,url text,image BLOB)");
        db.execSQL("create table subCategory (id integer primary key, categoryId text,subCategoryId text,subCategoryDescription text)");
        db.execSQL("create table Cart (id INTEGER primary key,shoppingCartId INTEGER,totalPrice REAL,totalMrpPrice REAL,totalNoOfProducts INTEGER,userNo INTEGER,emailAddress TEXT ,phoneNummber INTEGER)");
        db.execSQL("create table shoppingCartStore (id INTEGER primary key,shoppingCartStoreId INTEGER,userNo INTEGER,shoppingCartId INTEGER,storeId INTEGER,totalPrice REAL,totalMrpPrice REAL,totalNoOfProducts INTEGER)");
        db.execSQL("create table products (id INTEGER primary key,tableId INTEGER ,shoppingCartStoreId INTEGER ,productId INTEGER,productName TEXT,unit TEXT ,quantityPrice REAL,quantity INTEGER ,price REAL,or_mrp_price REAL,quantity_mrp_price REAL)");

    }

    /**
     * Every table onCreate makes is dropped first. The drops use IF EXISTS, so they succeed even if
     * the table was never created. Afterwards onCreate is called on the same database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_IMAGE);
        db.execSQL("drop table IF EXISTS " + "products");
        for (String table : new String[]{"profile", "timeStamp", "homePageBanner", "category", "categoryAddUrl", "subCategory", "Cart", "shoppingCartStore"}) {
            db.execSQL("drop table IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Returns the value column of every imageTable row whose key matches; duplicates come back as
     * several rows because insertImageUrl never replaces. The caller must move the cursor before
     * reading and then close it.
     */
    public Cursor getImageUrl(String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select value from " + TABLE_NAME_IMAGE + " where key=?", new String[]{key});
        Log.i("getImage", "Get Image Url Conncted ");

        return res;
    }

    /**
     * Yields modifiedDate for the service, or an empty cursor if insertServiceTimeStamp has never
     * stored a row for that name.
     */
    public Cursor getTimeStamp(String serviceName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select modifiedDate from " + "timeStamp" + " where serviceName=?", new String[]{serviceName});
        return res;
    }

    /**
     * queryNumEntries runs a COUNT over the whole table, and its long result is narrowed to int; a
     * table name that does not exist makes the query throw.
     */
    public int numberOfRows(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, tableName);
        return numRows;
    }

    /**
     * With a null where clause every row is removed, and the returned count is the number of rows
     * deleted, e.g. 0 on an empty table.
     */
    public Integer deleteTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, null, null);
    }

    /**
     * The row id that insert returns, which is -1 on failure, is ignored, so this returns true in
     * every case; the other insert methods behave the same way. Each call adds another profile
     * row, and getProfile returns them all.
     */
    public boolean insertProfile(String name, String mobile, String email, String refferedCode, String profileImage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("mobile", mobile);
        contentValues.put("email", email);
        contentValues.put("reffered_code", refferedCode);
        contentValues.put("profileImage", profileImage);
        db.insert("profile", null, contentValues);
        return true;
    }

    public boolean insertImageUrl(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("value", value);
        db.insert(TABLE_NAME_IMAGE, null, contentValues);
        return true;
    }

    public boolean insertServiceTimeStamp(String serviceName, String createdDate, String modifiedDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("serviceName", serviceName);
        contentValues.put("createdDate", createdDate);
        contentValues.put("modifiedDate", modifiedDate);
        db.insert("timeStamp", null, contentValues);
        return true;
    }

    /**
     * categoriesImage stays null here; updateCategoryImage fills it afterwards by matching
     * categoryId, so it changes nothing until this row exists.
     */
    public boolean insertCategory(String categoryId, String categoryColorCode, String categoryDescription, String imageUrl, String className, String timeStamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryId", categoryId);
        contentValues.put("categoryDescription", categoryDescription);
        contentValues.put("categoriesImageUrl", imageUrl);
        contentValues.put("categoriesColorCode", categoryColorCode);
        contentValues.put("categoryClassName", className);
        contentValues.put("timeStamp", timeStamp);
        db.insert("category", null, contentValues);
        return true;
    }

    public boolean insertCategoryAds(String categoryId, String imageUrl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryId", categoryId);
        contentValues.put("url", imageUrl);
        db.insert("categoryAddUrl", null, contentValues);
        return true;
    }

    public boolean insertSubCategory(String categoryId, String subCategoryId, String subCategoryDescription) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoryId", categoryId);
        contentValues.put("subCategoryId", subCategoryId);
        contentValues.put("subCategoryDescription", subCategoryDescription);
        db.insert("subCategory", null, contentValues);
        return true;
    }

    /**
     * The icon BLOB stays null; updateHomeBannerImage later matches on iconUrl, so every banner
     * sharing one iconUrl receives the same bytes.
     */
    public boolean insertHomeBanner(String promotionDetailId, String promotionDetailsName, String iconUrl, String prLink, String timeStamp) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("promotinDetailId", promotionDetailId);
        contentValues.put("promotionDetailsName", promotionDetailsName);
        contentValues.put("iconUrl", iconUrl);
        contentValues.put("prLink", prLink);
        contentValues.put("timeStamp", timeStamp);
        db.insert("homePageBanner", null, contentValues);
        return true;
    }

    /**
     * Columns come back in the listed order, so name is at index 0 and profileImage at 4.
     */
    public Cursor getProfile() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select name,mobile,email,reffered_code,profileImage from " + "profile", null);
        return res;
    }

    /**
     * select * returns the onCreate column order: id 0, categoryId 1, categoryDescription 2,
     * categoriesImageUrl 3, categoriesImage 4, categoriesColorCode 5, categoryClassName 6,
     * timeStamp 7.
     */
    public Cursor getCategory() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + "category", null);
        return res;
    }

    /**
     * Column indices follow onCreate: id 0, promotinDetailId 1, promotionDetailsName 2, iconUrl 3,
     * icon 4, prLink 5, timeStamp 6.
     */
    public Cursor getHomeBanner() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + "homePageBanner", null);
        return res;
    }

    public Cursor getCategoryAdsUrl(String categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT url FROM categoryAddUrl WHERE categoryId=?", new String[]{categoryId});
        return res;
    }

    /**
     * subCategoryId is at index 0 and subCategoryDescription at 1, for every sub-category stored
     * under the given categoryId.
     */
    public Cursor getSubCategory(String categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT subCategoryId,subCategoryDescription FROM subCategory WHERE categoryId=?", new String[]{categoryId});
        return res;
    }

    /**
     * Returns the number of rows changed; 0 means no row exists yet for that serviceName, and only
     * insertServiceTimeStamp creates one.
     */
    public int updateTimeStamp(String modifiedDate, String serviceName) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("modifiedDate", modifiedDate);
        return db.update("timeStamp", contentValues, "serviceName = ?", new String[]{serviceName});
    }

    /**
     * Stores the bytes as a BLOB in every category row with this categoryId and returns how many
     * rows matched.
     */
    public int updateCategoryImage(String categoryId, byte image[]) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("categoriesImage", image);
        return db.update("category", contentValues, "categoryId = ?", new String[]{categoryId});
    }

    public int updateHomeBannerImage(String iconUrl, byte[] image) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("icon", image);
        return db.update("homePageBanner", contentValues, "iconUrl = ?", new String[]{iconUrl});

    }

    public Cursor checkProductsExist(Long id, String unit) {

        SQLiteDatabase db = this.getReadableDatabase();

        // The id is bound as its decimal string, e.g. 42L becomes "42"; a null Long becomes the
        // text "null".
        Cursor res = db.rawQuery("SELECT * from products WHERE productId = ? and unit = ?", new String[]{String.valueOf(id), unit});
        return res;
    }

    /**
     * Empties products with a raw statement, so unlike deleteTable it reports no row count.
     */
    public void cleanProductTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM  products");
        Log.i("products ", "deleted");
    }



    /**
     * Returns every Cart row; an empty cursor means no cart is stored.
     */
    public Cursor checkCartIsExist() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM Cart", null);
        return res;
    }

    /**
     * Counts by loading the whole products cursor and closing it here, which gives the same number
     * as numberOfRows("products").
     */
    public int getproducts() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM products";

        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public Cursor checkStoreIsExist() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        Cursor res = sqLiteDatabase.rawQuery("SELECT * FROM shoppingCartStore", null);
        return res;
    }



    /**
     * Empties only Cart; shoppingCartStore and products keep their rows, because no foreign keys
     * link them, so each table has its own clean method.
     */
    public void cleanCartTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM  Cart");
        Log.i("Cart ", "deleted");
    }

    public void cleanStoreTable() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM  shoppingCartStore");
        Log.i("Store ", "deleted");
    }

    /**
     * Clears category only; categoryAddUrl keeps its rows, and subCategory is cleared by
     * deleteSubCategoryTabble.
     */
    public void deleteCategoryTabble() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM category");
        Log.i("deleted", "category");
    }

    public void deleteSubCategoryTabble() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM subCategory");
        Log.i("deleted", "subCategory");
    }
}
