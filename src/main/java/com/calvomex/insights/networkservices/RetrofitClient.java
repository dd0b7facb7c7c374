package com.calvomex.insights.networkservices;

import L8.v_2;
import L8.w_2;

import M8.c_2;

import c9.S_2;

import com.calvomex.insights.networkservices.API.APIMethods;

import h8.e;
import h8.i_2;

import java.util.concurrent.TimeUnit;

import providers.ClientFactory;

/**
 * Singleton. The Retrofit instance and the API service are built on first access through their
 * lazy delegates and then reused.
 */
public final class RetrofitClient {
    private static final String BASE_URL_DEV_NEW = "https://devapi.analytics-sdk.example/sdk-management/api/";
    private static final String BASE_URL_PROD_NEW = "https://api.analytics-sdk.example/sdk-management/api/";

    private static final e retrofit$delegate = new i_2(ClientFactory.RETROFIT);

    private static final e apiService$delegate = new i_2(ClientFactory.API_SERVICE);
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    private RetrofitClient() {
    }

    public final S_2 getRetrofit() {
        Object value = retrofit$delegate.getValue();
        s8.i_2.e(value, "<get-retrofit>(...)");
        return (S_2) value;
    }

    public final w_2 createOkHttpClient() {
        v_2 builder = new v_2();
        TimeUnit unit = TimeUnit.SECONDS;
        // touches the utility class so that it is initialised
        byte[] utilInit = c_2.a;
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        // 15 seconds gives 15000 ms. The value must be between 1 and Integer.MAX_VALUE ms to fit
        // the int field, or building fails with IllegalArgumentException.
        long toMillis = unit.toMillis(15L);
        if (toMillis > 2147483647L) {
            throw new IllegalArgumentException("timeout too large.");
        }
        if (toMillis == 0L) {
            throw new IllegalArgumentException("timeout too small.");
        }
        builder.r = (int) toMillis;
        return new w_2(builder);
    }

    public final APIMethods getApiService() {
        Object value = apiService$delegate.getValue();
        s8.i_2.e(value, "<get-apiService>(...)");
        return (APIMethods) value;
    }
}
