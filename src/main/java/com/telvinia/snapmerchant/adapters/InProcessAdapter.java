/*
 * Shows a list of in-process orders, one row per OrderList entry, each with the item count,
 * customer name and order date. getView reuses recycled rows through the ViewHolder stored as the
 * row's tag, rebinds every field, and picks row backgrounds from the order's status. Tapping the
 * row or its image opens NewOrderActivity for that order with processAvailable set and pageNo "2",
 * but only when the network is available; otherwise a toast shows the no-connection message.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.activity.NewOrderActivity;
import com.telvinia.snapmerchant.bean.OrderList;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.util.ArrayList;

public class InProcessAdapter extends ArrayAdapter<OrderList> {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<OrderList> orderListDetails;
    private String imageUri;
    private ImageLoader imageLoader;

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException; the row layout given to super is always new_order_main_list_item.
     */
    public InProcessAdapter(Context context, int textViewResourceId, ArrayList<OrderList> orderListDetails, ImageLoader imageLoader) {
        super(context, R.layout.new_order_main_list_item, orderListDetails);
        this.activity = (Activity) context;
        // The list is kept by reference, so getCount and getItem follow changes the caller makes
        // to it.
        this.orderListDetails = orderListDetails;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orderListDetails.size();
    }

    @Override
    public OrderList getItem(int position) {
        return orderListDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Looks the item up again with indexOf, which compares with equals, so when two entries
        // are equal the later one gets the earlier one's index.
        return orderListDetails.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // Fonts are set only when a row is first inflated; recycled rows keep them, so only the
        // data-dependent fields are set below.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.new_order_main_list_item, null);
            holder = new ViewHolder();
            holder.orderListItemLayout = (LinearLayout) rowView.findViewById(R.id.orderListItemLayout);
            holder.itemCountTextView = (TextView) rowView.findViewById(R.id.ItemCountTextView);
            holder.storeNameTextView = (TextView) rowView.findViewById(R.id.storeNameTextView);
            holder.timeTextView = (TextView) rowView.findViewById(R.id.timeTextView);
            holder.orderImageView = (ImageView) rowView.findViewById(R.id.orderImageView);
            holder.itemCountTextView.setTypeface(SnapOrderMerchant.tf_segoeui_bold);
            holder.storeNameTextView.setTypeface(SnapOrderMerchant.tf_segoeui_regular);
            holder.timeTextView.setTypeface(SnapOrderMerchant.tf_segoeui_semi_light);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // This local hides the field of the same name and is the entry both click listeners below
        // capture.
        final OrderList orderListDetails = getItem(position);
        String itemCount = String.valueOf(orderListDetails.getTotalNumProducts());
        String orderDate = String.valueOf(orderListDetails.getOrderDate());
        String firstName = orderListDetails.getFirstName();
        String lastName = orderListDetails.getLastName();

        System.out.println(" firstName =" + firstName);

        // A null first name becomes empty and a last name is added after a space, so a null first
        // name with last name "B" shows as " B".
        if (firstName == null) {
            firstName = "";
        }
        if (lastName != null) {
            firstName += " " + lastName;
        }
        // A null status reads "null" and gets the old-order backgrounds, so a recycled row does not
        // keep the backgrounds of the order it showed before.
        String status = String.valueOf(orderListDetails.getStatus());
        if (status != null) {
            if (status.equals("New Order")) {
                holder.itemCountTextView.setBackgroundResource(R.drawable.rectangle);
                holder.orderImageView.setBackgroundResource(R.drawable.ic_order_new);
            } else {
                holder.orderImageView.setBackgroundResource(R.drawable.ic_order_arrow);
                holder.itemCountTextView.setBackgroundResource(R.drawable.old_order_rectangle);
            }
        }
        if (firstName != null) {
            holder.storeNameTextView.setText(firstName);
        } else {
            holder.storeNameTextView.setText("");
        }
        // String.valueOf never returns null, so this always runs; a count of 3 shows a big bold "3
        // " above a small "Items".
        if (itemCount != null) {
            String customString = "<b><big>" + itemCount + " </b><br><small>Items</small>";
            holder.itemCountTextView.setText(Html.fromHtml(customString));
        }

        if (!MerchantAppUtils.isEmpty(orderDate)) {
            holder.timeTextView.setText(orderDate);
        } else {
            holder.timeTextView.setText("");
        }
        // Storing the holder after binding lets the next reuse of this row take the else branch
        // above.
        rowView.setTag(holder);
        // The row and the order image get identical handlers, so a tap on either opens the same
        // order.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MerchantAppUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, NewOrderActivity.class);
                    // The ids are passed as Strings through "" concatenation, so a null value
                    // arrives as the text "null".
                    intent.putExtra("storeId", "" + orderListDetails.getStoreId());
                    intent.putExtra("orderNumber", "" + orderListDetails.getOrderNumber());
                    intent.putExtra("shoppingCartId", "" + orderListDetails.getShoppingCartId());
                    intent.putExtra("processAvailable", true);
                    intent.putExtra("pageNo", "2");
                    activity.startActivity(intent);
                } else {
                    MerchantAppUtils.showToastMessage(activity, activity.getString(R.string.dialog_no_inter_message));
                }
            }
        });

        holder.orderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MerchantAppUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, NewOrderActivity.class);
                    intent.putExtra("storeId", "" + orderListDetails.getStoreId());
                    intent.putExtra("orderNumber", "" + orderListDetails.getOrderNumber());
                    intent.putExtra("shoppingCartId", "" + orderListDetails.getShoppingCartId());
                    intent.putExtra("processAvailable", true);
                    intent.putExtra("pageNo", "2");
                    activity.startActivity(intent);
                } else {
                    MerchantAppUtils.showToastMessage(activity, activity.getString(R.string.dialog_no_inter_message));
                }
            }
        });
        return rowView;
    }

    public static class ViewHolder {
        public LinearLayout orderListItemLayout;
        public TextView itemCountTextView, storeNameTextView, timeTextView;
        public ImageView orderImageView;
    }
}
