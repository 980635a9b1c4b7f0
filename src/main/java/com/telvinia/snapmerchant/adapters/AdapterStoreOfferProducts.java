/*
 * Shows a store's offer products as rows in a RecyclerView and opens a product details screen when
 * a row is tapped. The caller supplies the list at construction and can swap it later through
 * updateAdapter, which redraws every row. Each bind fills a PersonViewHolder with the entry's
 * name, image, unit and three prices. It also attaches a click listener that hands the same entry
 * to getProductDetailsById, which packs the entry's fields into Intent extras and starts
 * ActivityProductDetails.
 */
package com.telvinia.snapmerchant.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.activity.ActivityProductDetails;
import com.telvinia.snapmerchant.bean.StoreOfferProductDetails;
import com.telvinia.snapmerchant.gsonbean.GettingProductDealDetailsByIdGSON;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterStoreOfferProducts extends RecyclerView.Adapter {

    Context ctx;
    List<StoreOfferProductDetails> productsList;
    FrameLayout progressLayout;
    AsyncTask<Void, Void, String> getProductsDetailsById ;
    GettingProductDealDetailsByIdGSON gettingProductDealDetailsByIdGSON;
    String id;
    Dialog dialog;
    ProgressDialog progressDialog;
    /**
     * Formats with at least one integer digit and exactly two decimals, so 12.5 shows as "12.50"
     * and 0 as "0.00".
     */
    DecimalFormat twoDForm = new DecimalFormat("0.00");

    /**
     * Only the list, context and progress layout are kept; the list is held by reference, so later
     * changes to it show only after a notify call such as the one in updateAdapter.
     */
    public AdapterStoreOfferProducts(Context ctx, List<StoreOfferProductDetails> productsList, FrameLayout progressLayout, RecyclerView rv) {
        this.productsList = productsList;
        this.ctx = ctx;
        this.progressLayout = progressLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_store_offer_list_item, parent, false);
        viewHolder = new PersonViewHolder(view);

        return viewHolder;
    }

    /**
     * Replaces the list reference rather than copying entries, then redraws all rows; passing null
     * leaves the adapter with zero rows through getItemCount.
     */
    public void updateAdapter(List<StoreOfferProductDetails> productsList){
        this.productsList=productsList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PersonViewHolder) {
            try {
                // Each row reads the entry at the index given to this bind call; the final copy
                // lets the click listener below use that same entry later.
                final StoreOfferProductDetails entry = productsList.get(position);
                ((PersonViewHolder) holder).product_name.setText(entry.getProductName());
                // If the image fails to load, Picasso puts icon_no_product in the view instead.
                Picasso.with(ctx).load(entry.getProductImage()).error(R.drawable.icon_no_product).into(((PersonViewHolder) holder).productImage);
                ((PersonViewHolder) holder).product_unitname.setText(entry.getProductUnit());
                ((PersonViewHolder) holder).productMRPPrice.setText(twoDForm.format(entry.getMrp()));
                ((PersonViewHolder) holder).productSalePrice.setText(twoDForm.format(entry.getPrice()));
                ((PersonViewHolder) holder).productDealPrice.setText(twoDForm.format(entry.getDealPrice()));


                // opens the details screen of the clicked offer product
                ((PersonViewHolder) holder).productListLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getProductDetailsById(entry);
                    }
                });
            } catch (Exception e) {
                // Any exception while binding is printed, and the row keeps whatever fields were
                // already set on it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (productsList == null ? 0 : productsList.size());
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
        TextView productPriceTV;
        TextView product_name, product_unitname, productDealPrice, productMRPPrice, productSalePrice, dealPriceLable;
        LinearLayout  productListLinearLayout;

        PersonViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImageView);
            productPriceTV = (TextView) itemView.findViewById(R.id.productPrice);
            product_name = (TextView) itemView.findViewById(R.id.productNameTextView);
            product_unitname = (TextView) itemView.findViewById(R.id.productType);
            productListLinearLayout  = (LinearLayout) itemView.findViewById(R.id.productListLinearLayout);

            productDealPrice = (TextView) itemView.findViewById(R.id.productDealPrice);
            productMRPPrice = (TextView) itemView.findViewById(R.id.productMRPPrice);
            productSalePrice = (TextView) itemView.findViewById(R.id.productSalePrice);
            dealPriceLable = (TextView) itemView.findViewById(R.id.dealPriceLable);



        }
    }

    /**
     * Builds the Intent from the entry's own fields; onSale and offerFlag are fixed to "Y" and
     * "Yes" for every offer product, and isActive is the inverse of the entry's deleted flag, so a
     * deleted product arrives as inactive. Prices are passed as the entry returns them, not
     * formatted.
     */
    public void getProductDetailsById(StoreOfferProductDetails entry) {
        Intent i = new Intent(ctx, ActivityProductDetails.class);
        i.putExtra("iconName", entry.getProductImage());
        i.putExtra("Id",entry.getProductId());
        i.putExtra("productName", entry.getProductName());
        i.putExtra("productUnit",entry.getProductUnit());
        i.putExtra("salePrice", entry.getPrice());
        i.putExtra("onSale", "Y");
        i.putExtra("offerFlag","Yes");
        i.putExtra("isActive", !entry.isDeleted());
        i.putExtra("mrpPrice", entry.getMrp());
        i.putExtra("dealPrice", entry.getDealPrice());
        i.putExtra("SaleStartDate", entry.getSaleStartDate());
        i.putExtra("SaleEndDate", entry.getSaleEndDate());
        i.putExtra("category",entry.getProductCategory());
        i.putExtra("subcategory",entry.getProductSubCategory());
        // Starts the details screen from the context given to the constructor.
        ctx.startActivity(i);
    }

}
