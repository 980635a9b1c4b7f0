/*
 * Shows the store's product categories and their subcategories in an expandable list, loaded by a
 * Retrofit call each time the view is created, using the store id and token from default
 * SharedPreferences. A progress layout stays visible from view creation until that call succeeds
 * or fails. Typing in the search bar reveals a search button, and searching by button or keyboard
 * action opens SubCategoryProductsActivity with the keyword, then clears the bar. A floating
 * button swaps in AddProductFragment and adds it to the back stack.
 */
package com.telvinia.snapmerchant.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.SubCategoryProductsActivity;
import com.telvinia.snapmerchant.adapters.CustomExpandableListAdapter;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.GSONCategorySubCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsGroupFragment extends Fragment {
    ExpandableListView

            expandableListView;
    /**
     * The category list from the last successful load; null until then, and fixed-size once set
     * because it wraps the parsed array.
     */
    public List<GSONCategorySubCategory> gSONCategorySubCategory;

    /**
     * storeId starts empty so that it is never null; token is set in onCreateView.
     */
    String storeId = "", token;
    Context context;
    SharedPreferences sharedPreferences;

    FloatingActionButton
            addProduct;

    EditText productSearchEditText;

    Button
            SearchButton;

    FrameLayout
            progressLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        storeId = sharedPreferences.getString("storeId", "");
        // Removes every square bracket from the stored id, so a stored "[42]" becomes "42" and
        // "[4,7]" becomes "4,7" before it is sent.
        storeId = storeId.replaceAll("\\[", "")
                .replaceAll("\\]", "");
        token = sharedPreferences.getString("token", "");
        View view = inflater.inflate(R.layout.products_group, container, false);
        progressLayout = view.findViewById(R.id.progressBarLayout);
        // Shown at once; every branch of the load callbacks hides it again.
        progressLayout.setVisibility(View.VISIBLE);
        expandableListView = view.findViewById(R.id.expandableListView);
        SearchButton = view.findViewById(R.id.SearchButton);
        SearchButton.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        productSearchEditText = view.findViewById(R.id.searchbar);
        addProduct = view.findViewById(R.id.addProductBtn);
        addProduct.setOnClickListener(addProductListener);
        // Keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Position of the last expanded group, -1 before any; expanding group 2 and then group
            // 5 collapses group 2, while re-expanding the same group skips the collapse.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    expandableListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
        // A tap on a bar that already holds text brings the search button back.
        productSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productSearchEditText.getText().length() > 0) {
                    SearchButton.setVisibility(View.VISIBLE);
                }
            }
        });
        SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a keyword made only of spaces counts as empty and shows the prompt
                // instead.
                String keyword = productSearchEditText.getText()
                        .toString().trim();
                if (keyword.length() > 0) {
                    Intent productsIntent = new Intent(context,
                            SubCategoryProductsActivity.class);
                    productsIntent.putExtra("keyWord", keyword);
                    // The keyword is the only non-empty extra; the keyboard search below builds
                    // the same set of extras.
                    productsIntent.putExtra("categoryId", "");
                    productsIntent.putExtra("subCategoryId", "");
                    productsIntent.putExtra("categoryName", "");
                    productsIntent.putExtra("subCategoryName", "");
                    productsIntent.putExtra("FromAdapter", "No");
                    startActivity(productsIntent);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                    // Clearing the text fires afterTextChanged, which hides the search button and
                    // the keyboard again.
                    productSearchEditText.setText("");
                } else {
                    Toast.makeText(context,
                            "Please Enter Something", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        productSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the same search as the button when the keyboard reports the search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = productSearchEditText.getText()
                            .toString().trim();
                    if (keyword.length() > 0) {
                        Intent productsIntent = new Intent(context,
                                SubCategoryProductsActivity.class);
                        productsIntent.putExtra("keyWord", keyword);
                        productsIntent.putExtra("categoryId", "");
                        productsIntent.putExtra("subCategoryId", "");
                        productsIntent.putExtra("categoryName", "");
                        productsIntent.putExtra("subCategoryName", "");
                        productsIntent.putExtra("FromAdapter", "No");
                        startActivity(productsIntent);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                        productSearchEditText.setText("");
                    } else {
                        Toast.makeText(context,
                                "Please Enter Something", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Returns true for every action, so the default editor handling never runs for
                // this field.
                return true;
            }
        });
        productSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

                // The search button is visible only while the bar holds text; emptying the bar
                // also hides the keyboard.
                if (productSearchEditText.getText().length() > 0) {
                    SearchButton.setVisibility(View.VISIBLE);
               } else {
                SearchButton.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(productSearchEditText.getWindowToken(), 0);
                }
            }
        });
        CategoriesAndSubCategoriesServices();
        return view;
    }

    /**
     * Asks the server for categories with their subcategories, using token and storeId; enqueue
     * returns at once, and the result arrives in one of the two callbacks below.
     */
    public void CategoriesAndSubCategoriesServices() {

        Call<String>
                call = RetroClient.getRetroClient().getCategoryAndSubCategoryService(token, storeId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    // A null body, as an error status gives, asks the user to try again. A body
                    // that is not a JSON array throws, and the catch only hides the progress layout.
                    if (response.body() != null) {

                        Gson
                                gson = new GsonBuilder().create();
                        gSONCategorySubCategory = new ArrayList<>();
                        // The body is parsed as a JSON array of GSONCategorySubCategory; the
                        // adapter receives this list and the public field keeps it.
                        gSONCategorySubCategory = Arrays
                                .asList(gson.fromJson(response.body(), GSONCategorySubCategory[].class));
                        CustomExpandableListAdapter
                                customExpandableListAdapter = new CustomExpandableListAdapter(context, gSONCategorySubCategory);
                        expandableListView.setAdapter(customExpandableListAdapter);
                        progressLayout.setVisibility(View.GONE);

                    } else {
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressLayout.setVisibility(View.GONE);

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only hides the progress layout; the user sees no message and
                // the call is not retried.
                progressLayout.setVisibility(View.GONE);

                t.printStackTrace();
            }
        });

    }

    /**
     * Replaces the container with id frame_container by a new AddProductFragment with an empty
     * argument Bundle; the back stack entry lets Back return to this list, whose view is then
     * created again and reloaded.
     */
    View.OnClickListener addProductListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            Fragment addProductNewFragment = new AddProductFragment();
            addProductNewFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.frame_container, addProductNewFragment).addToBackStack("my_fragment").commit();
        }
    };
}
