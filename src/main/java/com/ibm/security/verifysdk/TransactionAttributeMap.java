package com.ibm.security.verifysdk;

import com.ibm.security.verifyapp.R;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppComponents;

final class TransactionAttributeMap extends LinkedHashMap<PendingTransaction.TransactionAttribute, String> {
    public static final String logTag = "com.ibm.security.verifysdk.PendingTransaction(v2.1.13)";

    public TransactionAttributeMap(String additionalData) {
        this(additionalData, "");
    }

    public final String toTwoDigitCode(String input) {
        String inputForCorrelation = input.substring(0, Math.min(input.length(), 8));
        BigInteger correlationCode = new BigInteger(inputForCorrelation, 16).mod(BigInteger.valueOf(100));
        if (correlationCode.compareTo(new BigInteger("9")) <= 0) {
            return String.format(Locale.getDefault(), "0%d", correlationCode);
        }
        return String.valueOf(correlationCode);
    }

    public TransactionAttributeMap(String additionalData, String transactionID) {
        try {
            JSONObject additionalDataJsonNode = new JSONObject(additionalData);

            // default attributes
            this.put(PendingTransaction.TransactionAttribute.type, AppComponents.Holder.instance.getContext().getString(R.string.pending_request_type_default));

            // user agent
            if (additionalDataJsonNode.has("originUserAgent")) {
                this.put(PendingTransaction.TransactionAttribute.userAgent, additionalDataJsonNode.getString("originUserAgent"));
            }

            // ip address
            if (additionalDataJsonNode.has("originIpAddress")) {
                this.put(PendingTransaction.TransactionAttribute.ipAddress, additionalDataJsonNode.getString("originIpAddress"));
            }

            // additionalData
            if (additionalDataJsonNode.has("additionalData")) {
                JSONArray additionalDataArray = additionalDataJsonNode.getJSONArray("additionalData");
                Map<String, String> reducedAdditionalData = new LinkedHashMap<>();

                for (int i = 0; i < additionalDataArray.length(); i++) {
                    reducedAdditionalData.put(additionalDataArray.getJSONObject(i).getString("name"), additionalDataArray.getJSONObject(i).getString("value"));
                }

                // cherry-pick attributes from additional data
                if (reducedAdditionalData.containsKey("type")) {
                    this.put(PendingTransaction.TransactionAttribute.type, reducedAdditionalData.get("type"));
                    reducedAdditionalData.remove("type");
                }
                if (reducedAdditionalData.containsKey("originLocation")) {
                    this.put(PendingTransaction.TransactionAttribute.location, reducedAdditionalData.get("originLocation"));
                    reducedAdditionalData.remove("originLocation");
                }

                if (reducedAdditionalData.containsKey("imageURL")) {
                    this.put(PendingTransaction.TransactionAttribute.image, reducedAdditionalData.get("imageURL"));
                    reducedAdditionalData.remove("imageURL");
                }

                // correlation
                if (reducedAdditionalData.containsKey("correlationEnabled") && reducedAdditionalData.get("correlationEnabled") != null
                        && reducedAdditionalData.getOrDefault("correlationEnabled", "").equalsIgnoreCase("true")) {
                    try {
                        if (reducedAdditionalData.containsKey("correlationValue")) {
                            this.put(PendingTransaction.TransactionAttribute.correlation, reducedAdditionalData.get("correlationValue"));
                            reducedAdditionalData.remove("correlationValue");
                        } else {
                            this.put(PendingTransaction.TransactionAttribute.correlation, this.toTwoDigitCode(transactionID));
                        }
                    } catch (NumberFormatException ex) {
                        this.put(PendingTransaction.TransactionAttribute.correlation, "00");
                    }
                    reducedAdditionalData.remove("correlationEnabled");
                }

                // add back the rest
                if (!reducedAdditionalData.isEmpty()) {
                    String reducedAdditionalDataJson = new JSONObject(reducedAdditionalData).toString();
                    this.put(PendingTransaction.TransactionAttribute.custom, new JSONArray("[" + reducedAdditionalDataJson + "]").toString());
                }
            }
        } catch (JSONException e) {
            // nothing to do
        }
    }

