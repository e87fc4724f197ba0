/*
 * Declares the Retrofit HTTP calls the cloud authenticator makes, each to a full URL passed at
 * call time through @Url, with JSON Accept and Content-Type headers. authorize, enroll and
 * enrollTotp return Call objects that the caller executes or enqueues. refresh, login, transaction
 * and completeTransaction return RxJava Observables that emit the whole Response, so a non-2xx
 * status reaches the observer as a normal item. An observer such as RegistrationCallback therefore
 * has to check the status itself.
 */
package com.ibm.security.verifysdk;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Response;
import io.reactivex.Observable;
import retrofit2.http.Url;

/**
 * This interface describes the API operations of cloud authenticator to the framework.<br/>
 */
/* package */ interface CloudAPI {

    /**
     * The boolean is appended to the given URL as the skipTotpEnrollment query parameter, and the
     * request body is sent unchanged.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Call<ResponseBody> authorize(@Url String registrationUri, @Query("skipTotpEnrollment") boolean skipTotpEnrollment, @Body RequestBody registerRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Observable<Response<ResponseBody>> refresh(@Url String registrationUri, @Query("metadataInResponse") boolean metadataInResponse, @Body RequestBody cloudRequest);


    /**
     * The Authorization header is sent exactly as passed, so the caller must include any scheme
     * prefix.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Observable<Response<ResponseBody>> login(@Url String authenticateUri, @Header("Authorization") String authorization, @Body RequestBody loginRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Observable<Response<ResponseBody>> completeTransaction(@Url String transactionUri, @Header("Authorization") String authorization, @Body RequestBody completionRequest);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET
    Observable<Response<ResponseBody>> transaction(@Url String transactionUri, @Header("Authorization") String authorization);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Call<ResponseBody> enroll(@Url String enrollmentUri, @Header("Authorization") String authorization, @Query("onlyMultiStatus") boolean onlyMultiStatus, @Body RequestBody enrollmentRequest);

    /**
     * Posts with no body; only the URL and the Authorization header identify the request.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST
    Call<ResponseBody> enrollTotp(@Url String enrollmentUri, @Header("Authorization") String authorization);

}
