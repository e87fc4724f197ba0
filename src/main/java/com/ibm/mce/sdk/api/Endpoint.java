package com.ibm.mce.sdk.api;

import com.ibm.mce.sdk.util.Logger;

import java.net.URL;

/**
 * The <code>Endpoint</code> class holds the endpoint to which the client will connect.
 * <p>
 * With the <code>Endpoint</code> class, the endpoint can be set programatically by
 * using {@link #setCustomEndpoint(String)}.
 */

public class Endpoint {

    public static final String COPYRIGHT = "\n\n"
			+ "Licensed Materials - Property of Northwind Labs\n"
			+ "5725E28, 5725S01, 5725I03\n"
			+ "© Copyright Northwind Labs 2015, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n";

    public static final String TAG = "Endpoint";
	
    /**
     * Null means no custom endpoint is set.
     */
    public String baseURL;
    public static Endpoint instance;

    /**
     * *GET INSTANCE<br/>
     * Gets the singleton instance of the <code>Endpoint</code> class.
     * 
     * @return Singleton instance of class.
     */
    public static synchronized Endpoint getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new Endpoint();
        }

        return instance;
    }

    /**
     * Gets the base endpoint URL.
     * 
     * @return Base endpoint URL.
     */
    public String getBaseUrl() {
        return baseURL;
    }
    
    /**
	 * *SET CUSTOM ENDPOINT<br/>
	 * Sets the base endpoint URL to the protocol, host and port of the given location, or clears it
	 * when the location is null. If the location can't be parsed, the base URL is left
	 * unchanged and an error is logged.
	 * 
	 * @param location A <code>String</code> value, representing the desired endpoint.
	 */
    public void setCustomEndpoint (String location) {
        try {
            if (location != null) {
                URL u = new URL(location);
                baseURL = u.getProtocol() + "://" + u.getHost() + (u.getPort() != -1 ? ":" + u.getPort() : "");
            }
            else {
                baseURL = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Bad base url " + location, e);
        }
    }

}
