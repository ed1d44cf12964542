/*
 * Retrofit interface for the login, password-reset and logout endpoints; each method posts a form
 * whose single "webdata" field carries the given JSONObject and returns a call yielding a Gson
 * JsonObject.
 */
package com.gallanix.progressreport256.api;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Auth {

    @FormUrlEncoded
    @POST("auth/login")
    Call<JsonObject> login(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("auth/forgot_password")
    Call<JsonObject> forgotPass(@Field("webdata") JSONObject jsonObject);

    @FormUrlEncoded
    @POST("auth/logout")
    Call<JsonObject> logout(@Field("webdata") JSONObject jsonObject);

}
