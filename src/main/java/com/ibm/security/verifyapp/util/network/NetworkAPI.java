package com.ibm.security.verifyapp.util.network;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** The app's own requests: an on-premise server's metadata, for a login code of an unknown tenant. */
public interface NetworkAPI {

    @GET
    Call<ResponseBody> discover(@Url String url);
}
