/*
 * Shows a paged list of orders for a fixed status, fetched from the server and extended as the
 * user scrolls. onCreateView reads the store id and token from the default preferences, builds the
 * row list and adapter, attaches the scroll listener, resets the request window and starts the
 * first load. GetOrderService sends the request asynchronously, and its callback passes the body
 * to parsingFirstResponse. That method turns the JSON array into rows and either replaces or
 * extends the shown list. The list, adapter, views, context and window are static and shared by
 * these static methods and the inner listener, so onCreateView must have run before any load.
 */
package com.telvinia.snapmerchant.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.telvinia.snapmerchant.adapters.AdapterDeliveryOrder;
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

public class DeliveryFragment extends Fragment {
    public static String xml;
    private static final String TAG = "DeliveryFragment";
    public static RequestQueue requestQueue;
    /**
     * firstNode and lastNode are the window sent to the server, the offset and the count of the
     * orders asked for; the offset advances by 30 per scroll-triggered load, e.g. 0/30, then 30/30.
     */
    public static int firstNode = 0;
    /**
     * Static so that the static loading methods can reach it. It is rebuilt with each new view, so
     * a load always refreshes the adapter of the current view.
     */
    private static AdapterDeliveryOrder inProcessAdapter;
    public static ArrayList<OrderList> inProcessOrderList;
    private static ListView inProcessListView;
    private static TextView noResultTextView;
    /**
     * Set in onAttach and used for the toasts in the network callbacks.
     */
    static Context con;
    static FrameLayout progressLayout;
    public static int lastNode = 30;
    static List<OrderListDetails> orderListDetails;
    /**
     * Passed unchanged as the status argument of every order request.
     */
    static int statusID = 3;
    static String storeId = "", token;
    String seletedTabPostion = "";
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storeId = sharedPreferences.getString("storeId", "");
        token = sharedPreferences.getString("token", "");
        inProcessOrderList = new ArrayList<>();
        inProcessOrderList.clear();
        inProcessListView = (ListView) view.findViewById(R.id.inProcessListView);
        noResultTextView = (TextView) view.findViewById(R.id.nodataFound);
        progressLayout = (FrameLayout) view.findViewById(R.id.progressBarLayout);
        inProcessAdapter = new AdapterDeliveryOrder(getActivity(), R.layout.new_order_main_list_item,
                inProcessOrderList, MyVolley.getImageLoader());
        inProcessListView.setAdapter(inProcessAdapter);
        // A new listener is made per view, so its page and loading counters start fresh with each
        // new view.
        inProcessListView.setOnScrollListener(new DeliveryEndlessScrollListener());
        inProcessListView.setTextFilterEnabled(true);
        setHasOptionsMenu(true);
        requestQueue = MyVolley.getRequestQueue();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        seletedTabPostion = sharedPreferences.getString("currentSelectedTab", "");
        // The window fields are static and outlive the fragment, so they are reset here; otherwise
        // a re-created view would ask for the offset reached by the previous one.
        firstNode = 0;
        lastNode = 30;
        InitialMyOrderLoad();
        return view;
    }

    public static void InitialMyOrderLoad() {
        GetOrderService(); // Fetching the Order List from server
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        con = getActivity();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private static void GetOrderService() {
        // Shows the overlay before the request; both callbacks hide it again.
        showDialog();
        // firstNode and lastNode are read here, at enqueue time, so the scroll listener advances
        // firstNode before it calls this.
        final int requestedFirstNode = firstNode;
        RetroClient.getRetroClient().getOrderService(token,
                statusID, firstNode, lastNode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideDialog();
                // A reply with a non-2xx status only hides the overlay and leaves the list as it
                // was.
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once. A parse failure, such as a body that is
                        // not a JSON array, lands in the catch below and leaves the rows
                        // unchanged.
                        parsingFirstResponse(response.body().string(), requestedFirstNode);
                    } catch (Exception e) {
                        AppLog.handleException(TAG, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideDialog();
                // Covers transport failures such as no connection or a timeout. Toasts use con
                // because the callback may arrive after the view was replaced.
                MerchantAppUtils.showToastMessage(con, con.getString(R.string.server_not_connected));
            }
        });
    }

    /**
     * progressLayout is an overlay inside the fragment's own layout, not a dialog, so it exists
     * only after onCreateView.
     */
    private static void showDialog() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private static void hideDialog() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * requestedFirstNode is the offset the page was asked for: firstNode may have moved on by the
     * time the page arrives.
     */
    private static void parsingFirstResponse(String response, int requestedFirstNode) {
        // A body that is empty according to MerchantAppUtils.isEmpty is reported as a lost server
        // connection in the else branch.
        if (response != null) {
            if (!MerchantAppUtils.isEmpty(response)) {
                if (response == null) {
                    Toast.makeText(con, con.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                } else {
                    Gson gson = new GsonBuilder().create();
                    orderListDetails = new ArrayList<OrderListDetails>();
                    // Gson maps each element of the JSON array to one OrderListDetails; the
                    // fixed-size list it returns replaces the one made on the line above.
                    orderListDetails = Arrays.asList(gson.fromJson(response, OrderListDetails[].class));
                    System.out.println("Order List Size = " + orderListDetails.size());
                    // Only the first window's page replaces the rows shown, an empty one too; a
                    // later window's page is added after them.
                    if (requestedFirstNode == 0) {
                        inProcessOrderList.clear();
                        // Refreshing right after the clear makes the view drop the old rows even
                        // when the new page turns out to be empty.
                        inProcessAdapter.notifyDataSetChanged();
                    }
                    if (orderListDetails.size() > 0) {
                        // Each detail becomes one OrderList row, copying the fields the adapter
                        // shows, and is appended after any rows already present.
                        for (int i = 0; i < orderListDetails.size(); i++) {
                            OrderList orderList = new OrderList();
                            orderList.setOrderDate(orderListDetails.get(i).orderDate);
                            orderList.setFirstName(orderListDetails.get(i).firstName);
                            orderList.setLastName(orderListDetails.get(i).lastName);
                            orderList.setStatus(orderListDetails.get(i).status);
                            orderList.setStoreId(orderListDetails.get(i).getStoreId());
                            orderList.setOrderNumber(orderListDetails.get(i).getOrderNumber());
                            orderList.setShoppingCartId(orderListDetails.get(i).getShoppingCartId());
                            orderList.setTotalNumProducts(orderListDetails.get(i).totalNumProducts);
                            orderList.setStatusId(orderListDetails.get(i).statusID);
                            orderList.setOrderCount(orderListDetails.get(i).OrderCount);
                            inProcessOrderList.add(orderList);
                            noResultTextView.setVisibility(View.GONE);
                            inProcessAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page at offset 0 shows the no-data text. An empty page after
                        // scrolling keeps it hidden, so the earlier rows stay visible. For
                        // example, 0/30 returning [] shows the text, while 30/30 returning [] does
                        // not.
                        if (firstNode == 0) {
                            noResultTextView.setVisibility(View.VISIBLE);
                        } else {
                            noResultTextView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                MerchantAppUtils.showToastMessage(con, con.getString(R.string.server_not_connected));
            }
        }
    }

    /**
     * Asks for the next window when the user scrolls near the end of the list. loading starts
     * true, so nothing is asked for until the row count first grows.
     */
    public class DeliveryEndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * How many rows from the end the last visible row may be before the next window is asked
         * for.
         */
        private int visibleThreshold = 4;
        private int currentPage = 0;
        private int previousTotal = 0;
        private boolean loading = true;

        public DeliveryEndlessScrollListener() {
        }

        public DeliveryEndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (loading) {
                // A larger row count means the requested page has arrived. For example, with
                // previousTotal 0 and 30 new rows, loading is cleared, previousTotal becomes 30
                // and currentPage becomes 1.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                } else if (previousTotal > totalItemCount) {
                    previousTotal = 0;
                }

            }
            // The trigger fires once the unseen rows below the view fit within the threshold. For
            // example, with 30 rows, 10 visible and the first at 16, 30-10=20 <= 16+4, so offset
            // 30 is asked for.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                firstNode = firstNode + 30;
                GetOrderService();
                // The request is asynchronous, so this flag stops the following scroll events from
                // firing duplicate requests until the row count grows.
                loading = true;
            }
        }

        /**
         * Returns how many times the row count has grown since the listener was made.
         */
        public int getCurrentPage() {
            return currentPage;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Do nothing
        }
    }
}
