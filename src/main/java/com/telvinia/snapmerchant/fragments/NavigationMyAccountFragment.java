/*
 * Shows a store's account details and lets the user buy a subscription recharge through a UPI
 * payment app. Creating the view reads the store id and number from preferences and starts a
 * background POST; the parsed reply fills the labels and prices the four plans. The recharge
 * button maps the chosen plan to its price and starts a payment. A payment reported as successful
 * is sent to the server with a Retrofit call, and a confirmed record triggers a fresh account
 * fetch to show the new expiry. One progress dialog is reused across both requests and is
 * dismissed when the fragment pauses.
 */
package com.telvinia.snapmerchant.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.gsonbean.GSONMyAccount;
import com.telvinia.snapmerchant.payments.upi.EasyUpiPayment;
import com.telvinia.snapmerchant.payments.upi.listener.PaymentStatusListener;
import com.telvinia.snapmerchant.payments.upi.model.TransactionDetails;
import com.telvinia.snapmerchant.url.URLs;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.Const;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.util.SSLHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationMyAccountFragment extends Fragment {
    /**
     * Raw reply body of the latest account fetch, written on the background thread and returned to
     * onPostExecute; the Retrofit callback's parameter of the same name shadows it.
     */
    private String response;
    private String storeId;
    private ProgressDialog progressDialog;
    private Button rechargeButton;
    private TextView phoneTextView, emailTextView;
    private TextView shopNameTextView;
    /**
     * Used as the prefix of the UPI transaction reference id; parsingResponse replaces it with the
     * account's mobile number when the reply has one.
     */
    private String registeredNumber;
    private LinearLayout rechargeButtonLayout;
    private RadioGroup radioSubscriptionGroup;
    private RadioButton oneMonthSubscription, threeMonthSubscription, halfYearlySubscription, annualSubscription;

    /**
     * 0 means no plan is chosen; 1 to 4 pick the monthly, quarterly, half-yearly and yearly
     * prices, and the same number is sent as rechargeType when the payment is recorded.
     */
    private int selectSubscriptionMonths = 0;
    /**
     * Null until the first fetch parses; the recharge button reads plan prices from it.
     */
    private GSONMyAccount gsonMyAccount;
    private RelativeLayout subscriptionLayout;
    private TextView thirdDigitTextView;
    private EasyUpiPayment upiPayment;
    /**
     * Null until a plan has been priced; kept so the recording request after the payment carries
     * the same amount that was charged.
     */
    private String rechargeAmount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_my_account, container, false);

        storeId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("ownStoreId", "");
        // The store's number as the login kept it, until the account's own mobile number arrives.
        registeredNumber = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userName", "");

        initView(rootView);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null){
                    return;
                }
                // Blocks payment until a radio button has set the plan; clearCheck in initView
                // starts the group with none selected.
                if (selectSubscriptionMonths == 0) {

                    Toast.makeText(getActivity(), "Please select subscription types", Toast.LENGTH_LONG).show();
                    return;

                }
                switch (selectSubscriptionMonths) {
                    case 1:
                        rechargeAmount = String.valueOf(gsonMyAccount.getStoreRecharge().getMonthly());
                        break;
                    case 2:
                        rechargeAmount = String.valueOf(gsonMyAccount.getStoreRecharge().getQuarterly());
                        break;
                    case 3:
                        rechargeAmount = String.valueOf(gsonMyAccount.getStoreRecharge().getHalfYearly());
                        break;
                    case 4:
                        rechargeAmount = String.valueOf(gsonMyAccount.getStoreRecharge().getYearly());
                        break;
                }

                // A missing price leaves rechargeAmount null, and nothing is paid in that case.
                if (ConnectivityInfo.isConnectivityAvailable(getActivity())) {
                    if(rechargeAmount == null){
                        return;
                    }
                    initUpiPayment(rechargeAmount);
                    upiPayment.startPayment();
                    upiPayment.setPaymentStatusListener(paymentStatusListener);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The first account fetch runs on the thread pool executor rather than the serial default,
        // so it does not wait behind other AsyncTasks.
        if (getActivity() != null && ConnectivityInfo.isConnectivityAvailable(getActivity())) {
            new ProductDetailsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
        return rootView;

    }
    private final RadioGroup.OnCheckedChangeListener subscriptionChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGrp, int checkedId) {
            // Only the four plan ids change the selection; any other id, including the -1 that
            // clearCheck reports, leaves the previous value.
            switch (checkedId) {
                case R.id.oneMonthSubscription:
                    selectSubscriptionMonths = 1;
                    break;
                case R.id.threeMonthSubscription:
                    selectSubscriptionMonths = 2;
                    break;
                case R.id.halfYearlySubscription:
                    selectSubscriptionMonths = 3;
                    break;
                case R.id.annualSubscription:
                    selectSubscriptionMonths = 4;
                    break;
            }

        }
    };
    // Random 25-character alphanumeric id for the UPI transaction
    private static String getTransactionId() {
        // The alphabet is digits and lowercase letters, 36 characters in all; initUpiPayment
        // upper-cases the result.
        SecureRandom rnd = new SecureRandom();
        String characters = "0123456789qwertyuiopasdfghjklzxcvbnm";
        int STR_LENGTH = 25;
        StringBuilder sb = new StringBuilder(STR_LENGTH);
        for (int i = 0; i < STR_LENGTH; i++)
            sb.append(characters.charAt(rnd.nextInt(characters.length())));
        return sb.toString();
    }

    private void initUpiPayment(String rechargeAmount){
        if(getActivity() == null){
            return;
        }
        // Locale.ENGLISH keeps the eight-digit yyyyMMdd stamp in ASCII digits whatever the device
        // locale is.
        String dateStamp = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        // Reference id is the registered number, the literal "SRD" and the day stamp, so a number
        // "9000000000" gives "9000000000SRD" followed by eight digits; two recharges on the same
        // day share it.
        String transactionRefId = registeredNumber.concat("SRD"+dateStamp);
        upiPayment = new EasyUpiPayment.Builder()
                .with(getActivity())
                .setPayeeVpa(Const.UPI_PAYEE_ID)
                .setPayeeName(Const.UPI_PAYEE_NAME)
                .setTransactionId(getTransactionId().toUpperCase())
                .setTransactionRefId(transactionRefId)
                .setDescription("Store recharge")
                .setAmount(rechargeAmount)
                .build();
    }
    /**
     * Closes the progress dialog if it is up; onPause posts it so that a pending fetch does not
     * leave the dialog over another screen.
     */
    private Runnable taskDone = new Runnable() {
        public void run() {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Binds the views that parsingResponse and the recharge flow write to later, and attaches the
     * plan listener after clearing any checked button.
     */
    private void initView(View rootView) {
        shopNameTextView = (TextView) rootView.findViewById(R.id.shopNameTextView);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.headerTextView);
        phoneTextView = (TextView) rootView.findViewById(R.id.phoneTextView);
        emailTextView = (TextView) rootView.findViewById(R.id.mailTextView);
        TextView currentTextView = (TextView) rootView.findViewById(R.id.currentTextView);
        rechargeButton = (Button) rootView.findViewById(R.id.rechargeButton);
        thirdDigitTextView = (TextView) rootView.findViewById(R.id.thirdDigitTextView);

        currentTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
        titleTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);

        titleTextView.setText("My Account");
        radioSubscriptionGroup = (RadioGroup) rootView.findViewById(R.id.subscriptionRadios);
        radioSubscriptionGroup.clearCheck();
        radioSubscriptionGroup.setOnCheckedChangeListener(subscriptionChangeListener);
        subscriptionLayout = (RelativeLayout) rootView.findViewById(R.id.subscriptionLayout);
        oneMonthSubscription = (RadioButton) rootView.findViewById(R.id.oneMonthSubscription);
        threeMonthSubscription = (RadioButton) rootView.findViewById(R.id.threeMonthSubscription);
        halfYearlySubscription = (RadioButton) rootView.findViewById(R.id.halfYearlySubscription);
        annualSubscription = (RadioButton) rootView.findViewById(R.id.annualSubscription);
        rechargeButtonLayout = (LinearLayout) rootView.findViewById(R.id.rechargeButtonLayout);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() != null) {
            // runOnUiThread runs the task at once when already on the UI thread, which is the case
            // for lifecycle callbacks.
            getActivity().runOnUiThread(taskDone);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class ProductDetailsAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
            // A failed fetch then returns nothing, not the previous fetch's answer.
            response = "";
        }

        /**
         * Sends {"storeId":[id]} as a JSON array holding one integer; a storeId of "42" gives
         * {"storeId":[42]}. Any failure, including a non-numeric or empty storeId, is logged, and
         * the empty response set in onPreExecute is returned.
         */
        protected String doInBackground(String... args) {
            try {
                JSONArray jsArray = new JSONArray();
                ArrayList<Integer> orderCustomerList = new ArrayList<Integer>();

                Integer id = Integer.parseInt(storeId);
                orderCustomerList.add(id);

                for (int i = 0; i < orderCustomerList.size(); i++) {
                    jsArray.put(orderCustomerList.get(i));
                }

                // This system property is process-wide, so it turns off HTTP keep-alive for every
                // connection opened after it, not just this request.
                System.setProperty("http.keepAlive", "false");
                HttpClient client = new SSLHttpClient().getHttpClient();
                HttpPost post = new HttpPost(URLs.MY_ACCOUNT_URL);
                JSONObject orderObject = new JSONObject();

                orderObject.put("storeId", jsArray);
                StringEntity se = new StringEntity(orderObject.toString(), "UTF-8");
                se.setContentType("application/json");
                post.setEntity(se);

                HttpResponse httpResponse = client.execute(post);
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader
                                (httpResponse.getEntity().getContent(), "UTF-8"), 16384);
                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                response = builder.toString();
            } catch (Exception e) {
                Log.e("MyAccount", "Failed to send HTTP POST request due to: " + e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
           dismissDialog();
            if(getActivity() != null) {
                try {
                    // Skipped when the fragment is detached, since the toasts and string lookups
                    // below need an activity.
                    Tracker mTracker = ((SnapOrderMerchant) getActivity().getApplication()).getTracker(SnapOrderMerchant.TrackerName.APP_TRACKER);
                    // The whole reply body goes to analytics as the event category.
                    mTracker.send(new HitBuilders.EventBuilder().setCategory(result).setAction("MyAccount").setLabel("Response").build());
                    if (!MerchantAppUtils.isEmpty(result)) {
                        // An HTML page in place of JSON is reported as a changed server URL
                        // instead of being parsed.
                        if (result.contains("<!DOCTYPE")) {
                            Toast.makeText(getActivity(), getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                        } else {
                            Gson gson = new GsonBuilder().create();
                            // Parsing into JSONObject first makes a reply that is not a JSON
                            // object throw and go to sendException before Gson sees it.
                            JSONObject jsonObject = new JSONObject(result);
                            gsonMyAccount = gson.fromJson(jsonObject.toString(), GSONMyAccount.class);
                            parsingResponse(gsonMyAccount);
                        }
                    } else {
                        MerchantAppUtils.showToastMessage(getActivity(), getString(R.string.server_not_connected));
                    }
                } catch (Exception e) {
                    MerchantAppUtils.sendException(e, getActivity());
                    e.printStackTrace();
                }
            }
        }
    }

    private void parsingResponse(GSONMyAccount gsonMyAccount) {
        // Each label is written only when its value is non-empty, so blank fields keep the
        // layout's existing text.
        if (!MerchantAppUtils.isEmpty(gsonMyAccount.getStoreName())) {
            shopNameTextView.setText(gsonMyAccount.getStoreName());
        }
        if (!MerchantAppUtils.isEmpty(gsonMyAccount.getEmailAddress())) {
            emailTextView.setText("Mail: " + gsonMyAccount.getEmailAddress());
        }

        if (!MerchantAppUtils.isEmpty(gsonMyAccount.getMobileNumber())) {
            phoneTextView.setText("Ph :" + gsonMyAccount.getMobileNumber());
            registeredNumber = gsonMyAccount.getMobileNumber();
        }
        if (!MerchantAppUtils.isEmpty(gsonMyAccount.getExpiredOn())) {
            thirdDigitTextView.setText(gsonMyAccount.getExpiredOn());
        }
        // Without recharge prices the plan list and recharge button are hidden, so no payment can
        // be started from this screen.
        if (gsonMyAccount.getStoreRecharge() != null) {
            subscriptionLayout.setVisibility(View.VISIBLE);
            rechargeButtonLayout.setVisibility(View.VISIBLE);
            // Labels use the rupee sign followed by the raw plan price from the reply.
            oneMonthSubscription.setText("One Month @ \u20B9" + gsonMyAccount.getStoreRecharge().getMonthly());
            threeMonthSubscription.setText("Three Month @ \u20B9"+ gsonMyAccount.getStoreRecharge().getQuarterly());
            halfYearlySubscription.setText("Six Month @ \u20B9"+ gsonMyAccount.getStoreRecharge().getHalfYearly());
            annualSubscription.setText("One Year @ \u20B9"+ gsonMyAccount.getStoreRecharge().getYearly());
        } else {
            subscriptionLayout.setVisibility(View.GONE);
            rechargeButtonLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }

    /**
     * Reuses the one dialog, dismissing it first if it is showing, so repeated calls never stack
     * dialogs; it is recreated only when null. It cannot be cancelled by the user.
     */
    private void showDialog() {
        if(progressDialog != null){
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }else{
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each outcome shows a short toast; the store is recorded only from onTransactionCompleted,
     * and only when the status reads "success" in any letter case.
     */
    private final PaymentStatusListener paymentStatusListener = new PaymentStatusListener() {
        @Override
        public void onTransactionSubmitted() {

        }

        @Override
        public void onTransactionSuccess() {
            Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTransactionFailed() {
            Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTransactionCancelled() {
            Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAppNotFound() {
            Toast.makeText(getActivity(), "AppNotFound", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onTransactionCompleted(TransactionDetails transactionDetails) {
            if(transactionDetails.getStatus() != null && transactionDetails.getStatus().equalsIgnoreCase("success")){
                updateStoreExpiryService(transactionDetails);
            }
        }
    };

    /**
     * Body for the recording call: storeId goes as a string here, unlike the integer array the
     * account fetch sends. A failing put is caught and the keys put before it are still sent.
     */
    private RequestBody addStoreRechargeParams(TransactionDetails transactionDetails){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("storeId", storeId);
            jsonObject.put("rechargeType", selectSubscriptionMonths);
            jsonObject.put("rechargeAmount", rechargeAmount);
            jsonObject.put("transactionId", transactionDetails.getTransactionId());
            jsonObject.put("responseCode", transactionDetails.getResponseCode());
            jsonObject.put("approvalRefNo", transactionDetails.getApprovalRefNo());
            jsonObject.put("status", transactionDetails.getStatus());
            jsonObject.put("transactionRefId", transactionDetails.getTransactionRefId());
        }catch (Exception e){
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /**
     * Records a finished payment; needs an attached activity and a connection, otherwise only the
     * no-internet message is shown.
     */
    private void updateStoreExpiryService(TransactionDetails transactionDetails){
        if(getActivity() == null){
            return;
        }
        if(ConnectivityInfo.isConnectivityAvailable(getActivity())){
            showDialog();
            RetroClient.getRetroClient().merchantStoreRecharge(addStoreRechargeParams(transactionDetails)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dismissDialog();
                    // Retrofit gives a null body for non-2xx replies, and those end with the
                    // dialog closed and no message.
                    if(response != null && response.body() != null){
                        try{
                           String body = response.body().string();
                          JSONObject jsonObject  = new JSONObject(body);
                          if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")){
                              // On a confirmed record the account is fetched again, which
                              // refreshes the expiry label and the plan prices.
                              new ProductDetailsAsync().execute();
                          }else{
                              Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                          }
                        }catch (IOException | JSONException e){
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissDialog();
                    // Paid, but not recorded: the user is told.
                    if(getActivity() != null){
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            MerchantAppUtils.showToastMessage(getActivity(), getResources().getString(R.string.dialog_no_inter_message));
        }
    }
}
