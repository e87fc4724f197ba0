package com.ibm.security.verifysdk;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import io.reactivex.Observable;

interface OnPremiseAPI {

    @Headers({
            "Accept: application/json"
    })
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> authorize(@HeaderMap Map<String, String> headers, @Url String tokenEndpoint, @Field("client_id") String clientId, @Field("username") String username, @Field("password") String password, @Field("grant_type") String grant, @Field("scope") String[] scope, @FieldMap Map<String, String> params);

    @Headers({
            "Accept: application/json"
    })
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> authorize(@HeaderMap Map<String, String> headers, @Url String tokenEndpoint, @Field("client_id") String clientId, @Field("code") String code, @Field("grant_type") String grant, @Field("scope") String[] scope, @FieldMap Map<String, String> params);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PUT
    Observable<Response<ResponseBody>> completeTransaction(@HeaderMap Map<String, String> headers, @Url String transactionUri, @Header("Authorization") String authHeader, @Body RequestBody payload);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH
    Observable<Response<ResponseBody>> denyTransaction(@HeaderMap Map<String, String> headers, @Url String transactionUri, @Header("Authorization") String authHeader, @Body RequestBody payload);

    @GET
    Observable<ResponseBody> discover(@Url String issuer);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH
    Observable<Response<ResponseBody>> enroll(@HeaderMap Map<String, String> headers, @Url String enrollUri, @Header("Authorization") String authHeader, @Body RequestBody payload);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET
    Call<ResponseBody> enrollTotp(@HeaderMap Map<String, String> headers, @Url String enrollUri, @Header("Authorization") String authHeader);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Call<ResponseBody> getAuthenticationInfo(@HeaderMap Map<String, String> headers, @Url String idfEndpoint, @Header("Authorization") String authorizationHeader);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Observable<Response<ResponseBody>> login(@HeaderMap Map<String, String> headers, @Url String enrollUri, @Header("Authorization") String authHeader, @Body RequestBody payload);

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST
    Observable<Response<ResponseBody>> refresh(@HeaderMap Map<String, String> headers, @Url String tokenEndpoint, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("grant_type") String grant, @Field("scope") String[] scope, @FieldMap Map<String, String> params);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH
    Observable<Response<ResponseBody>> remove(@HeaderMap Map<String, String> headers, @Url String url, @Header("Authorization") String authHeader, @Body RequestBody payload);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET
    Observable<Response<ResponseBody>> transaction(@HeaderMap Map<String, String> headers, @Url String transactionUri, @Header("Authorization") String authHeader);
}
