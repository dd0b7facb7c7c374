/*
 * Holds the process-wide Retrofit instance and API service. Each is created on first access from
 * ClientFactory initializers through kotlin lazy, whose default mode synchronizes, so concurrent
 * first calls build one object. It can also build a separate OkHttp client with a 15-second
 * connect timeout.
 */
package com.calvomex.insights.networkservices;

import okhttp3.OkHttpClient;


import retrofit2.Retrofit;

import com.calvomex.insights.networkservices.API.APIMethods;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

import providers.ClientFactory;

public final class RetrofitClient {
    private static final String BASE_URL_DEV_NEW = "https://devapi.analytics-sdk.example/sdk-management/api/";
    public static final String BASE_URL_PROD_NEW = "https://api.analytics-sdk.example/sdk-management/api/";

    private static final Lazy retrofitLazy = LazyKt.lazy(ClientFactory.RETROFIT);

    private static final Lazy apiServiceLazy = LazyKt.lazy(ClientFactory.API_SERVICE);
    public static final RetrofitClient INSTANCE = new RetrofitClient();

    private RetrofitClient() {
    }

    public final Retrofit getRetrofit() {
        // getValue runs the initializer on first use only; the check turns an unexpected null into
        // an exception instead of handing it to callers.
        Object value = retrofitLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-retrofit>(...)");
        return (Retrofit) value;
    }

    public final OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Example: 15 seconds converts to 15000 ms, which is above zero and below
        // Integer.MAX_VALUE, so both range checks pass and the builder gets 15000 milliseconds.
        long toMillis = unit.toMillis(15L);
        if (toMillis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.");
        }
        if (toMillis == 0L) {
            throw new IllegalArgumentException("timeout too small.");
        }
        builder.connectTimeout((int) toMillis, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    public final APIMethods getApiService() {
        Object value = apiServiceLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-apiService>(...)");
        return (APIMethods) value;
    }
}
