/*
 * Lets the merchant view, change and save two payment keys for the store. initView reads the store
 * id and token from the default preferences, pre-fills both fields with the last saved keys and
 * wires the buttons. Save hides the keyboard and runs bValidation, which also stores the trimmed
 * inputs in appKey and secretKey. If both are present, it posts them as JSON and saves them
 * locally only when the reply text contains "success". Cancel and onStop both reset the home
 * activity's static menu and tab fields to 0.
 */
package com.telvinia.snapmerchant.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EazyRazorPaySetting extends Fragment {
    private SharedPreferences sharedPreferences;
    String storeId = "";
    Context context;
    String token;
    private ProgressDialog progressDialog;
    private EditText eazyApiKey, eazySecretKey;
    private String appKey, secretKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eazystore_razorpay_setting, container, false);
        initView(view);
        // Keeps the soft keyboard closed when the screen opens, until a field is touched.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        context = getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storeId = sharedPreferences.getString("storeId", "");
        // Removes every '[' and ']' from the stored id; for example, "[12]" becomes "12".
        storeId = storeId.replaceAll("\\[", "").replaceAll("\\]", "");
        token = sharedPreferences.getString("token", "");
        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        TextView headerTextView = (TextView) view.findViewById(R.id.headerTextView);
        headerTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        headerTextView.setText("Payment Login");
        eazyApiKey = (EditText) view.findViewById(R.id.eazyApiKey);
        eazySecretKey = (EditText) view.findViewById(R.id.eazySecretKey);
        eazyApiKey.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        eazySecretKey.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        // Shows the keys saved by the last successful save, or empty fields if none were saved.
        eazyApiKey.setText(sharedPreferences.getString("eazyApiKey", ""));
        eazySecretKey.setText(sharedPreferences.getString("eazySecretKey", ""));
        // Returning false lets the field still handle the touch itself, placing the caret and
        // opening the keyboard. The listener only restores the cursor that a successful save
        // hides.
        eazyApiKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                eazyApiKey.requestFocus();
                eazyApiKey.setCursorVisible(true);
                return false;
            }
        });
        eazySecretKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                eazySecretKey.requestFocus();
                eazySecretKey.setCursorVisible(true);
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, and then the click does
                // nothing.
                if (getActivity() == null)
                    return;
                Intent intent = new Intent(getActivity(), HomeNavigationActivity.class);
                // The static selection fields are set before the new home screen starts, and then
                // the current activity is finished.
                HomeNavigationActivity.currentMenu = 0;
                HomeNavigationActivity.selectedTabPosition = "0";
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null)
                    return;
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // Uses the clicked button's window token to close the keyboard before
                    // validating.
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // bValidation must run first, because it fills appKey and secretKey, which
                // requestBodyParams reads.
                if (bValidation()) {
                    eazyApiKey.clearFocus();
                    eazyApiKey.setCursorVisible(false);
                    eazySecretKey.clearFocus();
                    eazySecretKey.setCursorVisible(false);
                    callUpdateRazorPayKeysService();
                }
            }
        });
    }

    private void showProgressDialog() {
        // If the dialog is showing, it is dismissed and shown again. Otherwise a new one is made,
        // even when an old, hidden one exists.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the user cannot dismiss it with the back button while the request
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the JSON body from the token, store id and the two validated keys; the token and
     * store id are also passed to the call separately.
     */
    private RequestBody requestBodyParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("storeId", storeId);
            jsonObject.put("apiKey", appKey);
            jsonObject.put("secretKey", secretKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is encoded with the UTF-8 charset given in the media type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    private void callUpdateRazorPayKeysService() {
        try {
            // With no network, no dialog is shown and only a toast appears.
            if (MerchantAppUtils.isNetworkAvailable(context)) {
                showProgressDialog();
                RetroClient.getRetroClient().upsertRazorPayKeyss(token, storeId, requestBodyParams()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        closeDialog();
                        // A reply with a non-2xx status closes the dialog and shows nothing.
                        if (response.isSuccessful()) {
                            try {
                                String responseString = response.body().string();
                                // Success is judged by a substring match on the raw reply. Only
                                // then are the keys stored, so the fields show them next time; any
                                // other reply text is shown as is.
                                if (responseString.contains("success")) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("eazyApiKey", appKey);
                                    editor.putString("eazySecretKey", secretKey);
                                    editor.apply();
                                    // context, unlike getActivity(), is still set when the reply
                                    // comes after the screen was left.
                                    Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        closeDialog();
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the old errors first, then checks both fields, so both errors can show at once. When
     * both fields are empty, focus ends on the secret key field because it is requested last.
     */
    private boolean bValidation() {
        boolean bFlag = true;
        appKey = eazyApiKey.getText().toString().trim();
        secretKey = eazySecretKey.getText().toString().trim();
        eazyApiKey.setError(null);
        eazySecretKey.setError(null);
        if (com.telvinia.snapmerchant.util.MerchantAppUtils.isEmpty(appKey)) {
            bFlag = false;
            eazyApiKey.requestFocus();
            eazyApiKey.setError("Enter App Key");
        }
        if (com.telvinia.snapmerchant.util.MerchantAppUtils.isEmpty(secretKey)) {
            bFlag = false;
            eazySecretKey.requestFocus();
            eazySecretKey.setError("Enter Secret Key");
        }
        return bFlag;
    }

    @Override
    public void onStop() {
        // Runs whenever the fragment stops, including when the user leaves without saving.
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }
}
