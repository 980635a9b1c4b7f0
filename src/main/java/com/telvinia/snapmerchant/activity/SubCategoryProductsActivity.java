/*
 * Shows the store's products for one subcategory or for a keyword search, fetched with a Retrofit
 * call whose JSON body carries subCategoryId and keyWords, along with the token from default
 * shared preferences. Every reply rebuilds productList in place; this is the same list the
 * SubCategoryProductsAdapter displays. showProductList then switches between that list and a
 * not-found message with a link to GdbSearchActivity. Requests start from onCreate, every
 * onResume, the search button, the keyboard search action and clearing the search box. Unless the
 * intent's FromAdapter extra is "Yes", a search or a cleared box empties subCategoryId for the
 * rest of the activity's life. Edit actions from the adapter arrive in OnEdit and open
 * EditProductActivity.
 */
package com.telvinia.snapmerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.adapters.SubCategoryProductsAdapter;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.SubCategoryProductsDetails;
import com.telvinia.snapmerchant.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed to the adapter as its listener, so edit actions on a row come back through OnEdit.
 */
public class SubCategoryProductsActivity extends AppCompatActivity implements SubCategoryProductsAdapter.OnItemActionListener{


    Context context;
    RecyclerView productListRV;
    EditText productSearchEditText;
    Button SearchButton;
    FrameLayout progressLayout;
    TextView headerTextView, noProductsFoundTV;
    ImageView backButton;
    TextView gdbSearchTV;
    String token;
    TextView gdbInfoTV;

    /**
     * Read with square brackets stripped and then logged; the product request does not send it.
     */
    String storeId = "";
    SubCategoryProductsAdapter productListAdapter;
    /**
     * Handed once to the adapter and refilled in place by getProductsService, so it must stay the
     * same instance; assigning a new list would leave the adapter showing the old one.
     */
    List<SubCategoryProductsDetails> productList = new ArrayList<>();
    protected Handler handler;
    LinearLayoutManager mLayoutManager;
    SharedPreferences sharedPreferences;

