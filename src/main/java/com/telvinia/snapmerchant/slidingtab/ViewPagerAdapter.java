package com.telvinia.snapmerchant.slidingtab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telvinia.snapmerchant.fragments.CancelledOrderListFragment;
import com.telvinia.snapmerchant.fragments.DeliveryFragment;
import com.telvinia.snapmerchant.fragments.InProcess;
import com.telvinia.snapmerchant.fragments.MyOrdersFragment;

/**
 * Pager for the four order tabs. Positions must keep this order: the tab indexes "1", "2" and "3"
 * set in AlertHelper open InProcess, DeliveryFragment and CancelledOrderListFragment.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	CharSequence Titles[]; // This will Store the Titles of the Tabs which are
								// Going to be passed when ViewPagerAdapter is
								// created
	int NumbOfTabs; // Store the number of tabs, this will also be passed when
					// the ViewPagerAdapter is created

	// Build a Constructor and assign the passed Values to appropriate values in
	// the class
	public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[],
			int mNumbOfTabs) {
		super(fm);

		this.Titles = mTitles;
		this.NumbOfTabs = mNumbOfTabs;

	}
	
	// This method return the fragment for the every position in the View Pager
	@Override
	public Fragment getItem(int position) {

        // Each page resets its fragment's static firstNode and lastNode to 0 and 30 before the
        // fragment is built. A page the pager recreates therefore starts from those values, not
        // from where it stopped.
        switch (position) {
            case 0:
                MyOrdersFragment.firstNode = 0;
                MyOrdersFragment.lastNode = 30;
                MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
                return myOrdersFragment;
            case 1:
                InProcess.firstNode = 0;
                InProcess.lastNode = 30;
                InProcess inProcess = new InProcess();
                return inProcess;
            case 2:
                DeliveryFragment.firstNode = 0;
                DeliveryFragment.lastNode = 30;
                DeliveryFragment deliveryFragment = new DeliveryFragment();
                return deliveryFragment;
            case 3:
                CancelledOrderListFragment.firstNode = 0;
                CancelledOrderListFragment.lastNode = 30;
                CancelledOrderListFragment cancelledOrderListFragment = new CancelledOrderListFragment();
                return cancelledOrderListFragment;
        }
		// Any position outside 0-3 gets null, so NumbOfTabs must not exceed 4.
		return null;
	}


	// This method return the titles for the Tabs in the Tab Strip

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles needs at least NumbOfTabs entries, or this index throws.
		return Titles[position];
	}
	
	// This method return the Number of tabs for the tabs Strip

	@Override
	public int getCount() {
		return NumbOfTabs;
	}
	}