    public TransactionAttributeMap(List<AttributeInfo> attributeList) {
        AttributeInfo additionalDataAttribute = null;
        String transactionId = "";
        for (AttributeInfo attribute : attributeList) {
            if (attribute.uri.equals("mmfa:request:extras")) {
                additionalDataAttribute = attribute;
                transactionId = attribute.transactionId;
            }
        }

        if (additionalDataAttribute != null) {
            try {
                for (String valueString : additionalDataAttribute.values) {
                    JSONObject attr = new JSONObject(valueString);
                    Map<String, String> reducedAdditionalData = new LinkedHashMap<>();

                    // ad hoc way to handle deserialization of variable type
                    for (Iterator<String> keys = attr.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        reducedAdditionalData.put(key, attr.getString(key));
                    }

                    // cherry-pick attributes from additional data
                    if (attr.has("type")) {
                        this.put(PendingTransaction.TransactionAttribute.type, attr.getString("type"));
                        reducedAdditionalData.remove("type");
                    } else {
                        this.put(PendingTransaction.TransactionAttribute.type, AppComponents.Holder.instance.getContext().getString(R.string.pending_request_type_default));
                    }
                    if (attr.has("originUserAgent")) {
                        this.put(PendingTransaction.TransactionAttribute.userAgent, attr.getString("originUserAgent"));
                        reducedAdditionalData.remove("originUserAgent");
                    }
                    if (attr.has("originIpAddress")) {
                        this.put(PendingTransaction.TransactionAttribute.ipAddress, attr.getString("originIpAddress"));
                        reducedAdditionalData.remove("originIpAddress");
                    }
                    if (attr.has("originLocation")) {
                        this.put(PendingTransaction.TransactionAttribute.location, attr.getString("originLocation"));
                        reducedAdditionalData.remove("originLocation");
                    }
                    if (attr.has("imageURL")) {
                        this.put(PendingTransaction.TransactionAttribute.image, attr.getString("imageURL"));
                        reducedAdditionalData.remove("imageURL");
                    }

                    // correlation
                    if (attr.has("correlationEnabled")) {
                        Object correlationEnabled = attr.get("correlationEnabled");
                        boolean correlationBoolean = false;

                        if (correlationEnabled instanceof Boolean) {
                            correlationBoolean = (Boolean) correlationEnabled;
                        } else if (correlationEnabled instanceof String) {
                            correlationBoolean = Boolean.parseBoolean((String) correlationEnabled);
                        }

                        if (correlationBoolean) {
                            try {
                                if (attr.has("correlationValue")) {
                                    this.put(PendingTransaction.TransactionAttribute.correlation, attr.getString("correlationValue"));
                                    reducedAdditionalData.remove("correlationValue");
                                } else {
                                    this.put(PendingTransaction.TransactionAttribute.correlation, this.toTwoDigitCode(transactionId));
                                }
                            } catch (NumberFormatException ex) {
                                this.put(PendingTransaction.TransactionAttribute.correlation, "00");
                            }
                            reducedAdditionalData.remove("correlationEnabled");
                        }
                    }

                    // Check if denyReasonEnabled is true, if so then set default deny reason
                    if (attr.has("denyReasonEnabled")) {
                        Object denyReasonEnabled = attr.get("denyReasonEnabled");
                        boolean denyReasonBoolean = false;

                        if (denyReasonEnabled instanceof Boolean) {
                            denyReasonBoolean = (Boolean) denyReasonEnabled;
                        } else if (denyReasonEnabled instanceof String) {
                            denyReasonBoolean = Boolean.parseBoolean((String) denyReasonEnabled);
                        }

                        if (denyReasonBoolean) {
                            this.put(PendingTransaction.TransactionAttribute.denyReason, "true");
                        }
                        reducedAdditionalData.remove("denyReasonEnabled");
                    }

                    // add back the rest
                    if (!reducedAdditionalData.isEmpty()) {
                        String reducedAdditionalDataJson = new JSONObject(reducedAdditionalData).toString();
                        this.put(PendingTransaction.TransactionAttribute.custom, new JSONArray("[" + reducedAdditionalDataJson + "]").toString());
                    }
                }

            } catch (JSONException e) {
                // nothing to do
            }
        }
    }
}
