/*
 * Loads the store's loyalty settings (amount, points, active flag) from the server and lets the
 * merchant create or update them. onCreateView reads "storeId" and "token" from default
 * preferences, builds the views, then starts the fetch. A found record fills the fields and
 * relabels the save button "Update". saveHandler reads that label to choose between the create and
 * update calls, so the button text acts as the record-exists state. Both write calls send the JSON
 * built by requestBodyParams from the values isValidate just read. A reply containing "success"
 * resets HomeNavigationActivity's static tab state and returns there. One shared progress dialog
 * blocks the screen while any call runs.
 */
package com.telvinia.snapmerchant.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.StoreLoyalty;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreLoyaltyFragment extends Fragment {

    Context context;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;

    EditText loyaltyAmt, loyaltyPoints;
    Button cancelBtn, saveBtn;
    CheckBox isActive;

    StoreLoyalty storeLoyalty;
    /**
     * Set by isValidate and read by requestBodyParams; they are only current if isValidate ran
     * just before the request was built.
     */
    String loyaltyAmtValue, loyaltyPointsValue;

    /**
     * The stored id may come wrapped in brackets; they are stripped below before use in requests.
     */
    String storeId = "";
    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        storeId = sharedPreferences.getString("storeId", "");
        // Removes every '[' and ']' anywhere in the string, e.g. "[42]" becomes "42".
        storeId = storeId.replaceAll("\\[", "").replaceAll("\\]", "");
        // An absent token gives "", which is still sent as is with each call.
        token = sharedPreferences.getString("token", "");

        View view = inflater.inflate(R.layout.fragment_store_loyalty, container, false);

        initView(view);

        // initView must run before this call, because the response callbacks write into the views
        // it looks up.
        getLoyaltyPointsService();

        return view;
    }

    /**
     * A dialog already showing is dismissed and shown again as the same object; otherwise a new
     * one is built, even if an old hidden one exists. It cannot be cancelled, so it stays until
     * closeDialog runs in a callback.
     */
    private void showProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void closeDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void getLoyaltyPointsService(){
        try {
            // Offline, no dialog is opened and only a toast is shown.
            if(MerchantAppUtils.isNetworkAvailable(context)){
                showProgressDialog();
                // enqueue runs the request off the main thread. Retrofit on Android delivers the
                // callbacks on the main thread, so they may touch views directly.
                Call<ResponseBody> call = RetroClient.getRetroClient().getStoreLoyaltyPoints(token, storeId);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The dialog closes before any other handling, whatever the reply. A
                        // screen left meanwhile has no activity to show the reply in.
                        closeDialog();
                        if(getActivity() == null)
                            return;
                        // A non-2xx reply only closes the dialog: no message, and the fields stay
                        // empty.
                        if(response.isSuccessful()){
                            try {
                                // string() reads the whole body once; a read error is only logged
                                // and leaves the form unchanged.
                                String json = response.body().string();
                                // Any reply containing "Not" anywhere counts as no record and is
                                // shown as a raw toast. The button then keeps its layout label, so
                                // saving goes down the create path.
                                if(!json.contains("Not")){
                                    Gson gson = new GsonBuilder().create();
                                    storeLoyalty = gson.fromJson(json, StoreLoyalty.class);
                                    loyaltyAmt.setText(storeLoyalty.getAmount());
                                    loyaltyPoints.setText(storeLoyalty.getPoints());
                                    isActive.setChecked(storeLoyalty.getActive());
                                    // From here saveHandler calls the update service instead of
                                    // create.
                                    saveBtn.setText("Update");
                                } else{
                                    Toast.makeText(getActivity(), json, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        closeDialog();
                        if(getActivity() == null)
                            return;
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView(View view){
        TextView header = (TextView)view.findViewById(R.id.headerTextView);
        header.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        header.setText("Loyalty");

        loyaltyAmt = (EditText)view.findViewById(R.id.loyaltyAmount);
        loyaltyPoints = (EditText)view.findViewById(R.id.loyaltyPoints);

        cancelBtn = (Button) view.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(cancelHandler);

        saveBtn = (Button) view.findViewById(R.id.saveButton);
        saveBtn.setOnClickListener(saveHandler);

        isActive = (CheckBox)view.findViewById(R.id.isActiveLoyalty);
    }

    /**
     * Sends storeId both as a call argument and inside the JSON body. The form's current values
     * replace the stored record.
     */
    private void callUpdateLoyaltyService(){
        try {
            if(MerchantAppUtils.isNetworkAvailable(context)){
                showProgressDialog();
                Call<ResponseBody> call = RetroClient.getRetroClient().updateStoreLoyaltyPoints(token, storeId, requestBodyParams());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        closeDialog();
                        if(getActivity() == null)
                            return;
                        if(response.isSuccessful()){
                            try {
                                String json = response.body().string();
                                // Success is detected by the substring "success"; any other body,
                                // such as an error message, is shown raw and the screen stays
                                // open.
                                if(json.contains("success")){
                                    Toast.makeText(getActivity(), "Updated", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(),HomeNavigationActivity.class);
                                    HomeNavigationActivity.currentMenu = 0;
                                    HomeNavigationActivity.selectedTabPosition = "0";
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                } else{
                                    Toast.makeText(getActivity(), json, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        closeDialog();
                        if(getActivity() == null)
                            return;
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Amount and points go out as the strings typed, not numbers, and active as a boolean.
     * Example: amount "10", points "5", checked, store "42" gives
     * {"storeId":"42","amount":"10","points":"5","active":true}.
     */
    private RequestBody requestBodyParams(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId", storeId);
            jsonObject.put("amount", loyaltyAmtValue);
            jsonObject.put("points", loyaltyPointsValue);
            jsonObject.put("active", isActive.isChecked());
        } catch (Exception e){
            e.printStackTrace();
        }
        // The charset in the media type makes the JSON text encode as UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /**
     * Unlike the update call, create gets storeId only inside the JSON body.
     */
    private void callSaveLoyaltyService(){
        try {
            if(MerchantAppUtils.isNetworkAvailable(context)){
                showProgressDialog();
                Call<ResponseBody> call = RetroClient.getRetroClient().createStoreLoyaltyPoints(token, requestBodyParams());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        closeDialog();
                        if(getActivity() == null)
                            return;
                        if(response.isSuccessful()){
                            try {
                                String json = response.body().string();
                                // Same substring test as update; on success the home screen is
                                // reopened with the tab state reset.
                                if(json.contains("success")){
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(),HomeNavigationActivity.class);
                                    HomeNavigationActivity.currentMenu = 0;
                                    HomeNavigationActivity.selectedTabPosition = "0";
                                    getActivity().startActivity(intent);
                                    getActivity().finish();
                                } else{
                                    Toast.makeText(getActivity(), json, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        closeDialog();
                        if(getActivity() == null)
                            return;
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both fields must be non-empty; nothing is trimmed, so a single space passes. Example: amount
     * "10", points "" returns false and the save is refused.
     */
    private boolean isValidate(){
        loyaltyAmtValue = loyaltyAmt.getText().toString();
        loyaltyPointsValue = loyaltyPoints.getText().toString();
        return (loyaltyPointsValue != null && !loyaltyPointsValue.isEmpty()) && (loyaltyAmtValue != null && !loyaltyAmtValue.isEmpty());
    }

    /**
     * Leaves without saving: resets the static tab state, reopens the home activity and finishes
     * this one.
     */
    View.OnClickListener cancelHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getActivity() == null)
                return;
            Intent intent = new Intent(getActivity(),HomeNavigationActivity.class);

            HomeNavigationActivity.currentMenu = 0;
            HomeNavigationActivity.selectedTabPosition = "0";

            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };

    View.OnClickListener saveHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isValidate()){
                // The label decides the call: "save" creates, "update" updates, compared ignoring
                // case. Any other label makes the click do nothing.
                String action = (String) saveBtn.getText();
                if(action.equalsIgnoreCase("save")){
                    callSaveLoyaltyService();
                } else if(action.equalsIgnoreCase("update")){
                    callUpdateLoyaltyService();
                }
            } else {
                // Shown when either field is empty; no network call is made.
                Toast.makeText(getActivity(), "Please fill details", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onStop() {
        // Resets the home navigation state whenever the screen stops, matching the cancel and
        // success paths.
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }
}
