package com.telvinia.snapmerchant.gsonbean;

/**
 * One element of a MappedProductList's productsWithQuantity; only its type is used.
 */
public class ProductsWithQuantity {
}
