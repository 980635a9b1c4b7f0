/*
 * Searches a product catalogue service by keyword and lists the results, letting the user open
 * AddProductGdb for a chosen item. A keyword from the "keywords" extra prefills the search bar.
 * The search button or the keyboard's search action trims the text and calls
 * getProductsServiceFromGDB. That method shows a progress overlay, queries through RetroClient,
 * and on success clears and refills gdbProductList from the parsed JSON array before notifying the
 * adapter. Picking an item calls OnAddProduct through the adapter's listener.
 */
package com.telvinia.snapmerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.adapters.GdbSearchSubCategoryProductsAdapter;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.GdbSearchSubCategoryProductDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GdbSearchActivity extends AppCompatActivity implements GdbSearchSubCategoryProductsAdapter.OnItemActionListener {
    Context context;
    String keywords;
    GdbSearchSubCategoryProductsAdapter gdbProductListAdapter;
    RecyclerView productListRVGdb;
    /**
     * Passed once to the adapter's constructor and never reassigned; results are applied by
     * clearing and refilling it.
     */
    List<GdbSearchSubCategoryProductDetails> gdbProductList = new ArrayList<>();
    LinearLayoutManager mLayoutManagerGdb;
    EditText productSearchEditText;
    FrameLayout progressLayout;
    Button SearchButton;
    TextView noProductsFoundTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdb_search);
        context = GdbSearchActivity.this;
        keywords = getIntent().getStringExtra("keywords");
        initial();
    }

    private void initial() {
        //initialize recycler view
        productListRVGdb = (RecyclerView) findViewById(R.id.productListRVGdb);
        if (productListRVGdb != null) {
            productListRVGdb.setHasFixedSize(true);
        }
        progressLayout = (FrameLayout) findViewById(R.id.progressBarLayout);

        productSearchEditText = (EditText) findViewById(R.id.searchbar);
        // Only prefills the bar; no search runs until the user triggers one.
        productSearchEditText.setText(keywords);
        productSearchEditText.setOnEditorActionListener(handleOnEditorActionListener);
        SearchButton = (Button) findViewById(R.id.SearchButton);

        noProductsFoundTV = (TextView) findViewById(R.id.noProductsFoundTV);
        mLayoutManagerGdb = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        productListRVGdb.setLayoutManager(mLayoutManagerGdb);

        gdbProductListAdapter = new GdbSearchSubCategoryProductsAdapter(context, gdbProductList, progressLayout, productListRVGdb, this);
        productListRVGdb.setAdapter(gdbProductListAdapter);
        SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String searchQuery = productSearchEditText.getText().toString().trim();
                // Input that is blank after trimming, such as "   ", gives a toast instead of a
                // request.
                if (searchQuery.length() > 0) {
                    getProductsServiceFromGDB(searchQuery);

                    // The keyboard is hidden only after a request has been started.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                } else {
                    Toast.makeText(context, "Please Enter Something", Toast.LENGTH_SHORT).show();
                }
            }
        });
        productListRVGdb.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The dragging and settling states are both above SCROLL_STATE_IDLE, so the search
                // button is hidden during any scroll and shown again when scrolling stops.
                if (newState > RecyclerView.SCROLL_STATE_IDLE) {
                    SearchButton.setVisibility(View.INVISIBLE);
                }
                // When scrolling stops
                else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    SearchButton.setVisibility(View.VISIBLE);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Initialised with the field, before onCreate, but it reads productSearchEditText only when an
     * action arrives, by which time initial has set it.
     */
    TextView.OnEditorActionListener handleOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keywords = productSearchEditText.getText().toString().trim();
                if (keywords.length() > 0) {
                    getProductsServiceFromGDB(keywords);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                } else {
                    Toast.makeText(context, "Please Enter Something", Toast.LENGTH_SHORT).show();
                }
            }
            // True is returned for every action, not just search, so all editor actions are
            // consumed here.
            return true;
        }
    };

    public void getProductsServiceFromGDB(String keyword) {
        // The overlay is shown before the request and hidden again in both onResponse and
        // onFailure.
        progressLayout.setVisibility(View.VISIBLE);
        RetroClient.getGdbProductRetroClient(getResources().getString(R.string.gdb_host_url)).getSubCategoryProductsServiceGdb(keyword).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressLayout.setVisibility(View.GONE);
                // A non-successful HTTP response only hides the overlay and leaves the list and
                // views as they were.
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            // Earlier results are cleared before parsing, so results from two
                            // searches are never mixed.
                            gdbProductList.clear();
                            Gson gson = new GsonBuilder().create();
                            // The body is first parsed as a JSON array, so a non-array body throws
                            // into the catch; it is then serialised again for Gson to map into
                            // GdbSearchSubCategoryProductDetails objects.
                            JSONArray jsonArray = new JSONArray(response.body().string());
                            int objectNumber = jsonArray.length();
                            List<GdbSearchSubCategoryProductDetails> products = Arrays.asList(gson.fromJson(jsonArray.toString(), GdbSearchSubCategoryProductDetails[].class));
                            gdbProductList.addAll(products);
                            showGdbProductList();
                            gdbProductListAdapter.notifyDataSetChanged();
                            gdbProductListAdapter.setLoaded();
                            Log.d("NO OF JSON OBJECTS", String.valueOf(objectNumber));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // the list was cleared before the body failed to parse
                        gdbProductListAdapter.notifyDataSetChanged();
                        Toast.makeText(context, getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                // A transport failure only logs the error; the user sees no message and the
                // previous list stays.
                t.printStackTrace();
            }
        });
    }

    private void showGdbProductList() {
        // An empty result array shows the no-products text in place of the list.
        if (gdbProductList.isEmpty()) {
            noProductsFoundTV.setVisibility(View.VISIBLE);
            productListRVGdb.setVisibility(View.GONE);
        } else {
            productListRVGdb.setVisibility(View.VISIBLE);
            noProductsFoundTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnAddProduct(HashMap<String, Object> map) {
        Intent intent = new Intent(this, AddProductGdb.class);
        // A HashMap is Serializable, so the whole map travels as the "data" extra.
        intent.putExtra("data", map);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