    /**
     * categoryName, subCategoryName and keyWord are dereferenced without a null check in onCreate,
     * so the starting intent must carry all three. Only subCategoryId goes into the request body;
     * categoryId is cleared alongside it but is not sent.
     */
    String categoryId = "", subCategoryId = "", order = "",  categoryName = "", subCategoryName = "";
    String keyWord = "";
    /**
     * Only the exact value "Yes" keeps subCategoryId when searching; null or anything else clears
     * it.
     */
    String fromMainScreen = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcategory_products);

        context = this;

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        storeId = sharedPreferences.getString("storeId", "");
        // Square brackets are removed, so a stored "[42]" becomes "42".
        storeId = storeId.replaceAll("\\[", "").replaceAll("\\]", "");
        token = sharedPreferences.getString("token", "");
        AppLog.Log("SO_Merchant", " Store ID" + storeId);

        Intent intent = this.getIntent();
        categoryId = intent.getStringExtra("categoryId");
        subCategoryId = intent.getStringExtra("subCategoryId");
        categoryName = intent.getStringExtra("categoryName");
        subCategoryName = intent.getStringExtra("subCategoryName");
        keyWord = intent.getStringExtra("keyWord");
        fromMainScreen = intent.getStringExtra("FromAdapter");
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        // With both names present the header reads, for example, "Fruit -> Apples"; if either is
        // empty it falls back to "Results".
        if(!categoryName.equals("") && !subCategoryName.equals(""))
        {
            headerTextView.setText(categoryName + " -> " + subCategoryName);
            headerTextView.setTextSize(13);
        }
        else
        {
            headerTextView.setText("Results");
            headerTextView.setTextSize(13);
        }


        backButton = (ImageView)findViewById(R.id.toolbar_navigation);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        productListRV= (RecyclerView)findViewById(R.id.productListRV);


        productSearchEditText = (EditText)findViewById(R.id.searchbar);
        SearchButton = (Button)findViewById(R.id.SearchButton);
        gdbInfoTV = (TextView) findViewById(R.id.gdbInfoTV);
        gdbSearchTV = (TextView) findViewById(R.id.gdbSearchTV);
        SearchButton.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        progressLayout = (FrameLayout)findViewById(R.id.progressBarLayout);
        // Visible from the start. The reply handlers hide it in every case except a 2xx reply with
        // no body.
        progressLayout.setVisibility(View.VISIBLE);


        // Both branches send keyWord as it is. The call is only enqueued here; Retrofit delivers
        // its reply on the main thread after onCreate has returned, so the adapter and views
        // assigned further down exist by then. onResume, which follows onCreate, sends a second
        // request.
        if(!keyWord.isEmpty()) {
            getProductsService(keyWord);
        } else {
            getProductsService("");
        }


        if (productListRV != null) {
            productListRV.setHasFixedSize(true);
        }
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        productListRV.setLayoutManager(mLayoutManager);

        noProductsFoundTV = (TextView) findViewById(R.id.noProductsFoundTV);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        productListAdapter = new SubCategoryProductsAdapter(token, context, productList, progressLayout, productListRV,this);
        productListRV.setAdapter(productListAdapter);

        handler = new Handler();

        productListAdapter.notifyDataSetChanged();

        // A tap on the box shows the button only if the box already holds text; otherwise the text
        // watcher shows it once typing starts.
        productSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productSearchEditText.getText().length() > 0) {
                    SearchButton.setVisibility(View.VISIBLE);
                }

            }

        });


        // Searches the trimmed text, so "  milk " is sent as "milk", and a blank entry only shows
        // a toast. Outside the "Yes" case the category ids are cleared first and stay cleared for
        // later requests, including onResume reloads, which send keyWord rather than the typed
        // text.
        SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchString = productSearchEditText.getText().toString().trim();
                if (searchString.length()>0){
                    if(fromMainScreen !=null && fromMainScreen.equals("Yes"))
                    {
                        getProductsService(searchString);
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                    }
                    else
                    {
                        categoryId = "";
                        subCategoryId = "";
                        getProductsService(searchString);
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(context, "Please Enter Something", Toast.LENGTH_SHORT).show();
                }
            }
        });

        gdbSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra carries keyWord before it is cleared. Emptying keyWord means the
                // onResume reload on return, and the not-found message, use an empty keyword.
                Intent i = new Intent(SubCategoryProductsActivity.this, GdbSearchActivity.class);
                i.putExtra("keywords",keyWord);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                keyWord = "";
                startActivity(i);
            }
        });
        // Same steps as the search button, for the keyboard's search action. It returns true for
        // every action id, so other editor actions are consumed too.
        productSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = productSearchEditText.getText().toString().trim();
                    if (searchString.length()>0){
                        if(fromMainScreen !=null && fromMainScreen.equals("Yes"))
                        {
                            getProductsService(searchString);
                            InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                        }
                        else
                        {
                            categoryId = "";
                            subCategoryId = "";
                            getProductsService(searchString);
                            InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                        }
                    } else
                        Toast.makeText(context, "Please Enter Something", Toast.LENGTH_SHORT).show();



                }
                return true;
            }
        });

        productSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared search box reloads the list for the original keyword
                if (productSearchEditText.getText().length() > 0){
                    SearchButton.setVisibility(View.VISIBLE);
                }  else {
                    productSearchEditText.getText().toString();
                    // The request sends keyWord, not the now empty box. Outside the "Yes" case the
                    // category ids are cleared as well, so this reload sends an empty
                    // subCategoryId.
                    if(fromMainScreen !=null && fromMainScreen.equals("Yes"))
                    {
                        getProductsService(keyWord);
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                    }
                    else
                    {
                        categoryId = "";
                        subCategoryId = "";
                        getProductsService(keyWord);
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                    }

                    // Hidden as GONE, unlike the INVISIBLE used while scrolling, so the layout no
                    // longer reserves its space.
                    SearchButton.setVisibility(View.GONE);
                }
            }
        });


        productListRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Dragging (1) or settling (2) hides the button as INVISIBLE, so the layout keeps
                // its space. Idle (0) shows it again, unless the search box is empty, which hides it
                // as the text watcher does.
                if (newState > RecyclerView.SCROLL_STATE_IDLE) {
                    SearchButton.setVisibility(View.INVISIBLE);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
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
     * Builds a JSON object from the two fields. For example, subCategoryId "7" and searchText
     * "rice" give {"subCategoryId":"7","keyWords":"rice"}; the key order in the text follows the
     * HashMap and is not fixed.
     */
    private RequestBody getProductSearchParams(String searchText) {
        Map<String, String> searchParams = new HashMap<>();
        searchParams.put("subCategoryId", subCategoryId);
        searchParams.put("keyWords", searchText);
        JSONObject jsonObject = new JSONObject(searchParams);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }


    /**
     * Each successful reply replaces productList entirely. onCreate and onResume both start a
     * request, so the reply that arrives last decides what is shown. On a non-2xx reply the list
     * stays as it is, the progress layout goes and the user is told.
     */
    public void getProductsService(String searchText) {

        // Each call enqueues a fresh request; earlier ones still in flight are not cancelled.
        Call<ResponseBody> getStoreProductsListService = RetroClient.getRetroClient().getSubCategoryProductsService(token,getProductSearchParams(searchText));
        getStoreProductsListService.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null) {
                            // The progress layout is hidden only once a body is present; a 2xx
                            // reply with no body leaves it showing and the list untouched.
                            progressLayout.setVisibility(View.GONE);

                            productList.clear();
                            // The body is read as a JSON array of products. If it fails to parse,
                            // productList has already been cleared: the list shows it and the user
                            // is told.
                            List<SubCategoryProductsDetails> commonItems = Arrays.asList(new GsonBuilder().create().fromJson(response.body().string(), SubCategoryProductsDetails[].class));
                            productList.addAll(commonItems);
                            // showProductList runs before the adapter is notified, so the list and
                            // not-found views already match the new contents.
                            showProductList();
                            productListAdapter.notifyDataSetChanged();
                            productListAdapter.setLoaded();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        productListAdapter.notifyDataSetChanged();
                        Toast.makeText(context, getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure only hides the progress layout and prints the
                // trace; no toast is shown and productList keeps its last contents.
                progressLayout.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }


    /**
     * Chooses between the list and the not-found views from productList alone. The message uses
     * keyWord, not the typed search text: with keyWord "rice" it reads "rice is not available in
     * your store catalogue.", and with an empty keyWord it starts with " is not".
     */
    private void showProductList() {

        if (productList.isEmpty()) {
            noProductsFoundTV.setVisibility(View.VISIBLE);
            String temp = keyWord + " is not available in your store catalogue.";
            noProductsFoundTV.setText(temp);
            productListRV.setVisibility(View.GONE);
            gdbInfoTV.setVisibility(View.VISIBLE);
            gdbSearchTV.setVisibility(View.VISIBLE);
        } else {
            noProductsFoundTV.setVisibility(View.GONE);
            productListRV.setVisibility(View.VISIBLE);
            gdbInfoTV.setVisibility(View.GONE);
            gdbSearchTV.setVisibility(View.GONE);
        }

    }


    /**
     * Reloads each time the activity returns to the front, such as after EditProductActivity or
     * GdbSearchActivity. It always uses keyWord and the current subCategoryId, never text typed in
     * the box.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!keyWord.isEmpty()) {
            getProductsService(keyWord);
        } else {
            getProductsService("");
        }
    }

    @Override
    public void OnEdit(HashMap<String, Object> data) {
        // The HashMap goes in as a Serializable extra, so every value in it must be serializable
        // for the intent to be delivered.
        Intent i = new Intent(SubCategoryProductsActivity.this, EditProductActivity.class);
        i.putExtra("data",data);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

}
