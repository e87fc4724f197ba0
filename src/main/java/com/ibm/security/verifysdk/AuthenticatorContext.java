/*
 * Drives authenticator work against two back ends, Cloud and On-Premise: token refresh, removal,
 * login, fetching and completing transactions, method and TOTP enrollment, QR authorization and
 * metadata discovery, and parsing of pending transactions and enrollment responses. The
 * dispatching entry points check their arguments, then branch on whether the IMfaAuthenticator is
 * a CloudAuthenticator or an OnPremiseAuthenticator. The login, removal and transaction calls
 * share one RxJava shape: the request runs on the io scheduler, passes through
 * validateJsonResponse, falls back to a RefreshOnErrorFunction that holds a deferred retry, and
 * delivers on the Android main thread. One singleton holds the NetworkHandler and a cookie map
 * that is passed to On-Premise requests.
 */
package com.ibm.security.verifysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import android.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.security.verifyapp.R;


import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;



import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppComponents;
import unnamed.AuthenticationMethodBase;
import retrofit2.Response;
import unnamed.ErrorHandler;
import unnamed.MethodListResult;
import unnamed.CloudTransactionCallback;
import unnamed.CloudTransactionCompletionCallback;
import okhttp3.ResponseBody;
import unnamed.DiscoveryObserver;
import unnamed.LookupStrings;
import unnamed.VerifyObserver;
import okhttp3.RequestBody;
import unnamed.ParsedResult;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.VerifyResultCallback;
import okhttp3.HttpUrl;
import unnamed.TotpEnrollment;
import unnamed.TransactionCallback;
import unnamed.TransactionCountResult;
import okhttp3.MediaType;
import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Core functionalities such as authenticator registration and device enrolment.
 */
public final class AuthenticatorContext
{
	/**
	 * Tag for the entry and exit logging in the methods below.
	 */
	private static final String LOG_TAG = "com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)";
	
	/**
	 * Passed by reference to each selectOnPremiseApi request in this class (removal, login,
	 * transaction fetch and completion, TOTP enrollment); the Cloud calls never receive it.
	 */
	public HashMap<String, String> sessionCookies;
	/**
	 * Name of the SharedPreferences file; the singleton starts it empty, which getPreferences
	 * treats as no custom file configured.
	 */
	public String prefsName;
	/**
	 * Provides cloudApi for Cloud calls and selectOnPremiseApi(ignoreSsl) for On-Premise calls.
	 */
	public NetworkHandler apiProvider;
	
	/**
	 * Holds the singleton; the static block runs when instance is first accessed, under the JVM's
	 * class-initialization lock, and wires in the shared NetworkHandler instance.
	 */
	public static final class SingletonHolder
	{
		public static final AuthenticatorContext instance;
		
		static
		{
			// All fields are set before the object is published to instance, so no caller sees a
			// null cookie map or provider.
			AuthenticatorContext context = new AuthenticatorContext();
			context.sessionCookies = new HashMap<>();
			context.prefsName = "";
			context.apiProvider = NetworkHandler.NetworkHandlerHolder.instance;
			instance = context;
		}
	}
	
