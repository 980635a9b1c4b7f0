/*
 * Exercises the product details screen, reached from the catalogue through a category, a
 * subcategory row and a product row. Each test changes the availability switch, the prices, the
 * deal fields or the push switch. It then checks the toast or field error shown and the product
 * record in the replacement server's data. The opened screen is kept in a field so that the submit
 * and error helpers can read from it.
 */
package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.CatalogTest;
import com.telvinia.snapmerchant.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityProductDetailsTest extends CatalogTest {

    /**
     * Set by open and read by submit and error, so each test must call open first.
     */
    private ActivityProductDetails details;

    /** Opens the details of the store's toned milk (sale 54, MRP 56, not on deal) from its list. */
    private View open() {
        return open(1, "Milk", "Amul Taza Toned Milk 1L");
    }

    /** Opens the details of product {@code name} from the list of subcategory {@code child} of category {@code group}. */
    private View open(int group, String child, String name) {
        // row waits until the list shows Beverages, so that expandGroup does not act on a list
        // that is still empty.
        ExpandableListView categories = home(1).findViewById(R.id.expandableListView);
        row(categories, "Beverages");
        categories.expandGroup(group);
        row(categories, child).performClick();
        SubCategoryProductsActivity products = follow(SubCategoryProductsActivity.class);
        row(products.findViewById(R.id.productListRV), name).performClick();
        details = follow(ActivityProductDetails.class);
        return details.getWindow().getDecorView();
    }

    /** Submits and returns the toast it shows. */
    private String submit() {
        // Clearing the toast record first makes the wait stop only at a toast raised by this
        // submit, not at one left from an earlier step.
        ShadowToast.reset();
        details.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String error(int id) {
        // String.valueOf turns a missing error into the text null, so the comparison fails with a
        // readable value instead of throwing.
        return String.valueOf(((EditText) details.findViewById(id)).getError());
    }

    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        // Calendar.add rolls over month and year ends, so an offset near the end of a month lands
        // on the next month's date. Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime());
    }

    /**
     * The same day as day, but in the year-month-day order the server's sale dates use.
     */
    private static String stored(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    @Test
    public void availabilitySwitchChangesTheProduct() {
        open();
        details.findViewById(R.id.productActive).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Product availability status changed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(product("8901262150019").get("active").getAsBoolean());
    }

    @Test
    public void availabilitySwitchGoesBackWhenTheChangeFails() {
        open();
        Switch active = details.findViewById(R.id.productActive);
        // the product was deleted meanwhile (from another phone), so the server refuses the change;
        // the switch goes back, which sends its value again, refused too
        server.data.getAsJsonArray("products").remove(product("8901262150019"));
        ShadowToast.reset();
        active.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Product availability status change failed", ShadowToast.getTextOfLatestToast());
        assertTrue(active.isChecked());
        // the server can't be reached
        server.stop();
        ShadowToast.reset();
        active.performClick();
        // With the server stopped, both sends fail with the not-connected message, and the switch
        // still ends checked.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.server_not_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(active.isChecked());
    }

    @Test
    public void priceChangeAndItsRules() {
        View screen = open();
        assertEquals("56.0", texts(screen.findViewById(R.id.tv_productPrice)).trim());
        assertEquals("No Changes to Update.", submit());
        // Each refused entry is tried in turn against MRP 56. A sale price of 60 fails the MRP
        // rule, 0 fails the zero rule, and an empty MRP gives a field error rather than a toast.
        // Only 50 with an MRP of 58 is saved; the screen then finishes and the product stays off
        // deal.
        type(screen, R.id.sale_price_edit, "60");
        assertEquals("Sale price should not be more than MRP", submit());
        type(screen, R.id.sale_price_edit, "0");
        assertEquals("Price Should Not Be Zero. Please Enter Valid Price", submit());
        type(screen, R.id.tv_productPrice, "");
        submit();
        assertEquals("Enter MRP", error(R.id.tv_productPrice));
        type(screen, R.id.tv_productPrice, "58");
        type(screen, R.id.sale_price_edit, "50");
        assertEquals("Product prices updated", submit());
        assertTrue(details.isFinishing());
        JsonObject product = product("8901262150019");
        assertEquals(50.0, product.get("sellPrice").getAsDouble(), 0);
        assertEquals(58.0, product.get("mrp").getAsDouble(), 0);
        assertFalse(product.get("onSale").getAsBoolean());
    }

    @Test
    public void dealWithItsDateAndPriceRules() {
        View screen = open();
        // Turning the deal on fills the start date with today. The two clicks below go around
        // submit because a missing deal price and a missing end date set field errors, not toasts.
        details.findViewById(R.id.deal).performClick();
        assertEquals(day(0), texts(screen.findViewById(R.id.ed_startdate)).trim());
        details.findViewById(R.id.submit).performClick();
        assertEquals("Enter deal price", error(R.id.et_salePrice));
        type(screen, R.id.et_salePrice, "50");
        details.findViewById(R.id.submit).performClick();
        assertEquals("Select Deal End Date", error(R.id.ed_enddate));
        // End equal to start is refused, and so is a start in the past. Deal prices of 54 (equal
        // to sale), 55 (above sale) and 56 (equal to MRP) are each refused; 49.5 passes.
        type(screen, R.id.ed_enddate, day(0));
        assertEquals("DealEndDate Should Be Greater Than DealStartDate", submit());
        type(screen, R.id.ed_startdate, day(-1));
        type(screen, R.id.ed_enddate, day(2));
        assertEquals("DealStartDate Should Be Greater Than or Equal to Current Date", submit());
        type(screen, R.id.ed_startdate, day(0));
        type(screen, R.id.et_salePrice, "54");
        assertEquals("Deal Price Should Not Be Equal To Sale Price", submit());
        type(screen, R.id.et_salePrice, "55");
        assertEquals("Deal Price Should Not Be More Than Sale Price", submit());
        type(screen, R.id.et_salePrice, "56");
        assertEquals("Deal Price Should Not Be Equal To MRP Price", submit());
        type(screen, R.id.et_salePrice, "49.5");
        assertEquals("Product prices updated", submit());
        JsonObject product = product("8901262150019");
        assertTrue(product.get("onSale").getAsBoolean());
        assertEquals(49.5, product.get("dealPrice").getAsDouble(), 0);
        // The server stores the start at the day's first second and the end at its last.
        assertEquals(stored(0) + " 00:00:00", product.get("saleStartDate").getAsString());
        assertEquals(stored(2) + " 23:59:59", product.get("saleEndDate").getAsString());
    }

    @Test
    public void pushSwitchAloneIsSaved() {
        // the rice's deal runs from today
        product("8906006300017").addProperty("saleStartDate", stored(0) + " 00:00:00");
        open(2, "Rice", "India Gate Basmati Rice 1kg");
        // The rice's push switch starts on. Turning it off with no price change is still saved, as
        // offerFlag No, and the deal price of 139 is kept.
        Switch push = details.findViewById(R.id.pushButton);
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("Product prices updated", submit());
        JsonObject product = product("8906006300017");
        assertEquals("No", product.get("offerFlag").getAsString());
        assertEquals(139.0, product.get("dealPrice").getAsDouble(), 0);
    }
}
