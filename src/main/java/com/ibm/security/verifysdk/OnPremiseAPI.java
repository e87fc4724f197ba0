package com.ibm.security.verifysdk;

import java.util.Map;

import unnamed.AccountResponse;
import unnamed.ApiCall;
import unnamed.CloudRequest;
import unnamed.Response2;
import unnamed.Body;
import unnamed.Field;
import unnamed.FieldMap;
import unnamed.FormUrlEncoded;
import unnamed.GET;
import unnamed.Header;
import unnamed.HeaderMap;
import unnamed.Headers;
import unnamed.POST;
import unnamed.Url;
import unnamed.tp;
import unnamed.yp;
import unnamed.zo;

interface OnPremiseAPI {

    @Headers({
            "Accept: application/json"
    })
    @FormUrlEncoded
    @POST
    zo<AccountResponse> authorize(@HeaderMap Map<String, String> headers, @Url String tokenEndpoint, @Field("client_id") String clientId, @Field("username") String username, @Field("password") String password, @Field("grant_type") String grant, @Field("scope") String[] scope, @FieldMap Map<String, String> params);

    @Headers({
            "Accept: application/json"
    })
    @FormUrlEncoded
    @POST
    zo<AccountResponse> authorize(@HeaderMap Map<String, String> headers, @Url String tokenEndpoint, @Field("client_id") String clientId, @Field("code") String code, @Field("grant_type") String grant, @Field("scope") String[] scope, @FieldMap Map<String, String> params);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @yp
    zo<Response2<AccountResponse>> completeTransaction(@HeaderMap Map<String, String> headers, @Url String transactionUri, @Header("Authorization") String authHeader, @Body CloudRequest payload);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @tp
    zo<Response2<AccountResponse>> denyTransaction(@HeaderMap Map<String, String> headers, @Url String transactionUri, @Header("Authorization") String authHeader, @Body CloudRequest payload);

    @GET
    zo<AccountResponse> discover(@Url String issuer);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @tp
    zo<Response2<AccountResponse>> enroll(@HeaderMap Map<String, String> headers, @Url String enrollUri, @Header("Authorization") String authHeader, @Body CloudRequest payload);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET
    ApiCall<AccountResponse> enrollTotp(@HeaderMap Map<String, String> headers, @Url String enrollUri, @Header("Authorization") String authHeader);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    ApiCall<AccountResponse> getAuthenticationInfo(@HeaderMap Map<String, String> headers, @Url String idfEndpoint, @Header("Authorization") String authorizationHeader);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    zo<Response2<AccountResponse>> login(@HeaderMap Map<String, String> headers, @Url String enrollUri, @Header("Authorization") String authHeader, @Body CloudRequest payload);

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST
    zo<Response2<AccountResponse>> refresh(@HeaderMap Map<String, String> headers, @Url String tokenEndpoint, @Field("refresh_token") String refreshToken, @Field("client_id") String clientId, @Field("grant_type") String grant, @Field("scope") String[] scope, @FieldMap Map<String, String> params);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @tp
    zo<Response2<AccountResponse>> remove(@HeaderMap Map<String, String> headers, @Url String url, @Header("Authorization") String authHeader, @Body CloudRequest payload);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET
    zo<Response2<AccountResponse>> transaction(@HeaderMap Map<String, String> headers, @Url String transactionUri, @Header("Authorization") String authHeader);
}
