/*
 * Retrofit interface that GETs btwificonfig.xml relative to the base URL and emits the converted
 * body as a LoginResponse Observable.
 */
package com.bt.engine.service;

import com.bt.engine.model.LoginResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ConfigService {
    @GET("btwificonfig.xml")
    @Headers({"Content-type: application/xml", "Accept: */*"})

    Observable<LoginResponse> getConfigXml();
}
