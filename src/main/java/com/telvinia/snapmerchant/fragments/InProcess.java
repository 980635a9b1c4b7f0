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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.adapters.InProcessAdapter;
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
 * Shows the orders fetched with status ID 2. The views, list and paging window are static so the
 * static request and parse methods and the scroll listener share one copy; each onCreateView
 * overwrites them, so the latest view wins.
 */
public class InProcess extends Fragment {
    
    private static final String TAG = "InProcess";
    
    private ListView inProcessListView;
    public static ArrayList<OrderList> inProcessOrderList;

    static Context con;
    private static TextView noResultTextView;
    public static String xml;
    SharedPreferences sharedPreferences;
    public static String storeId = "", token;
    public static FrameLayout progressLayout;
    /**
     * Paging window passed as the last two arguments of getOrderService: the offset and the count
     * of the orders asked for. It starts at 0 and 30 and the offset moves up by 30 per
     * scroll-triggered load. onCreateView and onResume set it back to 0 and 30 because the static
     * values outlive the view.
     */
    public static int firstNode, lastNode = 30;
    public static List<OrderListDetails> orderListDetails, orderSearchListDetails;
    public static String seletedTabPostion = "";

    public static InProcessAdapter inProcessAdapter;
    public static List<OrderListDetails> inProcessOrderListDetails;

    static int statusID = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in_process_order_fragment, container, false);

        inProcessOrderList = new ArrayList<OrderList>();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storeId = sharedPreferences.getString("storeId", "");
        token = sharedPreferences.getString("token", "");

        inProcessListView = (ListView) view.findViewById(R.id.inProcessListView);
        noResultTextView = (TextView) view.findViewById(R.id.nodataFound);

        progressLayout = (FrameLayout) view.findViewById(R.id.progressBarLayout);

        inProcessOrderList.clear();
        // parsingFirstResponse fills this same list object and then notifies the adapter, so the
        // list must not be replaced after the adapter is built.
        inProcessAdapter = new InProcessAdapter(getActivity(), R.layout.new_order_main_list_item, inProcessOrderList, MyVolley.getImageLoader());
        inProcessListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        inProcessListView.setSelector(getResources().getDrawable(R.drawable.list_selector));
        orderListDetails = new ArrayList<>();
        orderSearchListDetails = new ArrayList<>();
        inProcessListView.setAdapter(inProcessAdapter);
        inProcessListView.setTextFilterEnabled(true);

        setHasOptionsMenu(true);

        inProcessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            }
        });

        inProcessListView.setOnScrollListener(new EndlessScrollListener());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        seletedTabPostion = sharedPreferences.getString("currentSelectedTab", "");

        // Needed because the static window keeps the offset a previous view scrolled to.
        firstNode = 0;
        lastNode = 30;
        // First request; onResume sends another for the first window each time the fragment
        // resumes.
        InitialMyOrderLoad();
        return view;
    }


    public static void InitialMyOrderLoad() {
        GetOrderService();

    }

    private static void GetOrderService() {

        showDialog();

        // The arguments are read when the call is made, so later changes to firstNode or lastNode
        // only affect later requests.
        final int requestedFirstNode = firstNode;
        RetroClient.getRetroClient().getOrderService(token, statusID, firstNode, lastNode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress layout is hidden for every response. A non-successful status shows
                // no message and leaves the list as it was.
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
                // Needs con to have been set in onAttach.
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
     * OrderListDetails. An empty string shows the server-not-connected toast, and a null result
     * changes nothing.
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
                    // For a later window the previous rows stay and the text is hidden.
                    if (orderListDetails.size() > 0) {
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
                    } else  if (firstNode==0)
                        noResultTextView.setVisibility(View.VISIBLE);
                    else
                        noResultTextView.setVisibility(View.GONE);

                }

            } else {
                MerchantAppUtils.showToastMessage(con, con.getString(R.string.server_not_connected));
            }
        }

    }


    /**
     * Calls GetOrderService when the user nears the end of the list. loading starts true, so the
     * first growth in item count, from the initial page, only arms the listener and does not
     * request more.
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


        public EndlessScrollListener() {
        }

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            view.getFirstVisiblePosition();
            if(loading){
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;

                }
                else if (previousTotal > totalItemCount) {
                    // A shrinking count resets the baseline, so the next non-empty count counts as
                    // growth and arms loading again.
                    previousTotal = 0;
                }
            }

            // Example: 30 items, 10 visible and first visible 16 give 30 - 10 = 20 <= 16 + 4, so a
            // load starts.
            if ( ! loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                // Load the next page of orders: the offset moves before the call, so 0 and 30
                // become 30 and 30.
                firstNode += 30;
                GetOrderService();
                // Blocks further loads until the item count grows again.
                loading = true;

            }

        }

        /**
         * Counts how often the item count grew while loading was true.
         */
        public int getCurrentPage() {
            return currentPage;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        con = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list starts again from the first window, as in onCreateView.
        firstNode = 0;
        lastNode = 30;
        GetOrderService();
    }
}
