/*
 * A RecyclerView adapter that lists a store's products, each row showing an image, a name, a unit
 * and formatted prices, plus a spinner row for any null entry in the list. A scroll listener set
 * up in the constructor calls the load-more callback once the last visible row is near the end,
 * then stays quiet until setLoaded is called. Tapping a row opens the product details screen with
 * the product's fields as extras. The edit icon passes a map of those fields to the caller's
 * listener, and the delete icon asks for confirmation, calls the remote delete service behind a
 * progress dialog, and removes the row when the reply is "SUCCESS".
 */
package com.telvinia.snapmerchant.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.ActivityProductDetails;
import com.telvinia.snapmerchant.api.retrofit.RetroClient;
import com.telvinia.snapmerchant.bean.SubCategoryProductsDetails;
import com.telvinia.snapmerchant.interfaces.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the caller's list object itself, so removing a deleted row here also changes the list the
 * caller holds.
 */
public class SubCategoryProductsAdapter extends RecyclerView.Adapter {
    List<SubCategoryProductsDetails> productsList;
    Context ctx;
    String token;



    /**
     * Set to true right after a load-more is triggered and cleared only by setLoaded; while it is
     * true, scrolling cannot trigger another load.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * How close to the end the last visible row must be. With 20 rows and row 15 the last visible
     * one, 20 <= 15 + 5 holds, so the next page is requested.
     */
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Always gives two decimals, so 5 prints as "5.00" and 12.5 as "12.50".
     */
    DecimalFormat twoDForm = new DecimalFormat("0.00");
    /**
     * Real products use VIEW_ITEM; null entries in the list use VIEW_PROG and get the spinner
     * layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Hidden whenever the delete progress dialog is shown, so the two loading indicators never
     * appear together.
     */
    FrameLayout progressLayout;
    ProgressDialog progressDialog;

    /**
     * Holds the product id of the row that was tapped most recently.
     */
    String id;

    OnItemActionListener onItemActionListener;

    /**
     * The load-more listener is only added when the RecyclerView already has a
     * LinearLayoutManager, or a subclass of it; with any other layout manager, paging never
     * triggers.
     */
    public SubCategoryProductsAdapter(String token, Context ctx, List<SubCategoryProductsDetails> productsList, FrameLayout progressLayout, RecyclerView recyclerView, OnItemActionListener onItemActionListener) {

        this.productsList = productsList;
        this.ctx = ctx;
        this.progressLayout      = progressLayout;
        this.onItemActionListener = onItemActionListener;
        this.token = token;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // This count includes any null spinner row the caller has added at the end.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // loading is set to true even when no listener is registered yet. Until
                    // setLoaded is called, later scrolls will not trigger the callback again.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The caller shows the spinner by adding null to the list and removes it again when the
        // page arrives.
        return productsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Call this after the new page has been added to the list, so the next scroll near the end can
     * request another page.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        // The view type comes from getItemViewType, so a null entry always gets a
        // ProgressViewHolder and a product always gets a PersonViewHolder.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.product_list_item, parent, false);

            vh = new PersonViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PersonViewHolder) {
            // Any exception while binding is printed and swallowed, so the row can be left partly
            // filled, with labels from its earlier use.
            try {


                final SubCategoryProductsDetails product = productsList
                        .get(position);
                ((PersonViewHolder) holder).product_name.setText(product
                        .getProductName());

                ((PersonViewHolder) holder).product_unitname.setText(product
                        .getProductUnit());

                Picasso.with(ctx).load(product.getProductImage())
                        .error(R.drawable.icon_no_product)
                        .into(((PersonViewHolder) holder).productImage);
                // When the product is on sale and its deal price is zero, the price shows "₹ 0.00"
                // and the deal price and its label are hidden. Otherwise both the price text and
                // the deal price text show the deal price, for example 49.9 shows as "₹ 49.90".
                if (product.isOnSale()) {
                    if (((product.getDealPrice()) == 0) && ((product.getDealPrice()) == 0)) {
                        ((PersonViewHolder) holder).productPriceTV
                                .setText("\u20B9 " + "0.00");
                        ((PersonViewHolder) holder).productDealPrice.setText("\u20B9 " + "0.0");
                        ((PersonViewHolder) holder).productDealPrice.setVisibility(View.INVISIBLE);
                        ((PersonViewHolder) holder).dealPriceLable.setVisibility(View.INVISIBLE);
                    } else {
                        ((PersonViewHolder) holder).productPriceTV
                                .setText(String.valueOf("\u20B9 " + twoDForm
                                        .format((product.getDealPrice()))));
                        ((PersonViewHolder) holder).productDealPrice
                                .setText(String.valueOf("\u20B9 " + twoDForm
                                        .format((product.getDealPrice())))
                                );
                        ((PersonViewHolder) holder).productDealPrice.setVisibility(View.VISIBLE);
                        ((PersonViewHolder) holder).dealPriceLable.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A recycled row may still show the deal price of the product it showed before
                    ((PersonViewHolder) holder).productPriceTV.setText("");
                    ((PersonViewHolder) holder).productDealPrice.setVisibility(View.INVISIBLE);
                    ((PersonViewHolder) holder).dealPriceLable.setVisibility(View.INVISIBLE);
                }
                // The zero branch prints the same text the formatter would give. Any other value
                // goes through twoDForm, so 120 shows as "₹ 120.00".
                if (product.getPrice() == 0) {
                    ((PersonViewHolder) holder).productSalePrice.setText("\u20B9 " + "0.00");
                } else {
                    ((PersonViewHolder) holder).productSalePrice
                            .setText(String.valueOf("\u20B9 " + twoDForm
                                    .format(product.getPrice())));
                }

                // Formats the MRP in the same way as the sale price above.
                if (product.getMrp() == 0) {
                    ((PersonViewHolder) holder).productMRPPrice.setText("\u20B9 " + "0.00");
                } else {
                    ((PersonViewHolder) holder).productMRPPrice
                            .setText(String.valueOf("\u20B9 " + twoDForm
                                    .format(product.getMrp())));
                }

                //getProductDetailsById
                ((PersonViewHolder) holder).productListLinearLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Also stores the id in the field, then opens the details screen
                                // for this product.
                                id = String.valueOf(product.getProductId());
                                getProductDetailsById(product);
                            }
                        });

