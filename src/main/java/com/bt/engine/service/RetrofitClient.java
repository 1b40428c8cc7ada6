/*
 * Builds Retrofit clients for the XML web service and defines an OkHttp interceptor that logs
 * response bodies. Each getAPIServiceInstance call creates a fresh Retrofit with the fixed base
 * URL, an RxJava2 call adapter so calls return Observables, and a SimpleXML converter for bodies.
 */
package com.bt.engine.service;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitClient {
    /**
     * Retrofit requires the trailing slash; with it, relative paths such as service resolve
     * beneath v1/.
     */
    private static final String BASE_URL = "https://api.example:53082/appsdevapi/vas/wifi/v1/";

    @NonNull
    private static Retrofit getRetrofitInstance() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.interceptors().add(new LoggingInterceptor());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();

    }

    public static ApiService getAPIServiceInstance() {
        // Nothing is cached, so each call pays for building a new Retrofit and service proxy.
        return getRetrofitInstance().create(ApiService.class);
    }

    public static class LoggingInterceptor implements Interceptor {
        private static final String TAG = "RetrofitClient$LoggingInterceptor";

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            // peek so the body stays readable for the caller
            String bodyString = response.peekBody(Long.MAX_VALUE).string();
            Log.i(TAG, "intercept: " + bodyString);

            return response;
        }
    }
}
