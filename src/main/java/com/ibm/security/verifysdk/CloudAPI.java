package com.ibm.security.verifysdk;

import unnamed.AccountResponse;
import unnamed.ApiCall;
import unnamed.Body;
import unnamed.CloudRequest;
import unnamed.GET;
import unnamed.Header;
import unnamed.Headers;
import unnamed.POST;
import unnamed.Query;
import unnamed.Response2;
import unnamed.Single;
import unnamed.Url;

/**
 * This interface describes the API operations of cloud authenticator to the framework.<br/>
 */
/* package */ interface CloudAPI {

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    ApiCall<AccountResponse> authorize(@Url String registrationUri, @Query("skipTotpEnrollment") boolean skipTotpEnrollment, @Body CloudRequest registerRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Single<Response2<AccountResponse>> refresh(@Url String registrationUri, @Query("metadataInResponse") boolean metadataInResponse, @Body CloudRequest cloudRequest);


    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Single<Response2<AccountResponse>> login(@Url String authenticateUri, @Header("Authorization") String authorization, @Body CloudRequest loginRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Single<Response2<AccountResponse>> completeTransaction(@Url String transactionUri, @Header("Authorization") String authorization, @Body CloudRequest completionRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET
    Single<Response2<AccountResponse>> transaction(@Url String transactionUri, @Header("Authorization") String authorization);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    ApiCall<AccountResponse> enroll(@Url String enrollmentUri, @Header("Authorization") String authorization, @Query("onlyMultiStatus") boolean onlyMultiStatus, @Body CloudRequest enrollmentRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    ApiCall<AccountResponse> enrollTotp(@Url String enrollmentUri, @Header("Authorization") String authorization);

}
