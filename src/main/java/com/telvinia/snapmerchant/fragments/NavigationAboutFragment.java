/*
 * Shows the app version and the store's saved number and name on an about screen. When its view is
 * created it copies two preference values into labels. It then builds a version label from the
 * package's version name and an environment string resource. When the fragment stops it zeroes the
 * home activity's static selection fields.
 */
package com.telvinia.snapmerchant.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;

public class NavigationAboutFragment extends Fragment {

    TextView versionNameTextView;
    private SharedPreferences sharedPreferences;
    TextView storeNumber;
    TextView storeName;

    public NavigationAboutFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_about, container, false);
        versionNameTextView = (TextView) rootView.findViewById(R.id.versionNameTextView);
        storeName = (TextView) rootView.findViewById(R.id.storeName);
        storeNumber = (TextView) rootView.findViewById(R.id.storeNumber);

        // Both values come from the default shared preferences, so a missing key shows as an empty
        // label; the store number is read from the "userName" key.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String number = sharedPreferences.getString("userName", "");
        String name = sharedPreferences.getString("storeName", "");

        storeName.setText(name);
        storeNumber.setText(number);

        String version = getVersionNo(getActivity());

        versionNameTextView.setText("Version(" + version + ")");
        String environmentName = getResources().getString(R.string.version_type);
        PackageManager manager = getActivity().getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
             versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The label always starts with the environment name, and only the "QA" environment adds a
        // fixed second line; for example, environment "PROD" with version "1.2" gives "PROD
        // Version(1.2)".
        if(environmentName.equals("QA")){

            versionNameTextView.setText(environmentName+" "+ "Version("+version+ ")\n Feb 27 2017 11.30AM");
            versionNameTextView.setVisibility(View.VISIBLE);
        }else{
            versionNameTextView.setText(environmentName+" "+ "Version("+version+ ")");
            versionNameTextView.setVisibility(View.VISIBLE);

        }

        return rootView;
    }

    /**
     * Looks up this package's version name; returns null when the lookup throws or finds no info,
     * and string concatenation then shows that as "null" in the label.
     */
    public String getVersionNo(Context context){
        String version = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (null != pi) {
                version = pi.versionName;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Runs before the superclass stop, so the home activity's shared static tab and menu fields
     * read zero once this screen leaves view.
     */
    @Override
    public void onStop() {
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }
}
