/*
 * Builds two Retrofit clients with the same base URL, Jackson conversion, RxJava2 call adaptation,
 * timeouts, pinner, interceptors and redirect and retry flags, and exposes `OnPremiseAPI` proxies
 * from them. The constructor fixes the SSL context and cookie jar, then runs the two init methods
 * in that order. The second init method overwrites `retrofit`, so after construction that field
 * holds the alternate client's Retrofit. The settings fields are read only while an init method
 * runs, so changing them later has no effect until the method is run again. `selectOnPremiseApi`
 * maps a per-call flag to one of the two proxies.
 */
package com.ibm.security.verifysdk;

import android.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.Interceptor;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import unnamed.InMemoryCookieJar;
import com.fasterxml.jackson.databind.ObjectMapper;
import retrofit2.converter.jackson.JacksonConverterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class NetworkHandler {

    private static final String TAG = "com.ibm.security.verifysdk.NetworkHandler(v2.1.13)";

    /**
     * Retrofit requires a base URL, but callers such as `AuthenticationInfoTask` pass the full
     * endpoint URL as a call argument.
     */
    private static final String ROOT_URL = "http://localhost/";

    public Retrofit retrofit;
    public CloudAPI cloudApi;

    public OnPremiseAPI onPremiseApi;
    public OnPremiseAPI onPremiseApiAlternate;
    public CertificatePinner certificatePinner;
    public HttpLoggingInterceptor loggingInterceptor;
    public Interceptor interceptor;
    public boolean retryOnConnectionFailure = false;
    public boolean followRedirects = false;
    /**
     * Applies only to the connect timeout; both builders fix the read timeout at 30 seconds.
     */
    public int TIMEOUT_SECONDS = 30;
    public final SSLContext sslContext;
    public final TrustAllManager x509TrustManager;
    /**
     * The constructor assigns the same instance to this field and to `x509TrustManager`.
     */
    public final TrustAllManager trustAllManager ;
    public final InMemoryCookieJar cookieJar;

    public NetworkHandler() {

        interceptor = null;
        loggingInterceptor = null;
        certificatePinner = new CertificatePinner.Builder().build();
        // Must be assigned before `createSslContext()` runs, because that method reads this field
        // when it initializes the context.
        trustAllManager = new TrustAllManager();
        sslContext = createSslContext();
        cookieJar = new InMemoryCookieJar();
        x509TrustManager = trustAllManager;
        // Builds `cloudApi` and `onPremiseApi` first, then `initOnPremiseApi` builds the alternate
        // proxy and replaces `retrofit`.
        initCloudAndOnPremiseApis();
        initOnPremiseApi();
    }

    public final SSLContext createSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{ trustAllManager }, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // On failure the method returns null, and `initOnPremiseApi` then skips installing the
            // socket factory.
            Log.e(TAG, e.toString());
        }
        return sslContext;
    }

    public final void initCloudAndOnPremiseApis() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        if (loggingInterceptor != null) {
            client.addInterceptor(loggingInterceptor);
        } else {
            HttpLoggingInterceptor intr = new HttpLoggingInterceptor();
            intr.setLevel(HttpLoggingInterceptor.Level.NONE);
            client.addInterceptor(intr);
        }
        client.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.certificatePinner(certificatePinner);
        client.followRedirects(followRedirects);
        client.retryOnConnectionFailure(retryOnConnectionFailure);


        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .client(client.build())
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Holds this Retrofit only until `initOnPremiseApi` replaces it.
        retrofit = builder.build();
        cloudApi = retrofit.create(CloudAPI.class);
        onPremiseApi = retrofit.create(OnPremiseAPI.class);
    }


    /**
     * Repeats the settings of `initCloudAndOnPremiseApis` and adds the custom socket factory and
     * the in-memory cookie jar. Only `onPremiseApiAlternate` gets these; `cloudApi` and
     * `onPremiseApi` use a client without them.
     */
    public final void initOnPremiseApi() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        if (loggingInterceptor != null) {
            client.addInterceptor(loggingInterceptor);
        } else {
            HttpLoggingInterceptor intr = new HttpLoggingInterceptor();
            intr.setLevel(HttpLoggingInterceptor.Level.NONE);
            client.addInterceptor(intr);
        }
        client.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.certificatePinner(certificatePinner);
        client.followRedirects(followRedirects);
        client.retryOnConnectionFailure(retryOnConnectionFailure);

        // This client accepts any server certificate
        if (sslContext != null && x509TrustManager != null)
            client.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
        // Because the cookie jar is a field shared across calls, cookies set by one response are
        // sent on later requests made through this client.
        if (cookieJar != null)
            client.cookieJar(cookieJar);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .client(client.build())
                .addConverterFactory(JacksonConverterFactory.create(new ObjectMapper()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = builder.build();
        onPremiseApiAlternate = retrofit.create(OnPremiseAPI.class);
    }


    /**
     * For example, `selectOnPremiseApi(true)` returns the alternate proxy with the cookie jar and
     * custom socket factory, while `false` returns the default-TLS `onPremiseApi`.
     */
    public final OnPremiseAPI selectOnPremiseApi(boolean ignoreCertificate) { return (ignoreCertificate ? onPremiseApiAlternate : onPremiseApi);  }

    public static final class NetworkHandlerHolder {
        /**
         * The JVM creates this instance once, on first access to the holder class, and class
         * initialization makes that creation thread-safe.
         */
        public final static NetworkHandler instance = new NetworkHandler();
    }
}