                ((PersonViewHolder) holder).deleteProduct
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the position captured when this row was last bound. It
                                // stays correct only because a successful delete rebinds every
                                // row.
                                String id = String.valueOf(product.getProductId());
                                callDeleteProductService(id, position);
                            }
                        });

                ((PersonViewHolder) holder).editProduct
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Price and MRP are sent as raw String.valueOf text, so 49.9
                                // becomes "49.9", not "49.90". The id stays a Long and the
                                // position is sent as an Integer, so the caller can find the row
                                // to update.
                                Long id = product.getProductId();
                                String productName = product.getProductName();
                                String productCategoryId = product.getProductCategoryId();
                                String productSubCategoryId = product.getProductSubCategoryId();
                                String salePrice = String.valueOf(product.getPrice());
                                String mrp = String.valueOf(product.getMrp());
                                String uom = product.getProductUnit();
                                String imageUrl = product.getProductImage();
                                String barcode = product.getBarcode();

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("id", id);
                                map.put("name", productName);
                                map.put("categoryId", productCategoryId);
                                map.put("subCategoryId", productSubCategoryId);
                                map.put("price", salePrice);
                                map.put("mrp", mrp);
                                map.put("position", position);
                                map.put("barcode", barcode);
                                map.put("uom", uom);
                                map.put("image", imageUrl);
                                onItemActionListener.OnEdit(map);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Static because it needs nothing from the adapter. It only holds the spinner, which is set to
     * indeterminate on bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }

    }

    /**
     * Looks up every child view once per inflated row, so binding only sets values. The view ids
     * must exist in product_list_item, or the fields will be null and binding will throw inside
     * the try block.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView product_name;
        TextView product_unitname;
        LinearLayout productListLinearLayout;
        TextView productPriceTV, productDealPrice, productMRPPrice, productSalePrice, dealPriceLable;

        ImageView deleteProduct, editProduct;

        PersonViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImageView);
            productPriceTV = (TextView) itemView.findViewById(R.id.productPrice);
            product_name = (TextView) itemView
                    .findViewById(R.id.productNameTextView);
            product_unitname = (TextView) itemView
                    .findViewById(R.id.productType);
            productListLinearLayout = (LinearLayout) itemView.findViewById(R.id.productListLinearLayout);
            productDealPrice = (TextView) itemView.findViewById(R.id.productDealPrice);
            productMRPPrice = (TextView) itemView.findViewById(R.id.productMRPPrice);
            productSalePrice = (TextView) itemView.findViewById(R.id.productSalePrice);
            dealPriceLable = (TextView) itemView.findViewById(R.id.dealPriceLable);
            deleteProduct = (ImageView) itemView.findViewById(R.id.productDelete);
            editProduct = (ImageView) itemView.findViewById(R.id.productEdit);


        }
    }

    /**
     * Shows a confirmation dialog that cannot be cancelled by tapping outside it. Only "Yes" sends
     * the delete request, and "No" just closes the dialog.
     */
    private void callDeleteProductService(final String id, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ctx);
        builder.setMessage("Do you really want to delete this product?");
        builder.setTitle("Are You Sure!");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog();
                        // The request runs asynchronously with the stored token. The progress
                        // dialog stays up until one of the two callbacks closes it.
                        RetroClient.getRetroClient().deleteStoreProductService(token,id).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                closeProgressDialog();
                                // Only a reply body equal to "SUCCESS", ignoring case, removes the
                                // row. A null body or any other text closes the dialog and shows
                                // nothing to the user.
                                if (response.body() != null) {
                                    if (response.body().equalsIgnoreCase("SUCCESS")) {
                                        productsList.remove(position);
                                        // Rebinding the whole list refreshes the position each
                                        // row's click listeners capture, which the delete handler
                                        // depends on.
                                        notifyDataSetChanged();

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.getLocalizedMessage();
                                // On a network failure the list is left unchanged and a short
                                // toast reports that the server could not be reached.
                                closeProgressDialog();
                                Toast.makeText(ctx, ctx.getString(R.string.server_not_connected), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the product's fields to the details screen. The sale flag goes as the string "Y" or
     * "N", "isActive" is the opposite of isDeleted, and "offerFlag" is always "Yes".
     */
    public void getProductDetailsById(SubCategoryProductsDetails productDetails) {
        Intent intent = new Intent(ctx,
                ActivityProductDetails.class);
        intent.putExtra("iconName", productDetails
                .getProductImage());
        intent.putExtra("productName", productDetails
                .getProductName());
        intent.putExtra("productUnit", productDetails
                .getProductUnit());
        if (productDetails.isOnSale())
            intent.putExtra("onSale", "Y");
        else
            intent.putExtra("onSale", "N");
        intent.putExtra("salePrice", productDetails
                .getPrice());
        intent.putExtra("mrpPrice", productDetails
                .getMrp());
        intent.putExtra("dealPrice", productDetails
                .getDealPrice());
        intent.putExtra("SaleStartDate", productDetails
                .getSaleStartDate());
        intent.putExtra("SaleEndDate", productDetails
                .getSaleEndDate());
        intent.putExtra("Id", productDetails
                .getProductId());
        if (productDetails.isDeleted())
            intent.putExtra("isActive", false);
        else
            intent.putExtra("isActive", true);

        intent.putExtra("category", productDetails.getProductCategory());
        intent.putExtra("offerFlag", "Yes");

        intent.putExtra("subcategory", productDetails.getProductSubCategory());
        ctx.startActivity(intent);
    }

    /**
     * Can be set after the adapter is created, because the scroll listener reads this field each
     * time it runs.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Implemented by the screen that owns the list. It receives the edit map built in
     * onBindViewHolder under keys such as "id", "price" and "position".
     */
    public interface OnItemActionListener {
        void OnEdit(HashMap<String, Object> product);

    }
    /**
     * Closes any dialog that is still showing before creating a new one, so at most one progress
     * dialog is visible. The dialog cannot be cancelled, so only closeProgressDialog can remove
     * it.
     */
    private void showProgressDialog() {
        progressLayout.setVisibility(View.GONE);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created or it has already been dismissed. The reference
     * is kept, and showProgressDialog replaces it next time.
     */
    public void closeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
