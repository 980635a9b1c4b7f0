package com.telvinia.snapmerchant.gsonbean;

/**
 * One element of a geocoding result's address_components; only its type is used.
 */
public class AddressComponents {
}
