/*
 * Parses a scanned badge code into the wallet server host, the instance id and the organization
 * id, and carries them between activities as a Parcelable.
 */
package com.ibm.security.verifyapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IQRScanResult;
import com.ibm.security.verifysdk.VerifySdkException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A scanned badge code: the address of an organization's badge credentials on the wallet server,
 * https://{host}/epi/cm/{instanceUUID}/mobile/v1/cm/{organizationUUID}. AddToWalletActivity takes
 * it to the badge wallet SDK.
 */
public final class BadgeQRScan implements IQRScanResult {
    /**
     * The whole trimmed string must match. Each captured part excludes slashes, only https is
     * accepted, and one trailing slash is allowed.
     */
    private static final Pattern BADGE = Pattern.compile("https://([^/]+)/epi/cm/([^/]+)/mobile/v1/cm/([^/]+)/?");

    /** Host (and port) of the wallet server */
    public String baseUrl;
    public String instanceUUID;
    public String organizationUUID;

    /**
     * Used only by CREATOR, which fills the fields straight from the parcel without matching them
     * again.
     */
    private BadgeQRScan() {
    }

    public BadgeQRScan(String data) throws VerifySdkException {
        // A null scan is a programming error, while text of the wrong shape is reported as an
        // unknown scan result.
        if (data == null) {
            throw new IllegalArgumentException("data");
        }
        Matcher matcher = BADGE.matcher(data.trim());
        if (!matcher.matches()) {
            throw new VerifySdkException(ErrorCode.REGISTRATION_UNKNOWN_QR_SCAN_RESULT);
        }
        baseUrl = matcher.group(1);
        instanceUUID = matcher.group(2);
        organizationUUID = matcher.group(3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match createFromParcel exactly, because a parcel stores values
        // without names.
        dest.writeString(baseUrl);
        dest.writeString(instanceUUID);
        dest.writeString(organizationUUID);
    }

    public static final Parcelable.Creator<BadgeQRScan> CREATOR = new Parcelable.Creator<BadgeQRScan>() {
        @Override
        public BadgeQRScan createFromParcel(Parcel in) {
            BadgeQRScan scan = new BadgeQRScan();
            scan.baseUrl = in.readString();
            scan.instanceUUID = in.readString();
            scan.organizationUUID = in.readString();
            return scan;
        }

        @Override
        public BadgeQRScan[] newArray(int size) {
            return new BadgeQRScan[size];
        }
    };
}
