package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * @hide
 */
class TransactionInfo {
    @JsonProperty("transactionId")
    String transactionId;
    @JsonProperty("requestUrl")
    String requestUrl;
    @JsonProperty("authnPolicyURI")
    String authnPolicyUri;
    @JsonProperty("creationTime")
    Date creationTime;

    public TransactionInfo() {
    }
}
