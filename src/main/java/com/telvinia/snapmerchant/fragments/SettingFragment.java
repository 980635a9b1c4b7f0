/*
 * Shows a payment login form with merchant id, merchant name and app key fields, prefilled from
 * the default SharedPreferences keys "merchantId", "merchantName" and "appKey", and writes them
 * back on save. The save listener runs bValidation, which trims the three fields into the
 * fragment's String fields; those values are what get stored. An empty id or name becomes "test",
 * and only an empty app key blocks the save. Both cancel and onStop reset HomeNavigationActivity's
 * static currentMenu and selectedTabPosition to 0 and "0". Cancel also reopens
 * HomeNavigationActivity and finishes the current activity.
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
import com.telvinia.snapmerchant.util.MerchantAppUtils;

public class SettingFragment extends Fragment
{
    private EditText appKeyEditText, merchantIdEditText, merchantNameEditText;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Filled only by bValidation and read by the save listener, so bValidation must run before
     * these are stored.
     */
    private String appKey, merchantId, merchantName;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        // Keeps the keyboard closed when the screen first appears, even though the fields are
        // editable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(final View view){

        // The same default preferences hold "storeId" and "token", which StoreLoyaltyFragment
        // reads.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Button saveButton = (Button) view.findViewById(R.id.saveButton);

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);

        TextView header = (TextView)view.findViewById(R.id.headerTextView);
        header.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        header.setText("Payment Login");

        merchantIdEditText = (EditText)view.findViewById(R.id.settingMerchantId);
        merchantNameEditText = (EditText)view.findViewById(R.id.settingMerchantName);
        appKeyEditText = (EditText) view.findViewById(R.id.settingAppKey);

        merchantIdEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        merchantNameEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        appKeyEditText.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);

        // A missing key gives "", so a first visit shows blank fields.
        merchantIdEditText.setText(sharedPreferences.getString("merchantId", ""));
        merchantNameEditText.setText(sharedPreferences.getString("merchantName",""));
        appKeyEditText.setText(sharedPreferences.getString("appKey",""));

        // Returning false lets the EditText still handle the touch itself, which places the cursor
        // and opens the keyboard. The visible cursor also undoes what a successful save turned
        // off.
        merchantIdEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)  {
                merchantIdEditText.requestFocus();
                merchantIdEditText.setCursorVisible(true);
                return false;
            }
        });

        merchantNameEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)  {
                merchantNameEditText.requestFocus();
                merchantNameEditText.setCursorVisible(true);
                return false;
            }
        });

        appKeyEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                appKeyEditText.requestFocus();
                appKeyEditText.setCursorVisible(true);
                return false;
            }
        });



        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment has left its activity; without this
                // check getActivity() would be null below.
                if(getActivity() == null)
                    return;
                Intent intent = new Intent(getActivity(),HomeNavigationActivity.class);

                // The statics are set before startActivity, so they are in place when the new
                // activity starts.
                HomeNavigationActivity.currentMenu = 0;
                HomeNavigationActivity.selectedTabPosition = "0";

                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                if(getActivity() == null)
                    return;

                // Hides the keyboard using the clicked button's window token before validating, so
                // the error or toast is not covered.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (bValidation())
                {
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("appKey", appKey);
                    editor.putString("merchantId", merchantId);
                    editor.putString("merchantName", merchantName);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background; a later read of these keys sees the new values.
                    editor.apply();

                    // Dropping focus and hiding cursors marks the form as saved; the touch
                    // listeners bring the cursor back on the next tap.
                    merchantIdEditText.clearFocus();
                    merchantIdEditText.setCursorVisible(false);

                    merchantNameEditText.clearFocus();
                    merchantNameEditText.setCursorVisible(false);

                    appKeyEditText.clearFocus();
                    appKeyEditText.setCursorVisible(false);

                    Toast.makeText(getActivity(), "Saved", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Old errors are cleared first, so only the current problem is shown. Example: id "  " trims
     * to "" and is replaced by "test"; name "Shop" stays "Shop"; app key "" sets the "Enter
     * AppKey" error, moves focus there and returns false, so nothing is saved.
     */
    private boolean bValidation(){
        boolean bStatus = true;

        appKey = appKeyEditText.getText().toString().trim();
        merchantId = merchantIdEditText.getText().toString().trim();
        merchantName = merchantNameEditText.getText().toString().trim();

        appKeyEditText.setError(null);
        merchantIdEditText.setError(null);
        merchantNameEditText.setError(null);

        if(MerchantAppUtils.isEmpty(merchantId)){
            merchantId = "test";
        }
        if(MerchantAppUtils.isEmpty(merchantName)){
            merchantName = "test";
        }
        if(MerchantAppUtils.isEmpty(appKey)){
            appKeyEditText.requestFocus();
            bStatus = false;
            appKeyEditText.setError("Enter AppKey");
        }
        return bStatus;
    }

    @Override
    public void onStop() {
        // Resets the home navigation state however the screen is left, not only through cancel.
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }
}
