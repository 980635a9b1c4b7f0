package com.telvinia.snapmerchant.bean;

/**
 * A store product on deal, as the store offers service sends it: the same record as a listed
 * product (sale dates dd-MM-yyyy).
 */
public class StoreOfferProductDetails extends SubCategoryProductsDetails {
}
