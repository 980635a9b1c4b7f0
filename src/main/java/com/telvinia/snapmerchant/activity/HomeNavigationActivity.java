/*
 * Swaps the fragment in frame_container by menu id. The static fields are state shared with other
 * screens and outlive each instance: the launcher sets storeExpired, and intents set the tab and
 * the menu. show is the one path to a screen, from onCreate or a menu pick. It forces My Account
 * while the store is expired, with sign out as the only exception; sign out also wipes the stored
 * login and returns to the login screen. While the activity is resumed, a local broadcast reloads
 * the orders.
 */
package com.telvinia.snapmerchant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.fragments.AddProductFragment;
import com.telvinia.snapmerchant.fragments.ChangePasswordFragment;
import com.telvinia.snapmerchant.fragments.EazyRazorPaySetting;
import com.telvinia.snapmerchant.fragments.MyOrdersFragment;
import com.telvinia.snapmerchant.fragments.MyProfileFragment;
import com.telvinia.snapmerchant.fragments.NavigationAboutFragment;
import com.telvinia.snapmerchant.fragments.NavigationMyAccountFragment;
import com.telvinia.snapmerchant.fragments.NavigationSignOutFragment;
import com.telvinia.snapmerchant.fragments.PaymentTransactionFragment;
import com.telvinia.snapmerchant.fragments.ProductsGroupFragment;
import com.telvinia.snapmerchant.fragments.SettingFragment;
import com.telvinia.snapmerchant.fragments.StoreLoyaltyFragment;
import com.telvinia.snapmerchant.fragments.StoreOfferProductsFragment;

/**
 * The main screen: shows one screen of the menu at a time in R.id.frame_container.
 */
public class HomeNavigationActivity extends AppCompatActivity {

	/** Order tab to open: "0" new, "1" in process, "2" delivered, "3" cancelled. */
	public static String selectedTabPosition = "0";
	/** Menu entry to show: 0 the orders, 1 the products. */
	public static int currentMenu = 0;
	/** Whether the store's subscription has run out; set by the login. */
	public static boolean storeExpired = true;

	/**
	 * Menu ids serve both as the menu order and as the cases in show, so a new entry needs the
	 * same number in both places.
	 */
	static final int MENU_MY_ACCOUNT = 6;
	static final int MENU_SIGN_OUT = 12;

	/** The push services' broadcast of a new order: while the order tabs show, the new orders reload. */
	private final BroadcastReceiver newOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only when the orders menu is current and the orders screen already holds a
			// list; the range is set back to 0..30 before the reload.
			if (currentMenu == 0 && MyOrdersFragment.inProcessOrderList != null) {
				MyOrdersFragment.firstNode = 0;
				MyOrdersFragment.lastNode = 30;
				MyOrdersFragment.InitialMyOrderLoad();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_navigation);
		Intent intent = getIntent();
		// Without the extra, the tab from the last visit stays, since the field is static.
		if (intent.hasExtra("selectedTabPosition")) {
			selectedTabPosition = intent.getStringExtra("selectedTabPosition");
		}
		if (intent.getBooleanExtra("bEditProductActivity", false)) {
			currentMenu = 1;
		}
		// currentMenu is static, so a new instance reopens the screen last shown unless the intent
		// changed it.
		show(currentMenu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so new-order broadcasts arrive only while
		// this screen is in front. The action is the package name.
		LocalBroadcastManager.getInstance(this).registerReceiver(newOrderReceiver, new IntentFilter(getPackageName()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newOrderReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 0, 0, R.string.menu_orders);
		menu.add(Menu.NONE, 1, 1, R.string.menu_products);
		menu.add(Menu.NONE, 2, 2, R.string.menu_add_product);
		menu.add(Menu.NONE, 3, 3, R.string.menu_store_offers);
		menu.add(Menu.NONE, 4, 4, R.string.menu_loyalty);
		menu.add(Menu.NONE, 5, 5, R.string.menu_profile);
		menu.add(Menu.NONE, MENU_MY_ACCOUNT, MENU_MY_ACCOUNT, R.string.menu_my_account);
		menu.add(Menu.NONE, 7, 7, R.string.menu_payment_transactions);
		menu.add(Menu.NONE, 8, 8, R.string.menu_payment_login);
		menu.add(Menu.NONE, 9, 9, R.string.menu_razorpay);
		menu.add(Menu.NONE, 10, 10, R.string.menu_change_password);
		menu.add(Menu.NONE, 11, 11, R.string.menu_about);
		menu.add(Menu.NONE, MENU_SIGN_OUT, MENU_SIGN_OUT, R.string.menu_sign_out);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		show(item.getItemId());
		return true;
	}

	/** Shows menu entry {@code menu}; while the store is expired, My Account instead of any screen. */
	void show(int menu) {
		// With storeExpired true, picking 1 (products) sets 6 and shows My Account, while picking
		// 12 still signs out.
		currentMenu = storeExpired && menu != MENU_SIGN_OUT ? MENU_MY_ACCOUNT : menu;
		// An id with no case leaves fragment null, so the current screen stays, although
		// currentMenu already holds the new id.
		Fragment fragment = null;
		switch (currentMenu) {
			case 0:
				fragment = SlidingHomeActivity.newInstance(selectedTabPosition);
				break;
			case 1:
				fragment = new ProductsGroupFragment();
				break;
			case 2:
				fragment = new AddProductFragment();
				break;
			case 3:
				fragment = new StoreOfferProductsFragment();
				break;
			case 4:
				fragment = new StoreLoyaltyFragment();
				break;
			case 5:
				fragment = new MyProfileFragment();
				break;
			case MENU_MY_ACCOUNT:
				fragment = new NavigationMyAccountFragment();
				break;
			case 7:
				fragment = new PaymentTransactionFragment();
				break;
			case 8:
				fragment = new SettingFragment();
				break;
			case 9:
				fragment = new EazyRazorPaySetting();
				break;
			case 10:
				fragment = new ChangePasswordFragment();
				break;
			case 11:
				fragment = new NavigationAboutFragment();
				break;
			case MENU_SIGN_OUT:
				fragment = new NavigationSignOutFragment();
				break;
		}
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		}
		if (currentMenu == MENU_SIGN_OUT) {
			// Runs after the sign-out fragment is committed; signOut finishes this activity.
			signOut();
		}
	}

	/** Results of the Ezetap SDK, which starts its screens from this activity, go to the screen shown. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		// Request codes that use the upper 16 bits are not forwarded here. Only codes whose upper
		// bits are zero, such as 100, reach the fragment shown.
		if ((requestCode >> 16) == 0 && shown != null) {
			shown.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void signOut() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Values are set to empty strings, not removed. With login_flag false, the launcher skips
		// the stored-login check.
		for (String key : new String[]{"storeId", "userName", "password", "appKey", "merchantId", "merchantName", "token"}) {
			editor.putString(key, "");
		}
		editor.putBoolean("login_flag", false);
		editor.apply();
		// Reset so that the next login opens on the orders.
		currentMenu = 0;
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
