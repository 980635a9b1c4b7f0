/*
 * Tests the catalog screen at home(1), which lists only categories that have products of this
 * store. A search with no match offers the global product database, and adding from that database
 * fills the add form from the found product. Saving stores the product on the server, and adding
 * without a network gives a toast and shows no progress dialog.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.CatalogTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.AddProductGdb;
import com.telvinia.snapmerchant.activity.GdbSearchActivity;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.activity.SubCategoryProductsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductsGroupFragmentTest extends CatalogTest {

    @Test
    public void browseShowsTheStoresCategories() {
        HomeNavigationActivity home = home(1);
        ExpandableListView list = home.findViewById(R.id.expandableListView);
        row(list, "Beverages");
        // Household has no products of this store
        assertEquals("Fruits & Vegetables\nDairy & Bakery\nStaples\nBeverages\n", texts(list));
        // Group 1 is "Dairy & Bakery", so expanding it puts its subcategories right after it.
        list.expandGroup(1);
        row(list, "Bread & Buns");
        assertEquals("Fruits & Vegetables\nDairy & Bakery\nMilk\nBread & Buns\nStaples\nBeverages\n", texts(list));
        home.findViewById(R.id.SearchButton).performClick();
        // Searching with an empty bar gives a toast and opens nothing.
        assertEquals("Please Enter Something", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keywordWithoutResultOffersTheGlobalSearch() {
        HomeNavigationActivity home = home(1);
        // "butter" matches none of the store's own products, so the results screen shows the offer
        // to search the global database.
        type(home.findViewById(R.id.frame_container), R.id.searchbar, "butter");
        home.findViewById(R.id.SearchButton).performClick();
        SubCategoryProductsActivity products = follow(SubCategoryProductsActivity.class);
        waitFor(() -> products.findViewById(R.id.gdbSearchTV).getVisibility() == View.VISIBLE);
        assertTrue(texts(products.getWindow().getDecorView()).contains("butter is not available in your store catalogue."));
        products.findViewById(R.id.gdbSearchTV).performClick();
        GdbSearchActivity gdb = follow(GdbSearchActivity.class);
        // The keyword is passed on, so the global search opens already filled with "butter".
        assertEquals("butter", texts(gdb.findViewById(R.id.searchbar)).trim());
    }

    /** Searches the global product database for {@code keyword} and returns the row of product {@code name}. */
    private View globalSearch(String keyword, String name) {
        home(1);
        // The global search screen is built directly with its "keywords" extra, so the store
        // catalogue search is not needed first.
        GdbSearchActivity gdb = Robolectric.buildActivity(GdbSearchActivity.class,
                new Intent(app, GdbSearchActivity.class).putExtra("keywords", keyword)).setup().get();
        gdb.findViewById(R.id.SearchButton).performClick();
        return row(gdb.findViewById(R.id.productListRVGdb), name);
    }

    @Test
    public void globalSearchAddsTheProduct() {
        View butter = globalSearch("amul", "Amul Butter 100g");
        assertEquals("Amul Butter 100g\nG\n₹56.00\nAdd\n", texts(butter));
        butter.findViewById(R.id.addProductBtnGDB).performClick();
        AddProductGdb add = follow(AddProductGdb.class);
        Spinner subCategory = add.findViewById(R.id.productSubCategorySpinner);
        // The subcategory list fills after the other lists, so the test waits for it; category and
        // unit come preselected from the global product.
        waitFor(() -> "Butter & Cheese".equals(subCategory.getSelectedItem()));
        assertEquals("Dairy & Bakery", ((Spinner) add.findViewById(R.id.productCategorySpinner)).getSelectedItem());
        assertEquals("KG", ((Spinner) add.findViewById(R.id.productUomSpinner)).getSelectedItem());
        // A lone "." counts as no sale price and gets the same error as an empty field.
        type(add.getWindow().getDecorView(), R.id.productSpEditText, ".");
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter product sale price", String.valueOf(((EditText) add.findViewById(R.id.productSpEditText)).getError()));
        type(add.getWindow().getDecorView(), R.id.productSpEditText, "52");
        add.findViewById(R.id.submitButton).performClick();
        AlertDialog dialog = dialog("Product added successfully");
        // The new product is stored under its barcode, with the typed sale price 52, the global
        // price 56 kept as MRP, and isGdb set.
        JsonObject product = product("8901262010016");
        assertEquals("Amul Butter 100g", product.get("title").getAsString());
        assertEquals("23", product.get("subcategoryId").getAsString());
        assertEquals("KG", product.get("unit").getAsString());
        assertEquals(52.0, product.get("sellPrice").getAsDouble(), 0);
        assertEquals(56.0, product.get("mrp").getAsDouble(), 0);
        assertTrue(product.get("isGdb").getAsBoolean());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(HomeNavigationActivity.class);
        // Closing the dialog goes back home with the catalog menu item 1 selected.
        assertEquals(1, HomeNavigationActivity.currentMenu);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void globalAddWithoutNetworkIsTold() {
        View butter = globalSearch("amul", "Amul Butter 100g");
        // The active network is removed before the tap, so the add screen opens offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        butter.findViewById(R.id.addProductBtnGDB).performClick();
        follow(AddProductGdb.class);
        assertEquals(app.getString(R.string.dialog_no_inter_message), ShadowToast.getTextOfLatestToast());
        // no request is on its way, so no "Please Wait.." dialog holds the screen
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
