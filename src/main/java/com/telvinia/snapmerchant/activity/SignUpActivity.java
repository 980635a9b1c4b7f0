/*
 * Runs a merchant sign-up screen in two phases: the phone number is confirmed with a one-time
 * code, then a store registration form is checked and posted as JSON. The submit button's own text
 * records which code step comes next. The two delivery-time labels double as state, since text
 * starting with Start or End means no time is chosen. Day toggles and payment checkboxes fill two
 * lists that the add button joins into comma strings before validateRegistrationForm runs; that
 * method also computes deliverySlots, which addMerchantParams reads, so validation must come
 * first. Each server call shows a blocking progress dialog and reads the reply as JSON with a
 * status field.
 */
package com.telvinia.snapmerchant.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.CustomTimePickerDialog;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles every click on this screen in one onClick method, which tells views apart by reference,
 * and tracks the seven day toggles through onCheckedChanged.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Inputs looked up once in initView; numberEditText and otpEditText feed the code phase, the
     * others the registration form.
     */
    EditText storeName,storeAddress,storeCity,storeState,storeCountry,storePin,
            storeOwnerName,storeMinOrderAmt,storeMobile,storeServiceArea,numberEditText,otpEditText,
            password,confirmPassword,currentLocation;
    /**
     * Trimmed snapshots of the inputs, taken when a button is pressed; workingDays, paymentTypes
     * and deliverySlots hold comma-joined strings built from the lists below and the time labels.
     */
    String sName,sAddress,sCity,sState,sCountry,sPin,sOwnerName,workingDays,startTime,endTime,sServiceArea,
            sMinOrderAmt,sMobile,userNumber,paymentTypes,deliverySlots,sPassword,sConfirmPassword;
    TextView deliveryStartTime,deliveryEndTime;
    ToggleButton mon,tue,wed,thu,fri,sat,sun;
    Button addUserButton,submitBtn;
    FrameLayout otpVerificationLayout;
    LinearLayout otpLayout;
    RelativeLayout poweredByLayout;
    ScrollView registerLayout;
    ProgressDialog progressDialog;
    /**
     * Day codes of the toggles now on, in the order they were switched on; sorted only when the
     * add button builds workingDays.
     */
    List<Integer> selectedDays = new ArrayList<>();
    /**
     * Holds Cash and Card in the order the boxes were ticked, so ticking Card then Cash sends
     * Card,Cash.
     */
    List<String> paymentModes=new ArrayList<>();
    CheckBox paymentCard,paymentCash;
    /**
     * Elapsed-realtime stamp of the last accepted submit click, used to drop taps that come within
     * one second of it.
     */
    private long mLastClickTime = 0;
    /**
     * Hour part of each accepted time label, parsed back from the hh:mm a text, so it is on the
     * 12-hour clock: 02:30 PM gives 2. Parity checks against 24-hour values still hold, because
     * moving between the clocks shifts the hour by 0 or 12, which keeps odd and even.
     */
    int startTimeHrs,endTimeHrs;
    private Dialog agreementDialog = null;
    private static boolean bAgreementDialogOpen;
    /**
     * Static, so it is shared across instances; initView reassigns it on each creation and the
     * agreement dialog's Agree button ticks it.
     */
    private static CheckBox agreementCheck;
    ImageView getLocation;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * carrying this code.
     */
    private int locationRequestCode = 1000;
    /**
     * Stay 0.0 until a last known location arrives, and are sent as the store coordinates either
     * way.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Click target laid over part of the agreement sentence in initView; tapping it opens the
     * agreement dialog.
     */
    ClickableSpan clickableSpanForTermsAndCondition = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            showAgreementDialog();
        }

        // Only defers to the parent, so the span keeps the default link drawing of ClickableSpan.
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Lifts every StrictMode thread check for the current thread, so disk or network work done
        // on the UI thread is not flagged as a violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Kept for the location button and the permission result handler, which both ask it for
        // the last known location.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Keeps the soft keyboard hidden when the window gains focus, even if a text field starts
        // focused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
    }
    /**
     * Binds views and wires listeners; must run after setContentView, since each findViewById
     * searches the inflated layout.
     */
    private void initView()
    {
        deliveryStartTime =(TextView)findViewById(R.id.deliveryStartTime);
        deliveryEndTime=(TextView)findViewById(R.id.deliveryEndTime);
        deliveryStartTime.setOnClickListener(this);
        deliveryEndTime.setOnClickListener(this);
        sun=(ToggleButton)findViewById(R.id.day_sunday);
        sun.setOnCheckedChangeListener(this);
        mon = (ToggleButton)findViewById(R.id.day_monday);
        mon.setOnCheckedChangeListener(this);
        tue = (ToggleButton) findViewById(R.id.day_tuesday);
        tue.setOnCheckedChangeListener(this);
        wed = (ToggleButton) findViewById(R.id.day_wednesday);
        wed.setOnCheckedChangeListener(this);
        thu = (ToggleButton) findViewById(R.id.day_thrusday);
        thu.setOnCheckedChangeListener(this);
        fri = (ToggleButton)findViewById(R.id.day_friday);
        fri.setOnCheckedChangeListener(this);
        sat = (ToggleButton) findViewById(R.id.day_saturday);
        sat.setOnCheckedChangeListener(this);
        addUserButton= (Button)findViewById(R.id.addUserButton);
        addUserButton.setOnClickListener(this);
        otpVerificationLayout = (FrameLayout)findViewById(R.id.otpEditBoxLayout);
        otpLayout = (LinearLayout)findViewById(R.id.otpLayout);
        poweredByLayout =(RelativeLayout)findViewById(R.id.power_by_layout);
        registerLayout = (ScrollView)findViewById(R.id.addMerchantLayout);
        submitBtn = (Button)findViewById(R.id.sbtButton);
        submitBtn.setOnClickListener(this);
        addUserButton = (Button)findViewById(R.id.addUserButton);
        addUserButton.setOnClickListener(this);
        storeName = (EditText)findViewById(R.id.storeName);
        storeAddress =(EditText)findViewById(R.id.storeAddress);
        storeCity =(EditText)findViewById(R.id.storeCity);
        storeState =(EditText)findViewById(R.id.storeState);
        storeCountry =(EditText)findViewById(R.id.storeCountry);
        storePin =(EditText)findViewById(R.id.storePostalCode);
        storeOwnerName=(EditText)findViewById(R.id.storeProprietorName);
        storeMinOrderAmt =(EditText)findViewById(R.id.storeMinOrder);
        storeMobile =(EditText)findViewById(R.id.storeMobile);
        storeServiceArea = (EditText)findViewById(R.id.storeServiceArea);
        numberEditText = (EditText)findViewById(R.id.numberEditText);
        otpEditText = (EditText)findViewById(R.id.otpEditText);
        paymentCard =(CheckBox)findViewById(R.id.paymentCard);
        paymentCard.setOnClickListener(this);
        paymentCash = (CheckBox)findViewById(R.id.paymentCash);
        paymentCash.setOnClickListener(this);
        password = (EditText)findViewById(R.id.storePassword);
        confirmPassword =(EditText)findViewById(R.id.storeConfirmPassword);
        ForegroundColorSpan foregroundColourSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.check_agreement));
        // Offsets 86 to 106 must cover the link phrase of the check_agreement string; setSpan
        // throws IndexOutOfBoundsException if the string is shorter than 106 characters, so any
        // edit to that text must move these numbers too.
        spannableString.setSpan(clickableSpanForTermsAndCondition, 86, 106, 16);
        spannableString.setSpan(foregroundColourSpan, 86, 106, 16);
        ((TextView) findViewById(R.id.agreement_textvw)).setText(spannableString);
        ((TextView) findViewById(R.id.agreement_textvw)).setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheck = (CheckBox)findViewById(R.id.agreement_check);
        getLocation = (ImageView)findViewById(R.id.getLocation);
        getLocation.setOnClickListener(this);
        currentLocation = (EditText)findViewById(R.id.chooseCurrentLocation);
    }
    @Override
    public void onClick(View view)
    {
         // Views are matched by identity, so each branch fires only for the exact widget stored in
         // the matching field.
         if(view ==deliveryStartTime)
        {
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            CustomTimePickerDialog mTimePicker;
            // Opens at the current time; the false argument asks for a 12-hour picker with AM and
            // PM.
            mTimePicker = new CustomTimePickerDialog(SignUpActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    Calendar datetime = Calendar.getInstance();
                    datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    datetime.set(Calendar.MINUTE, selectedMinute);

                    // Same pattern the labels are parsed back with in bValidateWorkingTime and
                    // getDeliverySlots, so all of them must stay in step.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    String endTime = deliveryEndTime.getText().toString();
                    // The 24-hour value of the new choice. If the parity check rejects it, the
                    // label and startTimeHrs both keep the last accepted start.
                    int selectedStartHrs = datetime.get(Calendar.HOUR_OF_DAY);
                    // End text still starting with End means no end time yet, so any start is
                    // accepted; once an end exists the new hour must share its parity. With end
                    // 05:00 PM (endTimeHrs 5), choosing 3 PM (15) passes while 2 PM (14) is
                    // refused.
                    if (!endTime.startsWith("End")) {
                        if (validationStartTimeEndTime(selectedStartHrs,endTimeHrs)) {
                            deliveryStartTime.setText(sdf.format(datetime.getTime()));
                            String startTime = deliveryStartTime.getText().toString();
                            String[] splitTime = startTime.split(":");
                            // Takes the part before the colon, so 03:00 PM yields 3, not 15.
                            startTimeHrs = Integer.parseInt(splitTime[0]);
                        } else
                            Toast.makeText(getApplicationContext(), "StartTime & EndTime should be either even or odd times", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        // Without an end time there is nothing to compare, so the start is stored
                        // unchecked.
                        deliveryStartTime.setText(sdf.format(datetime.getTime()));
                        String startTime = deliveryStartTime.getText().toString();
                        String[] splitTime = startTime.split(":");
                        startTimeHrs = Integer.parseInt(splitTime[0]);
                    }
                }

            }, hour, minute, false);
            // Clear puts back the placeholder text of both labels, so the end picker again refuses
            // to open and validation again reports both times as missing.
            mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear" ,new  DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(i == DialogInterface.BUTTON_NEGATIVE)
                    {
                        deliveryStartTime.setText("StartTime");
                        deliveryEndTime.setText("EndTime");

                    }
                }
            });
            mTimePicker.show();

        }
        else if(view == deliveryEndTime)
        {

            // An end time can only be chosen after a start, since its parity is checked against
            // startTimeHrs.
            String startTime = deliveryStartTime.getText().toString();
            if(startTime.startsWith("Start"))
            {
                Toast.makeText(getApplicationContext(),"Select start time first",Toast.LENGTH_SHORT).show();
            }
            else {
                 Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new CustomTimePickerDialog(SignUpActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        Calendar datetime = Calendar.getInstance();
                        datetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        datetime.set(Calendar.MINUTE, selectedMinute);

                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                        int selectedEndHrs = datetime.get(Calendar.HOUR_OF_DAY);
                        // Compares the 12-hour startTimeHrs with the 24-hour choice; since both
                        // clocks share parity, start 09:00 AM with a chosen 17 (05:00 PM) passes.
                        if(validationStartTimeEndTime(startTimeHrs,selectedEndHrs)) {
                                deliveryEndTime.setText(sdf.format(datetime.getTime()));
                                String endTime = deliveryEndTime.getText().toString();
                                String[] splitTime = endTime.split(":");
                                // This is the value the start picker compares against once an end
                                // time exists.
                                endTimeHrs = Integer.parseInt(splitTime[0]);
                        }
                        else
                        Toast.makeText(getApplicationContext(),"StartTime & EndTime should be either even or odd times",Toast.LENGTH_SHORT).show();
                    }

                }, hour + 2, minute, false);
                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear" ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(i == DialogInterface.BUTTON_NEGATIVE)
                        {
                            // Same reset as the start picker's Clear button.
                            deliveryStartTime.setText("StartTime");
                            deliveryEndTime.setText("EndTime");

                        }
                    }
                });
                mTimePicker.show();
            }
        }
        else if(view == addUserButton)
        {

            // Fields are read fresh on each press, so edits made after a failed attempt are seen
            // on the next one.
            sName = storeName.getText().toString().trim();
            sAddress = storeAddress.getText().toString().trim();
            sCity = storeCity.getText().toString().trim();
            sState = storeState.getText().toString().trim();
            sCountry = storeCountry.getText().toString().trim();
            sPin = storePin.getText().toString().trim();
            sMobile = storeMobile.getText().toString().trim();
            sServiceArea = storeServiceArea.getText().toString().trim();
            sMinOrderAmt = storeMinOrderAmt.getText().toString().trim();
            sOwnerName = storeOwnerName.getText().toString().trim();
            sPassword = password.getText().toString().trim();
            sConfirmPassword = confirmPassword.getText().toString().trim();
            // Labels are taken verbatim, so an unset time keeps its placeholder text, which
            // validation catches by its prefix.
            startTime = deliveryStartTime.getText().toString();
            endTime =deliveryEndTime.getText().toString();
            // Days are sorted before joining. For example, toggles Fri, Mon, Wed give "1,3,5". The
            // last comma is trimmed, and an empty selection becomes "", which validation rejects.
            if(selectedDays.size()>0) {
                Collections.sort(selectedDays);
                StringBuilder stringBuilder = new StringBuilder();
                for (Integer day : selectedDays) {
                    stringBuilder.append(day);
                    stringBuilder.append(",");
                }
                String tempWorkingDays = stringBuilder.toString();
                // Drops the trailing comma, turning 1,3,5, into 1,3,5.
                workingDays = tempWorkingDays.substring(0, tempWorkingDays.length() - 1);
            }
            else
            {
                workingDays="";
            }
            // Not sorted, unlike the days: the string follows tick order, and no modes gives an
            // empty string that validation rejects.
            if(paymentModes.size()>0)
            {
                StringBuilder paymentType = new StringBuilder();
                for(String type:paymentModes)
                {
                    paymentType.append(type);
                    paymentType.append(",");
                }
                String paymentStrings = paymentType.toString();
                paymentTypes = paymentStrings.substring(0,paymentStrings.length()-1);
            }
            else
            {
                paymentTypes="";
            }
            // Each failed check has already shown its own error or toast, so nothing more is
            // reported here; the agreement box is looked at only once the form passes.
            if(validateRegistrationForm())
            {
                if(!agreementCheck.isChecked())
                    Toast.makeText(getApplicationContext(),"Kindly accept Terms and Conditions agreement",Toast.LENGTH_LONG).show();
                else
                    callMerchantRegistrationService();
            }
        }
        else if(view == submitBtn)
        {
            // Drops a second tap within one second of the last accepted one, so a double tap
            // cannot fire two server calls.
            if ( (SystemClock.elapsedRealtime() - mLastClickTime)< 1000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            userNumber = numberEditText.getText().toString().trim();
            if(!userNumber.isEmpty()) {
                String buttonText = submitBtn.getText().toString().trim();
                // The button text is the phase marker: callGetOtpService switches it to Submit
                // once the server reports the code was created. Text holding neither word makes
                // the tap do nothing.
                if (buttonText.contains("Otp")) {
                    // Long.parseLong accepts only an optional sign and digits within long range;
                    // other text throws NumberFormatException.
                    callGetOtpService(Long.parseLong(userNumber));
                }
                else if(buttonText.contains("Submit")){
                    String otp = otpEditText.getText().toString().trim();
                    if (!otp.isEmpty()) {
                        callValidateOtpService(Long.parseLong(userNumber), otp);

                    } else
                        Toast.makeText(getApplicationContext(), "Please enter otp", Toast.LENGTH_LONG).show();
                }
            }
             else
                Toast.makeText(getApplicationContext(),"Please enter number",Toast.LENGTH_LONG).show();
        }
        else if(view == paymentCash)
        {
            // The click has already flipped the box, so isChecked gives the new state; adds and
            // removes alternate, so a mode appears at most once.
            if(paymentCash.isChecked())
            {
                paymentModes.add("Cash");
            }
            else
            {
                paymentModes.remove("Cash");
            }

        }
        else if(view == paymentCard)
        {
            if(paymentCard.isChecked())
            {
                paymentModes.add("Card");
            }
            else
            {
                paymentModes.remove("Card");
            }
        }
        else if ( view == getLocation )
        {
            // Both fine and coarse access must already be granted; otherwise permission is
            // requested and the location is read later in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                 // getLastLocation can succeed with null when no fix is cached,
                                 // and then the field is left as it was.
                                 if (location != null) {
                                    wayLatitude = location.getLatitude();
                                    wayLongitude = location.getLongitude();
                                    currentLocation.setText(getLocality(wayLatitude, wayLongitude));
                                }
                            }
                        });
            } else {

                // Below Marshmallow there are no runtime requests, so on such devices a missing
                // permission makes the tap do nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);

            }
        }
    }

    /**
     * Reached after the permission dialog raised by the location button; repeats that button's
     * location read once access is given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationRequestCode) {

            // Only the first result, fine location, is checked; an empty array means the request
            // was interrupted and is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted


                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                 if (location != null) {
                                    wayLatitude = location.getLatitude();
                                    wayLongitude = location.getLongitude();
                                    currentLocation.setText(getLocality(wayLatitude, wayLongitude));
                                }
                            }
                        });

            } else
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reverse-geocodes the coordinates to at most one address and returns its city, joined with
     * the sub-locality when one exists: city A with sub-locality B gives A, B. It returns Not
     * Found when the geocoder finds nothing or throws, for instance an IOException when the
     * service is unreachable. The lookup blocks the calling thread, here the UI thread.
     */
    private String getLocality(double latitude, double longitude) {
        String locality = "Not Found";
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                String subThoroughfare = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String subLocality = addresses.get(0).getSubLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();

                // The city is not checked for null: with a sub-locality it prints as null, and
                // without one the method returns null, which setText shows as empty.
                if(subLocality !=null) {
                    locality = city +", " +subLocality;
                }
                else
                    locality=city;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "ERROR_FETCHING_LOCATION", Toast.LENGTH_SHORT).show();
        }
        return locality;
    }
    /**
     * Posts the registration built by addMerchantParams; it is only called after
     * validateRegistrationForm passed, which is also what fills deliverySlots.
     */
    private void callMerchantRegistrationService()
    {

        // Without connectivity no call is made and only a toast is shown.
        if (ConnectivityInfo.isConnectivityAvailable(this))
        {
            showProgressDialog();
            // Retrofit delivers these callbacks on the main thread on Android, so views and toasts
            // are touched directly.
            RetroClient.getRetroClient().registerMerchantService(addMerchantParams()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    closeDialog();
                    // Retrofit leaves body null for non-2xx replies, so such replies only close
                    // the dialog and show nothing.
                    if(response!=null && response.body()!=null )
                    {
                        try
                        {
                            // string reads and closes the body, so it can be read only once.
                            String merchantRegistrationResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(merchantRegistrationResponse);
                            if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success"))
                            {
                                Toast.makeText(getApplicationContext(),"Registered successfully",Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SignUpActivity.this,LoginActivity.class);
                                // NEW_TASK with CLEAR_TOP brings up the login screen, clearing
                                // activities stacked above an existing instance of it in the task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException | JSONException e) {
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure only closes the dialog; no message is shown.
                    closeDialog();
                }
            });
        }
        else
        {
            MerchantAppUtils.showToastMessage(getApplicationContext(), getResources().getString(R.string.dialog_no_inter_message));
        }
    }

    /**
     * Packs the snapshot fields into one JSON object; must follow validateRegistrationForm so
     * deliverySlots is set. Text values go as strings, such as workingDays 1,3,5 and
     * workingStartTime 09:00 AM, and only the coordinates go as numbers.
     */
    private RequestBody addMerchantParams()
    {
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("name",sName);
            jsonObject.put("address",sAddress);
            jsonObject.put("city",sCity);
            jsonObject.put("state",sState);
            jsonObject.put("country",sCountry);
            jsonObject.put("pin",sPin);
            jsonObject.put("mobile",sMobile);
            jsonObject.put("minOrder",sMinOrderAmt);
            jsonObject.put("ownerName", sOwnerName);
            jsonObject.put("workingDays",workingDays);
            jsonObject.put("workingStartTime", startTime);
            jsonObject.put("workingEndTime", endTime);
            jsonObject.put("paymentModes", paymentTypes);
            jsonObject.put("serviceArea",sServiceArea);
            jsonObject.put("deliverySlots",deliverySlots);
            jsonObject.put("password",sPassword);
            jsonObject.put("latitude",wayLatitude);
            jsonObject.put("longitude",wayLongitude);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the OkHttp 3 create(MediaType, String) order; the UTF-8 charset in the type decides
        // how the string is encoded.
        return  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /**
     * Runs every check instead of stopping at the first failure, so all bad fields get their error
     * at once; a later setError on the same field replaces an earlier one. It also stores
     * deliverySlots as a side effect.
     */
    private boolean validateRegistrationForm()
    {
        boolean valid =true;
        // The class matches any one of ) ( = + ! @ # $ % ^ & * ~ _ -, the hyphen being literal at
        // the end of the class; apostrophes are checked separately with contains. Address, postal
        // code, amount and passwords are not run through it.
        Pattern special = Pattern.compile ("[)(=+!@#$%^&*~_-]");

        // An empty name gets only the Enter store name error, since an empty string matches no
        // special character.
        if(sName.isEmpty())
        {
            valid = false;
            storeName.setError("Enter store name");
        }
            if(special.matcher(sName).find() || sName.contains("\'"))
            {
                valid = false;
                storeName.setError("Special characters not allowed");
            }

        if(sAddress.isEmpty())
        {
            valid =false;
            storeAddress.setError("Enter store address");
        }
        if(sCity.isEmpty())
        {
            valid=false;
            storeCity.setError("Enter store city");
        }
        if(special.matcher(sCity).find() || sCity.contains("\'"))
        {
            valid = false;
            storeCity.setError("Special characters not allowed");
        }

        if(sState.isEmpty())
        {
            valid = false;
            storeState.setError("Enter store state");
        }
        if(special.matcher(sState).find() || sState.contains("\'"))
        {
            valid = false;
            storeState.setError("Special characters not allowed");
        }

        if(sCountry.isEmpty())
        {
            valid = false;
            storeCountry.setError("Enter store country");
        }
        if(special.matcher(sCountry).find() || sCountry.contains("\'"))
        {
            valid = false;
            storeCountry.setError("Special characters not allowed");
        }

        if(sPin.isEmpty())
        {
            valid = false;
            storePin.setError("Enter store postal code");
        }

        if(sMinOrderAmt.isEmpty())
        {
            valid = false;
            storeMinOrderAmt.setError("Enter store minimum order amount");
        }

        if(sOwnerName.isEmpty())
        {
            valid = false;
            storeOwnerName.setError("Enter store owner name");
        }
        if(special.matcher(sOwnerName).find() || sOwnerName.contains("\'"))
        {
            valid = false;
            storeOwnerName.setError("Special characters not allowed");
         }

        if(sServiceArea.isEmpty())
        {
            valid = false;
            storeServiceArea.setError("Enter store service area");
        }
        if(special.matcher(sServiceArea).find() || sServiceArea.contains("\'"))
        {
            valid = false;
            storeServiceArea.setError("Special characters not allowed");
        }


        if(sPassword.isEmpty())
        {
            valid = false;
            password.setError("Enter password");
        }

        if(sConfirmPassword.isEmpty())
        {
            valid = false;
            confirmPassword.setError("Enter confirm password");
        }

        // Compared after trimming, so passwords differing only in outer spaces count as equal.
        if(!sPassword.equals(sConfirmPassword))
        {
            valid = false;
            Toast.makeText(getApplicationContext(),"Password & Confirm Password should be same!",Toast.LENGTH_SHORT).show();
        }
        if(workingDays.isEmpty())
        {
            valid =false;
            Toast.makeText(getApplicationContext(),"Please select working days",Toast.LENGTH_SHORT).show();
        }
        if(paymentTypes.isEmpty())
        {
            valid = false;
            Toast.makeText(getApplicationContext(),"Please select payment modes",Toast.LENGTH_SHORT).show();
        }
        // An unset time also fails bValidateWorkingTime and getDeliverySlots below, since the
        // placeholder cannot be parsed, so one missing time shows three toasts.
        if(startTime.startsWith("Start"))
        {
            valid = false;
            Toast.makeText(getApplicationContext(),"Please select working start time",Toast.LENGTH_SHORT).show();
        }
        if(endTime.startsWith("End"))
        {
            valid = false;
            Toast.makeText(getApplicationContext(),"Please select working end time",Toast.LENGTH_SHORT).show();
        }

        if(!(bValidateWorkingTime(startTime,endTime)))
        {
            valid = false;
            Toast.makeText(getApplicationContext(),"There should atleast two hours difference between startTime & endTIme",Toast.LENGTH_SHORT).show();
        }
        // getDeliverySlots returns an empty string when a time cannot be parsed or no full
        // two-hour slot fits, which this check turns into a failure.
        deliverySlots = getDeliverySlots(startTime,endTime);
        if(deliverySlots.isEmpty()) {
            valid = false;
            Toast.makeText(getApplicationContext(), "Error while calculating delivery slots", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }



    /**
     * Parses both labels as hh:mm a times on the same day and passes when their whole-hour
     * distance, in either direction, is at least 2. For example 10:00 AM to 12:30 PM is 150
     * minutes, 2 hours, and passes; 08:00 AM to 09:30 AM is 1 hour and fails. A parse failure
     * returns false.
     */
    private boolean bValidateWorkingTime(String startTime, String endTime )
    {
        boolean workingTime=false;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            Date date1 = sdf.parse(startTime);
            Date date2 = sdf.parse(endTime);

            long difference = date2.getTime() - date1.getTime();
            // Both dates fall on the same day, so days is 0 here and hours is the truncated hour
            // count.
            int days = (int) (difference / (1000*60*60*24));
            int hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
            // The sign is dropped, so 06:00 PM to 09:00 AM measures 9 hours and passes like a
            // later end.
            hours = (hours < 0 ? -hours : hours);

            if(hours >=2)
                workingTime=true;

        } catch (Exception e) {

            e.printStackTrace();
        }
       return workingTime;
    }

    /**
     * Sends the number with the typed code; a verified reply swaps the code panel for the
     * registration form and locks the mobile field to the checked number.
     */
    private void callValidateOtpService(long mobileNumber,String otpNumber)
    {
        if (ConnectivityInfo.isConnectivityAvailable(this))
        {
            showProgressDialog();
            RetroClient.getRetroClient().validateOtpForRegistration(mobileNumber,otpNumber).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    closeDialog();
                    if(response!=null && response.body()!=null )
                    {
                        try
                        {
                            String otpValidationResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(otpValidationResponse);
                            if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success"))
                            {
                                // Within a success status the message decides: notVerified asks
                                // for the code again, verified opens the form, and anything else
                                // changes nothing.
                                String message = jsonObject.getString("message");
                                if(message.equalsIgnoreCase("notVerified"))
                                {
                                    // enter correct otp toast
                                    Toast.makeText(getApplicationContext(),"Please enter correct otp!",Toast.LENGTH_LONG).show();
                                }
                                else if(message.equalsIgnoreCase("verified"))
                                {
                                  otpLayout.setVisibility(View.GONE);
                                    poweredByLayout.setVisibility(View.GONE);
                                    registerLayout.setVisibility(View.VISIBLE);
                                    storeMobile.setText(userNumber);
                                    // TYPE_NULL keeps the soft keyboard from editing the field, so
                                    // the mobile sent later is the verified number.
                                    storeMobile.setInputType(InputType.TYPE_NULL);

                                }
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException | JSONException e) {
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    closeDialog();
                }
            });
        }
        else
        {
            MerchantAppUtils.showToastMessage(getApplicationContext(), getResources().getString(R.string.dialog_no_inter_message));
        }
    }

    /**
     * Requests a code for the number; a created reply locks the number field, reveals the code
     * input and turns the button into Submit, while already exists only shows a toast.
     */
    private void callGetOtpService(long mobileNumber)
    {
        if (ConnectivityInfo.isConnectivityAvailable(this))
        {
            showProgressDialog();
            RetroClient.getRetroClient().getOtpForRegistration(mobileNumber).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    closeDialog();
                    if(response!=null && response.body()!=null )
                    {
                        try
                        {
                            String otpResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(otpResponse);
                            if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success"))
                            {
                                String message = jsonObject.getString("message");
                                if(message.equalsIgnoreCase("already exists"))
                                {
                                    // inform user the number is already registered
                                    Toast.makeText(getApplicationContext(),"This number already registered!",Toast.LENGTH_LONG).show();
                                }
                                else if(message.equalsIgnoreCase("created"))
                                {
                                     numberEditText.setEnabled(false);
                                    otpVerificationLayout.setVisibility(View.VISIBLE);
                                    // This text change is what routes the next submit tap to the
                                    // code validation branch in onClick.
                                    submitBtn.setText("Submit");
                                }
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException | JSONException e) {
                            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    closeDialog();

                }
            });
        }
        else
        {
            MerchantAppUtils.showToastMessage(getApplicationContext(), getResources().getString(R.string.dialog_no_inter_message));

        }
    }
    /**
     * Fires on every change of a day toggle, including ones made in code, and adds or removes that
     * day's code.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Day codes run Sunday = 0 through Saturday = 6, as the store profile reads them.
        if(compoundButton == mon)
        {
            // remove is given an Integer so it removes by value; remove(int) would remove by
            // index, and removing 5 from a two-item list would throw.
            if(compoundButton.isChecked())
                selectedDays.add(1);
            else
                selectedDays.remove(Integer.valueOf(1));

        }
        if(compoundButton == tue)
        {
            if(compoundButton.isChecked())
                selectedDays.add(2);
            else
                selectedDays.remove(Integer.valueOf(2));
         }
        if(compoundButton == wed)
        {
            if(compoundButton.isChecked())
                selectedDays.add(3);
            else
                selectedDays.remove(Integer.valueOf(3));
         }
        if(compoundButton == thu)
        {
            if(compoundButton.isChecked())
                selectedDays.add(4);
            else
                selectedDays.remove(Integer.valueOf(4));
         }
        if(compoundButton == fri)
        {
            if(compoundButton.isChecked())
                selectedDays.add(5);
            else
                selectedDays.remove(Integer.valueOf(5));

        }
        if(compoundButton == sat)
        {
            if(compoundButton.isChecked())
                selectedDays.add(6);
            else
                selectedDays.remove(Integer.valueOf(6));
         }
        if(compoundButton == sun)
        {
            if(compoundButton.isChecked())
                selectedDays.add(0);
            else
                selectedDays.remove(Integer.valueOf(0));
        }
    }
    /**
     * Shows one non-cancelable spinner. If one is already showing it is dismissed and the same
     * instance shown again; otherwise a new one replaces the field. Exceptions, such as showing
     * after the window is gone, are caught and printed.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                progressDialog = new ProgressDialog(SignUpActivity.this);
            }
            progressDialog.setMessage("Please Wait..");
            // Not cancelable, so only closeDialog, called first in each network callback, removes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private  void closeDialog()
    {
      try
      {
          if(progressDialog!=null && progressDialog.isShowing())
              progressDialog.dismiss();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
    }
    /**
     * True when the hour is divisible by 2, so 0 and 12 count as even.
     */
    private boolean bEvenHrs(int startTime)
    {
        if(startTime%2==0)
            return  true;
        else
            return false;

    }
    /**
     * Passes when both hours are even or both odd: 9 and 3 pass, 10 and 3 fail. Either argument
     * may be on the 12- or 24-hour clock, since the two share parity.
     */
    private boolean validationStartTimeEndTime(int startTimeHrs,int endTimeHtrs)
    {
        boolean timeValidation=false;
        if(bEvenHrs(startTimeHrs) && bEvenHrs(endTimeHtrs))
            timeValidation=true;
        else if(!(bEvenHrs(startTimeHrs)) && !(bEvenHrs(endTimeHtrs)))
            timeValidation=true;

        return timeValidation;
    }



    /**
     * Splits the working window into consecutive two-hour slots, each written start-end, joined by
     * commas. For 09:00 AM to 03:00 PM the steps are 9, 11, 1 and 3, giving 09:00 AM-11:00
     * AM,11:00 AM-01:00 PM,01:00 PM-03:00 PM. A trailing part shorter than two hours is dropped:
     * 10:30 AM to 01:00 PM gives only 10:30 AM-12:30 PM. Errors, or an end not two hours past the
     * start, give an empty string.
     */
    private String getDeliverySlots (String startTime,String endTime)
    {
        String deliverySlots="";
        try
        {
            List<String> dSlots = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
            Date date1 = simpleDateFormat.parse(startTime);
            Date date2 = simpleDateFormat.parse(endTime);
            // Both dates sit on one fixed day, so their millis compare directly. Since the pickers
            // demand matching hour parity, the hour gap is even, and with equal minutes the last
            // step lands exactly on the end time.
            long currentTime = date1.getTime();
            int countTime=0;
            String changeStartTime="";
            // walk the working hours in two-hour steps, pairing each step with the previous one
            while(currentTime <= date2.getTime())
            {
                String time = simpleDateFormat.format(new Date(currentTime));
               currentTime+=2*60*60*1000;
                // countTime is 0 only on the first pass, so every later step closes a slot from
                // the previous step's time to this one.
                if(countTime==1)
                 {
                     dSlots.add(changeStartTime+"-"+time);
                     countTime=0;
                 }
                countTime++;
                changeStartTime=time;

            }
            if(dSlots.size()>0)
            {
                StringBuilder str = new StringBuilder();
                for (String deliveryTimeSlots : dSlots)
                {
                    str.append(deliveryTimeSlots);
                    str.append(",");
                }
                String slots = str.toString();
                // Drops the trailing comma left by the loop.
                deliverySlots = slots.substring(0, slots.length() - 1);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return deliverySlots;
    }

    /**
     * Builds the agreement dialog once and reuses it; each call re-attaches the Agree listener,
     * which replaces the earlier one.
     */
    @SuppressWarnings("deprecation")
    private void showAgreementDialog() {

        if (agreementDialog == null) {
            agreementDialog = new Dialog(SignUpActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            agreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            agreementDialog.setContentView(R.layout.agreement_dialog);
            ((TextView) agreementDialog.findViewById(R.id.agreement_txtvw)).setMovementMethod(new ScrollingMovementMethod());
        }

        ((Button) agreementDialog.findViewById(R.id.btn_agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticks the form's agreement box, which the add button requires before it
                // registers.
                agreementDialog.dismiss();
                bAgreementDialogOpen = true;
                agreementCheck.setChecked(true);
            }
        });

        // Not cancelable, so back presses and outside taps leave it open; Agree is the only way
        // out in the code here.
        agreementDialog.setCancelable(false);
        agreementDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        agreementDialog.show();
        return;
    }
}
