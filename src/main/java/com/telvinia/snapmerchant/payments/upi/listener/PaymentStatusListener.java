/*
 * Callback for payment outcomes: onTransactionCompleted delivers a TransactionDetails, while the
 * other five methods signal a state and carry no data.
 */
package com.telvinia.snapmerchant.payments.upi.listener;

import com.telvinia.snapmerchant.payments.upi.model.TransactionDetails;

public interface PaymentStatusListener {

    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionSubmitted();

    void onTransactionSuccess();

    void onTransactionFailed();

    void onTransactionCancelled();

    void onAppNotFound();
}
