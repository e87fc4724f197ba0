package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import unnamed.LookupStrings;

/**
 * Nothing is written to or read from a Parcel. A restored instance has no parsed data, so the
 * array getters return null and getTransactionCount returns 0.
 */
class OnPremiseTransactionResult implements Parcelable {
  private static final String TAG = "com.ibm.security.verifysdk.OnPremiseTransactionResult(v2.1.13)";

  /**
   * Parsed on-prem transaction information
   */
  public static class OnPremiseTransactionResultParser {

    public static class Transaction {
      /**
       * Array of pending transaction
       */
      @JsonProperty("transactionsPending")
      TransactionInfo[] transactionsPending;

      /**
       * Array of attributes for transactions
       */
      @JsonProperty("attributesPending")
      AttributeInfo[] attributesPending;

      private Transaction() {}
    }

    /**
     * The whole transaction block is nested under this SCIM extension URN key. Any other top-level
     * key is ignored.
     */
    @JsonProperty("urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Transaction")
    Transaction transaction;
  }

  /**
   * The root object used by Jackson to parse an on-prem server's response to get transaction
   */
  private OnPremiseTransactionResultParser onPremiseTransactionResultParser;

  /**
   * Creates instance of OnPremiseTransactionResult
   *
   * @param data the server return information.
   */

  public OnPremiseTransactionResult(String data) {
    Log.i(TAG, LookupStrings.decode(""));
    try {
      // Only IOException is caught below, so a failure from this check is not absorbed here.
      SdkUtils.requireNotNull(data, LookupStrings.decode(""));

      // Configure Jackson to not fail on unknown properties
      // This will allow us to retrieve some properties and validate them as needed
      ObjectMapper mapper = new ObjectMapper();
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      onPremiseTransactionResultParser = mapper.readValue(data, OnPremiseTransactionResultParser.class);
    } catch (IOException e) {
      // Unparseable data leaves the parser unset
    } finally {
      Log.i(TAG, LookupStrings.decode(""));
    }
  }

  /**
   * Returns array of attributeInfo
   *
   * @return array of attributeInfo in transaction info
   */
  public AttributeInfo[] getAttributeInfoArray() {
    // Null when parsing failed, the transaction block is absent, or the array is absent. Callers
    // must handle null.
    AttributeInfo[] attributesPending = null;
    if (onPremiseTransactionResultParser != null && onPremiseTransactionResultParser.transaction !=null) {
      attributesPending = onPremiseTransactionResultParser.transaction.attributesPending;
    }
    return attributesPending;
  }

  /**
   * Returns array of transactionInfo from transaction info
   *
   * @return array of transaction info
   */
  public TransactionInfo[] getTransactionInfoArray() {
    TransactionInfo[] transactionInfoArray = null;
    if (onPremiseTransactionResultParser != null && onPremiseTransactionResultParser.transaction !=null) {
      transactionInfoArray = onPremiseTransactionResultParser.transaction.transactionsPending;
    }

    return transactionInfoArray;
  }

  /**
   * Returns the number of pending attributes that belong to the given authenticator
   *
   * @return number of matching pending attributes
   */
  public int getTransactionCount(IMfaAuthenticator authenticator) {
    // Counts pending attributes whose uri is "mmfa:request:authenticator:id" and whose first value
    // equals the authenticator's id, both compared ignoring case. The authenticator must be
    // non-null. Every attribute needs a non-null uri, and a matching one needs non-null values.
    int count = 0;
    String authenticatorId = "";
    if ((authenticator.getOauthToken() != null)
        && (authenticator.getOauthToken().getAdditionalData().containsKey("authenticator_id"))) {
      // The id is compared by its string form, so a non-string value is matched through toString.
      authenticatorId = authenticator.getOauthToken().getAdditionalData().get("authenticator_id").toString();
    }

    // Without an authenticator_id in the token's additional data, the result is always 0.
    if (!authenticatorId.isEmpty() && onPremiseTransactionResultParser != null && onPremiseTransactionResultParser.transaction != null
        && onPremiseTransactionResultParser.transaction.attributesPending != null) {
      AttributeInfo[] attributesPending = onPremiseTransactionResultParser.transaction.attributesPending;
      for (AttributeInfo attribute: attributesPending) {
        if (attribute.uri.equalsIgnoreCase("mmfa:request:authenticator:id")) {
          String[] values =  attribute.values;
          if (values.length != 0 && values[0].equalsIgnoreCase(authenticatorId)) {
            ++count;
          }
        }
      }
    }

    return count;
  }

  /**
   * The Parcelable factory used to recreate the OnPremiseTransactionResult object from a Parcel
   */
  public static final Parcelable.Creator<OnPremiseTransactionResult> CREATOR = new
      Parcelable.Creator<OnPremiseTransactionResult>() {
        @Override
        public OnPremiseTransactionResult createFromParcel(Parcel in) {
          return new OnPremiseTransactionResult(in);
        }

        @Override
        public OnPremiseTransactionResult[] newArray(int size) {
          return new OnPremiseTransactionResult[size];
        }
      };

  /**
   * Reads nothing, so the parser stays null.
   */
  public OnPremiseTransactionResult(Parcel in) {
  }
  /**
   * The default method used to describe the kinds of Parcelable objects held by this object
   *
   * @return 0
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The Parcelable factory used to write the content of this object into the Parcel
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }
}
