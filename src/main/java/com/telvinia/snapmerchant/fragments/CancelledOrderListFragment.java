/*
 * Shows a scrolling list of orders fetched with status 4, paging through the server 30 rows at a
 * time. onCreateView and onResume both reset the request window to offset 0 and call
 * GetOrderService. That method sends the stored token, the status and the window, and passes the
 * reply body to parsingFirstResponse. The first-window page replaces the rows shown, and later
 * pages are appended to the one list the adapter holds. EndlessScrollListener moves the offset on
 * by 30 and fetches again when the user nears the end. Most state is static so the static request
 * and parse methods can reach the views, list and adapter of the latest view created.
 */
package com.telvinia.snapmerchant.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.adapters.AdapterCancelledOrder;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.OrderList;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.gsonbean.OrderListDetails;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.volley.MyVolley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelledOrderListFragment extends Fragment {

    private static final String TAG = CancelledOrderListFragment.class.getSimpleName();
    /**
     * Set in onAttach and used only for the toasts shown from the static callbacks and the parser.
     */
    static Context con;
    private ListView inProcessListView;
    /**
     * Row list bound to the adapter; parsingFirstResponse clears it or appends to it and then
     * notifies the adapter, so it has to stay the same object the adapter was given.
     */
    public static ArrayList<OrderList> inProcessOrderList;
    private static AdapterCancelledOrder inProcessAdapter;
    public static String response;
    public static RequestQueue requestQueue;
    SharedPreferences sharedPreferences;
    static List<OrderListDetails> orderListDetails;
    /**
     * Request window sent with each call: firstNode is the offset, which the scroll listener moves
     * on by 30 per page, while lastNode is never changed from 30 here.
     */
    public static int firstNode = 0, lastNode = 30;
    /**
     * Status filter sent with every order request; nothing in this class changes it.
     */
    static int statusID = 4;
    static String storeId = "", token = "";
    static FrameLayout progressLayout;
    private static TextView noResultTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cancelled_order_list, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storeId = sharedPreferences.getString("storeId", "");
        token = sharedPreferences.getString("token", "");
        // A fresh list per view, so the adapter built below and the static parser share this one
        // instance.
        inProcessOrderList = new ArrayList<OrderList>();
        inProcessOrderList.clear();
        inProcessListView = (ListView) view.findViewById(R.id.inProcessListView);
        noResultTextView = (TextView) view.findViewById(R.id.nodataFound);
        progressLayout = (FrameLayout) view.findViewById(R.id.progressBarLayout);

        inProcessAdapter = new AdapterCancelledOrder(getActivity(), R.layout.new_order_main_list_item, inProcessOrderList, MyVolley.getImageLoader());
        inProcessListView.setAdapter(inProcessAdapter);
        // A new listener per view starts with loading true and previousTotal 0, so it waits for
        // the first page to arrive before it can request another.
        inProcessListView.setOnScrollListener(new EndlessScrollListener());
        inProcessListView.setTextFilterEnabled(true);

        setHasOptionsMenu(true);
        requestQueue = MyVolley.getRequestQueue();
        // Needed because the static window keeps the offset a previous view scrolled to.
        firstNode = 0;
        lastNode = 30;
        InitialMyOrderLoad();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list starts again from the first window, as in onCreateView.
        firstNode = 0;
        lastNode = 30;
        // On first display both onCreateView and onResume run, so two offset-0 requests go out.
        // Each response clears the rows before adding its own, so the list ends with one page, not
        // two copies.
        GetOrderService();
    }

    public static void InitialMyOrderLoad() {

        GetOrderService();
    }

    private static void GetOrderService() {

        showDialog();
        // Captured now because scrolling may move firstNode on before this page's response
        // arrives; the parser needs the offset that was actually requested.
        final int requestedFirstNode = firstNode;
        RetroClient.getRetroClient()
                .getOrderService(token, statusID, firstNode, lastNode)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Progress is hidden on every outcome; a non-successful response shows
                        // nothing else and leaves the rows as they were.
                        hideDialog();
                        if (response.isSuccessful()) {
                            try {
                                String getServiceResponse = response.body().string();
                                parsingFirstResponse(getServiceResponse, requestedFirstNode);
                            } catch (Exception e) {
                                AppLog.handleException(TAG, e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideDialog();
                        // Relies on con having been set by onAttach.
                        MerchantAppUtils.showToastMessage(con, con.getString(R.string.server_not_connected));
                    }
                });
    }

    private static void showDialog() {

        progressLayout.setVisibility(View.VISIBLE);
    }

    private static void hideDialog() {

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Requests a new page when the last visible row comes within visibleThreshold rows of the end.
     * After a request, loading stays true until the adapter's row count grows past previousTotal,
     * so one scroll gesture cannot fire several requests while a page is pending.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll
        // position
        // before loading more.
        private int visibleThreshold = 4;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            view.getFirstVisiblePosition();

            // If the total item count dropped below the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    // currentPage only counts completed loads; it is returned by getCurrentPage
                    // and plays no part in the request offset.
                    currentPage++;
                } else if (previousTotal > totalItemCount) {
                    // The row count shrank, as when the list was cleared, so previousTotal
                    // restarts at 0 and the next growth ends the loading state.
                    previousTotal = 0;
                }
            }
            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we fetch the next page.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem
                    + visibleThreshold)) {

                // Worked example: with 30 rows, 10 visible and a threshold of 4, the test 30 - 10
                // <= first + 4 holds once the first visible row is 16 or more. The offset then
                // moves from 0 to 30 and the next page is requested.
                firstNode = firstNode + 30;
                GetOrderService();
                loading = true;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        public int getCurrentPage() {
            return currentPage;
        }

    }

    /**
     * requestedFirstNode is the offset the page was asked for: firstNode may have moved on by the
     * time the page arrives.
     */
    private static void parsingFirstResponse(final String response, int requestedFirstNode) {

        // A null body does nothing here; an empty body shows the server-not-connected toast and
        // leaves the rows unchanged.
        if (null != response) {
            if (!MerchantAppUtils.isEmpty(response)) {

                if (response != null) {

                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();

                    orderListDetails = new ArrayList<OrderListDetails>();
                    // The body must be a JSON array of orders; a malformed body makes Gson throw,
                    // and the callback in GetOrderService catches and logs that. An empty array
                    // gives size 0.
                    orderListDetails = Arrays.asList(gson.fromJson(response,
                            OrderListDetails[].class));

                    System.out.println("Order List Size = " + orderListDetails.size());
                    // Only the first window's page replaces the rows shown, an empty one too; a
                    // later window's page is added after them.
                    if (requestedFirstNode == 0) {
                        inProcessOrderList.clear();
                        inProcessAdapter.notifyDataSetChanged();
                    }
                    if (orderListDetails.size() > 0) {
                        for (int i = 0; i < orderListDetails.size(); i++) {
                            // Each server record is copied field by field into an OrderList row,
                            // the type the adapter displays.
                            OrderList orderListDetail = new OrderList();

                            orderListDetail.setOrderDate(orderListDetails.get(i).orderDate);
                            orderListDetail.setFirstName(orderListDetails.get(i).firstName);
                            orderListDetail.setLastName(orderListDetails.get(i).lastName);
                            orderListDetail.setStatus(orderListDetails.get(i).status);
                            orderListDetail.setStoreId(orderListDetails.get(i).getStoreId());
                            orderListDetail.setOrderNumber(orderListDetails.get(i).getOrderNumber());
                            orderListDetail.setShoppingCartId(orderListDetails.get(i).getShoppingCartId());
                            orderListDetail.setTotalNumProducts(orderListDetails.get(i).totalNumProducts);
                            orderListDetail.setStatusId(orderListDetails.get(i).statusID);
                            orderListDetail.setOrderCount(orderListDetails.get(i).OrderCount);

                            inProcessOrderList.add(orderListDetail);

                            noResultTextView.setVisibility(View.GONE);
                            // The adapter is notified after every row is added, and the no-result
                            // text is hidden as soon as one row exists.
                            inProcessAdapter.notifyDataSetChanged();
                        }
                    } else {

                        // An empty page shows the no-result text only when the current firstNode
                        // is 0; an empty later page keeps the text hidden and leaves the rows
                        // already loaded in place.
                        if (firstNode == 0) {

                            noResultTextView.setVisibility(View.VISIBLE);
                        } else {
                            noResultTextView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    Toast.makeText(con, con.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                }
            } else {
                MerchantAppUtils.showToastMessage(con, con.getString(R.string.server_not_connected));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for the static toast calls; because the field is static it holds
        // the activity of the most recently attached fragment.
        con = getActivity();
    }

}
