/*
 * Retrofit interface for four form-encoded POST endpoints relative to the base URL. Each call
 * returns a GenericResponse whose status the caller checks, and nothing is sent until the Call is
 * enqueued or executed.
 */
package com.calnevan.kidslocker.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiCallRetrofit {

    /**
     * TrustAFriendActivity sends the trimmed friend name and e-mail here, together with the device
     * id.
     */
    @FormUrlEncoded
    @POST("registerFriend")
    Call<GenericResponse> registerFriend(@Field("device_id") String deviceId,
                                         @Field("name") String name,
                                         @Field("email") String email);

    @FormUrlEncoded
    @POST("generatePassCode")
    Call<GenericResponse> generatePassCode(@Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("verifyPassCode")
    Call<GenericResponse> verifyPassCode(@Field("device_id") String deviceId,
                                         @Field("code") String code);

    @FormUrlEncoded
    @POST("forgotPassword")
    Call<GenericResponse> forgotPassword(@Field("email") String email,
                                         @Field("password") String password);
}
