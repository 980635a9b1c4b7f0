/*
 * Lists payment transactions fetched through the EzeAPI SDK. Creating the view sets up the list
 * and calls EzeAPI.initialize with settings read from default SharedPreferences. When that result
 * comes back with status success, onActivityResult asks for the last ten days of transactions. The
 * filter button opens a dialog whose two date fields start a new search over the chosen range.
 * Search results also arrive through onActivityResult, told apart by request code, and
 * processResponseData rebuilds the shared paymentTransactions list that the adapter draws from.
 */
package com.telvinia.snapmerchant.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eze.api.EzeAPI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.adapters.AdapterPaymentTransaction;
import com.telvinia.snapmerchant.bean.PaymentTransaction;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTransactionFragment extends Fragment {

  /**
   * Request codes passed to the EzeAPI calls and matched in onActivityResult to tell a search
   * result from an initialization result, so the two values must differ.
   */
  private final int REQUEST_CODE_SEARCH = 10011;
  private final int REQUEST_CODE_INITIALIZE = 10001;


  private TextView noDataFound;
  private RecyclerView paymentLists;
  private FloatingActionButton filterBtn;

  /**
   * The one list instance the adapter holds; it is cleared and refilled in place rather than
   * replaced, so notifyDataSetChanged picks up the new rows.
   */
  private List<PaymentTransaction> paymentTransactions;
  private AdapterPaymentTransaction adapterPaymentTransaction;

  private Context context;
  private SharedPreferences sharedPreferences;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = this.getActivity();
    View view = inflater.inflate(R.layout.fragment_payment_transactions, container, false);
    initView(view);
    // Keeps the soft keyboard hidden on this screen; the date fields below are not focusable and
    // are filled by pickers instead of typing.
    this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    return view;
  }

  private void initView(View view) {
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
    paymentLists = view.findViewById(R.id.paymentLists);
    filterBtn = view.findViewById(R.id.filterBtn);
    filterBtn.setOnClickListener(filterTransactions);
    noDataFound = view.findViewById(R.id.no_data_found);

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    paymentLists.setLayoutManager(linearLayoutManager);

    paymentTransactions = new ArrayList<>();
    adapterPaymentTransaction = new AdapterPaymentTransaction(context, paymentTransactions);
    paymentLists.setAdapter(adapterPaymentTransaction);

    // Called last, after the adapter exists, because a successful initialize leads to a search
    // whose rows go into paymentTransactions.
    initEzeTapSdk();
  }

  /**
   * Builds the SDK setup message from three stored settings and starts initialization; the outcome
   * arrives later in onActivityResult under REQUEST_CODE_INITIALIZE. The same app key is sent as
   * both demo and production key, and the mode is fixed to PROD with INR currency.
   */
  private void initEzeTapSdk() {
    String merchantId = sharedPreferences.getString("merchantId", "");
    String merchantName = sharedPreferences.getString("merchantName", "");
    String appKey = sharedPreferences.getString("appKey", "");

    // Proceeds only when MerchantAppUtils.isEmpty reports none of the three settings empty;
    // otherwise the user is asked to fill in the settings and no search follows.
    if (!MerchantAppUtils.isEmpty(merchantId) && !MerchantAppUtils.isEmpty(merchantName) && !MerchantAppUtils.isEmpty(appKey)) {
      JSONObject requestMessage = new JSONObject();
      try {
        requestMessage.put("demoAppKey", appKey);
        requestMessage.put("prodAppKey", appKey);
        requestMessage.put("merchantName", merchantName);
        requestMessage.put("userName", merchantId);
        requestMessage.put("currencyCode", "INR");
        requestMessage.put("appMode", "PROD");
        requestMessage.put("captureSignature", "true");
        requestMessage.put("prepareDevice", "false");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      EzeAPI.initialize(context, REQUEST_CODE_INITIALIZE, requestMessage);
    } else {
      Toast.makeText(context, "Please initialise the setting", Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Sends a transaction search for the stored merchantId over startDate to endDate, both in
   * yyyy-MM-dd form; the rows arrive in onActivityResult under REQUEST_CODE_SEARCH. It repeats the
   * settings check and also needs a network connection, showing a message when either check fails.
   */
  private void callEzeTapTransactionApi(String startDate, String endDate) {
    String merchantId = sharedPreferences.getString("merchantId", "");
    String merchantName = sharedPreferences.getString("merchantName", "");
    String appKey = sharedPreferences.getString("appKey", "");

    if (!MerchantAppUtils.isEmpty(merchantId) && !MerchantAppUtils.isEmpty(merchantName) && !MerchantAppUtils.isEmpty(appKey)) {
      if (MerchantAppUtils.isNetworkAvailable(context)) {
        JSONObject jsonObject = new JSONObject();
        try {
          // Both empty selects the default range: endDate becomes today and startDate ten days
          // earlier, with Calendar.add rolling back across a month or year end as needed. A single
          // empty date is sent unchanged, though the dialog never passes that case.
          if (startDate.equalsIgnoreCase("") && endDate.equalsIgnoreCase("")) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            endDate = format.format(Calendar.getInstance().getTime());
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -10);
            startDate = format.format(c.getTime());
          }

          jsonObject.put("agentName", merchantId);
          jsonObject.put("startDate", startDate);
          jsonObject.put("endDate", endDate);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        EzeAPI.searchTransaction(context, REQUEST_CODE_SEARCH, jsonObject);
      } else {
        MerchantAppUtils.showToastMessage(context, getResources().getString(R.string.dialog_no_inter_message));
      }
    } else {
      Toast.makeText(context, "Please initialise the setting", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Builds a dialog with two read-only date fields, each filled by its own DatePickerDialog, and a
   * Submit button that searches the chosen range.
   */
  private void showFilterTransactionDialog() {
    AlertDialog.Builder alert = new AlertDialog.Builder(context);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(20, 10, 20, 10);
    final EditText startDateET = new EditText(context);
    startDateET.setHint("Start Date");
    // Not focusable, so a tap reaches the click listener and opens the picker instead of the
    // keyboard.
    startDateET.setFocusable(false);
    startDateET.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A fresh Calendar is made on each click, so the picker always opens on today rather than
        // on a date chosen earlier.
        final Calendar startDateCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            {
              // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear goes in
              // unchanged; the picked day is then written as yyyy-MM-dd, the same form the search
              // sends.
              startDateCalendar.set(Calendar.YEAR, year);
              startDateCalendar.set(Calendar.MONTH, monthOfYear);
              startDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

              String myFormat = "yyyy-MM-dd";
              SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
              startDateET.setText(sdf.format(startDateCalendar.getTime()));
            }

          }
        }, startDateCalendar.get(Calendar.YEAR), startDateCalendar.get(Calendar.MONTH),
            startDateCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
      }
    });
    final EditText endDateET = new EditText(context);
    endDateET.setHint("End Date");
    endDateET.setFocusable(false);
    endDateET.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same as the start field: a fresh Calendar per click, so this picker also opens on today.
        final Calendar endDateCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            {
              endDateCalendar.set(Calendar.YEAR, year);
              endDateCalendar.set(Calendar.MONTH, monthOfYear);
              endDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

              String myFormat = "yyyy-MM-dd";
              SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
              endDateET.setText(sdf.format(endDateCalendar.getTime()));
            }

          }
        }, endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH),
            endDateCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
      }
    });

    layout.addView(startDateET);
    layout.addView(endDateET);

    alert.setTitle("Filter results");
    alert.setView(layout);

    alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        String startDate = startDateET.getText().toString();
        String endDate = endDateET.getText().toString();

        // Submit does nothing unless both dates are set; whether the start date comes before the
        // end date is not checked here.
        if (!startDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase(""))
          callEzeTapTransactionApi(startDate, endDate);
      }
    });

    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });

    alert.show();

  }

  private View.OnClickListener filterTransactions = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      showFilterTransactionDialog();
    }
  };

  @Override
  public void onStop() {
    // Each time this fragment stops, the host activity's static selectedTabPosition and
    // currentMenu are reset to their zero values before the superclass call.
    HomeNavigationActivity.selectedTabPosition = "0";
    HomeNavigationActivity.currentMenu = 0;
    super.onStop();
  }

  /**
   * Routes EzeAPI results: an initialize success starts the default ten-day search, a search
   * success fills the list, and a cancelled search shows the SDK's error message. Results without
   * a response extra are ignored, and any JSON error is printed and dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(data!=null) {
      try {
        if (data.hasExtra("response")) {

          final String LOG_TAG = "EzetapLogs";
          Log.d(LOG_TAG, "requestCode = " + requestCode + "resultCode = " + resultCode + "results = " + data.getStringExtra("response"));

          switch (requestCode) {
            case REQUEST_CODE_INITIALIZE:

              if (resultCode == Activity.RESULT_OK) {
                JSONObject successResponse = new JSONObject(data.getStringExtra("response"));
                if (successResponse.getString("status").equalsIgnoreCase("success")) {
                  // Empty dates select the ten-day default range in callEzeTapTransactionApi.
                  callEzeTapTransactionApi("", "");
                }

              }
              break;

            case REQUEST_CODE_SEARCH:
              if (resultCode == Activity.RESULT_OK) {
                JSONObject responseSuccess = new JSONObject(data.getStringExtra("response"));
                JSONObject result = responseSuccess.getJSONObject("result");

                if (responseSuccess.getString("status").equalsIgnoreCase("success")) {
                  processResponseData(result);

                }

              } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled search carries an error object, and its message is shown to the
                // user.
                JSONObject errorResponse = new JSONObject(data.getStringExtra("response")).getJSONObject("error");

                @SuppressWarnings("unused") String errorCode = errorResponse.getString("code");
                String errorMessage = errorResponse.getString("message");
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
              }
              break;

          }

        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Replaces the list with the rows of result.data. Each row must have txn, customer, receipt and
   * references objects, plus txn status, amount, txnId, paymentMode and references.reference1.
   * Customer name, mobileNo and reference2 fall back to "NA". A missing required field or a bad
   * date ends the loop in the catch, skipping the visibility update; the catch tells the user.
   */
  private void processResponseData(JSONObject result) {
    try {
      // Cleared first so that a new search replaces the previous rows instead of appending to
      // them.
      paymentTransactions.clear();
      JSONArray jsonArray = result.getJSONArray("data");
      for (int i=0;i<jsonArray.length();i++){
        JSONObject jsonObject = jsonArray.getJSONObject(i);

        JSONObject txn = jsonObject.getJSONObject("txn");
        JSONObject customer = jsonObject.getJSONObject("customer");
        JSONObject receipt = jsonObject.getJSONObject("receipt");
        JSONObject references = jsonObject.getJSONObject("references");

        PaymentTransaction paymentTransaction = new PaymentTransaction();

        // parse reads only from the start of receiptDate, so any text after the seconds is
        // ignored. The time is then rewritten in 12-hour form with AM or PM, so 14:05:00 shows as
        // 02:05 PM after the day-month-year part.
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(receipt.getString("receiptDate"));
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy hh:mm a",Locale.ENGLISH).format(date);
        paymentTransaction.setPaymentDate(formattedDate);

        paymentTransaction.setStatus(txn.getString("status"));
        paymentTransaction.setAmount(txn.getString("amount"));
        paymentTransaction.setTxnId(txn.getString("txnId"));
        paymentTransaction.setPaymentMode(txn.getString("paymentMode"));
        paymentTransaction.setRefId(references.getString("reference1"));

        if(customer.has("name"))
          paymentTransaction.setCustomerName(customer.getString("name"));
        else
          paymentTransaction.setCustomerName("NA");

        if(customer.has("mobileNo"))
          paymentTransaction.setCustomerNumber(customer.getString("mobileNo"));
        else
          paymentTransaction.setCustomerNumber("NA");

        if(references.has("reference2"))
          paymentTransaction.setOrderNumber(references.getString("reference2"));
        else
          paymentTransaction.setOrderNumber("NA");

        paymentTransactions.add(paymentTransaction);
      }

      // The adapter is told of the change only when rows exist; with none, the list view is hidden
      // and the empty message is shown instead.
      if(paymentTransactions.size()>0){
        noDataFound.setVisibility(View.GONE);
        paymentLists.setVisibility(View.VISIBLE);
        adapterPaymentTransaction.notifyDataSetChanged();
      } else {
        noDataFound.setVisibility(View.VISIBLE);
        paymentLists.setVisibility(View.GONE);
      }

    } catch (JSONException | ParseException e) {
      e.printStackTrace();
      // The list was cleared and partly refilled: the adapter shows what it now holds.
      adapterPaymentTransaction.notifyDataSetChanged();
      Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
    }
  }

}
