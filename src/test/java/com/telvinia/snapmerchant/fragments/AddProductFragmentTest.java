/*
 * Tests the add-product form that the catalogue menu of the main screen opens in its frame
 * container. open waits until the category spinner shows its first category, since the form can be
 * used only after categories load. fill types all four fields and submits, so each call is one
 * whole attempt. The tests check a successful add and a duplicate barcode against the server's
 * products, the form's field rules, and a category with no subcategories being refused.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvinia.snapmerchant.CatalogTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddProductFragmentTest extends CatalogTest {

    /**
     * The form's container, set by each test from open before fill or error is used.
     */
    private View form;

    private View open() {
        HomeNavigationActivity home = home(1);
        home.findViewById(R.id.addProductBtn).performClick();
        // The spinner is null until the form is shown, so both conditions are needed.
        waitFor(() -> home.findViewById(R.id.productCategorySpinner) != null
                && "Fruits & Vegetables".equals(((Spinner) home.findViewById(R.id.productCategorySpinner)).getSelectedItem()));
        return home.findViewById(R.id.frame_container);
    }

    private void fill(String name, String barcode, String salePrice, String mrp) {
        type(form, R.id.productNameEditText, name);
        type(form, R.id.productBarcodeEditText, barcode);
        type(form, R.id.productSpEditText, salePrice);
        type(form, R.id.productMrpEditText, mrp);
        form.findViewById(R.id.submitButton).performClick();
    }

    private String error(int id) {
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    @Test
    public void manualAddAndItsDuplicateBarcode() {
        form = open();
        ((Spinner) form.findViewById(R.id.productCategorySpinner)).setSelection(4);
        waitFor(() -> "Detergents".equals(((Spinner) form.findViewById(R.id.productSubCategorySpinner)).getSelectedItem()));
        ((Spinner) form.findViewById(R.id.productUomSpinner)).setSelection(1);
        fill("Surf Excel Easy Wash 1kg", "8901030704426", "130", "140");
        AlertDialog added = dialog("Product added successfully");
        JsonObject product = product("8901030704426");
        assertEquals("Surf Excel Easy Wash 1kg", product.get("title").getAsString());
        assertEquals("51", product.get("subcategoryId").getAsString());
        assertEquals("KG", product.get("unit").getAsString());
        // No image was chosen, so the product is stored with "NA".
        assertEquals("NA", product.get("imgUrl").getAsString());
        assertEquals(130.0, product.get("sellPrice").getAsDouble(), 0);

        // The seeded milk barcode is reused; the server refuses it and the existing product keeps
        // its title.
        fill("Toned Milk", "8901262150019", "50", "56");
        dialog("Barcode already exists");
        assertEquals("Amul Taza Toned Milk 1L", product("8901262150019").get("title").getAsString());

        // Confirming the first dialog, still open beneath the second, returns to the catalogue
        // list.
        added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> form.getRootView().findViewById(R.id.expandableListView) != null);
    }

    @Test
    public void fieldRulesStopTheAdd() {
        form = open();
        // The latest dialog is kept so the end of the test can show that no new one opened.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        fill("", "", "", "");
        assertEquals("Enter product name", error(R.id.productNameEditText));
        assertEquals("Enter product barcode", error(R.id.productBarcodeEditText));
        assertEquals("Enter product sale price", error(R.id.productSpEditText));
        assertEquals("Enter product mrp", error(R.id.productMrpEditText));
        // An apostrophe in the name and a # in the barcode are both refused.
        fill("Baby's Soap", "8901#30", "30", "35");
        assertEquals("Special characters not allowed", error(R.id.productNameEditText));
        assertEquals("Special characters not allowed", error(R.id.productBarcodeEditText));
        // A sale price of 40 above an MRP of 35 is refused with a toast.
        fill("Soap", "8901030", "40", "35");
        assertEquals("Sale price should less than mrp", ShadowToast.getTextOfLatestToast());
        // A lone dot is no number, so it counts as a missing sale price.
        fill("Soap", "8901030", ".", "35");
        assertEquals("Enter product sale price", error(R.id.productSpEditText));
        // nothing was sent (no "Please Wait.." dialog)
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void categoryWithoutSubcategoriesTakesNoneOfAnother() {
        // Adds a sixth category whose subcategory list is empty.
        server.data.getAsJsonArray("categories").add(JsonParser.parseString(
                "{\"categoryId\": \"6\", \"categoryDescription\": \"Gifts\", \"subCategories\": []}"));
        form = open();
        ((Spinner) form.findViewById(R.id.productCategorySpinner)).setSelection(5);
        waitFor(() -> ((Spinner) form.findViewById(R.id.productSubCategorySpinner)).getCount() == 0);
        fill("Gift Box", "2000000000601", "90", "100");
        // With no subcategory to send, the server refuses the add and stores nothing; the form
        // must not take a subcategory of another category.
        dialog("Failed");
        assertNull(product("2000000000601"));
    }
}
