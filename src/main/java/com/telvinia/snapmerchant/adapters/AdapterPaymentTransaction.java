/*
 * Displays payment transactions in a RecyclerView, one payment_transaction_list_items row per
 * PaymentTransaction. onCreateViewHolder inflates the row and wraps it in ItemViewHolder, which
 * looks up its nine text views once. onBindViewHolder copies the transaction's date, order number,
 * ids, amount, payment mode, customer details and status into those views, coloring the status by
 * outcome. A null list counts as empty.
 */
package com.telvinia.snapmerchant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.bean.PaymentTransaction;

import java.util.List;

public class AdapterPaymentTransaction extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to resolve the status colors when binding.
     */
    private Context mContext;

    private List<PaymentTransaction> paymentTransactionList;

    public AdapterPaymentTransaction(Context mContext, List<PaymentTransaction> paymentTransactionList) {
        this.mContext = mContext;
        this.paymentTransactionList = paymentTransactionList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_transaction_list_items, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentTransaction paymentTransaction = paymentTransactionList.get(position);
        // The cast holds because onCreateViewHolder creates only ItemViewHolder, whatever the view
        // type.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.paymentDate.setText(paymentTransaction.getPaymentDate());
        itemViewHolder.paymentOrderId.setText(paymentTransaction.getOrderNumber());
        itemViewHolder.paymentTxnId.setText(paymentTransaction.getTxnId());
        // An amount of 250 shows as "₹250".
        itemViewHolder.paymentAmount.setText("₹" + paymentTransaction.getAmount());
        itemViewHolder.paymentMode.setText(paymentTransaction.getPaymentMode());
        itemViewHolder.paymentRefId.setText(paymentTransaction.getRefId());
        itemViewHolder.paymentCustomerName.setText(paymentTransaction.getCustomerName());
        itemViewHolder.paymentCustomerMobile.setText(paymentTransaction.getCustomerNumber());
        // getStatus must not be null, because equalsIgnoreCase is called on it directly. "FAILED"
        // or "Expired" match in any case and get the failed color; every other status gets the
        // success color. Setting a color in both branches stops a recycled holder from keeping the
        // last one.
        if(paymentTransaction.getStatus().equalsIgnoreCase("failed") || paymentTransaction.getStatus().equalsIgnoreCase("expired")){
            itemViewHolder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.payment_failed));
        }else{
            itemViewHolder.paymentStatus.setTextColor(mContext.getResources().getColor(R.color.payment_success));
        }
        itemViewHolder.paymentStatus.setText(paymentTransaction.getStatus());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never asked to read from it.
        return (paymentTransactionList == null) ? 0 : paymentTransactionList.size();
    }

    /**
     * Found once per inflated row, these views are reused each time RecyclerView rebinds the
     * holder to another transaction.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView paymentDate;
        TextView paymentOrderId;
        TextView paymentTxnId;
        TextView paymentAmount;
        TextView paymentMode;
        TextView paymentRefId;
        TextView paymentCustomerName;
        TextView paymentCustomerMobile;
        TextView paymentStatus;

        ItemViewHolder(View itemView) {
            super(itemView);
            paymentDate = itemView.findViewById(R.id.paymentDate);
            paymentOrderId = itemView.findViewById(R.id.paymentOrderId);
            paymentTxnId = itemView.findViewById(R.id.paymentTxnId);
            paymentAmount = itemView.findViewById(R.id.paymentAmount);
            paymentMode = itemView.findViewById(R.id.paymentMode);
            paymentRefId = itemView.findViewById(R.id.paymentRefId);
            paymentCustomerName = itemView.findViewById(R.id.paymentCustomerName);
            paymentCustomerMobile = itemView.findViewById(R.id.paymentCustomerMobile);
            paymentStatus = itemView.findViewById(R.id.paymentStatus);
        }
    }

}
