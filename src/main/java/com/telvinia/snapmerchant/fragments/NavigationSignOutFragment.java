/*
 * Supplies the sign-out screen by inflating a fixed layout without attaching it to the container;
 * it reads no data, sets no listeners and keeps no state.
 */
package com.telvinia.snapmerchant.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvinia.snapmerchant.R;

public class NavigationSignOutFragment extends Fragment {

    public NavigationSignOutFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_sign_out, container, false);
        return rootView;
    }
}
