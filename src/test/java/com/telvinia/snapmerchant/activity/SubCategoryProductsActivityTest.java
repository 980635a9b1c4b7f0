/*
 * Exercises the screens that list, edit and delete the products of one subcategory, reached from
 * the catalogue menu of the main screen. open walks the category list to a subcategory row and
 * follows the activity it starts. edit goes one step further, to the edit screen of a milk
 * product, and waits until its spinners are filled. Each test then acts through the views and
 * checks the result in the server's product data or in the dialogs and toasts shown. The cases
 * include a refused list load, a camera image served back as a JPEG and a gallery picture that
 * can't be read.
 */
package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.CatalogTest;
import com.telvinia.snapmerchant.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

public class SubCategoryProductsActivityTest extends CatalogTest {

    /** Opens the products of subcategory {@code child} of category {@code group} from the catalogue. */
    private SubCategoryProductsActivity open(int group, String child) {
        // home(1) opens the main screen on its catalogue menu.
        ExpandableListView categories = home(1).findViewById(R.id.expandableListView);
        // Finding the Beverages row first makes sure the categories are listed before a group is
        // expanded by position.
        row(categories, "Beverages");
        // group is a position in the seeded category order: 1 holds Milk and 2 holds Rice.
        categories.expandGroup(group);
        row(categories, child).performClick();
        return follow(SubCategoryProductsActivity.class);
    }

    private EditProductActivity edit() {
        SubCategoryProductsActivity products = open(1, "Milk");
        row(products.findViewById(R.id.productListRV), "Amul Taza Toned Milk 1L").findViewById(R.id.productEdit).performClick();
        EditProductActivity edit = follow(EditProductActivity.class);
        // The subcategory spinner is filled only after a load, so the screen is ready once it
        // shows Milk.
        waitFor(() -> "Milk".equals(((Spinner) edit.findViewById(R.id.productSubCategorySpinner)).getSelectedItem()));
        return edit;
    }

    @Test
    public void listsTheProductsOfASubcategory() {
        SubCategoryProductsActivity products = open(2, "Rice");
        // The row shows the name, unit, deal price and both prices, and it is the only row, so the
        // list holds just this subcategory's product.
        View rice = row(products.findViewById(R.id.productListRV), "India Gate Basmati Rice 1kg");
        assertEquals("Staples -> Rice", texts(products.findViewById(R.id.headerTextView)).trim());
        assertEquals("India Gate Basmati Rice 1kg\nKG\n₹ 139.00\nDeal price\n₹ 139.00\n₹ 150.00\n₹ 180.00\n", texts(rice));
        assertEquals(1, ((RecyclerView) products.findViewById(R.id.productListRV)).getChildCount());
    }