	/**
	 * Generate SharedPreferences for AuthenticatorContext.
	 */
	public final SharedPreferences getPreferences()
	{
		String name = this.prefsName;
		// With no custom name the app's default preferences file is opened instead; both branches
		// use MODE_PRIVATE.
		if (name.isEmpty())
		{
			Context context = AppComponents.Holder.instance.getContext();
			return context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
		}
		
		return AppComponents.Holder.instance.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/*
	 * Accepts 204 and JSON responses; other content types and 401 become a ProtocolException
	 */
	public static Observable validateJsonResponse(Response response)
	{
		okhttp3.Response rawResponse = response.raw();
		// A 204 has no body, so it is accepted before the content type is looked at.
		if (rawResponse.code() == HttpURLConnection.HTTP_NO_CONTENT)
		{
			return Observable.just(response);
		}
		
		String contentType = rawResponse.header("content-type");
		// A missing content-type header counts as JSON. For example, a 200 with application/json
		// passes, a 401 with application/json falls to the error, and a 200 with text/html also
		// errors. Other status codes, 4xx and 5xx included, are emitted as normal items and left
		// to the observers.
		if (contentType == null || contentType.contains("json"))
		{
			if (response.raw().code() != HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				return Observable.just(response);
			}
		}
		
		// The error goes to the RefreshOnErrorFunction that each calling chain attaches with
		// onErrorResumeNext.
		return Observable.error(new ProtocolException());
	}
	
	/*
	 * Encodes the payload as a text/plain request body
	 */
	private static RequestBody createRequestBody(String payload)
	{
		// OkHttp encodes the string as UTF-8 because the media type names no charset; every JSON
		// payload in this class is sent under this text/plain type.
		return RequestBody.create(payload, MediaType.parse("text/plain"));
	}
	
	/*
	 * Refresh tokens
	 */
	public final void refreshAuthenticator(IMfaAuthenticator authenticator, VerifyResultCallback<?> callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			// If either check raises IllegalArgumentException, the catch below reports
			// GENERAL_PARAMETER_IS_NULL through the callback instead of throwing.
			SdkUtils.requireNotNull(authenticator, LookupStrings.decode(""));
			SdkUtils.requireNotNull(authenticator.getOauthToken(), LookupStrings.decode(""));
			
			// An authenticator that is neither Cloud nor On-Premise matches no branch, and the
			// callback is not called.
			if (authenticator instanceof CloudAuthenticator)
			{
				this.refreshCloud((CloudAuthenticator) authenticator, callback);
			}
			
			else if (authenticator instanceof OnPremiseAuthenticator)
			{
				refreshOnPremise((OnPremiseAuthenticator) authenticator, callback);
			}
		}
		
		catch (IllegalArgumentException e)
		{
			callback.onResult(null, new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL));
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Refresh Cloud tokens
	 */
	public final void refreshCloud(final CloudAuthenticator authenticator, final VerifyResultCallback<?> callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			HashMap<String, Object> json = new HashMap<>();
			
			// Called with false, where refreshOnPremise passes true; the account name is then put
			// into the same map under its own key.
			HashMap<String, String> registrationAttributes = RegistrationAttributes.getAllAttributeValues(AppComponents.Holder.instance.getContext(), false, authenticator.getIdentifier());
			
			registrationAttributes.put(RegistrationAttributes.ACCOUNT_NAME.toString(), authenticator.getAccountName());
			json.put(LookupStrings.decode(""), registrationAttributes);
			// Without an OAuth token the refresh token field is sent as an empty string rather
			// than left out.
			json.put(LookupStrings.decode(""), authenticator.getOauthToken() != null ? authenticator.getOauthToken().getRefreshToken() : "");
			
			RequestBody requestBody = createRequestBody(new JSONObject(json).toString());
			// The request runs on the io scheduler and RegistrationCallback handles the response
			// on the main thread; unlike the login and transaction calls, there is no
			// validateJsonResponse step or token-refresh fallback.
			this.apiProvider.cloudApi.refresh(authenticator.getRegistrationUri(), true, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RegistrationCallback(authenticator, callback));
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Refresh On-Premise tokens
	 */
	public static void refreshOnPremise(final OnPremiseAuthenticator authenticator, final VerifyResultCallback callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		
		HashMap<String, String> attrs = RegistrationAttributes.getAllAttributeValues(AppComponents.Holder.instance.getContext(), true, authenticator.getIdentifier());
		
		// Unlike the Cloud path, keys are converted from camel case to snake case: the regex puts
		// an underscore between a lowercase letter and the capital after it, then lowercases, so a
		// string like accountName would become account_name.
		attrs.put(RegistrationAttributes.TENANT_IDENTIFIER.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), authenticator.getIdentifier());
		attrs.put(RegistrationAttributes.ACCOUNT_NAME.toString().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), authenticator.getAccountName());
		
		// Copied into an Object-valued map so it can be passed as the refreshToken payload.
		HashMap<String, Object> payload = new HashMap<>(attrs);
		
		try
		{
			// The refresh token and scope are read directly, so the authenticator's OAuth token
			// must be set; refreshAuthenticator checks this before dispatching here. The
			// ErrorHandler built with 2 is given the authenticator and callback to receive the
			// outcome.
			OAuthContext.OAuthContextHolder.instance.refreshToken(authenticator.getRegistrationUri(), authenticator.getClientId(), authenticator.getOauthToken().getRefreshToken(), authenticator.getOauthToken().getScope(), payload,
				authenticator.isIgnoreSsl(), new ErrorHandler(2, authenticator, callback));
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Remove an authenticator; Cloud removal is not supported
	 */
	public final void removeAuthenticator(IMfaAuthenticator authenticator, VerifyResultCallback<?> callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			SdkUtils.requireNotNull(authenticator, LookupStrings.decode(""));
			SdkUtils.requireNotNull(authenticator.getOauthToken(), LookupStrings.decode(""));
			
			if (authenticator instanceof OnPremiseAuthenticator)
			{
				this.removeOnPremiseAuthenticator((OnPremiseAuthenticator) authenticator, callback);
			}
			
			else if (authenticator instanceof CloudAuthenticator)
			{
				// Cloud authenticators get GENERAL_UNSUPPORTED_OPERATION at once, with no network
				// call.
				callback.onResult(null, new VerifySdkException(ErrorCode.GENERAL_UNSUPPORTED_OPERATION, "removeCloudAuthenticator"));
			}
		}
		
		catch (IllegalArgumentException e)
		{
			VerifySdkException vsdkException = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			// The authenticator, possibly null, is attached to the error for context.
			vsdkException.put("authenticator", authenticator);
			callback.onResult(null, vsdkException);
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Remove On-Premise authenticator
	 */
	public final void removeOnPremiseAuthenticator(OnPremiseAuthenticator authenticator, VerifyResultCallback callback)
	{
		// Assert registered
		try
		{
			// The authenticator_id entry in the token's additionalData names the record to remove;
			// without it the call ends with GENERAL_INVALID_ARGUMENT and sends nothing.
			if (authenticator.getOauthToken() == null || !authenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id"))
			{
				callback.onResult(null, new VerifySdkException(ErrorCode.GENERAL_INVALID_ARGUMENT, "OAuth token missing 'authenticator_id' from additionalData."));
				return;
			}
			
			String authenticatorId = authenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString();
			
			// Create Payload
			String payload = new JSONObject()
				.put(LookupStrings.decode(""), new JSONArray().put(LookupStrings.decode("")))
				.put(LookupStrings.decode(""), new JSONArray().put(new JSONObject().put(LookupStrings.decode(""), "remove"
				).put(LookupStrings.decode(""), "urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator:authenticators[id eq " + authenticatorId + "]"))).toString();
			// The payload above holds one remove operation, aimed by a path filter at the
			// authenticators entry whose id equals authenticatorId; the id is concatenated in
			// unquoted, so its text becomes part of the filter expression.
			RequestBody requestBody = createRequestBody(payload);
			
			// Create url
			String transactionsUrl;
			HttpUrl parsed = HttpUrl.parse(authenticator.getTransactionUri());
			if (parsed != null)
			{
				// Keeps only scheme, authority and path of the transaction URI, dropping any query
				// or fragment, then appends an attributes query that names the MMFA authenticators
				// attribute.
				transactionsUrl = parsed.uri().getScheme() + "://" + parsed.uri().getAuthority() + parsed.uri().getPath();
				transactionsUrl += "?attributes=urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator:authenticators";
			}
			else
			{
				// An unparseable transaction URI ends the call with GENERAL_INVALID_ARGUMENT and
				// no request.
				callback.onResult(null, new VerifySdkException(ErrorCode.GENERAL_INVALID_ARGUMENT, "Can not parse TransactionsUrl: " + authenticator.getTransactionUri()));
				return;
			}
			
			// Send Request
			Observable request = this.apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).remove(this.sessionCookies, transactionsUrl, authenticator.getOauthToken().createAuthorizationHeader(), requestBody)
				.subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
			// defer waits to build the retry request until something subscribes, so the second
			// attempt, with the same URL and body, is made only if the error handler uses it.
			Observable retry = Observable.defer(new TransactionActionTask(this, authenticator, transactionsUrl, requestBody, 0));
			RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, true, authenticator, retry, 1);
			// Errors from the request, including the ProtocolException from validateJsonResponse,
			// go to RefreshOnErrorFunction together with the retry; results and errors then reach
			// VerifyObserver on the main thread.
			request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new VerifyObserver(transactionsUrl, callback, 1));
		}
		
		catch (JSONException e)
		{
			// A JSONException while building the payload is reported as GENERAL_CREATE_JSON_ERROR,
			// and no request is sent.
			callback.onResult(null, new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR));
		}
	}
	
