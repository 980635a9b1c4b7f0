/*
 * Lets the signed-in user change their password and then returns them to HomeNavigationActivity.
 * The change button runs changePasswordValidation, which also copies the trimmed fields into
 * oldPassword and newPassword, then checks connectivity. It then posts a JSON body built from
 * those fields and the stored token and userName. The plain-text reply is matched against success
 * and failed on the UI thread; success saves the new password in preferences and shows a dialog
 * whose OK leads home. Cancel and that OK both set HomeNavigationActivity's static menu and tab to
 * 0 before starting it, and onStop sets them again.
 */
package com.telvinia.snapmerchant.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends Fragment {
    Button changePasswordButton, cancelPasswordButton;
    TextView oldPasswordTextView, newPasswordTextView, confirmPasswordTextView, pageNameTextView;
    EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;
    SharedPreferences sharedPreferences;
    /**
     * oldPassword, newPassword and confirmPassword are filled only by changePasswordValidation.
     * The request body and the saved preference read them afterwards, so validation has to run
     * before callChangePasswordService.
     */
    String oldPassword, newPassword, confirmPassword, response, userName, token;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        initView(view);

        // Keeps the soft keyboard hidden when this screen's window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;

    }

    private void initView(View v) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userName = sharedPreferences.getString("userName", "");
        // Token and userName default to empty strings when absent, and are sent in the request
        // body as they are.
        token = sharedPreferences.getString("token", "");

        System.out.println("userName = "+userName);

        changePasswordButton = (Button) v.findViewById(R.id.changePasswordButton);
        cancelPasswordButton = (Button) v.findViewById(R.id.cancelPasswordButton);
        oldPasswordTextView = (TextView) v.findViewById(R.id.oldPasswordTextView);
        newPasswordTextView = (TextView) v.findViewById(R.id.newPasswordTextView);
        confirmPasswordTextView = (TextView) v.findViewById(R.id.confirmPasswordTextView);
        oldPasswordEditText = (EditText) v.findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (EditText) v.findViewById(R.id.newPasswordEditText);

        pageNameTextView = (TextView) v.findViewById(R.id.headerTextView);
        pageNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        pageNameTextView.setText(getString(R.string.change_password));

        confirmPasswordEditText = (EditText) v.findViewById(R.id.confirmPasswordEditText);
        confirmPasswordEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        oldPasswordEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        newPasswordEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);

        cancelPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel discards the input without calling the server; the static menu and tab
                // are set before the home activity is started, and this activity is finished so it
                // is not left behind.
                oldPasswordEditText.setError(null);
                newPasswordEditText.setError(null);
                confirmPasswordEditText.setError(null);
                oldPasswordEditText.setText("");
                newPasswordEditText.setText("");
                confirmPasswordEditText.setText("");
                Intent home = new Intent(getActivity(),HomeNavigationActivity.class);
                HomeNavigationActivity.currentMenu = 0;
                HomeNavigationActivity.selectedTabPosition = "0";
                getActivity().startActivity(home);
                getActivity().finish();

            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation comes first because it loads the fields the request reads. A failed
                // check has already shown its own error, so nothing else happens here.
                if (changePasswordValidation()) {

                    if (ConnectivityInfo.isConnectivityAvailable(getActivity()) == true) {
                        callChangePasswordService();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void callChangePasswordService() {

        // The progress dialog is closed on every outcome. A transport failure closes it with no
        // message, while a non-successful HTTP status shows the server-not-connected toast.
        showDialog();
        RetroClient.getRetroClient()
                .resetPassword(getResetPasswordParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissDialog();
                        if (response.isSuccessful()) {
                            try {
                                // Reading the body can throw; the exception is caught and logged,
                                // and the user sees no message.
                                String getServiceResponse = response.body().string();
                                handlePostsList(getServiceResponse);
                            } catch (Exception e) {
                                AppLog.handleException("ChangePassword", e);
                            }
                        } else {
                            MerchantAppUtils.showToastMessage(getActivity(), getString(R.string.server_not_connected));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissDialog();
                    }
                });

    }

    /**
     * Builds a JSON object with the keys token, oldPassword, newPassword and userNumber, the last
     * taken from the stored userName, and sends it as UTF-8 application/json.
     */
    private RequestBody getResetPasswordParams() {

        Map params = new HashMap<>();

        params.put("token", token);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        params.put("userNumber", userName);
        JSONObject jsonObject = new JSONObject(params);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
    }

    /**
     * Checks run in a fixed order and the first failure wins: old empty, old under 8, new empty,
     * new under 8, confirm empty, new differs from confirm, then old equals new. Lengths are
     * measured after trimming, so "  abc1234 " counts as 7 and fails. Example: old, new and
     * confirm all set to abcdefgh pass every check up to the last one and get the same-password
     * toast.
     */
    private boolean changePasswordValidation() {

        oldPassword = oldPasswordEditText.getText().toString().trim();
        newPassword = newPasswordEditText.getText().toString().trim();
        confirmPassword = confirmPasswordEditText.getText().toString().trim();

        oldPasswordEditText.setError(null);
        newPasswordEditText.setError(null);
        confirmPasswordEditText.setError(null);

        if (MerchantAppUtils.isEmpty(oldPassword)) {

            oldPasswordEditText.requestFocus();
            oldPasswordEditText.setError(getString(R.string.old_password_error));
            return false;
        } else if (!MerchantAppUtils.isEmpty(oldPassword) && oldPassword.length() < 8) {

            oldPasswordEditText.requestFocus();
            oldPasswordEditText.setError(getString(R.string.change_pass_error));
            return false;
        } else if (MerchantAppUtils.isEmpty(newPassword)) {

            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(getString(R.string.enter_new_password));
            return false;
        } else if (!MerchantAppUtils.isEmpty(newPassword) && newPassword.length() < 8) {

            newPasswordEditText.requestFocus();
            newPasswordEditText.setError(getString(R.string.change_new_pass_error));
            return false;
        } else if (MerchantAppUtils.isEmpty(confirmPassword)) {

            confirmPasswordEditText.requestFocus();
            confirmPasswordEditText.setError(getString(R.string.enter_confirm_password));
            return false;
        } else if (!newPassword.equals(confirmPassword)) {

            // The mismatch and same-password cases show a toast instead of a field error, so no
            // field is focused for them.
            MerchantAppUtils.showToastMessage(getActivity(),getString(R.string.new_old_pass_missmatched));
            return false;
        } else if (!MerchantAppUtils.isEmpty(oldPassword) && !MerchantAppUtils.isEmpty(newPassword) && !MerchantAppUtils.isEmpty(confirmPassword) && oldPassword.equals(newPassword)) {

            MerchantAppUtils.showToastMessage(getActivity(), getString(R.string.pass_new_same_error));
            return false;
        }

        return true;
    }

    /**
     * The reply must equal success or failed exactly; any other body, including one with
     * surrounding whitespace or a JSON wrapper, gives no feedback at all.
     */
    private void handlePostsList(final String response) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // check for success or failure
                if (response.equals("success")) {

                    // Store new password in SharedPreferences
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The trimmed new password taken during validation is what gets saved under
                    // the password key.
                    editor.putString("password", newPassword);
                    editor.apply();
                    successPasswordChangedAlert();

                } else if (response.equals("failed")) {

                    // Password change failed
                    MerchantAppUtils.showToastMessage(getActivity(), getString(R.string.password_change_failed));

                }
            }
        });
    }

    private void successPasswordChangedAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.password_change_success));
        alertDialogBuilder.setTitle("Confirm");
        // Not cancelable, so the only way out is OK, which leads home.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent home = new Intent(getActivity(),HomeNavigationActivity.class);
                HomeNavigationActivity.currentMenu = 0;
                HomeNavigationActivity.selectedTabPosition = "0";
                getActivity().startActivity(home);
                getActivity().finish();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void showDialog() {


        // No dialog is created while the fragment is detached. progressDialog then keeps any
        // earlier dialog or stays null, and dismissDialog allows for both.
        if(getActivity() == null){

            return;
        }
         progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progress_loading_message));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissDialog() {
        // Skipped while detached, so a reply that arrives after the user has left does not touch
        // the dialog.
        if(getActivity() == null){

            return;
        }

        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {

        // Resets the home screen's static menu and tab whenever this screen stops, however the
        // user left it.
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }
}
