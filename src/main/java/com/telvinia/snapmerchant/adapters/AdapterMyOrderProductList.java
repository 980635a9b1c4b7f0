/*
 * Shows the products of an order from GSONProductList entries in new_product_list_item rows: name,
 * quantity with units, and price. Unlike the other list adapters it leaves getCount to
 * ArrayAdapter. getView binds without a try block, so an exception while binding reaches the
 * caller. Rows are recycled through ViewHolder tags that hold the three text views.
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
import com.telvinia.snapmerchant.gsonbean.GSONProductList;

import java.util.List;

public class AdapterMyOrderProductList extends ArrayAdapter<GSONProductList> {

    private LayoutInflater inflater = null;
    private String imageUri;
    private Activity activity;
    private ImageLoader imageLoader;
    private List<GSONProductList> productListDetails;

    public AdapterMyOrderProductList(Context context, int textViewResourceId, List<GSONProductList> productListDetails, ImageLoader imageLoader) {
        // The list handed to the superclass serves both the inherited count and getItem.
        super(context, R.layout.new_product_list_item, productListDetails);
        activity = (Activity) context;
        this.productListDetails = productListDetails;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }


    @Override
    public GSONProductList getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Equal items resolve to the first match, so duplicates share an id; distinct items get
        // their position.
        return productListDetails.indexOf(getItem(position));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are found and typefaces set only for a freshly inflated row; a recycled row takes
        // its holder from the tag.
        if (convertView == null) {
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
        // Shadows the list field and refers only to the product at this position.
        final GSONProductList productListDetails = getItem(position);
        String productNamevalue = String.valueOf(productListDetails.getProductName());
        String quantityvalue = String.valueOf(productListDetails.getQuantity());
        // The price is shown exactly as String.valueOf renders it, with no fixed number of
        // decimals.
        String priceValue = String.valueOf(productListDetails.getPrice());
        String units = String.valueOf(productListDetails.getUnits());
        convertView.setTag(holder);
        holder.productNameValueTextView.setText(productNamevalue);
        // A quantity of 3 with units "pcs" reads "3*pcs".
        holder.quantityValueTextView.setText(quantityvalue + "*" + units);
        holder.priceValueTextView.setText(priceValue);
        return convertView;
    }


    public static class ViewHolder {
        public TextView productNameValueTextView;
        public TextView quantityValueTextView;
        public TextView priceValueTextView;
    }
}
