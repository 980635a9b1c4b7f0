/*
 * Shows one order's details to a merchant and lets them move it through its states. It reads the
 * ids and pageNo from the launching Intent, fetches the cart through RetroClient, parses it with
 * Gson into gsonOrderDetails, and fills the header, totals and one inflated row per product. The
 * buttons post a status change (process, deliver, cancel) or a new billing amount. Product rows
 * can lower a quantity or delete a line, after which the whole order is fetched again. Card, UPI
 * and remote payments run through EzeAPI, whose results come back in onActivityResult and are
 * reported to the server.
 */
package com.telvinia.snapmerchant.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.eze.api.EzeAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.LoginDetails;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.gsonbean.GSONOrderDetails;
import com.telvinia.snapmerchant.gsonbean.GSONProductList;
import com.telvinia.snapmerchant.gsonbean.ProcessingOrder;
import com.telvinia.snapmerchant.util.AlertHelper;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.util.NetworkChangeReceiver;
import com.telvinia.snapmerchant.util.PreferenceHelper;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the four action buttons share one onClick, which tells them
 * apart by reference. The same instance is the Context for dialogs and toasts, and the calling
 * activity for every EzeAPI request, so EzeAPI results return to this activity's onActivityResult.
 */
public class NewOrderActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;

    Toolbar toolbar;
    ImageView toolbar_navigation;
    ImageView toolbar_search;

    TextView itemCountTextView, storeNameTextView, savedAmountTextView, timeTextView, deliveyDateTextView, itemOrderedTextView, paymentOptionTextView,
            paymentTextView, billingAmountValueTextView, productNameHeaderTextView, quantityHeaderTextView, priceHeaderTextView, totalAmoutTextView,
            headerTextView, orderNumberTextView, rivertPointTextView,tv_cancelReason,
            totalAmoutValueTextView, rivertPointValueTextView, savedAmountValueTextView;
    TextView billingAmountTextView;
    /**
     * Holds the last status-change reply. Each handle* method stores it before posting its alert.
     * showAlreadyProcess reads its statusId, so it must be set before that method runs; every
     * caller here sets it first.
     */
    public ProcessingOrder processingOrder;
    RelativeLayout orderProcessingLayout;
    LinearLayout cancelReasonLayout;

    LinearLayout productListHeaderLayout, paymentModeLayout, billingAmountLayout, orderItemLayout,
            productItemListLayout, productListHeader, rivertPointsHeader, deliveryChargeLayout, walletPaymentLayout, promoDiscountLayout;
    ScrollView newOrderScrollView;

    Button editOrderButton, processOrderButton, cancelOrderButton, paymentButton;
    ImageView contactImageView;
    RelativeLayout orderDateLayout;

    /**
     * Starts as an empty object created in initView and is replaced by every successful parse.
     * Request builders, payment methods, the contact screen and the edit screen all read customer
     * data, totals and ids from it. A call made before the first load finishes sees whatever the
     * empty object holds.
     */
    GSONOrderDetails gsonOrderDetails;
    LoginDetails loginDetails = new LoginDetails();

    FrameLayout progressLayout;
    TextView deliveryChargeValueTextView;
    TextView walletPaymentValueTextView;
    TextView promoDiscountValueTextView;

    /**
     * storeId, orderNumber, shoppingCartId and pageNo come from the Intent. totalPrice and
     * amendAmmountValue both hold the order total formatted by df, e.g. 1234.5 becomes "1234.50".
     * totalPrice is sent as orderTotal in the deliver and cancel bodies. amendAmmountValue
     * prefills the amount dialog and is passed to EditOrderActivity as billingAmount.
     */
    String storeId, orderNumber, shoppingCartId, pageNo, noOfProducts, totalPrice = "",
            amendAmmountValue = "";
    String response, deliveryResponse, processOrderResponse, cancelOrderResponse, amendAmountResponse;
    /**
     * Id for the legacy showDialog and dismissDialog pair. onCreateDialog builds the translucent
     * loading dialog for this id. Every network method shows it first, and its callback closes it
     * through dismissDialog or taskDone.
     */
    public static final int DIALOG_LOADING = 1;

    /**
     * Records whether mNetSateReceiver is currently registered, so onPause and onDestroy
     * unregister it at most once per onResume. Unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    boolean isRegistered;
    NetworkChangeReceiver mNetSateReceiver = null;

    private SharedPreferences sharedPreferences;
    PreferenceHelper preferenceHelper;

    /**
     * Auth token read from the default SharedPreferences under "token", with "" when absent. Every
     * RetroClient call here passes it first, except the payment update.
     */
    String token;
    String reason, cancel_Reason;
    /**
     * Formats every money value with exactly two decimals. For example, 7 prints as "7.00" and
     * 12.5 as "12.50". DecimalFormat rounds with HALF_EVEN by default.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * The single loading dialog built in onCreateDialog. taskDone closes it directly when a
     * callback ends without calling dismissDialog.
     */
    Dialog progressDialog = null;
    TextView metroIdTxt;
    Boolean isShowingDialog, showCustomerCare = isShowingDialog = false;
    long userNumber;
    String priceValues = "";
    boolean lastProduct = false;
    EditText cancel_edittext;
    /**
     * From the Intent, default false. It only decides whether orderProcessingLayout is shown in
     * initView.
     */
    boolean processAvailable;
    /**
     * Billing amount typed into the amount dialog, kept as trimmed text.
     * getUpdateOrderAmountParams sends it as amendAmount.
     */
    String amendAmmount;

    String savedAmount = "";
    /**
     * Set by deleteProductService before each request: true when the quantity text is exactly "0".
     * The callback then shows the deleted toast rather than the edited one.
     */
    boolean successText = false;
    /**
     * The parsed product list with ids, MRP and deal flags. Rows and edit actions read it by
     * index, in step with inProcessOrderList.
     */
    List<GSONProductList> orderListDetails;
    /**
     * Trimmed copies of the parsed products (name, price, quantity and units) in the same order as
     * orderListDetails. parsingResponse only appends to it, so every reload path clears it first,
     * as deleteProductService and updatePaymentDetails do. Without the clear, rows would appear
     * twice and the two lists would stop lining up by index.
     */
    private ArrayList<GSONProductList> inProcessOrderList;
    TextView noItemFoundTextView;
    /**
     * Holds whichever was created last: the payment-mode chooser or the processed-by-other alert.
     */
    private AlertDialog alert;
    /**
     * Request codes handed to EzeAPI and matched in onActivityResult to tell which call a result
     * belongs to.
     */
    private final int REQUEST_CODE_INITIALIZE = 10001;
    private final int REQUEST_CODE_UPI = 10002;
    private final int REQUEST_CODE_REMOTE_PAY = 10003;
    private final int REQUEST_CODE_CARD_PAY = 10004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferenceHelper = new PreferenceHelper(NewOrderActivity.this);
        // Read before any request is built, because getOrderDetailsService, started at the end of
        // onCreate, sends it.
        token = sharedPreferences.getString("token", "");
        setContentView(R.layout.activity_new_order);
        // Lifts every thread-policy check for the main thread, so disk or network access done
        // there is neither reported nor penalised. The same policy is applied again in
        // parsingResponse and in the cancel-button branch.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        // Must run before initView, which branches on pageNo and processAvailable. pageNo has no
        // default, so a launching Intent without it leaves it null and initView throws
        // NullPointerException.
        getValueFromIntent();

        initView();

        addClickListeners();

        // Hides the content and buttons, then starts the async fetch. The screen content becomes
        // visible only when parsingResponse finishes.
        loadOrderDetails();
        // Runs after the views exist, because the initialise result handled in onActivityResult
        // reveals paymentButton.
        initPaymentUI();
    }

    /**
     * Reads merchant id, name and app key from the default SharedPreferences. All three must be
     * non-empty. Otherwise only a toast asks for settings, EzeAPI is never initialised, and no
     * REQUEST_CODE_INITIALIZE result arrives to reveal paymentButton.
     */
    private void initPaymentUI(){
        String merchantId = sharedPreferences.getString("merchantId", "");
        String merchantName = sharedPreferences.getString("merchantName", "");
        String appKey = sharedPreferences.getString("appKey", "");

        if(!MerchantAppUtils.isEmpty(merchantId) && !MerchantAppUtils.isEmpty(merchantName)  && !MerchantAppUtils.isEmpty(appKey)) {
            JSONObject initData = new JSONObject();
            try {
                // The same stored key goes under both the demo and the production key, and appMode
                // selects production. Booleans are passed as the strings "true" and "false".
                initData.put("demoAppKey", appKey);
                initData.put("prodAppKey", appKey);
                initData.put("merchantName", merchantName);
                initData.put("userName", merchantId);
                initData.put("currencyCode", "INR");
                initData.put("appMode", "PROD");
                initData.put("captureSignature", "true");
                initData.put("prepareDevice", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Starts the EzeAPI set-up as an activity result call. Its outcome is handled in
            // onActivityResult under REQUEST_CODE_INITIALIZE.
            EzeAPI.initialize(this, REQUEST_CODE_INITIALIZE, initData);
        }else {
            Toast.makeText(context, "Please initialise the setting", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only processAvailable has a default. The string extras are null when the caller omits them,
     * and pageNo is dereferenced right after this method returns.
     */
    private void getValueFromIntent() {
        storeId = getIntent().getStringExtra("storeId");
        orderNumber = getIntent().getStringExtra("orderNumber");
        shoppingCartId = getIntent().getStringExtra("shoppingCartId");
        processAvailable = getIntent().getBooleanExtra("processAvailable", false);
        pageNo = getIntent().getStringExtra("pageNo");
    }

    /**
     * Binds every view field, applies typefaces, and sets the pageNo-dependent header, button
     * labels and visibility. The order content stays hidden until data arrives. This must run
     * before addClickListeners and loadOrderDetails, which use the fields bound here.
     */
    private void initView() {

        newOrderScrollView = (ScrollView) findViewById(R.id.newOrderScrollView);
        orderDateLayout = (RelativeLayout) findViewById(R.id.orderDateLayout);
        editOrderButton = (Button) findViewById(R.id.editOrderButton);
        editOrderButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        contactImageView = (ImageView) findViewById(R.id.orderImageView);
        processOrderButton = (Button) findViewById(R.id.processOrderButton);
        processOrderButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        cancelOrderButton = (Button) findViewById(R.id.cancelOrderButton);
        cancelOrderButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        paymentButton = (Button) findViewById(R.id.getPaymentButton);
        paymentButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        toolbar_navigation = (ImageView) findViewById(R.id.toolbar_navigation);
        itemCountTextView = (TextView) findViewById(R.id.ItemCountTextView);
        storeNameTextView = (TextView) findViewById(R.id.storeNameTextView);
        paymentModeLayout = (LinearLayout) findViewById(R.id.paymentModeLayout);
        cancelReasonLayout = (LinearLayout) findViewById(R.id.cancelReasonLayout);
        tv_cancelReason = (TextView) findViewById(R.id.tv_cancelReason);
        savedAmountTextView = (TextView) findViewById(R.id.savedAmountTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        deliveyDateTextView = (TextView) findViewById(R.id.deliveyDateTextView);
        itemOrderedTextView = (TextView) findViewById(R.id.itemOrderedTextView);
        paymentOptionTextView = (TextView) findViewById(R.id.paymentOptionTextView);
        paymentTextView = (TextView) findViewById(R.id.paymentTextView);
        billingAmountValueTextView = (TextView) findViewById(R.id.billingAmountValueTextView);
        productNameHeaderTextView = (TextView) findViewById(R.id.productNameHeaderTextView);
        quantityHeaderTextView = (TextView) findViewById(R.id.quantityHeaderTextView);
        priceHeaderTextView = (TextView) findViewById(R.id.priceHeaderTextView);
        totalAmoutTextView = (TextView) findViewById(R.id.totalAmoutTextView);
        totalAmoutValueTextView = (TextView) findViewById(R.id.totalAmoutValueTextView);
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        orderNumberTextView = (TextView) findViewById(R.id.orderNumberTextView);
        productListHeaderLayout = (LinearLayout) findViewById(R.id.productListHeaderLayout);
        billingAmountLayout = (LinearLayout) findViewById(R.id.billingAmountLayout);
        orderItemLayout = (LinearLayout) findViewById(R.id.orderItemLayout);
        rivertPointTextView = (TextView) findViewById(R.id.rivertPointTextView);
        rivertPointValueTextView = (TextView) findViewById(R.id.rivertPointValueTextView);
        rivertPointsHeader = (LinearLayout) findViewById(R.id.rivertPointsHeader);
        toolbar_search = (ImageView) findViewById(R.id.toolbar_search);
        orderProcessingLayout = (RelativeLayout) findViewById(R.id.orderProcessingLayout);
        toolbar_search.setVisibility(View.GONE);
        progressLayout = (FrameLayout) findViewById(R.id.progressLayout);
        productItemListLayout = (LinearLayout) findViewById(R.id.productListItemLayout);
        productListHeader = (LinearLayout) findViewById(R.id.productListHeader);
        billingAmountTextView = (TextView) findViewById(R.id.billingAmountTextView);

        itemCountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
        storeNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        timeTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        orderNumberTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        deliveyDateTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        itemOrderedTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        productNameHeaderTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        quantityHeaderTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        priceHeaderTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        totalAmoutTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        billingAmountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        paymentOptionTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        paymentTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        rivertPointTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        rivertPointValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        headerTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        savedAmountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        tv_cancelReason.setTypeface(SnapOrderMerchant.tf_segoeui_regular);

        noItemFoundTextView = (TextView) findViewById(R.id.noItemFoundTextView);
        savedAmountValueTextView = (TextView) findViewById(R.id.savedAmountValueTextView);
        // Billing and points rows start hidden. parsingResponse shows the billing row again
        // whenever a formatted total is present.
        billingAmountLayout.setVisibility(View.GONE);
        rivertPointsHeader.setVisibility(View.GONE);
        deliveryChargeLayout = (LinearLayout) findViewById(R.id.deliveryChargeLayout);
        deliveryChargeValueTextView = (TextView) findViewById(R.id.deliveryChargeValueTextView);
        walletPaymentLayout = (LinearLayout) findViewById(R.id.walletPaymentLayout);
        walletPaymentValueTextView = (TextView) findViewById(R.id.walletPaymentValueTextView);
        promoDiscountLayout = (LinearLayout) findViewById(R.id.promoDiscountLayout);
        promoDiscountValueTextView = (TextView) findViewById(R.id.promoDiscountValueTextView);
        metroIdTxt = (TextView) findViewById(R.id.metroId);

        // Before any data arrives, pageNo picks the header label: "1" new, "2" in process, "3"
        // delivery, "4" cancelled. Anything else gets the plain title and the old-order badge.
        // parsingResponse later redraws the header from the server status with the same mapping.
        if (pageNo.equalsIgnoreCase("1")) {
            itemCountTextView.setBackgroundResource(R.drawable.rectangle);
            String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db'>" + getString(R.string.new_order) + "</font>";
            headerTextView.setText(Html.fromHtml(header));
        } else if (pageNo.equalsIgnoreCase("2")) {
            itemCountTextView.setBackgroundResource(R.drawable.rectangle);
            String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db'>" + getString(R.string.in_process_order) + "</font>";
            headerTextView.setText(Html.fromHtml(header));
        } else if (pageNo.equalsIgnoreCase("3")) {
            itemCountTextView.setBackgroundResource(R.drawable.rectangle);
            String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db'>" + getString(R.string.delivery_order) + "</font>";
            headerTextView.setText(Html.fromHtml(header));
        }else if (pageNo.equalsIgnoreCase("4")) {
            itemCountTextView.setBackgroundResource(R.drawable.rectangle);
            String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db'>" + getString(R.string.cancel_order) + "</font>";
            headerTextView.setText(Html.fromHtml(header));
        } else {
            itemCountTextView.setBackgroundResource(R.drawable.old_order_rectangle);
            String header = getString(R.string.order_dteails_neworder);
            headerTextView.setText(Html.fromHtml(header));
        }
        if (processAvailable) {
            orderProcessingLayout.setVisibility(View.VISIBLE);
        } else {
            orderProcessingLayout.setVisibility(View.GONE);
        }
        // Gives the click handlers non-null objects before the first response replaces
        // gsonOrderDetails and fills inProcessOrderList.
        gsonOrderDetails = new GSONOrderDetails();
        inProcessOrderList = new ArrayList<>();
        inProcessOrderList.clear();

        // Any touch event on the back icon finishes the activity. Returning false leaves the event
        // unconsumed.
        toolbar_navigation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        // Page "1" (new order) gets the process and cancel labels. Every other page reuses the
        // same two buttons for moving to delivery and for changing the billing amount. onClick
        // branches on pageNo the same way.
        if (pageNo.equals("1")) {
            processOrderButton.setText(getString(R.string.process_order_button));
            cancelOrderButton.setText(getString(R.string.cancel_order_button));
        } else {
            processOrderButton.setText(getString(R.string.process_to_delivery));
            cancelOrderButton.setText(getString(R.string.amount_changed_by_merchant));

        }
        // The cancel-reason row appears only on page "4". parsingResponse checks again and also
        // requires a non-empty reason.
        if (pageNo.equals("4")){
            cancelReasonLayout.setVisibility(View.VISIBLE);

        }else{
            cancelReasonLayout.setVisibility(View.GONE);
        }

        newOrderScrollView.setVisibility(View.GONE);
    }

    /**
     * Called after a load on page "1" finds server status "2". The alert's only button leads back
     * to the home screen and finishes this one.
     */
    public void showInProcessedByOtherAlert() {
        alreadyInProcessedByOtherAlert(getString(R.string.order_processed_by_someother), "Sorry", "Ok");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on every resume. onPause unregisters it, so
        // registrations never pile up across resume cycles.
        mNetSateReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetSateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isRegistered = true;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver once and clears the flag, so onDestroy does not unregister it a
        // second time.
        if (isRegistered) {
            if (mNetSateReceiver != null) {
                unregisterReceiver(mNetSateReceiver);
                isRegistered = false;
            }
        }
        // Closes any loading dialog still showing when the screen leaves the foreground.
        runOnUiThread(taskDone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Normally onPause has already unregistered the receiver and cleared isRegistered, so this
        // branch runs only when that did not happen.
        if (isRegistered) {
            if (mNetSateReceiver != null) {
                unregisterReceiver(mNetSateReceiver);
            }
        }
        runOnUiThread(taskDone);

    }

    /**
     * Rebuilds the product rows from scratch. It removes all existing rows, then inflates one
     * new_product_list row per entry of inProcessOrderList. Name, quantity, units and line total
     * come from that entry, while MRP, deal flag and product id come from orderListDetails at the
     * same index, so both lists must hold the same products in the same order. An empty list hides
     * the header and shows noItemFoundTextView.
     */
    public void createScrollLayout() {
        productItemListLayout.removeAllViews();
        LayoutInflater adbInflater = (LayoutInflater) NewOrderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inProcessOrderList.size() > 0) {
            noItemFoundTextView.setVisibility(View.GONE);
            productListHeader.setVisibility(View.VISIBLE);
            // Only the plural label is set here. A single product keeps whatever text the layout
            // or an earlier call left.
            if (inProcessOrderList.size() > 1) {
                itemOrderedTextView.setText("Items Ordered");
            }
            for (int i = 0; i < inProcessOrderList.size(); i++) {
                final GSONProductList product = inProcessOrderList.get(i);

                // Inflated with a null root and attached with addView below, so the row's root
                // layout params are not resolved against the parent.
                View row1 = adbInflater.inflate(R.layout.new_product_list, null, false);
                final TextView productNameValueTextView = (TextView) row1.findViewById(R.id.productNameValueTextView);
                TextView quantityValueTextView = (TextView) row1.findViewById(R.id.quantityValueTextView);
                TextView priceValueTextView = (TextView) row1.findViewById(R.id.priceValueTextView);
                Button deleteProduct = (Button) row1.findViewById(R.id.delete_product);

                productNameValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
                quantityValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
                priceValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);

                final String productName = String.valueOf(product.getProductName());

                // Delete and edit is offered only for new and in-process orders. INVISIBLE keeps
                // the button's space, so the row columns stay aligned on other pages.
                if (pageNo.equals("1") || pageNo.equals("2")) {
                    deleteProduct.setVisibility(View.VISIBLE);
                } else {
                    deleteProduct.setVisibility(View.INVISIBLE);
                }

                // Deal products label the selling price DP, others SP. Both print MRP and price
                // through df: MRP 50 and price 45 give "MRP : 50.00 SP : 45.00".
                if (orderListDetails.get(i).getOnDeal() != true) {
                    priceValues = String.valueOf("\nMRP : " + df.format(orderListDetails.get(i).getMrpPrice()) + " SP : " + df.format(orderListDetails.get(i).getPrice()));
                } else {
                    priceValues = String.valueOf("\nMRP : " + df.format(orderListDetails.get(i).getMrpPrice()) + " DP : " + df.format(orderListDetails.get(i).getPrice()));
                }
                String units = String.valueOf(product.getUnits());
                // Line total is unit price times quantity. For example, price 12.5 and quantity 3
                // give 37.5, printed as "37.50" after the rupee symbol.
                double totalS = ((product.getPrice()) * (product.getQuantity()));
                productNameValueTextView.setText(productName + "\n" + priceValues);
                String quantity = "";
                // Units containing "PC" are shown as whole numbers: the value is parsed as a
                // double and cast to int, which truncates. So 2.0 shows "2*PC". Other units keep
                // the value's own string form. This text becomes finalQuantity, which
                // editOptionAlert later parses with Integer.parseInt for "PC" units.
                if (units.contains("PC")) {
                    quantity = String.valueOf((int) Double.parseDouble(String.valueOf(product.getQuantity())));
                    quantityValueTextView.setText(quantity + "*" + units);
                } else {
                    quantity = String.valueOf(product.getQuantity());
                    quantityValueTextView.setText(quantity + "*" + units);
                }
                priceValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);

                priceValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + df.format(totalS));

                productItemListLayout.addView(row1);
                // Copied into finals for the listener. finalQuantity is the quantity text shown in
                // the row, and editOptionAlert uses it as the upper bound for a new quantity.
                final int position = i;
                final String finalQuantity = quantity;
                deleteProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes this row's product id and units from orderListDetails, plus the
                        // displayed quantity text.
                        editOptionAlert(orderListDetails.get(position).getProductId(), orderListDetails.get(position).getUnits(), finalQuantity);
                    }
                });
            }
        } else {
            productListHeader.setVisibility(View.GONE);
            noItemFoundTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Activity calls this only the first time showDialog is used with an id. It keeps the returned
     * dialog and reuses it for later showDialog calls with that id, so this normally builds
     * progressDialog once. Any other id returns whatever progressDialog currently holds, possibly
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_LOADING:
                if (progressDialog != null)
                    progressDialog.cancel();
                progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                // Back can cancel the dialog. The cancel listener is empty, so cancelling only
                // hides it while the request keeps running and its callback still arrives.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                    }
                });

                return progressDialog;
            default:
                return progressDialog;
        }
    }

    /**
     * Wires the four buttons to onClick. It also makes a touch on the order header open
     * ContactsDetails with the customer data from the last parse.
     */
    private void addClickListeners() {
        editOrderButton.setOnClickListener(this);
        processOrderButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        paymentButton.setOnClickListener(this);
        orderItemLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(NewOrderActivity.this, ContactsDetails.class);
                intent.putExtra("emailAddress", gsonOrderDetails.getPickEmailAddress());
                // Address extras are added only for a case-insensitive "Delivery" option. Pickup
                // orders send contact fields only. getDeliveryOption must be non-null here or the
                // call throws.
                if (gsonOrderDetails.getDeliveryOption().equalsIgnoreCase("Delivery")) {
                    intent.putExtra("address", gsonOrderDetails.getAddress().houseNo);
                    intent.putExtra("address2", gsonOrderDetails.getAddress().street);
                    intent.putExtra("zipcode", gsonOrderDetails.getAddress().pin);
                    intent.putExtra("city", gsonOrderDetails.getAddress().city);
                    intent.putExtra("langMark", gsonOrderDetails.getAddress().landmark);
                }
                intent.putExtra("mobileNo", gsonOrderDetails.getCustomerNumber());
                intent.putExtra("customerName", gsonOrderDetails.getFirstName() + " " + gsonOrderDetails.getLastName());
                intent.putExtra("DeliveryOption", gsonOrderDetails.getDeliveryOption());
                intent.putExtra("name", gsonOrderDetails.getFirstName());
                intent.putExtra("metroId", gsonOrderDetails.getMetroId());
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Hides the content and the three order buttons until parsingResponse reveals them.
     * paymentButton's visibility is left to the EzeAPI initialise and payment results.
     */
    private void loadOrderDetails() {
        newOrderScrollView.setVisibility(View.GONE);
        processOrderButton.setVisibility(View.GONE);
        cancelOrderButton.setVisibility(View.GONE);
        editOrderButton.setVisibility(View.GONE);

        getOrderDetailsService();

    }

    /**
     * Shows the loading dialog and fetches the cart by token and shoppingCartId. The callbacks
     * touch views directly, relying on Retrofit's default Android delivery on the main thread. A
     * non-successful HTTP status only closes the dialog. A transport failure also shows the
     * not-connected toast. deleteProductService and updatePaymentDetails reuse this method to
     * reload.
     */
    private void getOrderDetailsService(){
        showDialog(DIALOG_LOADING);

        Call<ResponseBody> response = RetroClient.getRetroClient().getOrderDetailsService(token, shoppingCartId);
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog(DIALOG_LOADING);
                if (response.isSuccessful()) {
                    try {
                        // body().string() reads the whole body and closes it, so the body can be
                        // read only once. Errors here and in the status check below go to AppLog;
                        // parsingResponse catches its own.
                        String result = response.body().string();
                        parsingResponse(result);
                        if (pageNo.equals("1")) {
                            // This check runs after parsingResponse(result), so it reads the
                            // status of this load.
                            if (gsonOrderDetails.getStatus() != null && gsonOrderDetails.getStatus().equals("2")) {
                                showInProcessedByOtherAlert();
                            }
                        }
                    }catch (Exception e) {
                        AppLog.handleException(NewOrderActivity.class.getName(), e);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissDialog(DIALOG_LOADING);
                MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));

            }
        });
    }

    /**
     * Turns the cart JSON into screen state. It replaces gsonOrderDetails and orderListDetails and
     * recomputes the total and billing strings. It redraws header, customer, dates, payment and
     * extra-charge rows, appends trimmed copies to inProcessOrderList, then rebuilds the rows.
     * Afterwards the content and the three order buttons are made visible, even if parsing threw
     * partway.
     */
    private void parsingResponse(String result) {


        // A body whose text is literally null, in any case, means no order came back. Only a toast
        // shows, and the content stays hidden.
        if (result.equalsIgnoreCase("null")) {
            Toast.makeText(this, this.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
        } else {
            try {
                Gson g = new GsonBuilder().create();
                gsonOrderDetails = g.fromJson(result.toString(), GSONOrderDetails.class);
                orderListDetails = new ArrayList<>();
                // orderListDetails now refers to the parsed productList itself. Row drawing and
                // edit actions index into this list.
                orderListDetails = gsonOrderDetails.productList;

                String totalItemCount = String.valueOf(gsonOrderDetails.getTotalNumProducts());
                String customerFirstName = gsonOrderDetails.getFirstName();
                String customerLastName = gsonOrderDetails.getLastName();

                // Both values are the same df-formatted total, e.g. 500 gives "500.00". One is
                // kept as the editable billing amount and the other as the order total.
                amendAmmountValue = String.valueOf(df.format(gsonOrderDetails.getTotalPrice())).trim();
                savedAmount = "0";
                totalPrice = String.valueOf(df.format(gsonOrderDetails.getTotalPrice())).trim();

                if (!savedAmount.equals("0")) {
                    savedAmountValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    savedAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + savedAmount);
                } else {
                    if (savedAmount.contains("-")) {
                        savedAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " 0.00");
                    } else {
                        savedAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " 0.00");
                    }

                }

                if (!MerchantAppUtils.isEmpty(amendAmmountValue)) {
                    billingAmountLayout.setVisibility(View.VISIBLE);
                    billingAmountValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    // df keeps the sign, so a negative total such as -5 becomes "-5.00". The
                    // contains check catches it and shows 0.00 instead.
                    if (!amendAmmountValue.contains("-")){
                        billingAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + amendAmmountValue);

                    }else {
                        billingAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " 0.00"  );

                    }
                } else {
                    billingAmountLayout.setVisibility(View.GONE);
                }
                rivertPointsHeader.setVisibility(View.GONE);
                // Every branch sets the same typeface and text. Newer SDKs also relax StrictMode
                // again.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                    totalAmoutValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    totalAmoutValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    totalAmoutValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    totalAmoutValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
                } else {
                    totalAmoutValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    totalAmoutValueTextView.setText(getResources().getString(R.string.rs_symbol) + " " + totalPrice);
                }

                // The server status replaces the pageNo header from initView using the same
                // mapping. status must be non-null here, otherwise equals throws and the catch
                // below reports the exception.
                String status = gsonOrderDetails.getStatus();
                if (status.equals("1")) {
                    itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                    String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db's>" + getString(R.string.new_order) + "</font>";
                    headerTextView.setText(Html.fromHtml(header));

                } else if (status.equals("2")) {
                    itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                    String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db's>" + getString(R.string.in_process_order) + "</font>";
                    headerTextView.setText(Html.fromHtml(header));
                } else if (status.equals("3")) {
                    itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                    String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db's>" + getString(R.string.delivery_order) + "</font>";
                    headerTextView.setText(Html.fromHtml(header));
                }  else if (status.equals("4")) {
                    itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                    String header = getString(R.string.order_dteails_neworder) + " -  <font color='#21b1db's>" + getString(R.string.cancel_order) + "</font>";
                    headerTextView.setText(Html.fromHtml(header));
                }  else {
                    itemCountTextView.setBackgroundResource(R.drawable.old_order_rectangle);
                    String header = getString(R.string.order_dteails_neworder);
                    headerTextView.setText(Html.fromHtml(header));
                }

                // The full name is shown only when deliveryOption equals "delivery" exactly, in
                // lowercase. Other options, including "Delivery", show the first name alone.
                if (customerFirstName != null && customerLastName != null && gsonOrderDetails.getDeliveryOption().equals("delivery")) {
                    storeNameTextView.setText(customerFirstName + " " + customerLastName);
                } else {
                    storeNameTextView.setText(customerFirstName);
                }

                if (totalItemCount != null) {
                    String itemQuantity = "<b><big>" + totalItemCount + " </b><br><small>Items</small>";
                    itemCountTextView.setText(Html.fromHtml(itemQuantity));
                } else {
                    String itemQuantity = "<b><big>" + "0" + " </b><br><small>Items</small>";
                    itemCountTextView.setText(Html.fromHtml(itemQuantity));
                }


                // The date string is shown as the server sent it. Null or empty shows nothing.
                if (gsonOrderDetails.getOrderDate() != null && !MerchantAppUtils.isEmpty("" + gsonOrderDetails.getOrderDate())) {
                    timeTextView.setText(gsonOrderDetails.getOrderDate());
                } else {
                    timeTextView.setText("");
                }

                if (gsonOrderDetails.getOrderNumber() != null) {
                    orderNumberTextView.setText("Order Number : " + gsonOrderDetails.getOrderNumber());
                } else {
                    orderNumberTextView.setVisibility(View.GONE);
                }

                // Delivery orders (case-insensitive) show the delivery date after MerchantAppUtils
                // converts it. Any other option, including null, shows the pickup label.
                if (gsonOrderDetails.getDeliveryOption() != null && gsonOrderDetails.getDeliveryOption().equalsIgnoreCase("Delivery")) {
                    String deliveryForamt = MerchantAppUtils.yearMonthDate_To_DateMonthYearFormat(gsonOrderDetails.getDeliveryDate());
                    deliveyDateTextView.setText("Delivery Date : " + deliveryForamt);
                } else {
                    deliveyDateTextView.setText("Delivery Mode : Pickup Order");
                }
                // An empty payment option hides the whole payment row. The option must be
                // non-null, because equals is called on it directly.
                if (!gsonOrderDetails.getPaymentOption().equals("")) {
                    paymentOptionTextView.setText("Payment Mode : " + gsonOrderDetails.getPaymentOption());
                    if (gsonOrderDetails.getPaymentOption().contains("Delivery")) {
                        if (pageNo.equals("1") || pageNo.equals("2")) {

                        }
                    }
                } else {
                    paymentModeLayout.setVisibility(View.GONE);
                }

                // Here "delivery" must match exactly in lowercase. Any other non-null option is
                // labelled Pickup, and a null option hides the row.
                if (gsonOrderDetails.getDeliveryOption() != null) {
                    if (gsonOrderDetails.getDeliveryOption().equals("delivery")) {
                        paymentTextView.setText("Delivery Mode : Delivery");

                    } else {
                        paymentTextView.setText("Delivery Mode : Pickup");
                        if (gsonOrderDetails.getPaymentOption().contains("Payment")) {
                            if (pageNo.equals("1") || pageNo.equals("2")) {

                            }
                        }
                    }

                } else {
                    paymentTextView.setVisibility(View.GONE);
                }

                // Only "Online Payment" (case-insensitive) labels the total as paid. Any other
                // option shows it as still to be paid.
                if (gsonOrderDetails.getPaymentOption().equalsIgnoreCase("Online Payment")) {
                    totalAmoutTextView.setText("Paid");
                } else {
                    totalAmoutTextView.setText("To be paid");
                }

                if(gsonOrderDetails.getCancelReason() != null && !gsonOrderDetails.getCancelReason().equals("") && pageNo.equals("4")){
                    cancelReasonLayout.setVisibility(View.VISIBLE);
                    tv_cancelReason.setText("Cancellation Reason :\n\t"+ gsonOrderDetails.getCancelReason());
                }else {
                    cancelReasonLayout.setVisibility(View.GONE);
                }
                // Each positive extra redraws billingAmountValueTextView, so the last positive
                // block decides the text. Example: total 500, delivery 30, wallet 50, promo 20.
                // The delivery and wallet blocks both show 480.00, and the promo block ends at 500
                // + 30 − (50 + 20) = 460.00. With promo 0 it stays 480.00. When all three are 0,
                // the label keeps the plain total set above. The EzeAPI amount is later read from
                // this label.
                double deliveryCharge = gsonOrderDetails.getDeliveryCharge();
                double walletPayment = gsonOrderDetails.getWalletPayment();
                double promoDiscount = gsonOrderDetails.getPromoDiscount();

                if (deliveryCharge > 0){
                    // A positive delivery charge overwrites the delivery date line set above with
                    // a fixed delivery label.
                    deliveyDateTextView.setText("Delivery Option : Delivery");
                    deliveryChargeLayout.setVisibility(View.VISIBLE);
                    deliveryChargeValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    deliveryChargeValueTextView.setText(getResources().getString(R.string.rs_symbol) +" "+ df.format(deliveryCharge));

                    double billingAmount = gsonOrderDetails.getTotalPrice() + deliveryCharge - walletPayment;
                    billingAmountLayout.setVisibility(View.VISIBLE);
                    billingAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " "  + df.format(billingAmount));
                }else {
                    deliveryChargeLayout.setVisibility(View.GONE);
                }
                if (walletPayment > 0){
                    walletPaymentLayout.setVisibility(View.VISIBLE);
                    walletPaymentValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    walletPaymentValueTextView.setText(getResources().getString(R.string.rs_symbol) +" "+ df.format(walletPayment));

                    double billingAmount = gsonOrderDetails.getTotalPrice() + deliveryCharge - walletPayment;
                    billingAmountLayout.setVisibility(View.VISIBLE);
                    billingAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " "+ df.format(billingAmount));
                }else {
                    walletPaymentLayout.setVisibility(View.GONE);
                }
                if (promoDiscount > 0){
                    promoDiscountLayout.setVisibility(View.VISIBLE);
                    promoDiscountValueTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                    promoDiscountValueTextView.setText(getResources().getString(R.string.rs_symbol) +" "+ df.format(promoDiscount));

                    double billingAmount = gsonOrderDetails.getTotalPrice() + deliveryCharge - (walletPayment + promoDiscount);
                    billingAmountLayout.setVisibility(View.VISIBLE);
                    billingAmountValueTextView.setText(getResources().getString(R.string.rs_symbol) + " "+ df.format(billingAmount));
                }else {
                    promoDiscountLayout.setVisibility(View.GONE);
                }

                // A metroId of 0 hides the line; any other value is shown.
                if(gsonOrderDetails.getMetroId() != 0){
                    metroIdTxt.setVisibility(View.VISIBLE);
                    metroIdTxt.setText("MetroId : "+ String.valueOf(gsonOrderDetails.getMetroId()));
                }else {
                    metroIdTxt.setVisibility(View.GONE);
                }
                // Each copy keeps only name, price, quantity and units, in the same order as
                // orderListDetails. Drawing and edit actions take everything else from
                // orderListDetails at the same index.
                for (int i=0 ; i<orderListDetails.size(); i++){
                    GSONProductList gsonProductList = new GSONProductList();
                    gsonProductList.setProductName(orderListDetails.get(i).productName);
                    gsonProductList.setPrice(orderListDetails.get(i).price);
                    gsonProductList.setQuantity(orderListDetails.get(i).quantity);
                    gsonProductList.setUnits(orderListDetails.get(i).units);
                    inProcessOrderList.add(gsonProductList);
                }
                // Rows are drawn only after inProcessOrderList is filled. The reveal below runs
                // whether or not an exception was caught, showing whatever was set before it.
                createScrollLayout();

            } catch (Exception e) {
                e.printStackTrace();
                MerchantAppUtils.sendException(e, this);
            }
            newOrderScrollView.setVisibility(View.VISIBLE);
            processOrderButton.setVisibility(View.VISIBLE);
            cancelOrderButton.setVisibility(View.VISIBLE);
            editOrderButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Body for moving the order to status "2". All values are strings: empty cancel reason and
     * amend amount, the wallet payment as String.valueOf text, and the user id and payment option
     * from the last parse.
     */
    private RequestBody getProcessOrderParams(){

        Map<String, String> processOrderParams = new HashMap<String, String>();
        processOrderParams.put("statusId", "2");
        processOrderParams.put("cancelReason","");
        processOrderParams.put("amendAmount", "");
        processOrderParams.put("walletPay",String.valueOf(gsonOrderDetails.getWalletPayment()));
        processOrderParams.put("userId", String.valueOf(gsonOrderDetails.getUserId()));
        processOrderParams.put("paymentMode", gsonOrderDetails.getPaymentOption());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(processOrderParams).toString());
        return body;
    }

    /**
     * Posts status "2" for this cart through updateOrderState. A successful reply whose body is
     * not literally null must carry a non-empty "status" key. The reply is then parsed into
     * ProcessingOrder and passed to handlePostsList. If the key is missing, getString throws a
     * JSONException that is only printed, so the user sees nothing after the dialog closes.
     */
    private void moveOrderToProcessState(){
        showDialog(DIALOG_LOADING);

        Call<ResponseBody> response = RetroClient.getRetroClient().updateOrderState(token, shoppingCartId, getProcessOrderParams());
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog(DIALOG_LOADING);
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (result.equalsIgnoreCase("null")) {
                            Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                        } else {
                            Gson g = new GsonBuilder().create();

                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(result);
                                if (jsonResponse.getString("status") != null && !jsonResponse.getString("status").equals("")) {
                                    final ProcessingOrder processingOrder1 = g.fromJson(jsonResponse.toString(), ProcessingOrder.class);
                                    handlePostsList(processingOrder1);

                                } else {
                                    MerchantAppUtils.showToastMessage(NewOrderActivity.this, "Unable to Process the order");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }catch (Exception e) {
                        AppLog.handleException(NewOrderActivity.class.getName(), e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissDialog(DIALOG_LOADING);
                MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));

            }
        });
    }
    /**
     * Same fields as the process body, but with status "3" and orderTotal set to the formatted
     * total from the last parse, e.g. "1234.50".
     */
    private RequestBody getDeliveredOrderParams(){

        Map<String, String> processOrderParams = new HashMap<String, String>();
        processOrderParams.put("statusId", "3");
        processOrderParams.put("cancelReason","");
        processOrderParams.put("amendAmount", "");
        processOrderParams.put("userId", String.valueOf(gsonOrderDetails.getUserId()));
        processOrderParams.put("orderTotal", totalPrice);
        processOrderParams.put("walletPay",String.valueOf(gsonOrderDetails.getWalletPayment()));
        processOrderParams.put("paymentMode", gsonOrderDetails.getPaymentOption());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(processOrderParams).toString());
        return body;
    }
    /**
     * Same request and reply checks as moveOrderToProcessState, ending in handleDeliveryProcess.
     * processOrderButton, disabled in onClick before the confirmation, is not re-enabled on any
     * path of this call.
     */
    private void moveOrderToDeliveredState(){
        showDialog(DIALOG_LOADING);

        Call<ResponseBody> response = RetroClient.getRetroClient().updateOrderState(token, shoppingCartId, getDeliveredOrderParams());
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog(DIALOG_LOADING);
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (result.equalsIgnoreCase("null")) {
                            Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                        } else {
                            Gson g = new GsonBuilder().create();
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(result);
                                if (jsonResponse.getString("status") != null && !jsonResponse.getString("status").equals("")) {
                                    final ProcessingOrder processingOrder1 = g.fromJson(jsonResponse.toString(), ProcessingOrder.class);
                                    handleDeliveryProcess(processingOrder1);
                                } else {
                                    MerchantAppUtils.showToastMessage(NewOrderActivity.this, "Unable to Process the order");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }catch (Exception e) {
                        AppLog.handleException(NewOrderActivity.class.getName(), e);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissDialog(DIALOG_LOADING);
                MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));

            }
        });
    }
    /**
     * Status "4" with the typed reason. cancel_Reason must already be set when this runs;
     * showCancelAlert's submit handler stores it just before calling moveOrderToCancelState.
     */
    private RequestBody getCancelOrderParams(){

        Map<String, String> processOrderParams = new HashMap<String, String>();
        processOrderParams.put("statusId", "4");
        processOrderParams.put("cancelReason",cancel_Reason);
        processOrderParams.put("amendAmount", "");
        processOrderParams.put("orderTotal", totalPrice);
        processOrderParams.put("walletPay",String.valueOf(gsonOrderDetails.getWalletPayment()));
        processOrderParams.put("userId", String.valueOf(gsonOrderDetails.getUserId()));
        processOrderParams.put("paymentMode", gsonOrderDetails.getPaymentOption());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(processOrderParams).toString());
        return body;
    }
    /**
     * Same request and reply checks as the process call, ending in handleCancellProcess.
     */
    private void moveOrderToCancelState(){
        showDialog(DIALOG_LOADING);

        Call<ResponseBody> response = RetroClient.getRetroClient().updateOrderState(token, shoppingCartId, getCancelOrderParams());
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog(DIALOG_LOADING);
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (result.equalsIgnoreCase("null")) {
                            Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                        } else {
                            Gson g = new GsonBuilder().create();
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(result);
                                if (jsonResponse.getString("status") != null && !jsonResponse.getString("status").equals("")) {
                                    final ProcessingOrder processingOrder1 = g.fromJson(jsonResponse.toString(), ProcessingOrder.class);
                                    handleCancellProcess(processingOrder1);

                                } else {
                                    MerchantAppUtils.showToastMessage(NewOrderActivity.this, "Unable to Process the order");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e) {
                        AppLog.handleException(NewOrderActivity.class.getName(), e);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissDialog(DIALOG_LOADING);
                MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));

            }
        });
    }

    /**
     * Status "0" plus the typed billing amount. This body goes to updateOrderTotal rather than
     * updateOrderState, and amendAmmount is sent exactly as typed, only trimmed.
     */
    private RequestBody getUpdateOrderAmountParams(){
        Map<String, String> updateOrderAmountParams = new HashMap<String, String>();
        updateOrderAmountParams.put("statusId", "0");
        updateOrderAmountParams.put("cancelReason","");
        updateOrderAmountParams.put("amendAmount", amendAmmount);
        updateOrderAmountParams.put("userId", String.valueOf(gsonOrderDetails.getUserId()));
        updateOrderAmountParams.put("paymentMode", gsonOrderDetails.getPaymentOption());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(updateOrderAmountParams).toString());

        return body;
    }

    /**
     * Same reply checks as the state-change calls, ending in handleChangeAmountResponse. It runs
     * only when the typed amount text differs from the current formatted amount.
     */
    private void updateOrderAmountService(){
        showDialog(DIALOG_LOADING);

        Call<ResponseBody> response = RetroClient.getRetroClient().updateOrderTotal(token, shoppingCartId, getUpdateOrderAmountParams());
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog(DIALOG_LOADING);
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        if (result.equalsIgnoreCase("null")) {
                            Toast.makeText(NewOrderActivity.this, NewOrderActivity.this.getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                        } else {
                            Gson g = new GsonBuilder().create();
                            JSONObject jsonResponse = null;
                            try {
                                jsonResponse = new JSONObject(result);
                                if (jsonResponse.getString("status") != null && !jsonResponse.getString("status").equals("")) {
                                    final ProcessingOrder processingOrder1 = g.fromJson(jsonResponse.toString(), ProcessingOrder.class);
                                    handleChangeAmountResponse(processingOrder1);

                                } else {
                                    MerchantAppUtils.showToastMessage(NewOrderActivity.this, "Unable to Process the order");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e) {
                        AppLog.handleException(NewOrderActivity.class.getName(), e);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissDialog(DIALOG_LOADING);
                MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));

            }
        });
    }

    /**
     * Stores the reply for showAlreadyProcess, then shows the success alert or, for the three
     * "Already ..." statuses, an already-done alert. Any other status text shows nothing. status
     * must be non-null here, since only handleCancellProcess checks it.
     */
    private void handlePostsList(final ProcessingOrder processingOrder) {
        this.processingOrder = processingOrder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ((processingOrder.status.equals("Success"))) {
                    AlertHelper.successProcessAlert(getString(R.string.order_process_confirmation), getString(R.string.confirmation_title), getString(R.string.ok), NewOrderActivity.this);

                } else if (processingOrder.status.equals("Already Processed")) {
                    showAlreadyProcess();
                } else if (processingOrder.status.equals("Already Cancelled")) {
                    showAlreadyProcess();
                } else if (processingOrder.status.equals("Already Delivered")) {
                    showAlreadyProcess();
                }
            }

        });
    }

    /**
     * On Success, the store, order and cart ids go to AlertHelper.successBillingAmoundAlert with
     * the message. Any status containing "Already" defers to showAlreadyProcess.
     */
    private void handleChangeAmountResponse(final ProcessingOrder processingOrder) {
        this.processingOrder = processingOrder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ((processingOrder.status.equals("Success"))) {
                    AlertHelper.successBillingAmoundAlert(getString(R.string.billing_amount_changed_message), getString(R.string.confirmation_title), storeId, orderNumber, shoppingCartId, "OK", NewOrderActivity.this);
                } else if (processingOrder.status.contains("Already")) {
                    showAlreadyProcess();
                }
            }

        });
    }

    /**
     * Only Success and "Already Delivered" produce an alert. Any other status text leaves the
     * screen unchanged, with processOrderButton still disabled.
     */
    private void handleDeliveryProcess(final ProcessingOrder processingOrder) {
        this.processingOrder = processingOrder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ((processingOrder.status.equals("Success"))) {
                    AlertHelper.successDeliveryAlert(getString(R.string.order_moved_to_inprocess), getString(R.string.confirmation_title), getString(R.string.ok), NewOrderActivity.this);
                } else if (processingOrder.status.equals("Already Delivered")) {
                    showAlreadyProcess();
                }
            }

        });
    }

    /**
     * The only reply handler that checks for a null status, showing a retry toast in that case.
     * "Already Cancelled" and "Already Processed" both defer to showAlreadyProcess.
     */
    private void handleCancellProcess(final ProcessingOrder processingOrder) {
        this.processingOrder = processingOrder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (processingOrder.status != null) {

                    if ((processingOrder.status.equals("Success"))) {
                        AlertHelper.successCancelledAlert(getString(R.string.order_cancel_confirmation), getString(R.string.confirmation_title), getString(R.string.ok), NewOrderActivity.this);
                    } else if (processingOrder.status.equals("Already Cancelled")) {
                        showAlreadyProcess();
                    } else if (processingOrder.status.equals("Already Processed")) {
                        showAlreadyProcess();
                    }

                } else {
                    Toast.makeText(context, "Sorry Try Again", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }


    /**
     * Chooses the alert from the numeric statusId in the reply, not from the status text: 4
     * cancelled, 2 in process, 3 delivered. Any other id shows nothing. For example, status
     * "Already Processed" with statusId 3 shows the delivered alert.
     */
    public void showAlreadyProcess() {
        if (processingOrder.statusId == 4) {
            AlertHelper.alreadyCancelledAlert(getString(R.string.already_cancelled), getString(R.string.confirmation_title), getString(R.string.ok), NewOrderActivity.this);
        } else if (processingOrder.statusId == 2) {
            AlertHelper.alreadyInProcessedAlert(getString(R.string.already_inprocessed), getString(R.string.confirmation_title), getString(R.string.ok), NewOrderActivity.this);
        } else if (processingOrder.statusId == 3) {
            AlertHelper.alreadyDeliveredAlert(getString(R.string.already_delivered), getString(R.string.confirmation_title), getString(R.string.ok), NewOrderActivity.this);
        }
    }

    /**
     * Tells the four buttons apart by identity. The process and cancel branches read pageNo, so
     * page "1" and later pages give the same buttons different actions.
     */
    @Override
    public void onClick(View view) {
        if (view == editOrderButton) {
            try {
                // Needs at least one loaded product; otherwise only a toast appears. Exceptions
                // while building the Intent are caught and reported through
                // MerchantAppUtils.sendException.
                if (inProcessOrderList.size()>0){

                    String customerFirstName = gsonOrderDetails.getFirstName();
                    String customerLastName = gsonOrderDetails.getLastName();
                    String customerName;
                    // Here the last name is included only when deliveryOption is exactly "D".
                    // parsingResponse instead compares with "delivery", so the two screens can
                    // show the name differently.
                    if (customerFirstName != null && customerLastName != null && gsonOrderDetails.getDeliveryOption().equals("D")) {
                        customerName = customerFirstName + " " + customerLastName;
                    } else {
                        customerName = customerFirstName;
                    }
                    Intent intent = new Intent(this, EditOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // The parsed product list travels as a Serializable extra, so its runtime list
                    // type must implement Serializable, or the cast throws into the catch below.
                    bundle.putSerializable("purchasedProducts", (Serializable) gsonOrderDetails.productList);
                    intent.putExtra("totalAmount", totalPrice);
                    intent.putExtra("billingAmount", amendAmmountValue);
                    intent.putExtra("pageNo", pageNo);
                    intent.putExtra("paymentMode", gsonOrderDetails.getPaymentOption());
                    intent.putExtra("utilityPoints", 0);
                    intent.putExtra("storeEqualentPoint", 0);
                    intent.putExtra("pointEquvalentAmount", 0);
                    intent.putExtra("paymentOption", gsonOrderDetails.deliveryOption);
                    intent.putExtra("saveAmount", savedAmount);
                    intent.putExtra("cancelReason", gsonOrderDetails.getCancelReason());
                    intent.putExtra("customerName", customerName);
                    intent.putExtra("customerPhone", gsonOrderDetails.customerNumber);
                    intent.putExtra("orderNumber", gsonOrderDetails.orderNumber);
                    intent.putExtra("storeName", gsonOrderDetails.storeId);
                    intent.putExtra("deliveryCharge", gsonOrderDetails.deliveryCharge);
                    intent.putExtra("walletPayment", gsonOrderDetails.walletPayment);
                    intent.putExtra("promoDiscount", gsonOrderDetails.promoDiscount);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    MerchantAppUtils.showToastMessage(NewOrderActivity.this, "No Product Items found");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MerchantAppUtils.sendException(e, this);
            }
        } else if (view == processOrderButton) {
            // New orders confirm and then post status "2". The dialog cannot be dismissed by
            // tapping outside or pressing back.
            if (pageNo.equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.process_order_confirmation));
                builder.setTitle(getString(R.string.confirmation_title));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveOrderToProcessState();

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog welcomedlg = builder.create();
                welcomedlg.show();


            } else {
                // Disabled before the dialog opens, so further taps cannot open more
                // confirmations. Only the negative button enables it again; after OK it stays
                // disabled.
                processOrderButton.setEnabled(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.delivery_confirmation));
                builder.setTitle(getString(R.string.confirmation_title));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveOrderToDeliveredState();

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        processOrderButton.setEnabled(true);
                    }
                });
                AlertDialog welcomedlg = builder.create();
                welcomedlg.show();

            }

        } else if (view == cancelOrderButton) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Page "1" asks for a cancellation reason. Every other page opens the billing-amount
            // dialog, matching the label set in initView.
            if (pageNo.equals("1")) {
                showCancelAlert();

            } else {

                // Full-width, wrap-height dialog with a transparent window background. Its views
                // are looked up after show().
                final Dialog amountAlertDialog = new Dialog(NewOrderActivity.this);
                amountAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                amountAlertDialog.setContentView(R.layout.alert_delivery_amount);
                android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                amountAlertDialog.getWindow().setAttributes(params);
                amountAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


                amountAlertDialog.show();
                final EditText amountEditText = (EditText) amountAlertDialog.findViewById(R.id.orderAmountEditText);
                TextView amountTitle = (TextView) amountAlertDialog.findViewById(R.id.deliveryChargeAmountHeader);

                Button amountOkButton = (Button) amountAlertDialog.findViewById(R.id.amountOkButton);
                TextView amountAlertTextView = (TextView) amountAlertDialog.findViewById(R.id.amountAlertTextView);
                amountOkButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
                amountAlertTextView.setTypeface(SnapOrderMerchant.tf_rupee_foradian);
                Button amountCancelButton = (Button) amountAlertDialog.findViewById(R.id.amountCancelButton);
                amountCancelButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
                // amendAmmountValue starts as "" and later holds the formatted total, so it is
                // never null here. The title is hidden and the field is prefilled on every open,
                // e.g. with "500.00".
                if (amendAmmountValue != null) {
                    amountTitle.setVisibility(View.GONE);
                    amountEditText.setText(amendAmmountValue);
                }
                amountTitle.setText(Html.fromHtml(""));

                amountOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty text marks an error and keeps the dialog open. Otherwise the
                        // dialog closes and the trimmed text is compared with the current amount
                        // formatted to two decimals, and only a different string sends the update.
                        // With a current amount of 500.00, typing "500.00" sends nothing and
                        // typing "450" sends "450".
                        if (MerchantAppUtils.isEmpty(amountEditText.getText().toString())) {
                            amountEditText.setError("Enter billing Amount!");
                        } else {
                            String.format("%.2f", Double.valueOf(amountEditText.getText().toString().trim()));
                            amendAmmount = amountEditText.getText().toString().trim();
                            amountAlertDialog.dismiss();
                            String currentAmendAmount = "0.0";
                            if (amendAmmountValue != null) {
                                currentAmendAmount = String.format("%.2f", Double.valueOf(amendAmmountValue));
                            }
                            if (!currentAmendAmount.equals(amendAmmount)) {
                                updateOrderAmountService();
                            }
                        }
                    }
                });

                amountCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        amountAlertDialog.dismiss();
                    }
                });

            }

        } else if (view == paymentButton) {
            showPaymentModesDialog(view);
        }

    }

    /**
     * Shows a chooser of three modes using AlertDialogTheme. The tapped index picks the label from
     * the same array, and that label selects which EzeAPI request is built. The dialog is kept in
     * alert.
     */
    private void showPaymentModesDialog(View v){
        final String[] paymentMode = { "Card", "UPI", "Remote/SMS"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewOrderActivity.this, android.R.layout.select_dialog_item, paymentMode);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle("Select Payment Types");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (paymentMode[which].equals("Card")) {
                    ezetapCardPayment();

                } else if (paymentMode[which].equals("UPI")) {
                    ezetapUpiPayment();
                } else if (paymentMode[which].equals("Remote/SMS")) {
                    ezetapRemotePayment();
                }
            }
        });

        alert = builder.create();
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height
        alert.show();

    }

    /**
     * Builds the EzeAPI remote request: customer name, mobile and email from the last parse, and
     * the order number as reference2. The amount is the billing label with every character except
     * digits and dots removed. A label of the rupee symbol followed by " 460.00" leaves "460.00"
     * when the symbol contains no digits or dots. The result returns under
     * REQUEST_CODE_REMOTE_PAY.
     */
    private void ezetapRemotePayment(){
        JSONObject requestData     = new JSONObject();
        JSONObject options         = new JSONObject();
        JSONObject references      = new JSONObject();
        JSONObject customerDetails = new JSONObject();
        JSONObject merchantDetails = new JSONObject();

        try {
            customerDetails.put("name", gsonOrderDetails.getFirstName()+" "+ gsonOrderDetails.getLastName());
            customerDetails.put("mobileNo", gsonOrderDetails.getCustomerNumber());
            customerDetails.put("email", gsonOrderDetails.getPickEmailAddress());
            references.put("reference2", gsonOrderDetails.getOrderNumber());
            options.put("references", references);
            options.put("customer", customerDetails);
            requestData.put("amount", billingAmountValueTextView.getText().toString().replaceAll("[^\\d.]", "")); // Amount in Rs
            requestData.put("options", options);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EzeAPI.remotePayment(NewOrderActivity.this, REQUEST_CODE_REMOTE_PAY, requestData);
    }

    /**
     * Same customer, reference and amount as the remote request, plus zero cashback and tip and
     * mode SALE. The result returns under REQUEST_CODE_CARD_PAY.
     */
    private void ezetapCardPayment(){
        JSONObject requestData     = new JSONObject();
        JSONObject options         = new JSONObject();
        JSONObject references      = new JSONObject();
        JSONObject customerDetails = new JSONObject();
        JSONObject merchantDetails = new JSONObject();

        try {
            customerDetails.put("name", gsonOrderDetails.getFirstName()+" "+ gsonOrderDetails.getLastName());
            customerDetails.put("mobileNo", gsonOrderDetails.getCustomerNumber());
            customerDetails.put("email", gsonOrderDetails.getPickEmailAddress());
            references.put("reference2", gsonOrderDetails.getOrderNumber());
            options.put("amountCashback", 0.0);
            options.put("amountTip", 0.0);
            options.put("references", references);
            options.put("customer", customerDetails);
            requestData.put("amount", billingAmountValueTextView.getText().toString().replaceAll("[^\\d.]", "")); // Amount in Rs
            requestData.put("mode", "SALE");
            requestData.put("options", options);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EzeAPI.cardTransaction(NewOrderActivity.this, REQUEST_CODE_CARD_PAY, requestData);
    }

    /**
     * Same fields as the remote request, sent through EzeAPI.upiTransaction. The result returns
     * under REQUEST_CODE_UPI.
     */
    private void ezetapUpiPayment(){
        JSONObject requestData     = new JSONObject();
        JSONObject options         = new JSONObject();
        JSONObject references      = new JSONObject();
        JSONObject customerDetails = new JSONObject();
        JSONObject merchantDetails = new JSONObject();

        try {
            customerDetails.put("name", gsonOrderDetails.getFirstName()+" "+ gsonOrderDetails.getLastName());
            customerDetails.put("mobileNo", gsonOrderDetails.getCustomerNumber());
            customerDetails.put("email", gsonOrderDetails.getPickEmailAddress());
            references.put("reference2", gsonOrderDetails.getOrderNumber());
            options.put("references", references);
            options.put("customer", customerDetails);
            requestData.put("amount", billingAmountValueTextView.getText().toString().replaceAll("[^\\d.]", "")); // Amount in Rs
            requestData.put("options", options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EzeAPI.upiTransaction(NewOrderActivity.this, REQUEST_CODE_UPI, requestData);
    }

    /**
     * Closes the loading dialog directly rather than through dismissDialog. Lifecycle methods and
     * failure paths post it with runOnUiThread. It does nothing if the dialog was never created.
     */
    private Runnable taskDone = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Asks for a cancellation reason. Empty or whitespace-only text shows an error and keeps the
     * dialog open. A valid reason is stored in cancel_Reason before moveOrderToCancelState builds
     * its body, and processOrderButton is made unclickable. Used by the cancel button on page "1"
     * and when deleting the only product of an order.
     */
    public void showCancelAlert() {
        try {
            final Dialog dialog = new Dialog(context, Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.cancel_alert);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            cancel_edittext = (EditText) dialog.findViewById(R.id.cancel_edittext);
            Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    reason = cancel_edittext.getText().toString();
                    if (reason.trim().length() == 0) {
                        cancel_edittext.setError("Please Enter Something!");
                    } else {
                        cancel_Reason = cancel_edittext.getText().toString();
                        moveOrderToCancelState();
                        processOrderButton.setClickable(false);
                        dialog.dismiss();

                    }
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Non-cancelable alert whose only button opens HomeNavigationActivity with tab "1". The tab is
     * set both as an Intent extra and on the static selectedTabPosition, and then this screen
     * finishes.
     */
    public void alreadyInProcessedByOtherAlert(String msg, String title, String positiveBtn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("Sorry");
        builder.setCancelable(false);
        builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, HomeNavigationActivity.class);
                intent.putExtra("selectedTabPosition", "1");
                HomeNavigationActivity.selectedTabPosition = "1";
                startActivity(intent);
                dialog.dismiss();
                finish();


            }
        });


        alert = builder.create();
        alert.show();
    }

    /**
     * Body for one product line change: product id and quantity, both as strings. For example,
     * product 42 with quantity "0" gives prodId "42" and qty "0", which deletes the line.
     */
    private RequestBody reqParams(long prodId,String quantity){

        Map<String, String> deleteProductParams = new HashMap<String, String>();
        deleteProductParams.put("prodId",String.valueOf(prodId));
        deleteProductParams.put("qty",String.valueOf(quantity));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(deleteProductParams).toString());
        return body;
    }

    /**
     * Sends one line change for the loaded cart: quantity "0" deletes the product, and anything
     * else sets it. A reply other than "Success" only shows a toast and closes the loading dialog.
     */
    public void deleteProductService(long prodId,String units,String quantity) {
        showDialog(DIALOG_LOADING);

        // Only the exact text "0" counts as a delete for the toast. Any other quantity text is
        // reported as an edit.
        if (quantity.equalsIgnoreCase("0"))
            successText = true;
        else
            successText = false;
        // The cart id comes from the parsed order, not from the Intent's shoppingCartId field,
        // which this local shadows. It must be numeric, otherwise parseLong throws
        // NumberFormatException before the request is sent.
        long shoppingCartId = Long.parseLong(gsonOrderDetails.getCartId());
        Call<String> response = RetroClient.getRetroClient().updateOrderProductService(token,shoppingCartId,reqParams(prodId,quantity));
        response.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    if (response.body().equalsIgnoreCase("Success")) {
                        if(successText!=true)
                            Toast.makeText(context, "Quantity edited successfully", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, "Deleted successfully", Toast.LENGTH_SHORT).show();

                        // On Success the loading dialog stays up, and getOrderDetailsService's
                        // callback dismisses it after the reload. The list is cleared first
                        // because parsingResponse only appends to it.
                        inProcessOrderList.clear();
                        getOrderDetailsService();

                    } else {
                        runOnUiThread(taskDone);
                        Toast.makeText(context, "Failed to delete, Please try again", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    runOnUiThread(taskDone);
                    Toast.makeText(context, "Failed to delete, Please try again", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure only closes the dialog and prints the stack trace; no toast
                // is shown.
                runOnUiThread(taskDone);
                t.printStackTrace();
            }
        });
    }

    /**
     * Offers a quantity change or a delete for one row. prodQuant is the quantity text shown in
     * that row, and it acts as a strict upper bound for any new quantity.
     */
    public void editOptionAlert(long productId, String productUnit, String prodQuant) {
        final Dialog dialog = new Dialog(context, Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.edit_option_alert);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        Button edit_quantity = (Button) dialog.findViewById(R.id.edit_quantity);
        final RelativeLayout edit_layout = (RelativeLayout) dialog.findViewById(R.id.edit_layout);
        final EditText ed_quantity = (EditText) dialog.findViewById(R.id.ed_quantity);
        ed_quantity.setText(prodQuant);
        Button btn_change = (Button) dialog.findViewById(R.id.btn_change);
        Button delete_thisproduct = (Button) dialog.findViewById(R.id.delete_thisproduct);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // With only one product left the delete button is relabelled, and its handler below opens
        // the cancel dialog instead of deleting the line.
        if (inProcessOrderList.size() == 1) {
            delete_thisproduct.setText("Cancel This Order");
        }

        edit_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                edit_layout.setVisibility(View.VISIBLE);

            }
        });
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantity = ed_quantity.getText().toString().trim();

                if (!quantity.isEmpty()) {
                    // For "PC" units the text is parsed with Integer.parseInt, which throws
                    // NumberFormatException for text such as "2.5". An accepted value is not "0",
                    // "00" or "000", is below prodQuant and is at most 100. With prodQuant "5",
                    // typing "3" sends the change, while "5" or "7" is rejected.
                    if (productUnit.contains("PC")) {
                        int qty = Integer.parseInt(quantity);
                        if (quantity.trim().length() == 0) {
                            ed_quantity.setError("Please enter quantity");
                        } else if (!quantity.equals("0") && !quantity.equals("00") && !quantity.equals("000")) {
                            if (Integer.parseInt(quantity) >= Integer.parseInt(prodQuant)) {
                                ed_quantity.setError("Please enter valid quantity");
                            } else if (qty <= 100) {
                                deleteProductService(productId, productUnit, quantity);
                                dialog.dismiss();
                            } else
                                ed_quantity.setError("Maximum limit of quantity is 100");
                        } else
                            ed_quantity.setError("Please enter valid quantity");
                    } else {

                        // Other units follow the same rules using doubles. With prodQuant "2.5",
                        // typing "1.5" sends the change and "2.5" is rejected.
                        double qty = Double.parseDouble(quantity);
                        if (quantity.trim().length() == 0) {
                            ed_quantity.setError("Please enter quantity");
                        } else if (!quantity.equals("0") && !quantity.equals("00") && !quantity.equals("000")) {
                            if(Double.parseDouble(quantity)>=Double.parseDouble(prodQuant)){
                                ed_quantity.setError("Please enter valid quantity");
                            } else
                                if (qty <= 100) {
                                    deleteProductService(productId, productUnit, quantity);
                                    dialog.dismiss();
                                }
                            else
                                ed_quantity.setError("Maximum limit of quantity is 100");
                        } else
                            ed_quantity.setError("Please enter valid quantity");

                    }
                } else
                    ed_quantity.setError("Please enter quantity");
            }
        });
        delete_thisproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two or more products the line is deleted by sending quantity "0".
                if (inProcessOrderList.size() > 1) {
                    deleteProductService(productId, productUnit, "0");
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    showCancelAlert();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Acts only when the returned Intent carries a "response" JSON string. A successful initialise
     * reveals paymentButton. For the three payment codes, RESULT_OK with status "success" sends
     * the nested "result" object to updatePaymentDetails, and RESULT_CANCELED shows the message
     * from "error". Missing keys throw a JSONException, which is caught below and only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null && data.hasExtra("response")) {
                // request code will be
                // 10001 for Ezetap initialize
                // 10002 for Ezetap UPI Payment
                // 10003 for Ezetap Remote Payment
                // 10004 for Ezetap Card Payment

                Log.d("EzetapLogs", "requestCode = " + requestCode + "resultCode = " + resultCode + "results = " + data.getStringExtra("response"));
                switch (requestCode) {
                    case REQUEST_CODE_INITIALIZE:
                        if (resultCode == RESULT_OK) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            String status = response.getString("status");
                            if(status != null && status.equalsIgnoreCase("success")) {
                                paymentButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case REQUEST_CODE_UPI:
                        if (resultCode == RESULT_OK) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            JSONObject result = response.getJSONObject("result");
                            String status = response.getString("status");
                            if(status != null && status.equalsIgnoreCase("success")) {
                                updatePaymentDetails(result, status);
                            }
                        } else if (resultCode == RESULT_CANCELED) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            JSONObject error = response.getJSONObject("error");
                            String code = error.getString("code");
                            String message = error.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case REQUEST_CODE_REMOTE_PAY:
                        if (resultCode == RESULT_OK) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            JSONObject result = response.getJSONObject("result");
                            String status = response.getString("status");
                            if(status != null && status.equalsIgnoreCase("success")) {
                                updatePaymentDetails(result, status);
                            }
                        } else if (resultCode == RESULT_CANCELED) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            JSONObject error = response.getJSONObject("error");
                            String code = error.getString("code");
                            String message = error.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case REQUEST_CODE_CARD_PAY:
                        if (resultCode == RESULT_OK) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            JSONObject result = response.getJSONObject("result");
                            String status = response.getString("status");
                            if(status != null && status.equalsIgnoreCase("success")) {
                                updatePaymentDetails(result, status);
                            }
                        } else if (resultCode == RESULT_CANCELED) {
                            JSONObject response = new JSONObject(data.getStringExtra("response"));
                            JSONObject error = response.getJSONObject("error");
                            String code = error.getString("code");
                            String message = error.getString("message");
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * paymentDetails is the EzeAPI result serialised with toString, so the server receives it as a
     * string value rather than a nested object. The amount is read from the billing label, as in
     * the EzeAPI requests, so it matches the charged amount as long as the label has not changed
     * since.
     */
    private RequestBody getPaymentParams(JSONObject paymentDetails, String status){
        String amount = billingAmountValueTextView.getText().toString().replaceAll("[^\\d.]", "");
        Map<String, String> paymentParams = new HashMap<>();
        paymentParams.put("storeId", storeId);
        paymentParams.put("shoppingCartId", shoppingCartId);
        paymentParams.put("userNum", gsonOrderDetails.getCustomerNumber());
        paymentParams.put("paymentDetails", paymentDetails.toString());
        paymentParams.put("paymentType", "Ezetap Payment");
        paymentParams.put("amount", amount);
        paymentParams.put("status", status);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(paymentParams).toString());
        return body;
    }

    /**
     * Reports a successful Ezetap result to the server. A null body is treated as a failure here,
     * and on every failure path the loading dialog is cancelled through taskDone.
     */
    public void updatePaymentDetails(JSONObject paymentResult, String status){
        showDialog(DIALOG_LOADING);

        Call<ResponseBody> response = RetroClient.getRetroClient().merchantUpdatePaymentDetails(getPaymentParams(paymentResult, status));
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String newResponse = response.body().string();
                        JSONObject responseObject = new JSONObject(newResponse);
                        if(responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("success")) {
                            // On success the rows are cleared and the order is reloaded, leaving
                            // the loading dialog to that reload's callback. paymentButton is
                            // hidden so the same order is not charged from this screen again.
                            inProcessOrderList.clear();
                            getOrderDetailsService();
                            paymentButton.setVisibility(View.GONE);
                        }else {
                            runOnUiThread(taskDone);
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        runOnUiThread(taskDone);
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (JSONException e) {
                        runOnUiThread(taskDone);
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                } else {
                    runOnUiThread(taskDone);
                    MerchantAppUtils.showToastMessage(NewOrderActivity.this, getString(R.string.server_not_connected));

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                runOnUiThread(taskDone);
                MerchantAppUtils.showToastMessage(NewOrderActivity.this, getString(R.string.server_not_connected));
            }
        });
    }
}
