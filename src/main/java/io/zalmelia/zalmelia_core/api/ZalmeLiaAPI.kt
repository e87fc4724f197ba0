package io.zalmelia.zalmelia_core.api

import io.zalmelia.zalmelia_core.models.LoginResponse
import io.zalmelia.zalmelia_core.models.ZalmeLiaUserProfile
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.Call

/**
 * Every call sends the v2 vendor Accept header and os-type android. Both endpoints use absolute
 * paths from the configured base URL.
 */
interface ZalmeLiaAPI {
    /**
     * This method makes a call to get login credentials to the client app.
     *
     * @param requestMap This is the authentication request body which contains the login type and its credentials
     * @return Login response object [LoginResponse]
     */
    @POST("/sessions")
    @Headers(
        "Content-Type:application/json",
        "Accept:application/vnd.zalmelia.v2+json",
        "os-type:android"
    )
    /**
     * All sign-in types share this endpoint, and login_type in the body selects the flow.
     */
    fun loginWithBody(
        @Body requestMap: Map<String, String>?,
    ): Call<LoginResponse>


    /**
     * This method gets the user profile.
     *
     * @return User profile object [ZalmeLiaUserProfile]
     */
    @GET("/profiles/self")
    @Headers(
        "Content-Type:application/json",
        "Accept:application/vnd.zalmelia.v2+json",
        "os-type:android"
    )
    fun getUserProfile(
    ): Call<ZalmeLiaUserProfile>
}
