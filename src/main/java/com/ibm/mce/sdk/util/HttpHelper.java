/*
 * Sends HTTP GET, POST, PUT and DELETE requests and gathers status, headers and body into a
 * Response. Body-carrying calls go through sendQuery(url, ...), which builds a connection with
 * createPayloadConnection, sets the method, and hands it to sendQuery(connection, query) to gzip
 * the UTF-8 query into the body and read the reply through getResponse. GET calls put the query in
 * the URL and send no body. The many overloads only fill in the "json" content type and the 120000
 * ms default timeouts. The reply body comes from the error stream when the status is 400 or above,
 * and is gunzipped when the server marks it gzip.
 */
package com.ibm.mce.sdk.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helper for directing GET and POST calls. Calls are sent using gzip.
 */
public class HttpHelper {

	public static final String TAG = "HttpHelper";

	public static final String COPYRIGHT = 	"\n\n" +
	"Licensed Materials - " +
	"Property of Acme Software\n" +
	"5725E28, 5725S01, 5725I03\n" +
	"© Copyright Acme Software 2015, ${YEAR}.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with Acme Software.\n\n";

	/**
	 * Used both to encode the query bytes and as the Accept-Charset header value.
	 */
	public static final String CHARSET = "UTF-8";
	
	public static final String METHOD_PUT = "PUT";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_DELETE = "DELETE";

	/**
	 * Milliseconds, so 120000 is two minutes; used by every overload that takes no timeout
	 * arguments.
	 */
	public static final int DEFULT_CONNECT_TIMEOUT = 120000;
	public static final int DEFULT_READ_TIMEOUT = 120000;
	
	/**
	 * Response header name, readable through Response.getHttpResponseHeaderValue.
	 */
	public static final String REPLY_AFTER_HEADER = "Retry-After"; 
	
	
	/**
	 * Appended to "application/", so JSON calls send "application/json".
	 */
	public static final String CONTENT_TYPE_JSON = "json";
	
