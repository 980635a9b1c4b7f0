/*
 * Checks the offers screen, menu entry 3, which lists the store's products whose deal has not
 * ended. It checks the rows and the texts of one row, then a keyword search. It also checks that a
 * blank search is refused and the full list comes back. Tapping a row opens the product details
 * with its deal filled in.
 */
package com.telvinia.snapmerchant.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.CatalogTest;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.ActivityProductDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoreOfferProductsFragmentTest extends CatalogTest {

    @Test
    public void offersListAndSearch() {
        View screen = home(3).findViewById(R.id.frame_container);
        RecyclerView list = screen.findViewById(R.id.productListRV);
        View rice = row(list, "India Gate Basmati Rice 1kg");
        row(list, "Toor Dal 1kg");
        // the tea deal has ended; the cola is another store's
        assertEquals(2, list.getChildCount());
        assertEquals("India Gate Basmati Rice 1kg\nKG\n180.00\n150.00\nDeal price\n139.00\n", texts(rice));

        type(screen, R.id.searchbar, "dal");
        screen.findViewById(R.id.SearchButton).performClick();
        // The search is answered later by the server, so the test waits until only the dal row is
        // left.
        waitFor(() -> list.getChildCount() == 1 && texts(list).startsWith("Toor Dal 1kg\n"));
        type(screen, R.id.searchbar, "  ");
        screen.findViewById(R.id.SearchButton).performClick();
        // A blank keyword gives a toast instead of a search, and the list goes back to both deals.
        assertEquals("Please Enter The Product Name!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getChildCount() == 2);

        row(list, "India Gate Basmati Rice 1kg").performClick();
        ActivityProductDetails details = follow(ActivityProductDetails.class);
        assertTrue(((CheckBox) details.findViewById(R.id.deal)).isChecked());
        assertEquals("139.0\n", texts(details.findViewById(R.id.et_salePrice)));
        // The deal price and the end date read back on the details screen; the end date is shown
        // as dd-MM-yyyy.
        assertEquals("31-12-2099\n", texts(details.findViewById(R.id.ed_enddate)));
    }
}
