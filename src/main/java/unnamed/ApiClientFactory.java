/*
 * Builds a Retrofit implementation of NetworkAPI on a new OkHttpClient each time it is called.
 * When ignoreSsl is true, the client's TLS setup comes from the SDK's shared NetworkHandler.
 * Nothing is kept between calls.
 */
package unnamed;

import com.ibm.security.verifyapp.util.network.NetworkAPI;
import com.ibm.security.verifysdk.NetworkHandler;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Makes the app's own network client; with ignoreSsl it accepts any server certificate. */
public final class ApiClientFactory {

    public static NetworkAPI create(boolean ignoreSsl) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (ignoreSsl) {
            // The socket factory and the trust manager both come from the same handler, so the
            // pair given to sslSocketFactory belongs together.
            NetworkHandler handler = NetworkHandler.NetworkHandlerHolder.instance;
            client.sslSocketFactory(handler.sslContext.getSocketFactory(), handler.trustAllManager);
        }
        // Retrofit refuses to build without a base URL, so one is always supplied.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client.build())
                .build()
                .create(NetworkAPI.class);
    }
}
