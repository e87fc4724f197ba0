package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.LookupStrings;

/**
 * The Pending Transaction class represents a pending transaction.
 */

public class PendingTransaction implements Parcelable {

    public enum TransactionAttribute {
        ipAddress, location, image, userAgent, type, custom, correlation, denyReason;

        public static TransactionAttribute[] getAll() {
            return new TransactionAttribute[] { ipAddress, location, image, userAgent, type, custom, correlation, denyReason} ;
        }
    }

    public String transactionId;
    public String channel;
    public String accountName;
    public SubType subType;
    public String requester;
    public String message;
    public Date timestamp;
    public Map<TransactionAttribute, String> attributes;

    public PendingTransaction(String transactionId,
                              String channel,
                              String accountName,
                              SubType subType,
                              String requester,
                              String message,
                              Date timestamp,
                              Map<TransactionAttribute, String> attributes) throws IllegalArgumentException {

        this.attributes = new HashMap<>();
        final String logClassTag = "com.ibm.security.verifysdk.PendingTransaction(v2.1.13)";
        Log.i(logClassTag, LookupStrings.lookup(""));

        try {
            SdkUtils.requireNotNull(transactionId, LookupStrings.lookup(""));
            this.transactionId = transactionId;

            SdkUtils.requireNotNull(channel, LookupStrings.lookup(""));
            this.channel = channel;

            SdkUtils.requireNotNull(accountName, LookupStrings.lookup(""));
            this.accountName = accountName;

            LookupStrings.lookup("");
            this.subType = subType;

            SdkUtils.requireNotNull(requester, LookupStrings.lookup(""));
            this.requester = requester;

            SdkUtils.requireNotNull(message, LookupStrings.lookup(""));
            this.message = message;

            SdkUtils.requireNotNull(timestamp, LookupStrings.lookup(""));
            this.timestamp = timestamp;

            LookupStrings.lookup("");
            this.attributes = attributes;

            // Dereference these values so that a null one fails here
            subType.toString();
            timestamp.toString();
            attributes.toString();
        } catch (IllegalArgumentException e) {
            VerifySdkException sdkError = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            sdkError.put("transaction_id",transactionId);
            sdkError.toString();
            throw e;
        } finally {
            Log.i(logClassTag, LookupStrings.lookup(""));
        }
    }

    public final String getBaseTransactionId() {
        String transactionId = this.transactionId;

        if (transactionId.contains("-"))
            transactionId = transactionId.substring(0, transactionId.indexOf("-"));

        return transactionId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        final String logClassTag = "com.ibm.security.verifysdk.PendingTransaction(v2.1.13)";
        Log.i(logClassTag, LookupStrings.lookup(""));

        try {
            // Strings
            dest.writeString(transactionId);
            dest.writeString(accountName);
            dest.writeString(subType.toString());
            dest.writeString(requester);
            dest.writeString(message);
            dest.writeLong(timestamp.getTime());
            dest.writeString(channel);

            // Map<Enum, String>
            if (attributes != null && !attributes.isEmpty()) {
                dest.writeInt(attributes.size());
                for (Map.Entry<TransactionAttribute, String> entry : attributes.entrySet()) {
                    dest.writeString(entry.getKey().toString());
                    dest.writeString(entry.getValue());
                }
            } else {
                dest.writeInt(0);
            }
        } finally {
            Log.i(logClassTag, LookupStrings.lookup(""));
        }
    }

    public static final Creator<PendingTransaction> CREATOR = new Creator() {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            PendingTransaction transaction = new PendingTransaction();
            transaction.attributes = new HashMap<>();
            SdkUtils.requireNotNull(parcel, "Parcel is null");

            // Strings
            transaction.transactionId   = parcel.readString();
            transaction.accountName      = parcel.readString();
            transaction.subType  = SubType.valueOf(parcel.readString());
            transaction.requester       = parcel.readString();
            transaction.message         = parcel.readString();
            transaction.timestamp       = new Date(parcel.readLong());
            transaction.channel         = parcel.readString();

            // Attributes
            int mapSize = parcel.readInt();

            if (mapSize > 0) {
                for (int i = 0; i < mapSize; i++) {
                    String keyString = parcel.readString();
                    String valuesString = parcel.readString();
                    transaction.attributes.put(PendingTransaction.TransactionAttribute.valueOf(keyString), valuesString);
                }
            }

            return transaction;
        }

        @Override
        public final Object[] newArray(int i) {
            return new PendingTransaction[i];
        }
    };

    public PendingTransaction() {

    }
}
