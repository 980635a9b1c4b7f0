/*
 * Lets a merchant view and edit its store profile. On view creation it reads the token, store id
 * and mobile number from default shared preferences. It then fetches the store record by mobile
 * number and fills the form. Filling the form checks day toggles, and their listener builds
 * selectedDays. Time pickers set the start and end labels, holding both to the same hour parity,
 * and the location button replaces the stored coordinates with the device's last known fix. On
 * submit the widgets are copied into string fields, validated and sent as a JSON body, and a
 * success status restarts the home activity.
 */
package com.telvinia.snapmerchant.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.util.AppLog;
import com.telvinia.snapmerchant.gsonbean.StoreDetails;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.CustomTimePickerDialog;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Screen state lives in the fields below: the form widgets, the string copies taken at submit
 * time, and the hour and coordinate values carried between callbacks. The same instance handles
 * clicks for the time labels, submit button and location icon, and check changes for the seven day
 * toggles.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * These labels double as state: text beginning with "Start" or "End" means no time has been
     * chosen, which the pickers and validation test for.
     */
    TextView deliveryStartTime, deliveryEndTime;
    ToggleButton sun, mon, tue, wed, thu, fri, sat;
    Button submitBtn;
    EditText storeName, storeAddress, storeCity, storeState, storePin, storeMinOrderAmt, currentLocation;
    /**
     * Filled from the widgets only when submit is pressed; updateMerchantParams and the validators
     * read these copies, not the widgets.
     */
    String sName, sAddress, sCity, sState, sPin, workingDays, sMinOrderAmt, startTime, endTime, deliverySlots, token;
    private String storeId, storeNumber;
    private ProgressDialog progressDialog;
    /**
     * Day codes 0 (Sunday) to 6 (Saturday), added and removed by onCheckedChanged; the order
     * follows the taps and is sorted at submit.
     */
    List<Integer> selectedDays = new ArrayList<>();

    /**
     * Hour of the last accepted pick, parsed from the "hh" part of its label and so 1 to 12; used
     * only for the even/odd check against the other picker. Both start at 0.
     */
    int endTimeHrs, startTimeHrs;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed with the location permission request.
     */
    private int locationRequestCode = 1000;
    ImageView getLocation;
    /**
     * Coordinates sent with the update; 0.0 until handlePosts reads the server values or a
     * location fix arrives.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;


    /**
     * Order matters: preferences are read before initView and getStoreDetails because the fetch
     * needs token and storeNumber, and the listeners must be attached before the response checks
     * the day toggles. Missing preferences give empty strings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        storeId = prefs.getString("storeId", "");
        token = prefs.getString("token", "");
        // Removes every "[" and "]", so a stored value like "[42]" becomes "42" before it is
        // passed to updateMerchantService.
        storeId = storeId.replaceAll("\\[", "").replaceAll("\\]", "");
        storeNumber = prefs.getString("userName", "");
        progressDialog = new ProgressDialog(getActivity());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        initView(view);
        getStoreDetails();
        return view;
    }


    /**
     * A dialog already showing is dismissed and shown again, so overlapping calls leave one
     * dialog. It cannot be cancelled by the user, so it stays until dismissDialog runs.
     */
    private void showDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Looks up the store by the mobile number saved as userName; the dialog is dismissed on both
     * response and failure. A null body, a failure or any exception leaves the form empty, with
     * nothing shown beyond the log.
     */
    private void getStoreDetails() {
        showDialog();
        Call<ResponseBody> call = RetroClient.getRetroClient().getStoreByMobileNo(token, storeNumber);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissDialog();
                if(response.body()!=null) {
                    try {
                        String responseData = response.body().string();
                        // An empty body shows the server-not-connected message instead of filling
                        // the form.
                        if (!responseData.isEmpty()) {
                            if (responseData.equalsIgnoreCase("")) {
                                Toast.makeText(getActivity().getBaseContext(), getString(R.string.server_url_changed), Toast.LENGTH_LONG).show();
                            } else {
                                Gson gson = new GsonBuilder().create();
                                // Parsed as a JSONObject first, so a body that is not a JSON
                                // object throws here and ends in the catch below.
                                JSONObject jsonObject = new JSONObject(responseData);
                                StoreDetails storeDetails = gson.fromJson(jsonObject.toString(), StoreDetails.class);
                                // handlePosts runs inside this try, so a parse error there (bad
                                // coordinates, or timings without "-") is also caught and logged,
                                // leaving the later fields unfilled.
                                handlePosts(storeDetails);

                            }
                        } else {
                            MerchantAppUtils.showToastMessage(getActivity(),getString(R.string.server_not_connected));
                        }

                    } catch (Exception e) {
                        AppLog.handleException("MY_PROFILE_UPDATE", e);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissDialog();
            }
        });
    }


    /**
     * Copies a StoreDetails record into the form. The name is shown but disabled, and it is not
     * part of the update body built by updateMerchantParams.
     */
    private void handlePosts(StoreDetails s) {

        storeName.setText(s.getStoreName());
        storeName.setEnabled(false);
        storeAddress.setText(s.getAddress1());
        storeCity.setText(s.getCity());
        storeState.setText(s.getState());
        storePin.setText(s.getZipcode());
        storeMinOrderAmt.setText(String.valueOf(s.getMin_OrderValue()));
        // The server coordinates are shown as a place name and kept in wayLatitude and wayLongitude,
        // which the update sends; the location button replaces them with the phone's fix.
        wayLatitude = Double.parseDouble(s.getLat());
        wayLongitude = Double.parseDouble(s.getLang());
        String address = getLocality(wayLatitude, wayLongitude);
        currentLocation.setText(address);
        // Splits on commas with any surrounding spaces, so "1, 3 ,5" gives "1", "3", "5" and
        // checks Monday, Wednesday and Friday. Each setChecked fires onCheckedChanged, which is
        // how selectedDays gets filled. A toggle already checked does not fire again, so duplicate
        // codes add nothing, and codes outside 0 to 6 are ignored.
        List<String> workingDays = Arrays.asList(s.getWorkingDays().split("\\s*,\\s*"));
        for (String day : workingDays) {
            if (day.equalsIgnoreCase("0")) sun.setChecked(true);
            else if (day.equalsIgnoreCase("1")) mon.setChecked(true);
            else if (day.equalsIgnoreCase("2")) tue.setChecked(true);
            else if (day.equalsIgnoreCase("3")) wed.setChecked(true);
            else if (day.equalsIgnoreCase("4")) thu.setChecked(true);
            else if (day.equalsIgnoreCase("5")) fri.setChecked(true);
            else if (day.equalsIgnoreCase("6")) sat.setChecked(true);
        }

        // Expects "start-end", for example "09:00 AM-05:00 PM", and the labels get the server text
        // as is. Without a "-", timings[1] throws.
        String[] timings = s.getWorkTimings().split("-");
        String sTiming = timings[0];
        String eTiming = timings[1];
        deliveryStartTime.setText(sTiming);
        deliveryEndTime.setText(eTiming);


    }


    /**
     * Binds the widgets and registers this fragment as their listener; it must run before
     * handlePosts, which checks the toggles.
     */
    private void initView(View view) {
        deliveryStartTime = (TextView) view.findViewById(R.id.deliveryStartTime);
        deliveryEndTime = (TextView) view.findViewById(R.id.deliveryEndTime);
        deliveryStartTime.setOnClickListener(this);
        deliveryEndTime.setOnClickListener(this);

        sun = (ToggleButton) view.findViewById(R.id.day_sunday);
        sun.setOnCheckedChangeListener(this);
        mon = (ToggleButton) view.findViewById(R.id.day_monday);
        mon.setOnCheckedChangeListener(this);
        tue = (ToggleButton) view.findViewById(R.id.day_tuesday);
        tue.setOnCheckedChangeListener(this);
        wed = (ToggleButton) view.findViewById(R.id.day_wednesday);
        wed.setOnCheckedChangeListener(this);
        thu = (ToggleButton) view.findViewById(R.id.day_thrusday);
        thu.setOnCheckedChangeListener(this);
        fri = (ToggleButton) view.findViewById(R.id.day_friday);
        fri.setOnCheckedChangeListener(this);
        sat = (ToggleButton) view.findViewById(R.id.day_saturday);
        sat.setOnCheckedChangeListener(this);
        submitBtn = (Button) view.findViewById(R.id.sbtButton);
        submitBtn.setOnClickListener(this);

        storeName = (EditText) view.findViewById(R.id.storeName);
        storeAddress = (EditText) view.findViewById(R.id.storeAddress);
        storeCity = (EditText) view.findViewById(R.id.storeCity);
        storeState = (EditText) view.findViewById(R.id.storeState);
        storePin = (EditText) view.findViewById(R.id.storePostalCode);
        storeMinOrderAmt = (EditText) view.findViewById(R.id.storeMinOrder);
        getLocation=(ImageView)view.findViewById(R.id.getLocation);
        getLocation.setOnClickListener(this);
        currentLocation = (EditText) view.findViewById(R.id.chooseCurrentLocation);
    }

    @Override
    public void onClick(View v) {

        // The picker opens at the current time in 12-hour mode.
        if (v == deliveryStartTime) {
            Calendar mCurrentTime = Calendar.getInstance();
            int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mCurrentTime.get(Calendar.MINUTE);

            CustomTimePickerDialog mTimePicker;
            mTimePicker = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    Calendar mCurrentTime = Calendar.getInstance();
                    mCurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                    mCurrentTime.set(Calendar.MINUTE, selectedMinute);


                    // "hh:mm a" gives a zero-padded 12-hour time such as "02:30 PM". Every parser
                    // in this class uses the same pattern, so label text can be parsed back.
                    SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                    String endTime = deliveryEndTime.getText().toString();
                    // Kept apart from startTimeHrs, so a rejected pick leaves the start hour used
                    // by the next end-time check as it was.
                    int selectedStartHrs = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    // With no end time yet there is nothing to compare, so any start is accepted.
                    // Otherwise the 24-hour pick is compared with endTimeHrs, a 12-hour value;
                    // parity still matches because the two differ by 0 or 12.
                    if (!endTime.startsWith("End")) {
                        if (validationStartTimeEndTime(selectedStartHrs, endTimeHrs)) {
                            deliveryStartTime.setText(df.format(mCurrentTime.getTime()));
                            String[] sTime = deliveryStartTime.getText().toString().split(":");
                            // Splitting "02:30 PM" on ":" gives "02", so startTimeHrs becomes 2
                            // for a 14:30 pick.
                            startTimeHrs = Integer.parseInt(sTime[0]);
                        } else
                            Toast.makeText(getActivity(), "StartTime & EndTime should be either even or odd times", Toast.LENGTH_SHORT).show();

                    } else {
                        deliveryStartTime.setText(df.format(mCurrentTime.getTime()));
                        String[] sTime = deliveryStartTime.getText().toString().split(":");
                        startTimeHrs = Integer.parseInt(sTime[0]);
                    }


                }
            }, hour, minute, false);

            // The negative button resets both labels to their placeholders, so clearing the start
            // also clears the end.
            mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        deliveryStartTime.setText("StartTime");
                        deliveryEndTime.setText("EndTime");
                    }
                }
            });

            mTimePicker.show();
        } else if (v == deliveryEndTime) {

            String startTime = deliveryStartTime.getText().toString();
            // The end picker needs startTimeHrs, so it is refused while the start label still
            // shows its placeholder.
            if (startTime.startsWith("Start")) {
                Toast.makeText(getActivity(), "Select start time first", Toast.LENGTH_SHORT).show();
            } else {
                Calendar mCurrentTime = Calendar.getInstance();
                int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mCurrentTime.get(Calendar.MINUTE);

                CustomTimePickerDialog mTimePicker;
                mTimePicker = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Calendar mCurrentTime = Calendar.getInstance();
                        mCurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                        mCurrentTime.set(Calendar.MINUTE, selectedMinute);
                        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                        // Like the start handler, a rejected pick leaves the stored end hour as
                        // it was.
                        int selectedEndHrs = mCurrentTime.get(Calendar.HOUR_OF_DAY);

                        // Example: a start of 09:00 AM stored 9. Picking 17:00 gives 17, both odd,
                        // so "05:00 PM" is accepted and endTimeHrs becomes 5; picking 16:00 would
                        // be refused.
                        if (validationStartTimeEndTime(startTimeHrs, selectedEndHrs)) {
                            deliveryEndTime.setText(df.format(mCurrentTime.getTime()));
                            String[] sTime = deliveryEndTime.getText().toString().split(":");
                            endTimeHrs = Integer.parseInt(sTime[0]);
                        } else
                            Toast.makeText(getActivity(), "StartTime & EndTime should be either even or odd times", Toast.LENGTH_SHORT).show();


                    }
                }, hour + 2, minute, false);

                // Same reset as the start picker's Clear button.
                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            deliveryStartTime.setText("StartTime");
                            deliveryEndTime.setText("EndTime");
                        }
                    }
                });

                mTimePicker.show();
            }
        } else if (v == submitBtn) {

            sName = storeName.getText().toString().trim();
            sAddress = storeAddress.getText().toString().trim();
            sCity = storeCity.getText().toString().trim();
            sState = storeState.getText().toString().trim();
            sPin = storePin.getText().toString().trim();
            sMinOrderAmt = storeMinOrderAmt.getText().toString().trim();
            startTime = deliveryStartTime.getText().toString();
            endTime = deliveryEndTime.getText().toString();

            // Builds the comma list from the sorted codes, so taps in the order 5, 0, 3 are sent
            // as "0,3,5", with the trailing comma cut. No days gives "", which validation rejects.
            if (selectedDays.size() > 0) {
                Collections.sort(selectedDays);
                StringBuilder sb = new StringBuilder();
                for (int day : selectedDays) {
                    sb.append(day).append(",");
                }
                String days = sb.toString();
                workingDays = days.substring(0, days.length() - 1);
            } else workingDays = "";

            // The update is sent only when every check passes; validateRegistrationForm also
            // computes deliverySlots.
            if (validateRegistrationForm()) callMerchantUpdateService();


        }
        else if (v == getLocation) {
            // Both fine and coarse location must be granted; otherwise the permissions are
            // requested and this tap does nothing more. Below Android M no request is made.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation can yield null when the device has no cached fix, and
                        // then the stored coordinates and label stay as they were.
                        if (location != null) {
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();
                            currentLocation.setText(getLocality(wayLatitude, wayLongitude));
                        }
                    }
                });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);

            }

        }
    }








    /**
     * Builds the update body from the string copies taken at submit, so it must run after onClick
     * has filled them. The address goes out as street, the minimum order as a string, workingDays
     * as the comma list, and workingTiming as the two labels joined by "-", such as "09:00
     * AM-05:00 PM".
     */
    private RequestBody updateMerchantParams() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("street", sAddress);
            jsonObj.put("city", sCity);
            jsonObj.put("state", sState);
            jsonObj.put("pin", sPin);
            jsonObj.put("minOrder", sMinOrderAmt);
            jsonObj.put("workingDays", workingDays);
            jsonObj.put("workingTiming", startTime + "-" + endTime);
            // Sent as JSON numbers: the stored place, unless the location button produced a fix.
            jsonObj.put("latitude", wayLatitude);
            jsonObj.put("longitude", wayLongitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is sent as UTF-8 JSON.
        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(MEDIA_TYPE, jsonObj.toString());
    }

    /**
     * SERVICE CALL FOR Update the StoreProfile
     */
    private void callMerchantUpdateService() {
        // Without connectivity no request is made and a toast is shown instead.
        if (ConnectivityInfo.isConnectivityAvailable(getActivity())) {
            showDialog();
            Call<ResponseBody> call = RetroClient.getRetroClient().updateMerchantService(token, storeId, updateMerchantParams());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dismissDialog();
                    // The response may arrive after the fragment has left its activity; returning
                    // here avoids using a null activity.
                    if (getActivity() == null) return;
                    if (response != null) {
                        if (response.body() != null) {
                            try {
                                String responseData = response.body().string();
                                JSONObject jsonObj = new JSONObject(responseData);
                                // Success requires a "status" key equal to "success", ignoring
                                // case. Any other JSON, a non-JSON body or a null body shows the
                                // generic error toast.
                                if (jsonObj.has("status")
                                        && jsonObj.getString("status").equalsIgnoreCase("success")) {
                                    Toast.makeText(getActivity(), "Updated successfully", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(getActivity(), HomeNavigationActivity.class);
                                    // The static menu and tab selection on HomeNavigationActivity
                                    // are set before it is started, and then the current activity
                                    // is finished.
                                    HomeNavigationActivity.currentMenu = 0;
                                    HomeNavigationActivity.selectedTabPosition = "0";
                                    getActivity().startActivity(intent);
                                    getActivity().finish();

                                } else
                                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();


                            } catch (IOException | JSONException exception) {
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                                exception.printStackTrace();


                            }
                        } else
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissDialog();
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            MerchantAppUtils.showToastMessage(getActivity(), getResources().getString(R.string.dialog_no_inter_message));
        }
    }


    /**
     * Keeps selectedDays in step with the toggles; both user taps and setChecked in handlePosts
     * pass through here.
     */
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

        if (btn == sun) {
            // Removal goes through Integer.valueOf so that List.remove(Object) deletes the value;
            // remove(int) would delete by position instead.
            if (btn.isChecked()) selectedDays.add(0);
            else selectedDays.remove(Integer.valueOf(0));
        }
        if (btn == mon) {
            if (btn.isChecked()) selectedDays.add(1);
            else selectedDays.remove(Integer.valueOf(1));
        }
        if (btn == tue) {
            if (btn.isChecked()) selectedDays.add(2);
            else selectedDays.remove(Integer.valueOf(2));
        }
        if (btn == wed) {
            if (btn.isChecked()) selectedDays.add(3);
            else selectedDays.remove(Integer.valueOf(3));
        }
        if (btn == thu) {
            if (btn.isChecked()) selectedDays.add(4);
            else selectedDays.remove(Integer.valueOf(4));
        }
        if (btn == fri) {
            if (btn.isChecked()) selectedDays.add(5);
            else selectedDays.remove(Integer.valueOf(5));
        }
        if (btn == sat) {
            if (btn.isChecked()) selectedDays.add(6);
            else selectedDays.remove(Integer.valueOf(6));
        }
    }


    /**
     * @return locality name for the given coordinates, or "Not Found"
     */
    private String getLocality(double lat, double lng) {

            // Uses the activity context, so getActivity() must be non-null when this is called, as
            // it is from handlePosts and the location callback.
            Geocoder geocoder = new Geocoder(getActivity().getBaseContext(), Locale.getDefault());

            try {
                // Asks for at most one address. An empty result falls through to "Not Found", and
                // any exception shows a toast and also returns "Not Found".
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    String addressLine = address.getAddressLine(0);

                    String locality = address.getLocality();
                    String subLocality = address.getSubLocality();
                    String adminArea = address.getAdminArea();
                    String country = address.getCountryName();
                    String postalCode = address.getPostalCode();
                    String featureName = address.getFeatureName();

                    // Example: locality "Springfield" with sublocality "Eastside" gives
                    // "Springfield, Eastside"; without a sublocality only the locality is
                    // returned.
                    if (subLocality != null)
                        locality = locality + ", " + subLocality;



                    return locality;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "ERROR_FETCHING_LOCATION", Toast.LENGTH_SHORT).show();
            }
        return "Not Found";
    }


    /**
     * Runs every check instead of stopping at the first, so each bad field shows its error in one
     * pass, and returns false if any failed. It reads the string fields set in onClick, so it must
     * be called after them.
     */
    private boolean validateRegistrationForm() {
        boolean valid = true;
        // A character class: any of ) ( = + ! @ # $ % ^ & * ~ _ - anywhere rejects the field, and
        // apostrophes are checked separately. It is applied to name, city and state, not to the
        // address or pin.
        String regex = "[)(=+!@#$%^&*~_-]";
        Pattern p = Pattern.compile(regex);

        if (TextUtils.isEmpty(sName)) {
            storeName.setError("Enter store name");
            valid = false;
        }
        if (p.matcher(sName).find() || sName.contains("'")) {
            storeName.setError("Special characters not allowed");
            valid = false;
        }
        if (TextUtils.isEmpty(sAddress)) {
            storeAddress.setError("Enter store address");
            valid = false;
        }
        if (TextUtils.isEmpty(sCity)) {
            storeCity.setError("Enter store city");
            valid = false;
        }
        if (p.matcher(sCity).find() || sCity.contains("'")) {
            storeCity.setError("Special characters not allowed");
            valid = false;
        }
        if (TextUtils.isEmpty(sState)) {
            storeState.setError("Enter store state");
            valid = false;
        }
        if (p.matcher(sState).find() || sState.contains("'")) {
            storeState.setError("Special characters not allowed");
            valid = false;
        }
        if (TextUtils.isEmpty(sPin)) {
            storePin.setError("Enter store postal code");
            valid = false;
        }
        if (TextUtils.isEmpty(sMinOrderAmt)) {
            storeMinOrderAmt.setError("Enter store postal code");
            valid = false;
        }
        if (TextUtils.isEmpty(workingDays)) {
            Toast.makeText(getActivity(), "Please select working days", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (startTime.startsWith("Start")) {
            Toast.makeText(getActivity(), "Please select working start time", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (endTime.startsWith("End")) {
            Toast.makeText(getActivity(), "Please select working end time", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        // Placeholder labels fail parsing inside bValidateWorkingTime, so an unset time also
        // brings this toast.
        if (!bValidateWorkingTime(startTime, endTime)) {
            Toast.makeText(getActivity(), "There should atleast two hours difference between startTime & endTIme", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        // Computed on every validation. An empty result also means start and end did not give at
        // least one two-hour slot.
        deliverySlots = getDeliverySlots(startTime, endTime);
        if (TextUtils.isEmpty(deliverySlots)) {
            Toast.makeText(getActivity(), "Error while calculating delivery slots", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }


    /**
     * Both times parse onto the same day, so the difference is under one day and days comes out 0.
     * The hour count is truncated and made positive: "10:00 AM" to "11:30 AM" gives 1 and fails,
     * "09:00 AM" to "05:00 PM" gives 8 and passes, and "05:00 PM" to "09:00 AM" also gives 8 and
     * passes. Unparsable text returns false.
     */
    private boolean bValidateWorkingTime(String startTimeStr, String endTimeStr) {

        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date start = dateFormat.parse(startTimeStr);
            Date end = dateFormat.parse(endTimeStr);

            long difference = end.getTime() - start.getTime();
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            if (hours < 0) hours = -hours;
            if (hours >= 2) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True for even values, including 0; negative odd values leave a remainder of -1 and so count
     * as odd.
     */
    private boolean bEvenHrs(int time) {
        boolean bEvenHrs = false;
        if (time % 2 == 0) bEvenHrs = true;
        return bEvenHrs;
    }


    /**
     * True when both hours are even or both are odd, so 2 and 10 pass while 9 and 10 fail. When
     * start and end share their minutes, this keeps the gap an even number of hours, so the
     * two-hour steps in getDeliverySlots land exactly on the end time.
     */
    private boolean validationStartTimeEndTime(int startTime, int endTime) {
        if (bEvenHrs(startTime) && bEvenHrs(endTime)) return true;
        else if (!bEvenHrs(startTime) && !bEvenHrs(endTime)) return true;
        return false;
    }


    /**
     * Walks from start to end in two-hour steps, pairing each point with the one before it. For
     * "09:00 AM" to "01:00 PM", the points 09:00 AM, 11:00 AM and 01:00 PM give "09:00 AM-11:00
     * AM,11:00 AM-01:00 PM". An end before the start, or less than two hours after it, gives no
     * slot and returns "", as does a parse failure.
     */
    private String getDeliverySlots(String startTimeStr, String endTimeStr) {
        String deliveySlotsSend = "";
        try {

            List<String> dSlots = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
            Date startDate = dateFormat.parse(startTimeStr);
            Date endDate = dateFormat.parse(endTimeStr);

            long interval = 1000 * 60 * 60 * 2; // 2h * 60min * 60s * 1000ms
            long endTime = endDate.getTime();
            long curTime = startDate.getTime();
            String startTimeSlot = "";
            int i = 0;
            // A remainder shorter than two hours before the end is dropped: 09:00 AM to 12:00 PM
            // yields only "09:00 AM-11:00 AM".
            while (curTime <= endTime) {
                Date nextDate = new Date(curTime);
                curTime += interval;
                String st = dateFormat.format(nextDate);
                // i is 0 only on the first pass, so the first point opens a slot and every later
                // point closes one and opens the next.
                if (i == 1) {
                    dSlots.add(startTimeSlot + "-" + st);
                    i = 0;
                }
                i++;
                startTimeSlot = st;

            }

            if (dSlots.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String slots : dSlots) {
                    sb.append(slots).append(",");
                }
                String slots = sb.toString();
                deliveySlotsSend = slots.substring(0, slots.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deliveySlotsSend;
    }


}
