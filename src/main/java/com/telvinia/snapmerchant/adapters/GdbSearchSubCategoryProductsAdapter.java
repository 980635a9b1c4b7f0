/*
 * Lists products from a search by subcategory, each with its name, unit, image and MRP, and lets
 * the user add one to the store through a callback. A null entry in the list stands for a loading
 * row: getItemViewType maps it to VIEW_PROG, onCreateViewHolder inflates a progress bar for it,
 * and onBindViewHolder sets that bar to indeterminate. Prices arrive in paise and are divided by
 * 100 before display or hand-off. When the RecyclerView uses a LinearLayoutManager, a scroll
 * listener keeps the total item count and the last visible position up to date. Tapping Add packs
 * the product's fields into a map and passes it to the OnItemActionListener given at construction.
 */
package com.telvinia.snapmerchant.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.bean.GdbSearchSubCategoryProductDetails;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class GdbSearchSubCategoryProductsAdapter extends RecyclerView.Adapter {

    Context ctx;
    /**
     * The two view types returned by getItemViewType; a real product row is VIEW_ITEM and a null
     * placeholder is VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    List<GdbSearchSubCategoryProductDetails> productsList;
    FrameLayout progressLayout;
    DecimalFormat twoDForm = new DecimalFormat("0.00");

    // for loading more
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    OnItemActionListener onItemActionListener;

    public GdbSearchSubCategoryProductsAdapter(Context ctx, List<GdbSearchSubCategoryProductDetails> productsList,
                                               FrameLayout progressLayout, RecyclerView recyclerView, OnItemActionListener onItemActionListener) {
        this.productsList = productsList;
        this.ctx = ctx;
        this.progressLayout = progressLayout;
        this.onItemActionListener=onItemActionListener;
        // With any other layout manager no scroll listener is added, so totalItemCount and
        // lastVisibleItem keep their default of zero.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Refreshed on every scroll event from the layout manager, which counts
                    // placeholder rows as items too.
                    totalItemCount = linearLayoutManager.getItemCount();
                    Log.d("ITEM COUNT", String.valueOf(totalItemCount));
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, so the list should hold nulls only where a progress
        // bar is meant to show.
        return productsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so productsList must be set before the RecyclerView asks
        // for its size.
        return productsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_gdb, parent, false);
            viewHolder = new PersonViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PersonViewHolder) {
            try {
                final GdbSearchSubCategoryProductDetails product = productsList.get(position);
                ((PersonViewHolder) holder).productName.setText(product.getName());
                ((PersonViewHolder) holder).productUnit.setText(product.getUom());
                // A null image becomes the string "NA", which is not an image location, so the
                // load fails and Picasso shows the icon_no_product error drawable.
                String image = null;
                if (product.getImage() != null){
                    image = product.getImage();
                }else {
                    image = "NA";
                }

                Picasso.with(ctx).load(image).error(R.drawable.icon_no_product).into(((PersonViewHolder) holder).productImage);
                // Only an MRP of exactly zero takes the fixed "₹0.00" text; any other value is
                // converted, so 12550 paise shows as "₹125.50".
                if (product.getMrp() == 0.00){
                    ((PersonViewHolder) holder).productMRPPrice.setText("₹0.00");
                }else {
                    ((PersonViewHolder) holder).productMRPPrice.setText(String.valueOf("₹" + twoDForm.format(convertToRupees(product.getMrp()))));
                }

                ((PersonViewHolder) holder).productAddBtnGdb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String productName = product.getName();
                        String category = product.getCategoryId();
                        // Unlike the displayed text, this uses plain String.valueOf, so 12550
                        // paise is sent as "125.5" with no two-decimal formatting.
                        String price = String.valueOf(convertToRupees(product.getMrp()));
                        String prodUom = product.getUom();
                        String prodImage = product.getImage();
                        String prodBarcode = product.getBarcode();

                        HashMap<String, Object> productDetailsMap = new HashMap<>();
                            productDetailsMap.put("name", productName);
                            productDetailsMap.put("uom", prodUom);
                            productDetailsMap.put("barcode", prodBarcode);
                            productDetailsMap.put("image", prodImage);
                            // Stored under the subCategoryId key, the value is whatever the
                            // product returns from getCategoryId.
                            productDetailsMap.put("subCategoryId", category);
                            productDetailsMap.put("mrp", price);

                        // The listener given at construction is called without a null check on
                        // every tap, each time with a newly built map.
                        onItemActionListener.OnAddProduct(productDetailsMap);
                    }
                });

            } catch (Exception e) {
                // A failure while binding is printed, and the row keeps whatever was already set
                // on it.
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

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView productName, productUnit, productMRPPrice;
        AppCompatButton productAddBtnGdb;

        PersonViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImageView);
            productName = (TextView) itemView.findViewById(R.id.productNameTextView);
            productUnit = (TextView) itemView.findViewById(R.id.productType);
            productMRPPrice = (TextView) itemView.findViewById(R.id.productMRPPrice);
            productAddBtnGdb = (AppCompatButton) itemView.findViewById(R.id.addProductBtnGDB);
        }
    }

    /**
     * Turns paise into rupees by dividing by 100, so 9999 becomes 99.99 and 0 stays 0.0.
     */
    private double convertToRupees(double nPaise){
        return ( nPaise/100.0 );
    }

    /**
     * Implemented by the caller; OnAddProduct receives one map per tap with the keys name, uom,
     * barcode, image, subCategoryId and mrp, where mrp is a String in rupees.
     */
    public interface OnItemActionListener {
        void OnAddProduct(HashMap<String, Object> map);
    }
}
