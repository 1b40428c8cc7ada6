/*
 * Retrofit interface that POSTs a caller-built XML body to the relative path service and emits the
 * converted LoginResponse through an RxJava Observable.
 */
package com.bt.engine.service;

import com.bt.engine.model.LoginResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {
    @Headers({"Content-type: application/xml", "Accept: */*"})
    @POST("service")
    Observable<LoginResponse> processLoginService(@Body RequestBody xml);
}
