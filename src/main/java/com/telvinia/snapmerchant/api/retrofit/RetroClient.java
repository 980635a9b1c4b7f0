/*
 * Builds API proxies, each with its own OkHttp client that logs request lines and applies the
 * connect and read timeouts from Const. The four factory methods differ only in base URL: the app
 * host from SnapOrderMerchant, a URL supplied by the caller, or a fixed external host. Nothing is
 * cached, so every call builds a fresh client and Retrofit instance, and callers should keep the
 * returned API rather than call again for each request.
 */
package com.telvinia.snapmerchant.api.retrofit;

import com.telvinia.snapmerchant.SnapOrderMerchant;
import com.telvinia.snapmerchant.util.Const;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroClient {

    public static API getRetroClient() {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the method, URL, status and timing, so neither bodies nor the
        // x-access-token header reach the log.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        // newBuilder copies the first client's settings, the logging interceptor included, and the
        // timeouts are added on top.
        okHttpClient = okHttpClient.newBuilder()
                .readTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // A base URL that has a path must end in a slash, or baseUrl throws
        // IllegalArgumentException; API paths are appended to it. Converter factories are
        // consulted in registration order, so ToStringConverterFactory gets the first chance at
        // each body type and Gson handles whatever it declines.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SnapOrderMerchant.HOST_NAME)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // create returns a dynamic proxy; each API method's annotations are parsed when that
        // method is first called.
        API api = retrofit.create(API.class);

        return api;
    }

    /**
     * Same setup as getRetroClient, but the caller's base URL must meet the same trailing-slash
     * rule.
     */
    public static API getImageSyncRetroClient(String baseUrl) {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        okHttpClient = okHttpClient.newBuilder()
                .readTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        API api = retrofit.create(API.class);

        return api;
    }
    /**
     * The base URL is a fixed external host, so only API paths that exist there, such as
     * getEzeTapTransactions, will resolve to real endpoints.
     */
    public static API getEzeTapRetroClient() {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        okHttpClient = okHttpClient.newBuilder()
                .readTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.ezetap.com/")
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        API api = retrofit.create(API.class);

        return api;
    }


    /**
     * Identical to getImageSyncRetroClient apart from its name, with the base URL supplied by the
     * caller.
     */
    public static API getGdbProductRetroClient(String baseUrl) {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        okHttpClient = okHttpClient.newBuilder()
                .readTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(Const.TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        API api = retrofit.create(API.class);

        return api;
    }
}
