/*
 * Hosts four order lists (new, in process, delivered, cancelled) as pages of a ViewPager, with a
 * SlidingTabLayout strip above it. A starting position passed to newInstance travels as a fragment
 * argument. It is read in onCreate and applied once the strip is wired in onCreateView. Picking a
 * tab resets the static paging fields of the matching list fragment class, calls that class's
 * static InitialMyOrderLoad, and keeps the picked position as a string in selectedTab. When state
 * is saved, that string is copied into HomeNavigationActivity.selectedTabPosition.
 */
package com.telvinia.snapmerchant.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.fragments.CancelledOrderListFragment;
import com.telvinia.snapmerchant.fragments.DeliveryFragment;
import com.telvinia.snapmerchant.fragments.InProcess;
import com.telvinia.snapmerchant.fragments.MyOrdersFragment;
import com.telvinia.snapmerchant.slidingtab.SlidingTabLayout;
import com.telvinia.snapmerchant.slidingtab.ViewPagerAdapter;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

public class SlidingHomeActivity extends Fragment
{
    ViewPagerAdapter adapter;
    public ViewPager pager;
    SlidingTabLayout tabs;
    /**
     * Titles and Numboftabs both go to ViewPagerAdapter, so they must agree: here four titles for
     * four tabs. Their order must also match the positions handled in onPageSelected.
     */
    CharSequence Titles[]={"My Orders","In Process","Delivered","Cancelled"};
    int Numboftabs =4;
    private static final String SELECTED_TAB_POSITION = "selectedTabPosition";
    /**
     * Tab position as a decimal string, for example "2" for Delivered; empty means no starting tab
     * was asked for. It is set from the argument, then rewritten on every page selection.
     */
    String selectedTab = "";

    SearchView searchView;
    int storeId;
    SharedPreferences sharedPreferences;
    /**
     * Written to shared preferences as currentSelectedTab in onCreateView; nothing here changes it
     * from "0".
     */
    String currentTab="0";
    /**
     * Stores the position string under SELECTED_TAB_POSITION in the arguments bundle rather than
     * in a field, so it is still there when the framework recreates the fragment from its
     * arguments.
     */
    public static SlidingHomeActivity newInstance(String selectedTabPosition) {
        SlidingHomeActivity slidingHomeActivity = new SlidingHomeActivity();
        Bundle args = new Bundle();
        args.putString(SELECTED_TAB_POSITION, selectedTabPosition);
        slidingHomeActivity.setArguments(args);
        return slidingHomeActivity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so selectedTab is ready when the pager is
        // built.
        if (getArguments() != null) {
            selectedTab = getArguments().getString(SELECTED_TAB_POSITION);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout. activity_sliding_home, container, false);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        adapter =  new ViewPagerAdapter(getChildFragmentManager(),Titles,Numboftabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // Every position gets the same indicator color, read from resources on each call.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        // The listener is given to the tab strip, which is joined to the pager only further down,
        // after this setup.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int position) {
                pager.setCurrentItem(position);
                // Before the pager's first layout (a starting tab chosen in onCreateView) no list
                // page exists yet; each page loads its list itself when it is made.
                if (pager.getChildCount() == 0) return;
                // Reset paging and reload the order list belonging to the selected page, at the
                // positions ViewPagerAdapter gives them: 0 new, 1 in process, 2 delivered,
                // 3 cancelled.
                switch (position) {
                    case 0:
                        if (MyOrdersFragment.inProcessOrderList != null) {

                            MyOrdersFragment.inProcessOrderList.clear();
                        }
                        // firstNode and lastNode go back to 0 and 30 before the load, the same way
                        // in all four cases, so the load starts from these bounds whatever the
                        // class held before; the fields are static, so the reset reaches the class
                        // rather than one page instance.
                        MyOrdersFragment.firstNode = 0;
                        MyOrdersFragment.lastNode = 30;
                        MyOrdersFragment.InitialMyOrderLoad();
                        break;
                    case 1:
                        if (InProcess.inProcessOrderList != null) {

                            InProcess.inProcessOrderList.clear();
                        }
                        InProcess.firstNode = 0;
                        InProcess.lastNode = 30;
                        InProcess.InitialMyOrderLoad();
                        break;
                    case 2:
                        if (DeliveryFragment.inProcessOrderList != null) {
                            DeliveryFragment.inProcessOrderList.clear();
                        }
                        DeliveryFragment.firstNode = 0;
                        DeliveryFragment.lastNode = 30;
                        DeliveryFragment.InitialMyOrderLoad();
                        break;
                    case 3:
                        if (CancelledOrderListFragment.inProcessOrderList != null) {
                            CancelledOrderListFragment.inProcessOrderList.clear();
                        }
                        CancelledOrderListFragment.firstNode = 0;
                        CancelledOrderListFragment.lastNode = 30;
                        // Being the last case, this one needs no break.
                        CancelledOrderListFragment.InitialMyOrderLoad();
                }
                // Kept as a string, for example position 3 becomes "3", for onSaveInstanceState to
                // hand on.
                selectedTab = position + "";
            }


        });

        tabs.setViewPager(pager);
        // A position such as "1" is parsed and the pager moved there; a non-numeric string makes
        // parseInt throw NumberFormatException.
        if(!MerchantAppUtils.isEmpty(selectedTab))
            selectedTabAndPage(Integer.parseInt(selectedTab));
        // Each time the view is built, currentSelectedTab in the default shared preferences is
        // overwritten with currentTab; apply writes it asynchronously.
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefEdit=sharedPreferences.edit();
        prefEdit.putString("currentSelectedTab",currentTab);
        prefEdit.apply();

        return view;
    }
    /**
     * Moves only the pager and touches no list state itself.
     */
    public void selectedTabAndPage(int position)
    {
        pager.setCurrentItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Nothing is put into outState; the position is handed to HomeNavigationActivity through
        // its static selectedTabPosition field instead.
        super.onSaveInstanceState(outState);
        AppLog.Log("current","onSaveInstanceState "+ selectedTab);
        HomeNavigationActivity.selectedTabPosition = selectedTab;
    }

}
