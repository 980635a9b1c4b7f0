package com.telvinia.snapmerchant.gsonbean;

/**
 * The reply of the product deal details call, which nothing makes any more; only its type is used.
 */
public class GettingProductDealDetailsByIdGSON {
}
