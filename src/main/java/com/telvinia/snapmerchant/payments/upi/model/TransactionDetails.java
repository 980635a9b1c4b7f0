/*
 * Immutable holder for the fields of a UPI payment reply. PaymentUiActivity builds one from the
 * parsed response and passes it to the listener's onTransactionCompleted.
 */
package com.telvinia.snapmerchant.payments.upi.model;

/**
 * A UPI app's reply to a payment.
 */
public class TransactionDetails {

    private final String transactionId;

    private final String responseCode;

    private final String approvalRefNo;

    private final String status;

    private final String transactionRefId;

    /**
     * Any argument may be null. PaymentUiActivity passes null for each key the reply did not
     * contain.
     */
    public TransactionDetails(String transactionId, String responseCode, String approvalRefNo, String status, String transactionRefId) {
        this.transactionId = transactionId;
        this.responseCode = responseCode;
        this.approvalRefNo = approvalRefNo;
        this.status = status;
        this.transactionRefId = transactionRefId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getApprovalRefNo() {
        return approvalRefNo;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }
}
