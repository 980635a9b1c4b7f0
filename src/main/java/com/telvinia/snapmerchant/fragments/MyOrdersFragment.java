package com.telvinia.snapmerchant.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.telvinia.snapmerchant.adapters.MyOrderAdapter;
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

/**
 * Shows the orders fetched with status ID 1. As in InProcess, the views, list and window are
 * static and shared by the static request and parse methods and the scroll listener; each
 * onCreateView overwrites them.
 */
public class MyOrdersFragment extends Fragment {

    private static final String TAG = "MyOrdersFragment";
    private static ListView inProcessListView;
    public static ArrayList<OrderList> inProcessOrderList;

    static Context con;
    static String firstCallResponse = "";
    private static TextView noResultTextView;
    public static String xml;
    static SharedPreferences sharedPreferences;
    static String storeId, token;
    static FrameLayout progressLayout;
    /**
     * Range arguments for getOrderService: the offset and the count of the orders asked for.
     * onCreateView and onResume set them back to 0 and 30 because the static values outlive the
     * view.
     */
    public static int firstNode, lastNode = 30;
    static int orderStatusID = 1;
    static String searchName = "";
    static String seletedTabPostion="";
    private static MyOrderAdapter inProcessAdapter;
    List<OrderListDetails> orderSearchListDetails;
    static List<OrderListDetails> orderListDetails;
    public static RequestQueue requestQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        con = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        inProcessOrderList = new ArrayList<>();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storeId = sharedPreferences.getString("storeId", "");
        token = sharedPreferences.getString("token", "");
        seletedTabPostion = sharedPreferences.getString("currentSelectedTab", "");

        inProcessListView = (ListView) view.findViewById(R.id.inProcessListView);
        noResultTextView = (TextView) view.findViewById(R.id.nodataFound);

        progressLayout = (FrameLayout) view.findViewById(R.id.progressBarLayout);

        // parsingFirstResponse refills this same list object and notifies the adapter, so the list
        // must not be replaced afterwards.
        inProcessAdapter = new MyOrderAdapter(getActivity(), R.layout.new_order_main_list_item, inProcessOrderList, MyVolley.getImageLoader());
        inProcessOrderList.clear();

        inProcessListView.setAdapter(inProcessAdapter);
        inProcessListView.setTextFilterEnabled(true);

        setHasOptionsMenu(true);

        inProcessListView.setOnScrollListener(new EndlessScrollListener());

        requestQueue = MyVolley.getRequestQueue();
        // Needed because the static window keeps the offset a previous view scrolled to.
        firstNode = 0;
        lastNode = 30;
        // First request; onResume sends another for the first window whenever the fragment
        // resumes.
        InitialMyOrderLoad();