	/*
	 * Login to On-Premise, via Authenticator
	 */
	public final void onPremiseLogin(OnPremiseAuthenticator authenticator, String endpointUrl, String password, final VerifyResultCallback callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		
		try
		{
			// The password is the only field in the JSON body.
			String payload = new JSONObject().put(LookupStrings.decode(""), password).toString();
			RequestBody requestBody = createRequestBody(payload);
			// Sends the shared cookies and the OAuth authorization header; getOauthToken() is read
			// without a null check, so the token must be present.
			Observable request = this.apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).login(this.sessionCookies, endpointUrl, authenticator.getOauthToken().createAuthorizationHeader(), requestBody)
				.subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
			// TransactionActionTask is built with 2 here, where removal passes 0 and transaction
			// completion passes 1.
			Observable retry = Observable.defer(new TransactionActionTask(this, authenticator, endpointUrl, requestBody, 2));
			RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, true, authenticator, retry, 1);
			// LoginCallback gets 1 here and 0 in cloudLogin.
			request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginCallback(endpointUrl, callback, 1));
		}
		
		catch (JSONException e)
		{
			callback.onResult(null, new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR));
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Login to Cloud, via Authenticator
	 */
	public final void cloudLogin(CloudAuthenticator authenticator, String endpointUrl, String password, final VerifyResultCallback callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		
		try
		{
			String requestBody = new JSONObject().put(LookupStrings.decode(""), password).toString();
			RequestBody payload = createRequestBody(requestBody);
			// Cloud login sends no cookie map and builds its retry with TransactionCallable, where
			// On-Premise login uses TransactionActionTask.
			Observable request = this.apiProvider.cloudApi.login(endpointUrl, authenticator.getOauthToken().createAuthorizationHeader(), payload).subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
			Observable retry = Observable.defer(new TransactionCallable(this, endpointUrl, authenticator, payload, 1));
			// Index 0 is passed to RefreshOnErrorFunction and LoginCallback, as on every Cloud
			// chain in this class, where the On-Premise chains pass 1.
			RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, true, authenticator, retry, 0);
			request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoginCallback(endpointUrl, callback, 0));
		}
		
		catch (JSONException e)
		{
			callback.onResult(null, new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR));
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Transaction completion, dispatched by authenticator type
	 */
	public final void completeTransaction(IMfaAuthenticator authenticator, String endpointUrl, String data, UserAction userAction, String method, String transactionId,
		boolean alreadyLoggedIn, VerifyResultCallback callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			// All seven arguments must be non-null before either branch runs; on failure the catch
			// attaches every one of them to the error for context.
			SdkUtils.requireNotNull(authenticator, LookupStrings.decode(""));
			SdkUtils.requireNotNull(authenticator.getOauthToken(), LookupStrings.decode(""));
			SdkUtils.requireNotNull(endpointUrl, LookupStrings.decode(""));
			SdkUtils.requireNotNull(data, LookupStrings.decode(""));
			SdkUtils.requireNotNull(userAction, LookupStrings.decode(""));
			SdkUtils.requireNotNull(method, LookupStrings.decode(""));
			SdkUtils.requireNotNull(transactionId, LookupStrings.decode(""));
			
			if (authenticator instanceof OnPremiseAuthenticator)
			{
				// The On-Premise branch takes alreadyLoggedIn but not method; the Cloud branch
				// takes method but not alreadyLoggedIn.
				this.completeOnPremiseTransaction((OnPremiseAuthenticator) authenticator, endpointUrl, data, userAction, alreadyLoggedIn, callback);
			}
			
			else if (authenticator instanceof CloudAuthenticator)
			{
				this.completeCloudTransaction((CloudAuthenticator) authenticator, endpointUrl, data, userAction, method, callback);
			}
		}
		
		catch (IllegalArgumentException e)
		{
			VerifySdkException vsdkException = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			vsdkException.put("authenticator", authenticator);
			vsdkException.put("endpointUrl", endpointUrl);
			vsdkException.put("data", data);
			vsdkException.put("userAction", userAction);
			vsdkException.put("method", method);
			vsdkException.put("transaction_id", transactionId);
			callback.onResult(null, vsdkException);
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Transaction completion to On-Premise
	 */
	public final void completeOnPremiseTransaction(OnPremiseAuthenticator authenticator, String transactionsUrl, String data, UserAction userAction, boolean alreadyLoggedIn, VerifyResultCallback callback)
	{
		try
		{
			JSONObject object = new JSONObject().put(LookupStrings.decode(""), data);
			
			// data always goes into the body; the user action is added only when alreadyLoggedIn
			// is true, so a completion that is not yet logged in sends the data alone.
			if (alreadyLoggedIn)
			{
				object.put(LookupStrings.decode(""), userAction.toString());
			}
			
			String requestBody = object.toString();
			RequestBody payload = createRequestBody(requestBody);
			Observable request = this.apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl()).completeTransaction(this.sessionCookies, transactionsUrl, authenticator.getOauthToken().createAuthorizationHeader(), payload)
				.subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
			Observable retry = Observable.defer(new TransactionActionTask(this, authenticator, transactionsUrl, payload, 1));
			// Passes false, where removal and login pass true, with the same On-Premise index 1.
			RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, false, authenticator, retry, 1);
			// VerifyObserver is given the userAction and 0 here, where removal gives it the URL
			// and 1.
			request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new VerifyObserver(userAction, callback, 0));
		}
		
		catch (JSONException e)
		{
			callback.onResult(null, new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR));
		}
	}
	
	/*
	 * Transaction completion to Cloud
	 */
	public final void completeCloudTransaction(CloudAuthenticator authenticator, String endpointUrl, String data, UserAction userAction, String method, VerifyResultCallback callback)
	{
		try
		{
			JSONObject obj = new JSONObject().put(LookupStrings.decode(""), method)
				.put(LookupStrings.decode(""), userAction.toString());
			
			// The method and user action are always sent; the data is added only for
			// UserAction.verify, so other actions send just those two fields.
			if (userAction.equals(UserAction.verify))
			{
				obj.put(LookupStrings.decode(""), data);
			}
			
			// The object is wrapped in a one-element JSON array, so the body is an array holding
			// that object rather than a bare object.
			String resultsJson = new JSONArray().put(obj).toString();
			RequestBody payload = createRequestBody(resultsJson);
			Observable request = this.apiProvider.cloudApi.completeTransaction(endpointUrl, authenticator.getOauthToken().createAuthorizationHeader(), payload).subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
			Observable retry = Observable.defer(new TransactionCallable(this, endpointUrl, authenticator, payload, 0));
			RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, false, authenticator, retry, 0);
			// CloudTransactionCompletionCallback is given only the caller's callback and runs on
			// the main thread.
			request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new CloudTransactionCompletionCallback(callback));
		}
		
		catch (JSONException e)
		{
			callback.onResult(null, new VerifySdkException(e, ErrorCode.GENERAL_CREATE_JSON_ERROR));
		}
	}
	
	/*
	 * Pending transaction fetch, dispatched by authenticator type
	 */
	public final void fetchPendingTransaction(IMfaAuthenticator authenticator, TransactionCallback callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			SdkUtils.requireNotNull(authenticator, LookupStrings.decode(""));
			SdkUtils.requireNotNull(authenticator.getOauthToken(), LookupStrings.decode(""));
			
			if (authenticator instanceof OnPremiseAuthenticator)
			{
				// Both back ends report through a VerifyResultCallback of TransactionCountResult;
				// the lambda adapts that to the caller's TransactionCallback by way of
				// relayTransaction.
				this.fetchOnPremiseTransaction((OnPremiseAuthenticator) authenticator, (result, error) -> relayTransaction(result, error, callback));
			}
			
			else if (authenticator instanceof CloudAuthenticator)
			{
				this.fetchCloudTransaction((CloudAuthenticator) authenticator, (result, error) -> relayTransaction(result, error, callback));
			}
		}
		
		catch (IllegalArgumentException e)
		{
			VerifySdkException vsdkException = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			vsdkException.put("authenticator", authenticator);
			vsdkException.put("transaction_id", null);
			// On argument failure the caller gets a null transaction and a count of 0 along with
			// the error.
			callback.onTransactionResult(null, 0, vsdkException);
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Pending transaction fetch to On-Premise
	 */
	public final void fetchOnPremiseTransaction(OnPremiseAuthenticator authenticator, VerifyResultCallback<TransactionCountResult> callback)
	{
		boolean ignoreSsl = authenticator.isIgnoreSsl();
		// Fetches from the transaction URI as stored, with the shared cookies; the Cloud fetch
		// instead appends a filter query.
		Observable request = this.apiProvider.selectOnPremiseApi(ignoreSsl).transaction(this.sessionCookies, authenticator.getTransactionUri(), authenticator.getOauthToken().createAuthorizationHeader())
			.subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
		// TransactionFetchTask supplies the deferred retry fetch for this authenticator.
		Observable retry = Observable.defer(new TransactionFetchTask(this, authenticator));
		RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, false, authenticator, retry, 1);
		// TransactionResponseSubscriber is given this context and the authenticator along with the
		// callback.
		request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new TransactionResponseSubscriber(this, authenticator, callback));
	}
	
	/*
	 * Pending transaction fetch to Cloud
	 */
	private static void relayTransaction(TransactionCountResult result, VerifySdkException error, TransactionCallback callback)
	{
		// Splits the result into the transaction and count that TransactionCallback takes; with no
		// result the transaction is null and the count 0, and the error is passed on in both
		// cases.
		callback.onTransactionResult(result == null ? null : result.transaction, result == null ? 0 : result.count, error);
	}
	
	public final void fetchCloudTransaction(CloudAuthenticator authenticator, VerifyResultCallback<TransactionCountResult> callback)
	{
		// The nextPending suffix asks only for PENDING transactions, limits the returned fields
		// and sorts by creationTime descending, so the newest comes first.
		String transactionsUrl = authenticator.getTransactionUri() + CloudTransactionFilter.nextPending.value;
		Observable request = this.apiProvider.cloudApi.transaction(transactionsUrl, authenticator.getOauthToken().createAuthorizationHeader()).subscribeOn(Schedulers.io()).flatMap(AuthenticatorContext::validateJsonResponse);
		Observable retry = Observable.defer(new CloudPendingTransactionTask(this, authenticator));
		RefreshOnErrorFunction tokenRefreshHandler = new RefreshOnErrorFunction(this, false, authenticator, retry, 0);
		request.onErrorResumeNext(tokenRefreshHandler).observeOn(AndroidSchedulers.mainThread()).subscribe(new CloudTransactionCallback(this, authenticator, callback));
	}
	
	/*
	 * Enroll methods, dispatched by authenticator type
	 */
	public final void enrollMethods(IMfaAuthenticator authenticator, ArrayList enrollments, VerifyResultCallback callback)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			SdkUtils.requireNotNull(authenticator, LookupStrings.decode(""));
			SdkUtils.requireNotNull(authenticator.getOauthToken(), LookupStrings.decode(""));
			LookupStrings.decode("");
			
			if (authenticator instanceof CloudAuthenticator)
			{
				// EnrollmentCallback wraps the caller's callback with 0 for Cloud and 1 for
				// On-Premise.
				this.enrollCloudMethods((CloudAuthenticator) authenticator, enrollments, new EnrollmentCallback(authenticator, callback, 0));
			}
			
			else if (authenticator instanceof OnPremiseAuthenticator)
			{
				this.enrollOnPremiseMethods((OnPremiseAuthenticator) authenticator, enrollments, new EnrollmentCallback(authenticator, callback, 1));
			}
			
			else
			{
				// Unlike the other dispatchers, an unrecognised authenticator type gets an
				// ENROLMENT_UNABLE_TO_PARSE error rather than no reply.
				VerifySdkException vsdkException = new VerifySdkException(ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
				vsdkException.put("authenticatorId", authenticator.getIdentifier());
				callback.onResult(null, vsdkException);
			}
		}
		
		catch (IllegalArgumentException e)
		{
			VerifySdkException vsdkException = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
			// The catch can be reached with a null authenticator, so getIdentifier is guarded.
			if (authenticator != null)
			{
				vsdkException.put("authenticatorId", authenticator.getIdentifier());
			}
			callback.onResult(null, vsdkException);
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Enroll methods to Cloud
	 */
	public final void enrollCloudMethods(CloudAuthenticator authenticator, ArrayList<SignatureAuthenticationMethod> enrollments, VerifyResultCallback callback)
	{
		JSONArray methodsArray = new JSONArray();
		
		String[] enrollmentUri = new String[1];
		
		// An empty list succeeds at once with an empty MethodListResult and no request.
		if (enrollments.size() == 0)
		{
			callback.onResult(new MethodListResult(), null);
			return;
		}
		
		for (final SignatureAuthenticationMethod enrollment : enrollments)
		{
			// The URI is overwritten on every pass, disabled methods included, so the request goes
			// to the enrollment URI of the last element in the list.
			enrollmentUri[0] = enrollment.getEnrollmentUri();
			JSONObject method = new JSONObject();
			try
			{
				// Only enabled methods are serialized; if all are disabled a request is still
				// sent, with an empty array body.
				if (enrollment.isEnabled())
				{
					method.put(LookupStrings.decode(""), enrollment.getSubType());
					method.put(LookupStrings.decode(""), enrollment.isEnabled());
					JSONObject attributes = new JSONObject();
					attributes.put(LookupStrings.decode(""), enrollment.getAlgorithm());
					attributes.put(LookupStrings.decode(""), enrollment.owner);
					// This attribute is true only for the fingerprint sub type.
					attributes.put(LookupStrings.decode(""), enrollment.getSubType().equals(SubType.fingerprint));
					attributes.put(LookupStrings.decode(""), enrollment.authenticatorUri);
					method.put(LookupStrings.decode(""), attributes);
					methodsArray.put(method);
				}
			}
			catch (JSONException e)
			{
				VerifySdkException vsdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_FAILED_TO_SERIALIZE_TO_JSON);
				vsdkException.put("enrolment", enrollment.toString());
				callback.onResult(null, vsdkException);
			}
		}
		
		RequestBody requestBody = createRequestBody(methodsArray.toString());
		// Sent with Retrofit's enqueue rather than an RxJava chain, so there is no
		// validateJsonResponse step or token-refresh retry; CloudSignatureEnrollCallback is given
		// the URI holder and the array that was sent.
		this.apiProvider.cloudApi.enroll(enrollmentUri[0], authenticator.getOauthToken().createAuthorizationHeader(), true, requestBody).enqueue(new CloudSignatureEnrollCallback(enrollmentUri, methodsArray, callback));
	}
	
	/*
	 * Enroll methods to On-Premise
	 */
	public final void enrollOnPremiseMethods(final OnPremiseAuthenticator authenticator, final ArrayList<SignatureAuthenticationMethod> enrollments, final VerifyResultCallback callback)
	{
		// Passed to SignatureMethodListObserver, and returned empty as the result when there is
		// nothing to enroll.
		final MethodListResult enrollFailures = new MethodListResult();
		
		if (enrollments.size() == 0)
		{
			callback.onResult(enrollFailures, null);
			return;
		}
		// one enrollment request per method, collected into a single list
		Observable.fromIterable(enrollments).subscribeOn(Schedulers.io()).flatMap(new ErrorHandler(3, this, authenticator))
			.toList().observeOn(AndroidSchedulers.mainThread()).subscribe(
			new SignatureMethodListObserver(authenticator, enrollFailures, callback));
	}
	
	/*
	 * Enroll totp to Cloud
	 */
	public final void enrollCloudTotp(CloudAuthenticator authenticator, VerifyResultCallback callback)
	{
		AuthenticationMethodBase tOTP = null;
		// The first enabled TOTP method is used; any later enabled TOTP methods are ignored.
		for (AuthenticationMethodBase m : authenticator.getAvailableMethods())
		{
			if (m instanceof TotpAuthenticationMethod)
			{
				if (m.isEnabled())
				{
					tOTP = (TotpAuthenticationMethod) m;
					break;
				}
			}
		}
		
		if (tOTP == null)
		{
			// With no enabled TOTP method the callback gets null for both result and error, so
			// neither a result nor an error is reported.
			callback.onResult(null, null);
			return;
		}
		
		// The request carries only the authorization header; TotpEnrollCallback is given the
		// chosen method along with the callback.
		this.apiProvider.cloudApi.enrollTotp(((TotpAuthenticationMethod) tOTP).getEnrollmentUri(), authenticator.getOauthToken().createAuthorizationHeader()).enqueue(new TotpEnrollCallback((TotpAuthenticationMethod) tOTP, callback));
	}
	
	/*
	 * Enroll totp to On-Premise
	 */
	public final void enrollOnPremiseTotp(OnPremiseAuthenticator authenticator, VerifyResultCallback callback)
	{
		AuthenticationMethodBase tOTP = null;
		for (AuthenticationMethodBase m : authenticator.getAvailableMethods())
		{
			if (m instanceof TotpAuthenticationMethod)
			{
				if (m.isEnabled())
				{
					tOTP = (TotpAuthenticationMethod) m;
					break;
				}
			}
		}
		
		if (tOTP == null)
		{
			callback.onResult(null, null);
			return;
		}
		
		// Same selection as enrollCloudTotp; the On-Premise request also sends the shared cookies,
		// and its callback also receives this context.
		this.apiProvider.selectOnPremiseApi(authenticator.isIgnoreSsl())
			.enrollTotp(this.sessionCookies, ((TotpAuthenticationMethod) tOTP).getEnrollmentUri(), authenticator.getOauthToken().createAuthorizationHeader())
			.enqueue(new OnPremiseTotpEnrollCallback(this, (TotpAuthenticationMethod) tOTP, callback));
	}
	
	/*
	 * Activating scanned Cloud based authentication request
	 */
	public final void authorizeCloudQrScan(final CloudQRScan qrScan, final VerifyResultCallback observer)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		try
		{
			HashMap<String, Object> result = new HashMap<>();
			AppComponents components = AppComponents.Holder.instance;
			// The attributes are copied into a new map before the account name is added, so the
			// map returned by getAllAttributeValues is not changed here.
			HashMap<String, String> registrationAttributes = new HashMap<>(RegistrationAttributes.getAllAttributeValues(components.getContext(), false));
			// the scanned account name, else the device name
			String accountName = qrScan.accountName;
			if (accountName == null || accountName.isEmpty())
			{
				accountName = RegistrationAttributes.getAttributeValue(components.getContext(), RegistrationAttributes.DEVICE_NAME).toString();
			}
			registrationAttributes.put(RegistrationAttributes.ACCOUNT_NAME.toString(), accountName);
			// The body pairs the scanned code with the attribute map, which JSONObject turns into
			// a nested object.
			result.put(LookupStrings.decode(""), qrScan.code);
			result.put(LookupStrings.decode(""), registrationAttributes);
			String payload = new JSONObject(result).toString();
			RequestBody requestBody = createRequestBody(payload);
			// Make Cloud request
			this.apiProvider.cloudApi.authorize(qrScan.registerUri, false, requestBody).enqueue(new CloudAuthorizeCallback(qrScan, observer));
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/**
	 * Discover On-Premise server for metadata
	 *
	 * @param qr          QR Scan
	 * @param resultsLive Live data object
	 */
	public final void discoverMetadata(final OnPremiseQRScan qr, final VerifyResultCallback resultsLive)
	{
		Log.i(LOG_TAG, LookupStrings.decode(""));
		// One-element arrays act as mutable holders: the same metadata holder goes to
		// AuthorizeFunction and to DiscoveryObserver, and authResult to the observer, so values
		// stored in them during the chain can be read later.
		final OnPremiseMetadata[] onPremiseMetadata = new OnPremiseMetadata[1];
		final OAuthToken[] authResult = new OAuthToken[1];
		
		try
		{
			// Fetches the QR's details URL, honouring its ignoreSslCerts flag; flatMap hands the
			// discovery response to AuthorizeFunction, whose returned Observable continues the
			// chain, and results arrive on the main thread.
			Observable request = this.apiProvider.selectOnPremiseApi(qr.ignoreSslCerts).discover(qr.detailsUrl).subscribeOn(Schedulers.io()).flatMap(
				new AuthorizeFunction(this, onPremiseMetadata, qr)).observeOn(AndroidSchedulers.mainThread());
			DiscoveryObserver discoveryObserver = new DiscoveryObserver();
			discoveryObserver.qrScan = qr;
			discoveryObserver.resultsLive = resultsLive;
			discoveryObserver.authResult = authResult;
			discoveryObserver.metadata = onPremiseMetadata;
			// Subscribing starts the request, and every observer field is set beforehand.
			request.subscribe(discoveryObserver);
		}
		
		finally
		{
			Log.i(LOG_TAG, LookupStrings.decode(""));
		}
	}
	
	/*
	 * Builds the pending Cloud transaction from the fetched result
	 */
	public static PendingTransaction getPendingCloudTransaction(AuthenticatorContext context, CloudAuthenticator authenticator, CloudTransactionResult transactionsResult,
		String transactionIdentifier)
	{
		VerificationInfo pendingTransactionInfo = null;
		
		// The first verification is the default choice.
		if (transactionsResult.getVerifications() != null && transactionsResult.getVerifications().length > 0)
		{
			String.format("%d transactions pending for %s (%s)", transactionsResult.getVerifications().length, authenticator.getName(), authenticator.getIdentifier());
			
			pendingTransactionInfo = transactionsResult.getVerifications()[0];
		}
		// When an identifier is given, a matching id replaces the default; if several match, the
		// last wins, and if none match the first verification is still used.
		if (transactionIdentifier != null && (transactionsResult.getVerifications() != null))
		{
			for (VerificationInfo p : transactionsResult.getVerifications())
			{
				if (p.id.equals(transactionIdentifier))
				{
					pendingTransactionInfo = p;
				}
			}
		}
		
		PendingTransaction pendingTransaction = null;
		if (pendingTransactionInfo != null && pendingTransactionInfo.id != null)
		{
			// The transaction's URI is the authenticator's transaction URI with the id appended as
			// a path segment.
			String transactionUri = authenticator.getTransactionUri() + "/" + pendingTransactionInfo.id;
			String message = null;
			if (pendingTransactionInfo.transactionInfo != null)
			{
				try
				{
					// The message is taken from a message key in the transaction's JSON data;
					// missing data or key leaves it null for the default below.
					JSONObject json = new JSONObject(pendingTransactionInfo.transactionInfo);
					if (json.has("message"))
					{
						message = json.getString("message");
					}
				}
				catch (JSONException e)
				{
					// unparsable transaction data falls back to the default message
				}
			}
			if (message == null)
			{
				message = AppComponents.Holder.instance.getContext().getString(R.string.pending_request_message_default);
			}
			if (pendingTransactionInfo.methodInfo != null)
			{
				// Only the first method entry sets the sub type; if it is null or its subType
				// string maps to no SubType, no PendingTransaction is built and null is returned.
				MethodInfo methodInfo = pendingTransactionInfo.methodInfo[0];
				if (methodInfo != null)
				{
					SubType subType = SubType.getEnum(methodInfo.subType);
					
					if (subType != null)
					{
						String signingKeyName = authenticator.getKeyName(subType);
						Date creationTime = pendingTransactionInfo.creationTime;
						// The chosen entry's id replaces the parameter, so the attribute map and
						// the correlation value use the transaction actually picked.
						transactionIdentifier = pendingTransactionInfo.id;
						
						TransactionAttributeMap attributes = new TransactionAttributeMap(pendingTransactionInfo.transactionInfo, transactionIdentifier);
						if (pendingTransactionInfo.correlationEnabled)
						{
							// Correlation value: up to the first eight characters of the id are
							// read as hexadecimal, reduced mod 100 and shown as two digits. For
							// example, 0000002a gives 42, shown as 42; 00000105 gives 261, shown
							// as 61; 00000005 gives 5, padded to 05. Those characters must be hex
							// digits for the parse to succeed.
							String correlation = transactionIdentifier.substring(0, Math.min(transactionIdentifier.length(), 8));
							BigInteger correlationBig = new BigInteger(correlation, 16);
							correlationBig = correlationBig.mod(BigInteger.valueOf(100));
							String correlationString = correlationBig.compareTo(new BigInteger("9")) > 0 ? String.valueOf(correlationBig) : String.format(Locale.getDefault(), "0%d",
								correlationBig);
							attributes.put(PendingTransaction.TransactionAttribute.correlation, correlationString);
						}
						
						pendingTransaction = new PendingTransaction(pendingTransactionInfo.id, message, transactionUri, subType, pendingTransactionInfo.transactionInfo, signingKeyName,
							creationTime, attributes);
					}
				}
			}
		}
		else
		{
			authenticator.getName();
		}
		return pendingTransaction;
	}
	
	/*
	 * Fetch TOTP from JSON
	 */
	public static TotpEnrollment parseOnPremiseTotp(String totpPayload, String enrollmentUri) throws IOException
	{
		TotpEnrollment totpWithUsername = new TotpEnrollment();
		
		ObjectMapper mapper = new ObjectMapper();
		// Fields of any visibility are read and unknown properties ignored, so extra keys in the
		// JSON do not fail the parse.
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		OnPremiseTotpResultParser onPremiseTotp = mapper.readValue(totpPayload, OnPremiseTotpResultParser.class);
		
		totpWithUsername.secret = onPremiseTotp.secretKey;
		
		// A missing period or digits count defaults to 30 or 6; present values must be decimal
		// integer strings, or parseInt throws NumberFormatException.
		int period = Integer.parseInt(onPremiseTotp.period != null ? onPremiseTotp.period : String.valueOf(30));
		int digits = Integer.parseInt(onPremiseTotp.digits != null ? onPremiseTotp.digits : String.valueOf(6));
		String algorithm = HmacAlgorithm.SHA1.toString();
		// The algorithm defaults to SHA1 and is replaced only by a non-empty name that
		// HmacAlgorithm.getEnum recognises; an unrecognised name keeps SHA1.
		if (onPremiseTotp.algorithm != null && !onPremiseTotp.algorithm.isEmpty() && HmacAlgorithm.getEnum(onPremiseTotp.algorithm) != null)
		{
			algorithm = HmacAlgorithm.getEnum(onPremiseTotp.algorithm).toString();
		}
		// The method gets a fresh random UUID as its identifier, so parsing the same payload twice
		// yields two different ids.
		totpWithUsername.method = new TotpAuthenticationMethod().create(UUID.randomUUID().toString(), enrollmentUri, algorithm, null, digits, totpWithUsername.secret, period);
		return totpWithUsername;
	}
	
	/*
	 * Builds the pending On-Premise transaction from the fetched result
	 */
	public static PendingTransaction getPendingOnPremiseTransaction(AuthenticatorContext context, OnPremiseAuthenticator authenticator, OnPremiseTransactionResult transactionsResult,
		final String transactionIdentifier) throws VerifySdkException
	{
		TransactionInfo pendingTransactionInfo = null;
		String authenticatorId;
		List<AttributeInfo> title = new ArrayList<AttributeInfo>();
		
		// Returns null at once when the token, either result array or the token's authenticator_id
		// is missing.
		if (authenticator.getOauthToken() == null || transactionsResult.getTransactionInfoArray() == null || transactionsResult.getAttributeInfoArray() == null ||
			!authenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id"))
		{
			return null;
		}
		
		authenticatorId = authenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString();
		
		if (transactionsResult.getTransactionInfoArray() != null && transactionsResult.getTransactionInfoArray().length > 0)
		{
			String.format("%d transactions pending for %s (%s)", transactionsResult.getTransactionInfoArray().length, authenticator.getName(), authenticator.getIdentifier());
			pendingTransactionInfo = transactionsResult.getTransactionInfoArray()[0];
		}
		// As in the Cloud version, the first transaction is the default and a matching
		// transactionId replaces it, the last match winning; here an empty identifier counts as
		// none.
		if (transactionIdentifier != null && !transactionIdentifier.isEmpty() && (transactionsResult.getTransactionInfoArray() != null))
		{
			for (TransactionInfo p : transactionsResult.getTransactionInfoArray())
			{
				if (p.transactionId.equals(transactionIdentifier))
				{
					pendingTransactionInfo = p;
				}
			}
		}
		PendingTransaction pendingTransaction = null;
		if (pendingTransactionInfo != null && pendingTransactionInfo.transactionId != null)
		{
			AttributeInfo signingAttributes = null;
			// Only attributes of the chosen transaction are examined: message and extras
			// attributes go to the title list, the signing attributes are kept for the challenge,
			// and an authenticator id attribute that is empty or differs, ignoring case, from this
			// authenticator's id makes the call return null.
			for (AttributeInfo attributeInfo : transactionsResult.getAttributeInfoArray())
			{
				if (!attributeInfo.transactionId.equalsIgnoreCase(pendingTransactionInfo.transactionId))
				{
					continue;
				}
				if (attributeInfo.uri.equalsIgnoreCase("mmfa:request:context:message") || attributeInfo.uri.equalsIgnoreCase("mmfa:request:extras"))
				{
					title.add(attributeInfo);
				}
				if (attributeInfo.uri.equalsIgnoreCase("mmfa:request:signing:attributes"))
				{
					signingAttributes = attributeInfo;
				}
				if (attributeInfo.uri.equalsIgnoreCase("mmfa:request:authenticator:id"))
				{
					if (attributeInfo.values.length == 0)
					{
						return null;
					}
					String id = attributeInfo.values[0];
					if (id == null || !id.equalsIgnoreCase(authenticatorId))
					{
						return null;
					}
				}
			}
			
			AuthenticationInfo signingAuthenticationInfo = null;
			if (authenticator.getOauthToken() != null)
			{
				String requestUrl = pendingTransactionInfo.requestUrl;
				OAuthToken oauthToken = authenticator.getOauthToken();
				boolean ignoreSsl = authenticator.isIgnoreSsl();
				try
				{
					// Fetches the authentication info for the transaction's request URL and waits
					// on get(), so this method blocks its caller until that request ends;
					// interruption, task failure and I/O errors are rethrown as
					// VerifySdkException.
					Response response = new AuthenticationInfoTask(requestUrl, oauthToken, ignoreSsl, context.apiProvider).execute(new Void[0]).get();
					// A null response leaves signingAuthenticationInfo null, so the method returns
					// null.
					if (response == null)
					{
						VerifySdkException vsdkException = new VerifySdkException(ErrorCode.NETWORK_IO_ERROR);
						vsdkException.put("transactionsUrl", requestUrl);
						vsdkException.toString();
					}
					else
					{
						okhttp3.Response rawResponse = response.raw();
						// A status outside the success range throws TRANSACTION_UNABLE_TO_PARSE,
						// carrying the server's error body.
						if (!rawResponse.isSuccessful())
						{
							String serverResponse = response.errorBody().string();
							VerifySdkException vsdkException = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
							vsdkException.put("server_response", serverResponse);
							vsdkException.toString();
							throw vsdkException;
						}
						int code = rawResponse.code();
						// A 204 also leaves signingAuthenticationInfo null, so no transaction is
						// returned; any other success code is parsed as AuthenticationInfo.
						if (code != HttpURLConnection.HTTP_NO_CONTENT)
						{
							String body = ((ResponseBody) response.body()).string();
							ObjectMapper mapper = new ObjectMapper();
							mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
							mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							signingAuthenticationInfo = mapper.readValue(body, AuthenticationInfo.class);
							// a single signing attribute value overrides the server challenge
							if (signingAttributes != null)
							{
								// For example, a values array holding just abc replaces the
								// challenge with abc, while two values or one null value keep the
								// challenge from the response.
								String[] values = signingAttributes.values;
								if (values.length == 1 && values[0] != null)
								{
									signingAuthenticationInfo.serverChallenge = values[0];
								}
							}
							Arrays.toString(signingAuthenticationInfo.keyHandles);
						}
						else
						{
							VerifySdkException vsdkException = new VerifySdkException(ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
							vsdkException.put("code", code);
							vsdkException.toString();
						}
					}
				}
				catch (InterruptedException | ExecutionException | IOException e)
				{
					throw new VerifySdkException(e);
				}
			}
			
			if (signingAuthenticationInfo != null)
			{
				// The info's type must map to a SubType, otherwise null is returned.
				SubType ident = SubType.getEnum(signingAuthenticationInfo.type);
				if (ident != null)
				{
					String signingKeyName = authenticator.getKeyName(ident);
					
					String endpoint = null;
					// The endpoint joins the request URL's scheme and authority with the location
					// from the info, leaving out the request URL's own path; an unparseable
					// request URL gives an empty endpoint.
					HttpUrl parsed = HttpUrl.parse(pendingTransactionInfo.requestUrl);
					if (parsed != null)
					{
						endpoint = parsed.uri().getScheme() + "://" + parsed.uri().getAuthority() + signingAuthenticationInfo.location;
					}
					else
					{
						endpoint = "";
					}
					
					String description = AppComponents.Holder.instance.getContext().getString(R.string.pending_request_message_default);
					
					// Only message attributes set the description, and each must have a non-null
					// first value, else the error is logged and null returned; with several, the
					// last wins. Extras attributes stay in the title list without changing the
					// description.
					for (AttributeInfo p : title)
					{
						if (p.uri.equals("mmfa:request:context:message"))
						{
							if (p.values.length != 0)
							{
								description = p.values[0];
								if (description != null)
								{
									continue;
								}
							}
							Log.e("com.ibm.security.verifysdk.AuthenticatorContext(v2.1.13)", "Attribute \'mmfa:request:context:message\' has no value");
							return null;
						}
					}
					
					// The attribute map is built from the whole title list, extras included.
					TransactionAttributeMap attributes = new TransactionAttributeMap(title);
					pendingTransaction = new PendingTransaction(pendingTransactionInfo.transactionId, description, endpoint, ident, signingAuthenticationInfo.serverChallenge, signingKeyName,
						pendingTransactionInfo.creationTime, attributes);
				}
			}
		}
		else
		{
			authenticator.getName();
		}
		
		return pendingTransaction;
	}
	
	/**
	 * Jackson target for the Cloud enrollment response, split into a failures list and raw success
	 * nodes.
	 */
	public static class CloudSignatureResultParser
	{
		@JsonProperty("failures")
		List<Failures> failures;
		@JsonProperty("successes")
		JsonNode[] successes;
		
		private CloudSignatureResultParser()
		{
		}
		
		public List<VerifySdkException> getMethodEnrollmentFailures()
		{
			List<VerifySdkException> errors = new ArrayList<VerifySdkException>();
			
			// Each failure becomes one ENROLMENT_METHOD_FAILURE exception carrying the message id,
			// description and the sub type from its requestObject.
			for (Failures failure : failures)
			{
				VerifySdkException vsdkException = new VerifySdkException(ErrorCode.ENROLMENT_METHOD_FAILURE);
				vsdkException.put("messageId", failure.messageId);
				vsdkException.put("messageDescription", failure.messageDescription);
				vsdkException.put("subType", failure.requestObject.subType);
				
				errors.add(vsdkException);
			}
			
			return errors;
			
		}
		
		public List<SignatureAuthenticationMethod> getSuccessfulEnrolledMethods() throws VerifySdkException
		{
			List<SignatureAuthenticationMethod> result = new ArrayList<SignatureAuthenticationMethod>();
			for (JsonNode authenticationMethod : successes)
			{
				// Each success node is written back to JSON text and handed to the
				// SignatureAuthenticationMethod string constructor, whose VerifySdkException
				// propagates.
				result.add(new SignatureAuthenticationMethod(authenticationMethod.toString()));
			}
			return result;
			
		}
		
		/**
		 * A failure entry; of its fields, only messageId, messageDescription and
		 * requestObject.subType are read in this class.
		 */
		public static class Failures
		{
			@JsonProperty("messageId")
			String messageId;
			@JsonProperty("messageDescription")
			String messageDescription;
			@JsonProperty("requestObject")
			RequestObject requestObject;
			
			public static class RequestObject
			{
				@JsonProperty("subType")
				String subType;
				@JsonProperty("enabled")
				Boolean enabled;
				@JsonProperty("attributes")
				Attributes attributes;
				
				public static class Attributes
				{
					@JsonProperty("algorithm")
					String algorithm;
					@JsonProperty("publicKey")
					String publicKey;
					@JsonProperty("signedData")
					String signedData;
					@JsonProperty("deviceSecurity")
					Boolean deviceSecurity;
					@JsonProperty("additionalData")
					List<AdditionalData> additionalData;
					
					public static class AdditionalData
					{
						@JsonProperty("name")
						String name;
						@JsonProperty("value")
						String value;
					}
				}
			}
		}
	}
	
	public static class CloudTotpResultParser
	{
		@JsonProperty("secretKey")
		String secretKey;
		@JsonProperty("username")
		String username;
		@JsonProperty("secretKeyUrl")
		String secretKeyUrl;
		
		private CloudTotpResultParser()
		{
		}
	}
	
	/**
	 * Jackson target for the On-Premise TOTP response; digits and period stay strings until
	 * parseOnPremiseTotp converts them and applies defaults when they are absent.
	 */
	public static class OnPremiseTotpResultParser
	{
		@JsonProperty("secretKey")
		String secretKey;
		@JsonProperty("secretKeyUrl")
		String secretKeyUrl;
		@JsonProperty("username")
		String username;
		@JsonProperty("algorithm")
		String algorithm;
		@JsonProperty("digits")
		String digits;
		@JsonProperty("period")
		String period;
		
		private OnPremiseTotpResultParser()
		{
		}
	}
	
	/**
	 * Jackson target for an On-Premise list response whose resources are searched by authenticator
	 * name for a signature method.
	 */
	public static class OnPremiseSignatureResultParser implements ParsedResult
	{
		@JsonProperty("schemas")
		List<String> schemas;
		@JsonProperty("totalResults")
		int totalResults;
		@JsonProperty("Resources")
		List<Resources> resources;
		
		private OnPremiseSignatureResultParser()
		{
		}
		
		public SignatureAuthenticationMethod getSignatureAuthenticationMethod(String authenticator, HttpUrl httpUrl)
		{
			String endpoint = null;
			try
			{
				// The endpoint keeps scheme, authority and path of the URL; any exception here, a
				// null httpUrl included, makes the lookup return null.
				endpoint = httpUrl.uri().getScheme() + "://" + httpUrl.uri().getAuthority() + httpUrl.uri().getPath();
			}
			catch (Exception e)
			{
				return null;
			}
			try
			{
				// Resources are scanned in order; within each, fingerprint methods come before
				// user presence methods, and the first whose authenticator equals the argument,
				// ignoring case, is returned. A NullPointerException anywhere in the walk, such as
				// a null resources list or a method with no authenticator, yields null.
				for (Resources resource : resources)
				{
					if (resource.mmfaAuthenticationMethods != null)
					{
						if (resource.mmfaAuthenticationMethods.fingerprintMethods != null)
						{
							for (Resources.Authenticator.AuthenticationMethod method : resource.mmfaAuthenticationMethods.fingerprintMethods)
							{
								if (method.authenticator.equalsIgnoreCase(authenticator))
								{
									SignatureAuthenticationMethod sigAuthMethod = new SignatureAuthenticationMethod();
									// The single algorithm is passed both as the algorithm and as
									// a one-element list, with an empty attribute map.
									return sigAuthMethod.create(method.id, method.enabled, endpoint, method.algorithm, new String[] { method.algorithm }, SubType.fingerprint,
										new HashMap<>());
								}
							}
						}
						
						if (resource.mmfaAuthenticationMethods.userPresenceMethods != null)
						{
							for (Resources.Authenticator.AuthenticationMethod method : resource.mmfaAuthenticationMethods.userPresenceMethods)
							{
								if (method.authenticator.equalsIgnoreCase(authenticator))
								{
									SignatureAuthenticationMethod sigAuthMethod = new SignatureAuthenticationMethod();
									return sigAuthMethod.create(method.id, method.enabled, endpoint, method.algorithm, new String[] { method.algorithm }, SubType.userPresence,
										new HashMap<>());
								}
							}
						}
					}
				}
			}
			catch (NullPointerException e)
			{
				return null;
			}
			return null;
		}
		
		public SubType getSubType(String authenticator)
		{
			try
			{
				// Same search order and null handling as getSignatureAuthenticationMethod,
				// returning only the sub type found.
				for (Resources resource : resources)
				{
					if (resource.mmfaAuthenticationMethods != null)
					{
						if (resource.mmfaAuthenticationMethods.fingerprintMethods != null)
						{
							for (Resources.Authenticator.AuthenticationMethod method : resource.mmfaAuthenticationMethods.fingerprintMethods)
							{
								if (method.authenticator.equalsIgnoreCase(authenticator))
								{
									return SubType.fingerprint;
								}
							}
						}
						
						if (resource.mmfaAuthenticationMethods.userPresenceMethods != null)
						{
							for (Resources.Authenticator.AuthenticationMethod method : resource.mmfaAuthenticationMethods.userPresenceMethods)
							{
								if (method.authenticator.equalsIgnoreCase(authenticator))
								{
									return SubType.userPresence;
								}
							}
						}
					}
				}
			}
			catch (NullPointerException e)
			{
				return null;
			}
			return null;
		}
		
		public static class Resources
		{
			/**
			 * The concatenated key is the same MMFA authenticator extension URN used in the
			 * removal payload and URL.
			 */
			@JsonProperty("urn:ietf:params:scim:schemas" + ":extension:isam:1.0" + ":MMFA:Authenticator")
			Authenticator mmfaAuthenticationMethods;
			@JsonProperty("id")
			String id;
			@JsonProperty("meta")
			Meta meta;
			
			public static class Meta
			{
				@JsonProperty("resourceType")
				String resourceType;
				@JsonProperty("location")
				String location;
			}
			
			public static class Authenticator
			{
				@JsonProperty("fingerprintMethods")
				List<AuthenticationMethod> fingerprintMethods;
				@JsonProperty("userPresenceMethods")
				List<AuthenticationMethod> userPresenceMethods;
				
				public static class AuthenticationMethod
				{
					@JsonProperty("id")
					String id;
					@JsonProperty("enabled")
					Boolean enabled;
					@JsonProperty("authenticator")
					String authenticator;
					@JsonProperty("algorithm")
					String algorithm;
					@JsonProperty("keyHandle")
					String keyHandle;
				}
			}
		}
	}
	
	/*
	 * Query suffixes for fetching Cloud transactions
	 */
	public enum CloudTransactionFilter
	{
		/**
		 * Both suffixes request the same fields and only PENDING transactions; nextPending sorts
		 * by creationTime descending, while pendingByIdentifier adds an id condition holding a
		 * literal __transactionId__ token.
		 */
		nextPending("?filter=id,creationTime,transactionData,correlationEnabled,authenticationMethods&search=state=\"PENDING\"&sort=-creationTime"),
		pendingByIdentifier("?filter=id,creationTime,transactionData,correlationEnabled,authenticationMethods&search=state=\"PENDING\"&id=\"__transactionId__\"");
		
		private final String value;
		
		CloudTransactionFilter(final String value)
		{
			this.value = value;
		}
		
		/**
		 * Returns the raw suffix; fetchCloudTransaction reads the value field directly instead.
		 */
		public static String toQueryString(CloudTransactionFilter filter)
		{
			return filter.value;
		}
	}
}