	/**
	 * Swallows the IOException so a failed close in a finally block does not replace the request's
	 * own outcome.
	 */
	public static void closeSilently(final OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ignored) {
			}
		}
	}
	

	/**
	 * Opens but does not connect; the cast holds for http and https URLs, and the connection is
	 * wrapped by FirebasePerfUrlConnection.instrument before the timeouts are set.
	 */
	public static HttpURLConnection createConnection(String urlString, int connectTimeout, int readTimeout) throws IOException {
		final URL url = new URL(urlString);
		final HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		connection.setReadTimeout(readTimeout);
		connection.setConnectTimeout(connectTimeout);
		return connection;
	}

	/**
	 * Helper to create and configure a connection with a given content type and headers
	 * for the given url. The payload is sent gzip encoded.
	 * 
	 * @param connectTimeout
	 *            time after which the connection attempt fails
	 * @param readTimeout
	 *            time after which reading the response fails
	 * @param contentType
	 *            most likely JSON
	 * @param provideDeafultHeaders
	 *            additional request headers, may be null
	 * @throws IOException
	 *             
	 * @returns configured payload connection ready to inject JSON into
	 */
	public static HttpURLConnection createPayloadConnection(String urlString, int connectTimeout, int readTimeout, final String contentType, Map<String, String> provideDeafultHeaders)
			throws IOException {
		final HttpURLConnection connection = createConnection(urlString, connectTimeout, readTimeout);

			connection.setRequestProperty("Accept-Charset", CHARSET);
			connection.setRequestProperty("Content-Type", "application/" + contentType);
		
		// The request body is always gzipped by sendQuery(connection, query), and Accept-Encoding
		// lets the server compress the reply, which getResponseMessage unzips.
		connection.setRequestProperty("Content-Encoding", "gzip");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		
		// Applied after the defaults, and setRequestProperty replaces an existing value, so an
		// entry such as "Content-Type" overrides the default set above.
		if(provideDeafultHeaders != null){
			for(String headerName : provideDeafultHeaders.keySet()){
				connection.setRequestProperty(headerName, provideDeafultHeaders.get(headerName));
			}
		}

		// Needed before getOutputStream can be called; sendQuery sets the real request method
		// afterwards.
		connection.setDoOutput(true);

		Logger.d(TAG, "Created connection for " + urlString);
		return connection;
	}
	


	/**
	 * Uses the two-minute default connect and read timeouts.
	 */
	public static Response deleteJson(String urlString, String query) throws IOException {
		return deleteQuerey(urlString, query, CONTENT_TYPE_JSON, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}

	public static Response deleteJson(String urlString, String query, int connectTimeout, int readTimeout) throws IOException {
		return deleteQuerey(urlString, query, CONTENT_TYPE_JSON, connectTimeout, readTimeout);
	}
	
	
	/**
	 * Sends a delete call. The payload is always sent as JSON.
	 * 
	 * @throws IOException
	 */
	public static Response deleteQuerey(String urlString, String query, final String contentType, int connectTimeout, int readTimeout) throws IOException {
		Logger.d(TAG, "Server DELETE call:\nurl: " + urlString + "\ncontent type: " + contentType + "\nquery: " + query);
		
		
		// An empty map behaves like null in createPayloadConnection, since no extra headers are
		// added.
		HashMap<String, String> provideDeafultHeaders = new HashMap<>();
		Response response = null;

		Logger.d(TAG, "Using new delete query");
		response = sendQuery(urlString, METHOD_DELETE, query, CONTENT_TYPE_JSON, connectTimeout, readTimeout, provideDeafultHeaders);			
		return response;
    }
	
	
	/**
	 * Sends a get call with urlString as endpoint and query params as query string.
	 */
	public static Response get(String urlString, final String query, int connectTimeout, int readTimeout, final String contentType) throws IOException {
		if (query!= null && !query.equals(""))
			urlString += "?" + query;
		
		Logger.d(TAG, "Server GET call:\nurl: " + urlString + "\naccept type: " + contentType);

		final HttpURLConnection connection = createConnection(urlString, connectTimeout, readTimeout);
		connection.addRequestProperty("Accept", "application/" + contentType );
		connection.setRequestProperty("Accept-Charset", CHARSET);
		connection.setRequestProperty("Accept-Encoding", CHARSET);
		// No body is written, so getResponseCode inside getResponse is what sends the request.
		final Response response = getResponse(connection);
		Logger.d(TAG, "Server GET response:\n" +
				"code: " + response.getHttpResponseCode() + "\n" +
				"message: " + response.getHttpResponseMessage() + "\n" +
				"response: " + response.getResponseMessage());

		return response;
	}

	/**
	 * getResponseCode sends the request if it has not gone yet and must come first, because its
	 * value picks the stream the body is read from: 404 reads the error stream, 200 the input
	 * stream.
	 */
	public static Response getResponse(HttpURLConnection connection) throws IOException{
		// http response as per http codes
		Response response = new Response();
		
		final int responseCode = connection.getResponseCode();
		response.setHttpResponseCode(responseCode);
		// http headers as per key - value pair
		response.setHttpResponseHeaders(connection.getHeaderFields());
		// body reponse as json string by server
		response.setResponseMessage(getResponseMessage(connection, responseCode >= 400));
		
		response.setHttpResponseMessage(connection.getResponseMessage());
		
		return response;
	}
	
	/**
	 * Lines are joined without separators, so a body "a\nb" comes back as "ab"; a null stream,
	 * such as an error with no body, yields "".
	 */
	public static String getResponseMessage(HttpURLConnection connection, boolean isErrorResponse) throws IOException {
		final StringBuffer responseMessageBuffer = new StringBuffer();
		InputStream inputStream = null;
		if (isErrorResponse) {
			inputStream = connection.getErrorStream();
		} else {
			inputStream = connection.getInputStream();
		}
		if (inputStream == null) {
			return responseMessageBuffer.toString();
		}
		
		Logger.d(TAG, "Received response: " + connection.getContentEncoding());
		// Calling equalsIgnoreCase on the literal handles a null Content-Encoding, which falls to
		// the non-gzip branch.
		if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
			Logger.d(TAG, "Received gzip input from connection"); 
			inputStream = new GZIPInputStream(inputStream);
		} else {
			Logger.d(TAG, "Received non gzip input from connection");
		}
		
		// InputStreamReader without a charset decodes with the platform default.
		final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String nextLine = null;
		while ((nextLine = br.readLine()) != null) {
			responseMessageBuffer.append(nextLine);
		}
		
		return responseMessageBuffer.toString();
	}
	
	/**
	 * close() writes the gzip trailer, so the buffer is read only after it; even empty input
	 * yields a non-empty gzip stream.
	 */
	public static byte[] gzip(byte[] data) throws IOException {
		byte[] compressed = null;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final GZIPOutputStream gzip = new GZIPOutputStream(buffer);
		gzip.write(data);
		gzip.flush();
		gzip.close();
		compressed = buffer.toByteArray();
		
		return compressed;
	}

	/**
	 * Passes null headers, so only the defaults from createPayloadConnection are sent.
	 */
	public static Response post(String url, String query, final String contentType, int connectTimeout, int readTimeout) throws IOException {
		return sendQuery(url, METHOD_POST, query, contentType, connectTimeout, readTimeout, null);
	}

	public static Response postJson(String urlString, String query, int connectTimeout, int readTimeout) throws IOException {
		return post(urlString, query, CONTENT_TYPE_JSON, connectTimeout, readTimeout);
	}

	
	public static Response put(String urlString, String query, final String contentType, int connectTimeout, int readTimeout) throws IOException {
		return sendQuery(urlString, METHOD_PUT, query, contentType, connectTimeout, readTimeout, null);
	}


	public static Response putJson(String urlString, String query, int connectTimeout, int readTimeout) throws IOException {
		return put(urlString, query, CONTENT_TYPE_JSON, connectTimeout, readTimeout);
	}
	
	/**
	 * Lets the caller pick any method, for example METHOD_PUT or METHOD_DELETE, with a JSON body.
	 */
	public static Response sendJson(String urlString, final String methodType, String query, int connectTimeout, int readTimeout) throws IOException {
		return sendQuery(urlString, methodType, query, CONTENT_TYPE_JSON, connectTimeout, readTimeout, null);
	}
	
	/**
	 * Sends a call with the given request method and a gzip compressed payload.
	 * 
	 * @param methodType
	 *            the HTTP request method
	 * @param connectTimeout
	 *            time after which the connection attempt fails
	 * @throws IOException
	 */
	public static Response sendQuery(String url, final String methodType, String query, final String contentType, int connectTimeout, int readTimeout, Map<String, String> provideDeafultHeaders) throws IOException {
		Logger.d(TAG, "Server call:\nurl: " + url + "\ncontent type: " + contentType + "\nmethod: " + methodType + "\nquery: " + query);
		final HttpURLConnection connection = createPayloadConnection(url, connectTimeout, readTimeout, contentType, provideDeafultHeaders);
		
		// Must be set before sendQuery opens the output stream, since the method cannot change
		// once the connection is made.
		connection.setRequestMethod(methodType);

		final Response response = sendQuery(connection, query);
		Logger.d(TAG, "Server response:\n" +
				"code: " + response.getHttpResponseCode() + "\n" +
				"message: " + response.getHttpResponseMessage() + "\n" +
				"response: " + response.getResponseMessage());
		return response;
	}
	
	/**
	 * With a null query the output stream is still opened and closed, so an empty body is sent;
	 * the stream is closed before the reply is read.
	 */
	public static Response sendQuery(HttpURLConnection connection, String query) throws IOException {

		OutputStream outputStream = connection.getOutputStream();

		try {
			outputStream = connection.getOutputStream();

			if(query != null) {

				
		        byte [] uncompressed;
		        // The text is encoded as UTF-8 before compression, matching the Accept-Charset
		        // header.
		        uncompressed = query.getBytes(CHARSET);
		        byte[] compressed = gzip(uncompressed);
				outputStream.write(compressed);
			}
						
		} 
		finally { 
			closeSilently(outputStream); 
		}
		
		Response response = getResponse(connection);
		return response;
    }

	
	public static Response get(String urlString, String query) throws IOException {
		return get(urlString, query, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT, CONTENT_TYPE_JSON);
	}
	
	public static Response get(String urlString) throws IOException {
		return get(urlString, null, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT, CONTENT_TYPE_JSON);
	}
	
	public static Response get(String urlString, int connectTimeout, int readTimeout) throws IOException {
		return get(urlString, null, connectTimeout, readTimeout, CONTENT_TYPE_JSON);
	}
	

	/**
	 * Sends a POST with no body using the JSON content type and default timeouts.
	 */
	public static Response post(String url) throws IOException {
		return post(url, null, CONTENT_TYPE_JSON, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}
	
	public static Response postJson(String urlString, String query) throws IOException {
		return post(urlString, query, CONTENT_TYPE_JSON, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}
	public static Response post(String url, String query, final String contentType ) throws IOException {
		return post(url, query, contentType, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}
	
	public static Response put(String urlString) throws IOException {
		return put(urlString, null, CONTENT_TYPE_JSON, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}
	

	public static Response putJson(String urlString, String query) throws IOException {
		return put(urlString, query, CONTENT_TYPE_JSON, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}
	
	public static Response put(String urlString, String query, final String contentType ) throws IOException {
		return put(urlString, query, contentType, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT);
	}
	
	public static Response sendJson(String urlString, final String methodType, String query) throws IOException {
		return sendQuery(urlString, methodType, query, CONTENT_TYPE_JSON, DEFULT_CONNECT_TIMEOUT, DEFULT_READ_TIMEOUT, null);
	}
	/**
	 * Holds one reply: status code and reason phrase, header map and decoded body text; the fields
	 * are public as well as reachable through the accessors.
	 */
	public static class Response {
		public int httpResponseCode;
		public String httpResponseMessage;
		public Map<String, List<String>> httpResponseHeaders;
		public String serverResponseMessage;
		public Response() {
			super();
		}
		public Response(int httpResponseCode, String httpResponseMessage) {
			super();
			setHttpResponseCode(httpResponseCode);
			setHttpResponseMessage(httpResponseMessage);

		}
		/**
		 * Despite its parameter name, the first argument is the response header map.
		 */
		public Response(final Map<String, List<String>> provideDeafultHeaders, int httpResponseCode, String httpResponseMessage, String serverResponseMessage) {
			super();
			
			setHttpResponseHeaders(provideDeafultHeaders);
			setHttpResponseCode(httpResponseCode);
			setHttpResponseMessage(httpResponseMessage);
			setResponseMessage(serverResponseMessage);
		}
		public int getHttpResponseCode() {
			return httpResponseCode;
		}
		/**
		 * Returns the last value when a header repeats, so ["a","b"] gives "b", and null when the
		 * header is absent or has no values.
		 */
		public String getHttpResponseHeaderValue(final String provideHeaderKey) {
			final List<String> provideHeaderValues = getHttpResponseHeaderValues(provideHeaderKey);
			if (provideHeaderValues == null || provideHeaderValues.isEmpty())
				return null;

			return provideHeaderValues.get(provideHeaderValues.size() - 1);
		}
		public List<String> getHttpResponseHeaderValues(final String provideHeaderKey) {
			return httpResponseHeaders.get(provideHeaderKey);
		}


		public String getHttpResponseMessage() {
			return httpResponseMessage;
		}
		public String getResponseMessage() {
			return serverResponseMessage;
		}
		public void setHttpResponseCode(int httpResponseCode) {
			this.httpResponseCode = httpResponseCode;
		}
		public void setHttpResponseHeaders(Map<String, List<String>> httpResponseHeaders) {
			this.httpResponseHeaders = httpResponseHeaders;
		}
		public void setHttpResponseMessage(String httpResponseMessage) {
			this.httpResponseMessage = httpResponseMessage;
		}

		public void setResponseMessage(String responseMessage) {
			this.serverResponseMessage = responseMessage;
		}

		/**
		 * Headers are left out of the text.
		 */
		@Override
		public String toString() {
			return "httpResponseCode = " + httpResponseCode +" , httpResponseMessage = "+ httpResponseMessage + " , serverResponseMessage = " + serverResponseMessage;
		}
	}

}
