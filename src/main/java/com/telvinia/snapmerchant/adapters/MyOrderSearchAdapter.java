/*
 * Adapts a list of orders to a compact list that shows only each order's customer name, with a
 * one-field ViewHolder cached in the row tag so recycled rows skip the view lookup.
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
import com.telvinia.snapmerchant.bean.OrderList;

import java.util.ArrayList;

public class MyOrderSearchAdapter extends ArrayAdapter<OrderList> {

    private ArrayList<OrderList> searchorderListDetails;
    private Activity activity;
    private LayoutInflater inflater = null;
    private String imageUri;
    private ImageLoader imageLoader;

    public MyOrderSearchAdapter(Context context, int textViewResourceId, ArrayList<OrderList> orderListDetails, ImageLoader imageLoader) {

        // getView inflates adapter_my_order_search itself, so the layout passed here only matters
        // to ArrayAdapter's own row building, which getView replaces; the list passed is the same
        // one getCount reads.
        super(context, R.layout.new_order_main_list_item, orderListDetails);
        this.activity = (Activity) context;
        this.searchorderListDetails = orderListDetails;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return searchorderListDetails.size();
    }

    public OrderList getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        // Returns the first index holding an order equal to this one, which equals position when
        // the list has no equal duplicates.
        return searchorderListDetails.indexOf(getItem(position));
    }


    public View getView(int position, View convertView, ViewGroup parent) {

         ViewHolder holder;

        // Inflation and the font are applied only to new rows; recycled rows keep the font set
        // when they were first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_my_order_search, null);

            holder = new ViewHolder();

            holder.customerTextView = (TextView) convertView.findViewById(R.id.customerTextView);
            holder.customerTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The customer of the order at this position, "first last" as in the order lists.
        OrderList order = getItem(position);
        // A null last name leaves the first name alone with no trailing space, while a null first
        // name with last name Last shows " Last".
        String firstName = order.getFirstName() == null ? "" : order.getFirstName();
        holder.customerTextView.setText(order.getLastName() == null ? firstName : firstName + " " + order.getLastName());
        convertView.setTag(holder);

        return convertView;
    }
    public static class ViewHolder {

        public TextView customerTextView;

    }

}
