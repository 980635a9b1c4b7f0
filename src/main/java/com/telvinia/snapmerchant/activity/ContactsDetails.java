/*
 * Shows a customer's contact and delivery details received as intent extras, with buttons to dial
 * or text the customer's mobile number. onCreate runs initView, addListeners, getIntentValues and
 * setUIValue in that order: views must be found before listeners are attached, and extras must be
 * read before setUIValue picks each row's text and visibility. Address rows appear only when the
 * delivery option is "Delivery", while the email row appears only for other options. A
 * NetworkChangeReceiver is registered for connectivity changes in onResume and unregistered in
 * onPause, with isRegistered keeping track of whether it is currently registered.
 */
package com.telvinia.snapmerchant.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.util.MerchantAppUtils;
import com.telvinia.snapmerchant.util.NetworkChangeReceiver;

public class ContactsDetails extends FragmentActivity implements View.OnClickListener {
    TextView emailAddressTextView, cityTextView, customerNameTextView;
    TextView zipcodeTextView, landmarkTextView, address2TextView, address3TextView, mobileNoTextView;
    TextView deliveryAddressTextView, headerTextView;
    /**
     * The empty-string defaults are overwritten by getIntentValues, which leaves null for any
     * extra that is absent.
     */
    String deliveryAddress = "", emailAddress, mobileNo = "", city = "", zipcode = "",
            landMark = "", customerName = "", deliveryOption, address2, name;
    Button callCustomerButton, messageButton;
    ImageView toolbar_navigation, toolbar_search;
    NetworkChangeReceiver mNetSateReceiver = null;
    /**
     * True only between registerReceiver in onResume and the matching unregister.
     */
    boolean isRegistered = false;
    /**
     * Zero means no metro id and hides its row.
     */
    int metroId;
    TextView metroIdTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_deatails);
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            initView();
            addListeners();
            getIntentValues();
            setUIValue();
        } catch (Exception e) {
            e.printStackTrace();
            MerchantAppUtils.sendException(e, ContactsDetails.this);
        }
    }

    private void setUIValue() {
        // Each address-part row is hidden when its value is empty by MerchantAppUtils.isEmpty or
        // when the option is not "Delivery" (case ignored); for example, option "pickup" hides all
        // five address, landmark, city and zipcode rows.
        if ((MerchantAppUtils.isEmpty(deliveryAddress)) || !deliveryOption.equalsIgnoreCase("Delivery")) {
            deliveryAddressTextView.setVisibility(View.GONE);
        } else {
            deliveryAddressTextView.setText("Address1 - " + deliveryAddress);
        }

        if ((MerchantAppUtils.isEmpty(address2)) || !deliveryOption.equalsIgnoreCase("Delivery")) {
            address2TextView.setVisibility(View.GONE);
        } else {
            address2TextView.setVisibility(View.VISIBLE);
            address2TextView.setText("Address2 - " + address2);
        }
        if ((MerchantAppUtils.isEmpty(landMark)) || !deliveryOption.equalsIgnoreCase("Delivery")) {
            landmarkTextView.setVisibility(View.GONE);
        } else {
            landmarkTextView.setText("Landmark - " + landMark);
        }

        if ((MerchantAppUtils.isEmpty(city)) || !deliveryOption.equalsIgnoreCase("Delivery")) {
            cityTextView.setVisibility(View.GONE);
        } else {
            cityTextView.setText("City - " + city);
        }

        if ((MerchantAppUtils.isEmpty(zipcode)) || !deliveryOption.equalsIgnoreCase("Delivery")) {
            zipcodeTextView.setVisibility(View.GONE);
        } else {
            zipcodeTextView.setText("Zipcode - " + zipcode);
        }

        // The reverse of the address rule: email is hidden for "Delivery" and shown for other
        // options whenever an address was passed.
        if ((emailAddress == null) || deliveryOption.equalsIgnoreCase("Delivery")) {
            emailAddressTextView.setVisibility(View.GONE);
        } else {
            emailAddressTextView.setVisibility(View.VISIBLE);
            emailAddressTextView.setText("Email Id - " + emailAddress);
        }
        // The mobile row depends on the number alone, not on the delivery option.
        if (MerchantAppUtils.isEmpty(mobileNo)) {
            mobileNoTextView.setVisibility(View.GONE);
        } else {
            mobileNoTextView.setVisibility(View.VISIBLE);
            mobileNoTextView.setText("Mobile No - " + mobileNo);
        }
        // For non-delivery options, or when customerName is missing, the "name" extra is shown
        // instead.
        if (customerName == null || !deliveryOption.equalsIgnoreCase("Delivery")) {
            customerNameTextView.setText(name);
        } else {
            customerNameTextView.setText(customerName);
        }
        // Example: an extra of 42 shows "MetroId - 42"; a missing extra reads as 0 and hides the
        // row.
        if(metroId!=0){
            metroIdTextView.setVisibility(View.VISIBLE);
            metroIdTextView.setText("MetroId - "+String.valueOf(metroId));
        } else {
            metroIdTextView.setVisibility(View.GONE);
        }
    }

    private void getIntentValues() {
        emailAddress = getIntent().getStringExtra("emailAddress");
        address2 = getIntent().getStringExtra("address2");
        deliveryAddress = getIntent().getStringExtra("address");
        mobileNo = getIntent().getStringExtra("mobileNo");
        customerName = getIntent().getStringExtra("customerName");
        deliveryOption = getIntent().getStringExtra("DeliveryOption");
        city = getIntent().getStringExtra("city");
        zipcode = getIntent().getStringExtra("zipcode");
        // The landmark comes from the extra keyed "langMark", so senders must use that exact key.
        landMark = getIntent().getStringExtra("langMark");
        name = getIntent().getStringExtra("name");
        metroId = getIntent().getIntExtra("metroId",0);

    }

    private void addListeners() {
        callCustomerButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
    }

    private void initView() {
        mobileNoTextView = (TextView) findViewById(R.id.mobileNoTextView);
        cityTextView = (TextView) findViewById(R.id.cityTextView);
        emailAddressTextView = (TextView) findViewById(R.id.emailAddressTextView);
        zipcodeTextView = (TextView) findViewById(R.id.zipcodeTextView);
        landmarkTextView = (TextView) findViewById(R.id.landMarkTextView);
        address2TextView = (TextView) findViewById(R.id.address2TextView);
        address3TextView = (TextView) findViewById(R.id.address3TextView);
        callCustomerButton = (Button) findViewById(R.id.callCustomerButton);
        messageButton = (Button) findViewById(R.id.emailButton);
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        deliveryAddressTextView = (TextView) findViewById(R.id.deliveryAddressTextView);
        customerNameTextView = (TextView) findViewById(R.id.customerNameTextView);
        headerTextView.setText(getString(R.string.contact_details));

        toolbar_navigation = (ImageView) findViewById(R.id.toolbar_navigation);
        toolbar_search = (ImageView) findViewById(R.id.toolbar_search);
        toolbar_search.setVisibility(View.GONE);

        headerTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        callCustomerButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        messageButton.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        // Any touch on the navigation icon, starting with the first down event, finishes the
        // activity; returning false leaves the event unconsumed.
        toolbar_navigation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        customerNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
        deliveryAddressTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        cityTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        emailAddressTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        zipcodeTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        landmarkTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        address2TextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        address3TextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        mobileNoTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);

        // Must be found here because setUIValue sets this view's visibility on every run.
        metroIdTextView = (TextView) findViewById(R.id.metroId);
        metroIdTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the buttons found in initView.
        if (view == callCustomerButton) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobileNo));
            startActivity(intent);
        } else if (view == messageButton) {
            // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to mobileNo, with
            // an empty message body.
            Uri uri = Uri.parse("smsto:" + mobileNo);
            Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", "");
            startActivity(smsIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and paired with the unregister in onPause.
        mNetSateReceiver = new NetworkChangeReceiver();
        registerReceiver(mNetSateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isRegistered = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isRegistered && mNetSateReceiver != null) {
            unregisterReceiver(mNetSateReceiver);
            isRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if onPause has not already done so, since onPause clears the flag.
        if (isRegistered && mNetSateReceiver != null) {
            unregisterReceiver(mNetSateReceiver);
        }

    }
}