        return view;
    }

    private static void GetOrderService() {

        showDialog();

        // firstNode and lastNode are read when the call is made, so later changes only affect
        // later requests.
        final int requestedFirstNode = firstNode;
        RetroClient.getRetroClient().getOrderService(token, orderStatusID, firstNode, lastNode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden for any response. A non-successful status shows no message and leaves the
                // list unchanged.
                hideDialog();
                if (response.isSuccessful()){
                    try {
                        String responseString = response.body().string();
                        parsingFirstResponse(responseString, requestedFirstNode);
                    }catch (Exception e){
                        AppLog.handleException(TAG,e);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideDialog();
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
     * Replaces the shown rows with the parsed page of the first window (requestedFirstNode, the
     * offset the page was asked for, 0) and adds a later window's page after them; firstNode may
     * have moved on by the time the page arrives. The body must be a JSON array of
     * OrderListDetails. An empty string shows the server-not-connected toast, and null changes
     * nothing.
     */
    private static void parsingFirstResponse(String result, int requestedFirstNode) {
        if (result != null) {
            if (!(MerchantAppUtils.isEmpty(result))) {
                if (result == null) {
                    Toast.makeText(con, con.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                } else {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    orderListDetails = new ArrayList<>();
                    orderListDetails = Arrays.asList(gson.fromJson(result, OrderListDetails[].class));

                    System.out.println("Order List Size = " + orderListDetails.size());
                    // A page of the first window replaces the rows, an empty one too.
                    if (requestedFirstNode == 0) {
                        inProcessOrderList.clear();
                        inProcessAdapter.notifyDataSetChanged();
                    }
                    // An empty array for the first window (firstNode 0) shows the no-result text.
                    // For a later window the earlier rows stay and the text is hidden.
                    if (orderListDetails.size() > 0 ) {
                        OrderList listOfOrder;
                        for (int i = 0; i < orderListDetails.size(); i++) {
                            listOfOrder = new OrderList();
                            listOfOrder.setOrderDate(orderListDetails.get(i).orderDate);
                            listOfOrder.setFirstName(orderListDetails.get(i).firstName);
                            listOfOrder.setLastName(orderListDetails.get(i).lastName);
                            listOfOrder.setStatus(orderListDetails.get(i).status);
                            listOfOrder.setStoreId(orderListDetails.get(i).getStoreId());
                            listOfOrder.setOrderNumber(orderListDetails.get(i).getOrderNumber());
                            listOfOrder.setShoppingCartId(orderListDetails.get(i).getShoppingCartId());
                            listOfOrder.setTotalNumProducts(orderListDetails.get(i).totalNumProducts);
                            listOfOrder.setStatusId(orderListDetails.get(i).statusID);
                            listOfOrder.setOrderCount(orderListDetails.get(i).OrderCount);
                            inProcessOrderList.add(listOfOrder);

                            noResultTextView.setVisibility(View.GONE);
                            inProcessAdapter.notifyDataSetChanged();
                        }
                    } else if(firstNode==0)
                        noResultTextView.setVisibility(View.VISIBLE);
                    else
                        noResultTextView.setVisibility(View.GONE);
                }

            } else {
                MerchantAppUtils.showToastMessage(con, con.getString(R.string.server_not_connected));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list starts again from the first window, as in onCreateView.
        firstNode = 0;
        lastNode = 30;
        GetOrderService();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Requests the next page as the user nears the end of the list. As in the other order lists,
     * only firstNode moves, and it moves before the call.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 4;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
        // Sets the starting page index
        private int startingPageIndex = 0;

        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }


        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // If the total item count dropped below the previous one, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotal) {
                // A drop in item count means the list was refilled: the page counter returns to
                // startingPageIndex and the baseline follows the new count. loading is set back to
                // true only when the list is empty; otherwise it keeps its value.
                this.currentPage = this.startingPageIndex;
                this.previousTotal = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            } else {
                // If it isn't currently loading, we check to see if we have breached
                // the visibleThreshold and need to load more data.
                if (loading) {
                    // Growth while loading means the requested page arrived, so loading is cleared
                    // and the threshold check below can fire. The first page arrives while loading
                    // is still true from its initial value, so that page alone never starts a
                    // load.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                        currentPage++;
                        Log.i("firstVisibleItem", "" + firstNode);


                    }
                } else {
                    // Example: 30 items, 10 visible and first visible 17 give 20 <= 21, so the
                    // next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // Load the next page of orders

                        firstNode = firstNode + 30;
                        // firstNode was advanced just above, so this request already uses the new
                        // offset. lastNode is not changed here.
                        GetOrderService();
                        // Stops repeat requests on every scroll event until the item count grows
                        // again.
                        loading = true;
                    }
                }

            }
        }

        /**
         * Counts item-count growths since the last reset to startingPageIndex.
         */
        public int getCurrentPage() {
            return currentPage;
        }
    }

    /**
     * Sends a request with whatever window the static fields hold at the time of the call.
     */
    public static void InitialMyOrderLoad() {
        GetOrderService();
    }
}
