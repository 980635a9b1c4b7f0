/*
 * Binds a list of orders to list rows, one inflated row per order, with the row's child views
 * cached in a ViewHolder tag so recycled rows skip the lookups. Each getView call builds the
 * customer's name, highlights first-time customers, and picks new-order or older-order drawables
 * from the status. It also renders the item count as HTML. Tapping the row or its order image
 * checks connectivity, then opens NewOrderActivity with the order's store, order number and cart
 * id as string extras, or shows a no-internet toast.
 */
package com.telvinia.snapmerchant.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.NewOrderActivity;
import com.telvinia.snapmerchant.bean.OrderList;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.util.ArrayList;

public class MyOrderAdapter extends ArrayAdapter<OrderList> {

    /**
     * Same list handed to the ArrayAdapter super constructor, so getCount here and getItem in the
     * superclass read the same backing data.
     */
    private ArrayList<OrderList> orderListDetails;
    private Activity activity;
    private LayoutInflater inflater = null;
    private String imageUri;
    private ImageLoader imageLoader;

    public MyOrderAdapter(Context context, int textViewResourceId, ArrayList<OrderList> orderListDetails, ImageLoader imageLoader) {

        super(context, R.layout.new_order_main_list_item, orderListDetails);
        // The cast throws ClassCastException unless the adapter is built with an Activity, which
        // is also needed later to start NewOrderActivity and show toasts.
        this.activity = (Activity) context;
        this.orderListDetails = orderListDetails;
        // getView depends on the inflater being set here.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return orderListDetails.size();
    }

    public OrderList getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        // The id is the index of the first element equal to this item, so it matches position
        // unless an earlier order is equal to it under OrderList.equals.
        return orderListDetails.indexOf(getItem(position));
    }


    public View getView(int position, View convertView, ViewGroup parent) {

         ViewHolder holder;

        // A null convertView means there is no row to recycle: inflate one, look up its views
        // once, set their fonts and keep them in the tag; otherwise reuse the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_order_main_list_item, null);

            holder = new ViewHolder();
            holder.orderListItemLayout = (LinearLayout) convertView.findViewById(R.id.orderListItemLayout);
            holder.itemCountTextView = (TextView) convertView.findViewById(R.id.ItemCountTextView);
            holder.storeNameTextView = (TextView) convertView.findViewById(R.id.storeNameTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);

            holder.orderImageView = (ImageView) convertView.findViewById(R.id.orderImageView);
            holder.firstOrder = (ImageView) convertView.findViewById(R.id.firstOrder);

            holder.itemCountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
            holder.storeNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
            holder.timeTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderList order = getItem(position);
        final String itemCount = String.valueOf(order.getTotalNumProducts());
        final String orderDate = String.valueOf(order.getOrderDate());
        String firstname = order.getFirstName();
        String lastname = order.getLastName();
        // Builds the displayed name: a missing first name becomes empty and a present last name is
        // appended after a space, so First + Last gives "First Last", First + null gives "First",
        // and null + Last gives " Last" with a leading space.
        if (firstname == null) {
            firstname = "";
        }

        if (lastname != null) {
            firstname = firstname.concat(" " + lastname);
        }

        // highlight the row when this is the customer's first order
        if (order.getOrderCount() == 1) {
            holder.orderListItemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.highlighted_text_material_dark));
            holder.firstOrder.setVisibility(View.VISIBLE);
        } else {
            // Resetting to white and hiding the badge is required because a recycled first-order
            // row would otherwise stay highlighted for a repeat customer.
            holder.orderListItemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.firstOrder.setVisibility(View.GONE);
        }

        String storeName = firstname;
        String status = String.valueOf(order.getStatus());

        // A null status reads "null" and gets the old-order drawables, so a recycled row does not
        // keep the previous row's icons.
        if (status != null) {

            // Status 1 gets the new-order icon and rectangle; every other value, including "null",
            // gets the arrow and old-order rectangle.
            if (status.equals("1")) {
                holder.itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                holder.orderImageView.setBackgroundResource(R.drawable.ic_order_new);

            } else {
                holder.orderImageView.setBackgroundResource(R.drawable.ic_order_arrow);
                holder.itemCountTextView.setBackgroundResource(R.drawable.old_order_rectangle);
            }
        }

        if (!MerchantAppUtils.isEmpty(storeName)) {
            holder.storeNameTextView.setText(storeName);

        } else {
            holder.storeNameTextView.setText("");
        }

        // String.valueOf never returns null, so this always runs; a count of 3 renders as a bold,
        // larger "3" with a smaller "Items" on the line below.
        if (itemCount != null) {
            String items = "<b><big>" + itemCount + " </b><br><small>" + "Items" + "</small>";
            holder.itemCountTextView.setText(Html.fromHtml(items));
        }

        if (!MerchantAppUtils.isEmpty(orderDate)) {
            holder.timeTextView.setText(orderDate);
        } else {
            holder.timeTextView.setText("");
        }

        convertView.setTag(holder);
        // Listeners are set on every bind, not only at inflate time, so a recycled row opens the
        // order it now shows rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MerchantAppUtils.isNetworkAvailable(activity)) {
                    Intent i = new Intent(activity, NewOrderActivity.class);
                    // Extras are built by string concatenation, so ids arrive as strings and a
                    // null value arrives as "null".
                    i.putExtra("storeId", "" + order.getStoreId());
                    i.putExtra("orderNumber", "" + order.getOrderNumber());
                    i.putExtra("shoppingCartId", "" + order.getShoppingCartId());
                    i.putExtra("processAvailable", true);
                    i.putExtra("pageNo","1");
                    activity.startActivity(i);
                } else {
                    MerchantAppUtils.showToastMessage(activity, activity.getString(R.string.dialog_no_inter_message));
                }
            }
        });

        // The order image repeats the row's click handling, so tapping the icon opens the same
        // order as tapping the row.
        holder.orderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MerchantAppUtils.isNetworkAvailable(activity)) {
                    Intent i = new Intent(activity, NewOrderActivity.class);
                    i.putExtra("storeId", "" + order.getStoreId());
                    i.putExtra("orderNumber", "" + order.getOrderNumber());
                    i.putExtra("shoppingCartId", "" + order.getShoppingCartId());
                    i.putExtra("processAvailable", true);
                    i.putExtra("pageNo", "1");
                    activity.startActivity(i);
                } else {
                    MerchantAppUtils.showToastMessage(activity, activity.getString(R.string.dialog_no_inter_message));
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views in its tag so rebinding reuses them instead of searching the
     * layout again.
     */
    public static class ViewHolder {
        public LinearLayout orderListItemLayout;
        public TextView itemCountTextView, storeNameTextView, timeTextView;
        public ImageView orderImageView, firstOrder;
    }
}
