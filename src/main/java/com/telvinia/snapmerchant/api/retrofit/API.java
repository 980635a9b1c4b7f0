/*
 * Declares the HTTP endpoints the merchant app calls as a Retrofit interface, which RetroClient
 * turns into a proxy. Each method returns a Call that sends nothing until it is executed or
 * enqueued. Paths are relative, so the host comes from whichever base URL built the client, and
 * one interface serves every client. Most store, product and order calls carry the session token
 * in the x-access-token header. Call<ResponseBody> methods hand back the raw body for the caller
 * to parse, while Call<String> methods rely on a registered converter to produce text.
 */
package com.telvinia.snapmerchant.api.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface API {

    /**
     * The long is printed in decimal into the path, so 12345 requests getOtpForRegistration/12345.
     */
    @GET("getOtpForRegistration/{number}")
    Call<ResponseBody> getOtpForRegistration(@Path("number") long number);

    @GET("validateOtpForRegistration/{number}/{otp}")
    Call<ResponseBody> validateOtpForRegistration(@Path("number") long number, @Path("otp") String otp);


    /**
     * The Content-Type annotation labels the request as JSON whatever media type the RequestBody
     * was built with; the body bytes are sent unchanged.
     */
    @POST("registerMerchantService")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> registerMerchantService(@Body RequestBody body);


    @POST("merchantUpdatePaymentDetails")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> merchantUpdatePaymentDetails(@Body RequestBody body);

    @POST("merchantStoreRecharge")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> merchantStoreRecharge(@Body RequestBody body);


    /**
     * The search text becomes a query parameter, so search "rice" requests
     * v2/api/merchant_products?search=rice, and no token header is declared.
     */
    @GET("v2/api/merchant_products")
    Call<ResponseBody> getSubCategoryProductsServiceGdb(@Query("search") String search);

    @POST("products/merchant/category")
    Call<ResponseBody> getSubCategoryProductsService(@Header("x-access-token") String token, @Body RequestBody body);

    @PUT("orders/merchant/status/{orderId}")
    Call<ResponseBody> updateOrderState(@Header("x-access-token") String token, @Path("orderId") String orderId, @Body RequestBody body);

    @PUT("orders/merchant/amount/{orderId}")
    Call<ResponseBody> updateOrderTotal(@Header("x-access-token") String token, @Path("orderId") String orderId, @Body RequestBody body);


    /**
     * All three path values are longs printed in decimal, so status 2, firstNode 0 and lastNode 20
     * request orders/merchant/2/0/20.
     */
    @GET("orders/merchant/{status}/{firstNode}/{lastNode}")
    Call<ResponseBody> getOrderService(@Header("x-access-token") String token, @Path("status") long status, @Path("firstNode") long firstNode, @Path("lastNode") long lastNode);

    @GET("orders/merchant/{orderId}")
    Call<ResponseBody> getOrderDetailsService(@Header("x-access-token") String token, @Path("orderId") String orderId);

    /**
     * As a Call<String>, the body comes back as text from the first converter factory that accepts
     * String, and any JSON parsing is left to the caller.
     */
    @GET("categories/merchant/all-categories")
    Call<String> getAllCategoryService(@Header("x-access-token") String token);

    @GET("categories/merchant/store/{storeId}")
    Call<String> getCategoryAndSubCategoryService(@Header("x-access-token") String token, @Path("storeId") String storeId);

    @POST("products/merchant")
    Call<String> addProductService(@Header("x-access-token") String token, @Body RequestBody addProductObject);

    @PUT("products/merchant/{prodId}")
    Call<String> editProductService(@Header("x-access-token") String token, @Path("prodId") String prodId, @Body RequestBody editProductObject);

    @PUT("stores/merchant/{storeId}")
    Call<ResponseBody> updateMerchantService(@Header("x-access-token") String token, @Path("storeId") String storeId, @Body RequestBody jsonObject);

    /**
     * The boolean is printed as true or false, so productId 42 with false requests
     * products/merchant/42/active/false.
     */
    @PUT("products/merchant/{productId}/active/{isActive}")
    Call<String> storeProductAvailability(@Header("x-access-token") String token, @Path("productId") String productId, @Path("isActive") boolean isActive);

    @PUT("products/merchant/offer/{productId}")
    Call<String> updateStoreProductPricesAndDeal(@Header("x-access-token") String token, @Path("productId") String productId, @Body RequestBody offerObject);

    @POST("smsForgotPasswordToMerchant")
    Call<String> forgotPassword(@Body RequestBody smsObject);

    /**
     * checkLogin and checkStoreExpiry post to the same path with the same body type, so any
     * difference lies in the body callers build and how they read the reply.
     */
    @POST("stores/merchant/login")
    Call<ResponseBody> checkLogin(@Body RequestBody loginObject);

    @POST("stores/merchant/login")
    Call<ResponseBody> checkStoreExpiry(@Body RequestBody loginObject);

    @POST("stores/merchant/reset-password")
    Call<ResponseBody> resetPassword(@Body RequestBody resetObject);

    @GET("stores/merchant/{number}")
    Call<ResponseBody> getStoreByMobileNo(@Header("x-access-token") String token, @Path("number") String number);

    @GET("stores/merchant/{storeId}/offers")
    Call<ResponseBody> getStoreOffers(@Header("x-access-token") String token, @Path("storeId") String storeId);


    /**
     * searchKeys is URL-encoded into one path segment, so "milk powder" becomes
     * .../offers/milk%20powder.
     */
    @GET("stores/merchant/{storeId}/offers/{searchKeys}")
    Call<ResponseBody> getStoreOffersByProductName(@Header("x-access-token") String token, @Path("storeId") String storeId, @Path("searchKeys") String searchKeys);

    @GET("stores/merchant/loyalty/{storeId}")
    Call<ResponseBody> getStoreLoyaltyPoints(@Header("x-access-token") String token, @Path("storeId") String storeId);

    @PUT("stores/merchant/loyalty/{storeId}")
    Call<ResponseBody> updateStoreLoyaltyPoints(@Header("x-access-token") String token, @Path("storeId") String storeId, @Body RequestBody loyaltyObject);

    @POST("stores/merchant/loyalty")
    Call<ResponseBody> createStoreLoyaltyPoints(@Header("x-access-token") String token, @Body RequestBody loyaltyObject);

    @GET("users/app-version/{appName}/{appVersion}")
    Call<ResponseBody> ForceUpdateService(@Path("appName") String appName, @Path("appVersion") String appVersion);

    @DELETE("products/merchant/{prodId}")
    Call<String> deleteStoreProductService(@Header("x-access-token") String token, @Path("prodId") String prodId);

    @Multipart
    @PUT("{storeId}/product")
    Call<ResponseBody> syncImage(@Path("storeId") long storeId, @Part MultipartBody.Part file);


    @PUT("stores/merchant/razorpay/{storeId}")
    Call<ResponseBody> upsertRazorPayKeyss(@Header("x-access-token") String token, @Path("storeId") String storeId, @Body RequestBody keyObject);

    @PUT("orders/merchant/{orderId}")
    Call<String> updateOrderProductService(@Header("x-access-token") String token, @Path("orderId") long orderId, @Body RequestBody paymentObject);

    /**
     * No token header is declared, and the path resolves against the fixed host set in
     * getEzeTapRetroClient when called through that client.
     */
    @Headers("Content-Type: application/json")
    @POST("api/2.0/txn/list")
    Call<ResponseBody> getEzeTapTransactions(@Body RequestBody params);

    @Headers("Content-Type: application/json")
    @POST("liciousLoginAutheticate")
    Call<String> checkLiciousLogin(@Body RequestBody body);



}
