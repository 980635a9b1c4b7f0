/*
 * Lists OrderList entries in new_order_main_list_item rows with item count, customer name, order
 * date and drawables chosen by status. getView reuses recycled rows through the ViewHolder stored
 * as the row's tag, fills them from the item at that position and sets click handlers. Tapping the
 * row or its image opens NewOrderActivity with the order's store id, order number and cart id,
 * pageNo "3" and processAvailable false, provided a network is available. The constructor casts
 * its context to Activity, so it must receive one.
 */
package com.telvinia.snapmerchant.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.NewOrderActivity;
import com.telvinia.snapmerchant.bean.OrderList;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.util.ArrayList;

public class AdapterDeliveryOrder extends ArrayAdapter<OrderList> {

    /**
     * The inflater of the context the constructor was given.
     */
    private LayoutInflater inflater = null;
    private String imageUri;
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<OrderList> orderListDetails;

    public AdapterDeliveryOrder(Context context, int textViewResourceId, ArrayList<OrderList> orderListDetails, ImageLoader imageLoader) {
        super(context, R.layout.new_order_main_list_item, orderListDetails);
        // A non-Activity context fails here with ClassCastException; the activity is used later
        // for intents, toasts and string lookup.
        activity = (Activity) context;
        this.orderListDetails = orderListDetails;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }


    @Override
    public int getCount() {
        // getCount uses the field list, and getItem goes through ArrayAdapter; both are backed by
        // the list passed in.
        return orderListDetails.size();
    }

    @Override
    public OrderList getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // For equal items indexOf yields the earliest match, so duplicates report the same id;
        // otherwise the id is the row position.
        return orderListDetails.indexOf(getItem(position));
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a newly inflated row needs its views found and its typefaces applied; a recycled
        // row already carries both in its holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_order_main_list_item, null);
            holder = new ViewHolder();
            holder.itemCountTextView = (TextView) convertView.findViewById(R.id.ItemCountTextView);
            holder.storeNameTextView = (TextView) convertView.findViewById(R.id.storeNameTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.orderImageView = (ImageView) convertView.findViewById(R.id.orderImageView);
            holder.itemCountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
            holder.storeNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
            holder.timeTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shadows the list field. This row's item is what the listeners capture, so each click
        // uses the order currently shown.
        final OrderList orderListDetails = getItem(position);


        String totalItem = String.valueOf(orderListDetails.getTotalNumProducts());
        String time = String.valueOf(orderListDetails.getOrderDate());
        String firstName = orderListDetails.getFirstName();
        String lastName = orderListDetails.getLastName();
        // First X with a null last gives "X"; a null first with last Y gives " Y"; both present
        // give "X Y".
        if (firstName == null) {
            firstName = "";
        }
        if (lastName != null) {
            firstName = firstName.concat(" " + lastName);
        }
        // A null status reads "null" and gets the old-order drawables below, so a reused row
        // does not keep the previous row's.
        final String status = String.valueOf(orderListDetails.getStatus());
        if (status != null) {
            if (status.equals("New Order")) {
                holder.itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                holder.orderImageView.setBackgroundResource(R.drawable.ic_order_new);
            } else {
                holder.orderImageView.setBackgroundResource(R.drawable.ic_order_arrow);
                holder.itemCountTextView.setBackgroundResource(R.drawable.old_order_rectangle);
            }
        }
        if (!MerchantAppUtils.isEmpty(firstName)) {
            holder.storeNameTextView.setText(firstName);
        } else {
            // Blank text is written so that a recycled row does not keep a stale name.
            holder.storeNameTextView.setText("");
        }
        if (totalItem != null) {
            // For 12 items this yields a bold, larger "12 " with a smaller "Items" on a second
            // line.
            String total = "<b><big>" + totalItem + " </b>"
                    + "<br><small>Items</small>";
            holder.itemCountTextView.setText(Html.fromHtml(total));
        }

        if (!MerchantAppUtils.isEmpty(time)) {
            holder.timeTextView.setText(time);
        } else {
            holder.timeTextView.setText("");
        }
        convertView.setTag(holder);
        // A new listener is assigned on each bind, replacing the one tied to the row's earlier
        // order.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first. Without a connection only the no-internet toast
                // shows.
                if (MerchantAppUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, NewOrderActivity.class);
                    intent.putExtra("storeId", "" + orderListDetails.getStoreId());
                    intent.putExtra("orderNumber", "" + orderListDetails.getOrderNumber());
                    intent.putExtra("shoppingCartId", "" + orderListDetails.getShoppingCartId());
                    intent.putExtra("processAvailable", false);
                    // pageNo "3" is what marks this list to NewOrderActivity, and every id goes as
                    // a string extra through the concatenation with "".
                    intent.putExtra("pageNo", "3");
                    activity.startActivity(intent);
                } else {
                    MerchantAppUtils.showToastMessage(activity, activity.getString(R.string.dialog_no_inter_message));
                }
            }
        });

        // The image needs its own listener with the same intent, because a clickable child keeps
        // its clicks from reaching the row listener.
        holder.orderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MerchantAppUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, NewOrderActivity.class);
                    intent.putExtra("storeId", "" + orderListDetails.getStoreId());
                    intent.putExtra("orderNumber", "" + orderListDetails.getOrderNumber());
                    intent.putExtra("shoppingCartId", "" + orderListDetails.getShoppingCartId());
                    intent.putExtra("processAvailable", false);
                    intent.putExtra("pageNo", "3");
                    activity.startActivity(intent);
                } else {
                    MerchantAppUtils.showToastMessage(activity, activity.getString(R.string.dialog_no_inter_message));
                }
            }
        });
        return convertView;
    }


    /**
     * Holds the row's four views, found once at inflation, so rebinding does no lookups.
     */
    public static class ViewHolder {
        public TextView itemCountTextView;
        public TextView storeNameTextView;
        public TextView timeTextView;
        public ImageView orderImageView;
    }
}
