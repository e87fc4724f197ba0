package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LookupStrings;

/**
 * OtpQRScan - Implementation Class for parsing and managing OTP QR Scan data
 * for TOTP/HOTP
 */
public final class OtpQRScan
        implements IQRScanResult {

    private final static String TAG = "com.ibm.security.verifysdk.OtpQRScan(v2.1.13)";

    public String otpType = "";
    public String issuer = "";
    public String secret = "";

    public String accountName = "";
    public HmacAlgorithm algorithm = HmacAlgorithm.SHA1;
    public int digits = 6;
    public int counter = -1;
    public int period = 30;

    public final HashMap parameters = new HashMap(); // For all other params

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        Log.i(TAG, LookupStrings.lookup(""));
        try {
            parcel.writeString(otpType);
            parcel.writeString(this.issuer);
            parcel.writeString(this.secret);
            parcel.writeString(this.accountName);
            parcel.writeString(this.algorithm.toString());
            parcel.writeInt(this.digits);
            parcel.writeInt(this.counter);
            parcel.writeInt(this.period);
        } finally {
            Log.i(TAG, LookupStrings.lookup(""));
        }

    }

    public static final Parcelable.Creator<OtpQRScan> CREATOR = new Parcelable.Creator<OtpQRScan>() {
        @Override
        public OtpQRScan createFromParcel(Parcel parcel) {
            Log.i(TAG, LookupStrings.lookup(""));
            try {
                OtpQRScan otpQRScan = new OtpQRScan();
                otpQRScan.otpType = parcel.readString();
                otpQRScan.issuer = parcel.readString();
                otpQRScan.secret = parcel.readString();
                otpQRScan.accountName = parcel.readString();
                otpQRScan.algorithm = HmacAlgorithm.getEnum(parcel.readString());
                otpQRScan.digits = parcel.readInt();
                otpQRScan.counter = parcel.readInt();
                otpQRScan.period = parcel.readInt();
                return otpQRScan;
            } finally {
                Log.i(TAG, LookupStrings.lookup(""));
            }
        }

        @Override
        public OtpQRScan[] newArray(int i) {
            return new OtpQRScan[i];
        }
    };

    public OtpQRScan() {
    }

    public OtpQRScan(String data) throws IllegalArgumentException {

        Log.i(TAG, LookupStrings.lookup(""));
        try {

            LookupStrings.lookup("");

            Pattern pattern = Pattern.compile("otpauth://([ht]otp)/([^?]+)\\?(.*)");
            Matcher matcher = pattern.matcher(data);
            if (!matcher.find()) {
                throw new java.lang.IllegalArgumentException(LookupStrings.lookup(""));
            }
            otpType = matcher.group(1);
            String label = matcher.group(2);
            try {
                label = URLDecoder.decode(label, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            String[] labelParts = label.split(":");
            if (labelParts.length > 1) {
                issuer = labelParts[0];
                accountName = labelParts[1].trim();
            } else {
                accountName = labelParts[0].trim();
            }

            for (String subparam : matcher.group(3).split("&")) {
                String[] item = subparam.split("=", 2);
                if (item.length >= 2) {
                    try {
                        item[1] = URLDecoder.decode(item[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    switch (item[0].toLowerCase(Locale.ENGLISH)) {
                        case "secret":
                            secret = item[1];
                            break;
                        case "algorithm":
                            algorithm = HmacAlgorithm.getEnum(item[1]);
                            if (algorithm == null) {
                                throw new IllegalArgumentException(LookupStrings.lookup(""));
                            }
                            break;
                        case "issuer":
                            issuer = item[1];
                            break;
                        case "period":
                            int i = 30;
                            try {
                                i = Integer.parseInt(item[1]);
                            } catch (NumberFormatException e) {
                            }
                            period = i;
                            break;
                        case "counter":
                            int j = 1;
                            try {
                                j = Integer.parseInt(item[1]);
                            } catch (NumberFormatException e) {
                            }
                            counter = j;
                            break;
                        case "digits":
                            int k = 6;
                            try {
                                k = Integer.parseInt(item[1]);
                            } catch (NumberFormatException e) {
                            }
                            digits = k;
                            if (digits != 6 && digits != 8) {
                                throw new IllegalArgumentException(LookupStrings.lookup(""));
                            }
                            break;
                        default:
                            parameters.put(item[0].toLowerCase(Locale.ENGLISH), item[1]);
                            break;
                    }
                }
            }

            if (otpType.equalsIgnoreCase("hotp") && counter == -1) {
                throw new IllegalArgumentException(LookupStrings.lookup(""));
            }

            if (secret.isEmpty()) {
                throw new IllegalArgumentException(LookupStrings.lookup(""));
            }

        } catch (IllegalArgumentException e) {
            VerifySdkException ex = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            if (e.getLocalizedMessage() != null) {
                if (e.getLocalizedMessage().equalsIgnoreCase(LookupStrings.lookup(""))) {
                    ex = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_OUT_OF_RANGE, "digits");
                }
                if (e.getLocalizedMessage().equalsIgnoreCase(LookupStrings.lookup(""))) {
                    ex = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_OUT_OF_RANGE, "algorithm");
                }
            }
            ex.put("data", data);
            ex.toString();
            throw e;
        } finally {
            Log.i(TAG, LookupStrings.lookup(""));
        }

    }

}
