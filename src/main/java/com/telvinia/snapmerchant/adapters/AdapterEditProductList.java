/*
 * Fills new_product_list_item rows with each ProductList's name, quantity with units, and a price
 * fixed to two decimals. getCount and getItemId work from the list given to the constructor.
 * getView recycles rows through ViewHolder tags and does all its binding inside a catch-all block
 * that prints any exception and still returns the row. The constructor casts its context to
 * Activity, so it must receive one.
 */
package com.telvinia.snapmerchant.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.bean.ProductList;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class AdapterEditProductList extends ArrayAdapter<ProductList> {

    private LayoutInflater inflater = null;
    private String imageUri;
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<ProductList> productListDetails;

    public AdapterEditProductList(Context context, int textViewResourceId, ArrayList<ProductList> productListDetails, ImageLoader imageLoader) {
        super(context, R.layout.new_product_list_item, productListDetails);
        activity = (Activity) context;
        this.productListDetails = productListDetails;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }


    @Override
    public int getCount() {
        return productListDetails.size();
    }

    @Override
    public ProductList getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf finds the first equal element, so duplicate products share the earlier id;
        // otherwise the id is the position.
        return productListDetails.indexOf(getItem(position));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception while inflating or binding is printed and whatever convertView holds at
        // that point is returned. A recycled row may then still show the previous product's text.
        try {

            ViewHolder holder;
            if (convertView == null) {
                // Inflation, view lookup and typeface setup happen once per new row; recycled rows
                // reuse them through the tag.
                convertView = inflater.inflate(R.layout.new_product_list_item, null);
                holder = new ViewHolder();
                holder.productNameValueTextView = (TextView) convertView.findViewById(R.id.productNameValueTextView);
                holder.quantityValueTextView = (TextView) convertView.findViewById(R.id.quantityValueTextView);
                holder.priceValueTextView = (TextView) convertView.findViewById(R.id.priceValueTextView);
                holder.productNameValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
                holder.quantityValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
                holder.priceValueTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This local shadows the list field and holds only the product at this position.
            final ProductList productListDetails = getItem(position);

            String productNamevalue = String.valueOf(productListDetails.getProductName());
            String quantityvalue = String.valueOf(productListDetails.getQuantity());
            // The pattern "0.00" keeps exactly two decimals: 12.5 becomes "12.50" and 7 becomes
            // "7.00".
            String priceValue = String.valueOf(new DecimalFormat("0.00").format(productListDetails.getPrice()));
            String units = String.valueOf(productListDetails.getUnits());
            convertView.setTag(holder);
            holder.productNameValueTextView.setText(productNamevalue);
            // A quantity of 2 with units "kg" reads "2*kg".
            holder.quantityValueTextView.setText(quantityvalue + "*" + units);
            holder.priceValueTextView.setText(priceValue);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * Keeps one row's three text views so that a recycled row binds without findViewById.
     */
    public static class ViewHolder {
        public TextView productNameValueTextView;
        public TextView quantityValueTextView;
        public TextView priceValueTextView;
    }
}