    @Test
    public void rowShowsNoPriceOfTheProductItShowedBefore() {
        HomeNavigationActivity home = home(1);
        type(home.findViewById(R.id.frame_container), R.id.searchbar, "rice");
        home.findViewById(R.id.SearchButton).performClick();
        SubCategoryProductsActivity products;
        // A one-element array lets the anonymous observer count into it.
        int[] loads = new int[1];
        // The observer is registered inside the block, before any reply can change the list, so
        // both loads are counted.
        synchronized (server.data) { // no reply comes until the list counts them
            products = follow(SubCategoryProductsActivity.class);
            ((RecyclerView) products.findViewById(R.id.productListRV)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    loads[0]++;
                }
            });
        }
        waitFor(() -> loads[0] == 2); // the screen loads the rice on create and again on resume
        RecyclerView list = products.findViewById(R.id.productListRV);
        // Makes sure the rice row is bound, so its view is the one reused when the milk is shown.
        row(list, "India Gate Basmati Rice 1kg");
        // The search bar is reached through the decor view of the products screen.
        type(products.getWindow().getDecorView(), R.id.searchbar, "milk");
        products.findViewById(R.id.SearchButton).performClick();
        // the row that showed the rice on its deal now shows the milk, which is on none
        assertEquals("Amul Taza Toned Milk 1L\nL\n₹ 54.00\n₹ 56.00\n", texts(row(list, "Amul Taza Toned Milk 1L")));
    }

    @Test
    public void refusedListIsToldAndStopsLoading() {
        ExpandableListView categories = home(1).findViewById(R.id.expandableListView);
        row(categories, "Beverages");
        categories.expandGroup(1);
        View milk = row(categories, "Milk");
        // Making the login invalid makes the list request fail; the toasts are reset so that only
        // the one raised by this load is seen.
        expireLogin();
        ShadowToast.reset();
        milk.performClick();
        SubCategoryProductsActivity products = follow(SubCategoryProductsActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.server_not_connected), ShadowToast.getTextOfLatestToast());
        // The progress layout must be hidden even when loading fails.
        assertEquals(View.GONE, products.findViewById(R.id.progressBarLayout).getVisibility());
    }

    @Test
    public void editChangesTheProduct() {
        EditProductActivity edit = edit();
        Spinner category = edit.findViewById(R.id.productCategorySpinner);
        Spinner unit = edit.findViewById(R.id.productUomSpinner);
        assertEquals("Dairy & Bakery", category.getSelectedItem());
        assertEquals("L", unit.getSelectedItem());
        type(edit.getWindow().getDecorView(), R.id.productNameEditText, "Amul Taza Milk (1L)");
        // A lone dot is no number, so it is refused as a missing sale price.
        type(edit.getWindow().getDecorView(), R.id.productSpEditText, ".");
        edit.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter product sale price", String.valueOf(((EditText) edit.findViewById(R.id.productSpEditText)).getError()));
        type(edit.getWindow().getDecorView(), R.id.productSpEditText, "52");
        // Unit position 4 is stored as ML, as checked below.
        unit.setSelection(4);
        // another category, its subcategory left as the screen shows it
        category.setSelection(2);
        // Changing the category reloads the subcategory spinner; its first entry, Rice, is what
        // gets submitted, giving subcategoryId 31.
        waitFor(() -> "Rice".equals(((Spinner) edit.findViewById(R.id.productSubCategorySpinner)).getSelectedItem()));
        edit.findViewById(R.id.submitButton).performClick();
        AlertDialog done = dialog("Product updated successfully");
        JsonObject product = product("8901262150019");
        // The stored title is the typed name without its parentheses.
        assertEquals("Amul Taza Milk 1L", product.get("title").getAsString());
        assertEquals(52.0, product.get("sellPrice").getAsDouble(), 0);
        // The MRP was not touched, so it keeps its earlier 56.
        assertEquals(56.0, product.get("mrp").getAsDouble(), 0);
        assertEquals("ML", product.get("unit").getAsString());
        assertEquals("31", product.get("subcategoryId").getAsString());
        // Confirming the dialog returns to the main screen with its catalogue menu selected.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(HomeNavigationActivity.class);
        assertEquals(1, HomeNavigationActivity.currentMenu);
    }

    @Test
    public void cameraImageIsUploadedAndServed() throws Exception {
        EditProductActivity edit = edit();
        // Both permissions are granted first, so no permission request stands between choosing the
        // camera and the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.productImageUploadButton).performClick();
        // The positive button of the source dialog picks the camera.
        dialog("Upload product image from!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A plain green 320x240 bitmap is the picture the camera returns under the extra "data".
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // the camera app answers the capture the screen asked for
        shadowOf(edit).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        edit.findViewById(R.id.submitButton).performClick();
        dialog("Product updated successfully");
        String image = product("8901262150019").get("imgUrl").getAsString();
        // The stored URL is the image host followed by a path ending in the product's barcode and
        // .jpg.
        assertEquals(app.getString(R.string.image_host_url) + "5101/product/8901262150019.jpg", image);
        // Fetching the URL shows the upload is served; 0xFF 0xD8 is the JPEG start-of-image
        // marker.
        try (InputStream in = new URL(image).openStream()) {
            byte[] jpeg = in.readAllBytes();
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void galleryImageThatCannotBeReadIsTold() {
        EditProductActivity edit = edit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.productImageUploadButton).performClick();
        // The negative button of the source dialog picks the gallery.
        dialog("Upload product image from!").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the gallery answers with a picture whose file the phone can't read
        shadowOf(edit).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A picture that can't be read must end in a toast.
        assertEquals("Sorry! Failed to load image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheProduct() {
        SubCategoryProductsActivity products = open(1, "Milk");
        RecyclerView list = products.findViewById(R.id.productListRV);
        row(list, "Amul Taza Toned Milk 1L").findViewById(R.id.productDelete).performClick();
        // Deleting asks for confirmation; only the positive button sends the request.
        dialog("Do you really want to delete this product?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row goes only after the server answers, and by then the barcode is gone from the
        // server data.
        waitFor(() -> list.getChildCount() == 0);
        assertNull(product("8901262150019"));
    }
}
