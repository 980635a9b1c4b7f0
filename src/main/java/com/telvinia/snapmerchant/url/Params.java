/*
 * Collects the string keys the app uses to name request and response fields, plus a few status
 * phrases and one sort value. Several constants share the same text and are interchangeable at
 * runtime: four carry storeId, and two each carry shoppingcartid, mrpPrice, brands, productName
 * and lastNode. Each is a compile-time String constant, so the compiler copies its value into
 * calling classes, and a changed value only takes effect in classes that are recompiled.
 */
package com.telvinia.snapmerchant.url;

public class Params {

    public static final String STORE_ID_MERCHANT = "storeId";
    public static final String USER_NAME = "userName";
    public static final String MRP_PRICE = "mrpPrice";
    public static final String DELIVERY_SLOT = "deliverySlot";
    public static final String DELIVERY_DATE = "delvryDate";


    public static final String SHOPPING_CART_ID_MERCHANT = "shoppingcartid";
    public static final String ORDER_NUMBER_MERCHANT = "orderNum";
    public static final String ORDER_NUMBER = "orderNumber";

    public static final String STORE_PRICE = "price";
    public static final String STORE_PRODUCTS_ID = "storeProductId";
    public static final String STORE_PRODUCT_FLAG = "flag";
    public static final String BRANDS = "brands";
    public static final String CATEGORY = "category";
    public static final String ON_SALE = "onSale";
    public static final String SALE_START_STORE_DATE = "saleStartDate";
    public static final String SALE_END_DATE = "saleEndDate";
    public static final String SALE_PRICE = "salePrice";
    public static final String STORE_PRODUCT_ID = "productStoreId";

    /**
     * Unlike the keys around them, these four are readable phrases with spaces and capitals, not
     * field names, so any text matched against them must agree exactly, case included.
     */
    public static final String PROCESSING_STATUS_MOVED = "Success";
    public static final String PROCESSING_STATUS_ALREADY_MOVED = "Already Processed";
    public static final String PROCESSING_STATUS_ALREADY_CANCELLED = "Already Cancelled";
    public static final String PROCESSING_STATUS_ALREADY_DELIVERED = "Already Delivered";

    public static final String PRODUCT_UNIT_MRP = "mrpPrice";
    public static final String PRODUCT_DESCRIPTION = "productDescription";
    public static final String PRODUCT_NAME = "productName";
    public static final String PRODUCT_UNIT_EXPIRY_DATE = "expiryDate";
    public static final String PRODUCT_UNIT_BARCODE = "barcode";
    public static final String PRODUCT_USER_CC_NUM = "ccuserNum";
    public static final String PRODUCT_UNIT_BRANDS = "brands";
    public static final String PRODUCT_UNIT_NAME = "productUnit";
    public static final String PRODUCT_IMAGE = "productImage";
    public static final String SHOP_MOBILE_NUMBER = "mobileNo";
    public static final String TOTAL_PRICE = "totalPrice";
    public static final String TOTAL_NO_OF_PRODUCTS = "totalNumProducts";
    public static final String ORDER_DATE = "orderDate";
    public static final String ORDER_STATUS = "status";
    public static final String AMEND_AMOUNT = "amendAmt";
    public static final String SHOPPING_CART_ID = "shoppingcartid";
    public static final String ORDER_STORE_ID = "storeId";
    public static final String USER_NUMBER = "userNum";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    /**
     * Whatever the constant's name, the key text it carries is phone.
     */
    public static final String EMAIL_ID = "phone";
    public static final String PASSWORD = "pwd";
    /**
     * Differs from ORDER_SEARCH_FIRST_NODE only by the capital F; String keys are case-sensitive,
     * so the two are not interchangeable.
     */
    public static final String FIRST_NODE = "FirstNode";
    public static final String LAST_NODE = "lastNode";
    public static final String PRODUCT_STORE_TYPE_ID = "storTypeID";


    public static final String BARCODE_LIST = "barcodeList";

    /**
     * Keys for an order search: a window given by first and last node, and filters by product
     * name, customer name, store and status; ORDER_SEARCH_ASC holds a value rather than a key
     * name.
     */
    public static final String ORDER_SEARCH_ORDER = "order";
    public static final String ORDER_SEARCH_FIRST_NODE = "firstNode";
    public static final String ORDER_SEARCH_LAST_NODE = "lastNode";
    public static final String ORDER_SEARCH_PRODUCT_NAME = "productName";
    public static final String ORDER_SEARCH_CUSTOMER_NAME = "custName";
    public static final String ORDER_SEARCH_STORE_ID = "storeId";
    public static final String ORDER_SEARCH_STATUS_ID = "statusid";
    public static final String ORDER_SEARCH_ASC = "ASC";

    //Merchant
    public static final String PRODUCT_DETAILS = "productdetails";
    public static final String OLD_PASSWORD = "oldPassword";
    public static final String NEW_PASSWORD = "newPassword";
    public static final String PRODUCT_SUB_CATEGORY = "productSubCategory";
    public static final String PRODUCT_RELATE_PRODUCTS = "relateProducts";
    public static final String STORE_ID = "storeId";
    public static final String SHOPPING_CART_STORE_ID = "shoppingCartStoreId";
    public static final String PRODUCT_UNIT = "produnit";

    /**
     * Store id under the key text strID, unlike the storeId text carried by four other constants
     * here.
     */
    public static final String ADD_PRODUCT_STORE_ID = "strID";




}
