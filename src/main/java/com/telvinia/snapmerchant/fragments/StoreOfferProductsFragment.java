/*
 * Lists a store's offer products in a vertical RecyclerView and filters them by product name.
 * onCreateView reads the store id and token from default shared preferences, then Init binds the
 * views, requests the full offer list and attaches the search listeners. The search button and the
 * keyboard search action both run a keyword query when the trimmed text is non-empty, and reload
 * all offers otherwise; emptying the box also reloads. Both queries replace offerList with the
 * parsed reply, pass it to the adapter and let showProductList switch between the list and a
 * message, while a progress overlay covers the wait.
 */
package com.telvinia.snapmerchant.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.HomeNavigationActivity;
import com.telvinia.snapmerchant.adapters.AdapterStoreOfferProducts;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.StoreOfferProductDetails;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreOfferProductsFragment extends Fragment{
    /**
     * Starts empty for the adapter and is replaced, not mutated, by each parsed response with a
     * fixed-size Arrays.asList view, which showProductList then checks.
     */
    List<StoreOfferProductDetails> offerList =  new ArrayList<>();
    RecyclerView productListRV;
    AdapterStoreOfferProducts storeOfferAdapter;
    Context context;
    /**
     * Read from default shared preferences in onCreateView; stays empty when the key is absent,
     * and that empty id is still sent with every request.
     */
    String storeId = "";
    /**
     * Last trimmed search text, set by both search triggers, though getDealProductsKeywordSearch
     * receives it as a parameter.
     */
    String keyword = "";
    EditText productSearchEditText;
    FrameLayout progressLayout;
    TextView noProductsFoundTV;
    Button SearchButton;
    /**
     * Auth value from the same preferences, empty if missing, passed first to both Retrofit calls.
     */
    String token;
    TextView storeOffer;
    LinearLayoutManager mLayoutManager;
    SharedPreferences sharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // Both storeId and token are read once here, so values written to preferences later take
        // effect only when a new view is created.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        storeId = sharedPreferences.getString("storeId", "");
        // Removes every square bracket, so a stored "[12]" becomes "12"; a value without brackets
        // passes through unchanged.
        storeId = storeId.replaceAll("\\[", "").replaceAll("\\]","");



        token = sharedPreferences.getString("token", "");
        View view = inflater.inflate(R.layout.activity_store_offer_products, container, false);


        Init(view);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        // If the box held text, clearing it fires the text watcher with length 0, which shows the
        // overlay and reloads the full offer list.
        productSearchEditText.setText("");
    }

    public void Init(View view){
        storeOffer = (TextView)view.findViewById(R.id.storeOffer);
        productListRV = (RecyclerView) view.findViewById(R.id.productListRV);
        productSearchEditText = (EditText) view.findViewById(R.id.searchbar);
        SearchButton = (Button) view.findViewById(R.id.SearchButton);
        SearchButton.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (productListRV != null) {
            productListRV.setHasFixedSize(true);
        }

        progressLayout = (FrameLayout) view.findViewById(R.id.progressBarLayout);
        // Overlay is visible before the first request; the callbacks below hide it.
        progressLayout.setVisibility(View.VISIBLE);


        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productListRV.setLayoutManager(mLayoutManager);

        noProductsFoundTV = (TextView) view.findViewById(R.id.noProductsFoundTV);
        // Applies to the host activity's window, keeping the keyboard from popping up when this
        // screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The adapter starts on the empty offerList; reassigning the field later does not change
        // the adapter's reference, so new data reaches it only through updateAdapter.
        storeOfferAdapter = new AdapterStoreOfferProducts(context, offerList, progressLayout,productListRV);

        productListRV.setAdapter(storeOfferAdapter);


            // Initial load of every offer for the store, unfiltered.
            getStoreOfferProductService();




        productSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reveals the search button only when text is already present; an empty box
                // leaves the button as it was.
                if(productSearchEditText.getText().length() > 0){
                    SearchButton.setVisibility(View.VISIBLE);
                }
            }
        });


        SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed, so "  rice " searches "rice" and spaces alone count as empty.
                keyword = productSearchEditText.getText().toString().trim();
                if(keyword.length() > 0) {
                    progressLayout.setVisibility(View.VISIBLE);
                    getDealProductsKeywordSearch(keyword);

                }
                else {
                    // An empty search falls back to the full list, closes the keyboard and asks
                    // for a name; unlike a keyword search it does not show the overlay first.
                    getStoreOfferProductService();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                    Toast.makeText(context, "Please Enter The Product Name!", Toast.LENGTH_SHORT).show();
                }


            }
        });

        productSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query, but the listener returns true
                // for every action, so other editor actions are consumed too.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {

                    keyword = productSearchEditText.getText().toString().trim();

                    if(keyword.length() > 0) {
                        progressLayout.setVisibility(View.VISIBLE);
                        getDealProductsKeywordSearch(keyword);

                    }
                    else {
                        getStoreOfferProductService();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                        Toast.makeText(context, "Please Enter The Product Name!", Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            }
        });


        productSearchEditText.addTextChangedListener (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // Emptying the box, by deletion or by onResume, restores the unfiltered list
                // without pressing search.
                if(productSearchEditText.getText().length() == 0) {
                    progressLayout.setVisibility(View.VISIBLE);
                    getStoreOfferProductService();
                }
                // The button is GONE while the box is empty and VISIBLE otherwise, updated after
                // every edit.
                if(productSearchEditText.getText().length() > 0){
                    SearchButton.setVisibility(View.VISIBLE);
                }
                else {
                    SearchButton.setVisibility(View.GONE);
                }
            }
        });


        /* hide the search button while the list is scrolling */
        productListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any non-idle scroll state (dragging or settling) hides the button with
                // INVISIBLE, so the layout keeps its space. The idle state (0) shows it again,
                // unless the search box is empty, which hides it as the text watcher does.
                if(newState > RecyclerView.SCROLL_STATE_IDLE){

                    SearchButton.setVisibility(View.INVISIBLE);

                } else
                if(newState ==  RecyclerView.SCROLL_STATE_IDLE){

                    SearchButton.setVisibility(productSearchEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Fetches all offers for storeId asynchronously; Retrofit runs the callback on the main
     * thread, so views are touched directly. The overlay is hidden first whatever the outcome.
     */
    public void getStoreOfferProductService() {
        RetroClient.getRetroClient().getStoreOffers(token, storeId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                progressLayout.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            Gson gson = new GsonBuilder().create();
                            // The body is read once as a string and parsed as a JSON array; a
                            // reply of "[]" gives an empty list and the message. Malformed JSON
                            // lands in the catch, leaving the list and adapter as they were.
                            offerList = Arrays.asList(gson.fromJson(response.body().string(), StoreOfferProductDetails[].class));

                            storeOfferAdapter.updateAdapter(offerList);
                            // Must follow the assignment above, since showProductList reads the
                            // offerList field.
                            showProductList("No Store Offers");


                        } catch (Exception io) {
                            io.printStackTrace();
                        }
                    }

                } else {
                    // Non-2xx replies keep the current list and only show a toast.
                    MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failure: overlay hidden, no message shown, list unchanged.
                progressLayout.setVisibility(View.GONE);
                t.printStackTrace();
            }

        });
    }

    /**
     * Same flow as getStoreOfferProductService with the keyword as a third request value; an outer
     * try also catches anything thrown while hiding the overlay or showing the toast.
     */
    public void getDealProductsKeywordSearch(String keyword){
        RetroClient.getRetroClient().getStoreOffersByProductName(token,storeId, keyword).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    progressLayout.setVisibility(View.GONE);
                    if(response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                Gson gson = new GsonBuilder().create();
                                offerList = Arrays.asList(gson.fromJson(response.body().string(),StoreOfferProductDetails[].class));

                                storeOfferAdapter.updateAdapter(offerList);
                                // Same text as for the full list, so a search with no match shows
                                // it too.
                                showProductList("No Store Offers");


                            } catch (Exception io) {
                                io.printStackTrace();
                            }
                        }
                    } else {
                        MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed search hides the spinner and tells the user, whose list is not its result.
                progressLayout.setVisibility(View.GONE);
                MerchantAppUtils.showToastMessage(context, context.getString(R.string.server_not_connected));

            }

        });

    }

    private void showProductList(String msg) {
        // Decides from offerList alone: empty shows msg and hides the list, anything else does the
        // reverse.
        if (offerList.isEmpty()) {
            noProductsFoundTV.setVisibility(View.VISIBLE);
            noProductsFoundTV.setText(msg);
            productListRV.setVisibility(View.GONE);
        } else {
            noProductsFoundTV.setVisibility(View.GONE);
            productListRV.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStop() {
        // Runs on every stop, including when the app goes to the background, resetting these
        // static fields on the host activity to zero before the framework call.
        HomeNavigationActivity.selectedTabPosition = "0";
        HomeNavigationActivity.currentMenu = 0;
        super.onStop();
    }
}
