/*
 * Base class for authentication methods that can be passed between Android components as parcels.
 * The argument constructor checks its required values and stores them. writeToParcel and the
 * Parcel constructor use one field order: enabled byte, enrollment URI, algorithm,
 * supported-algorithm list, subtype name, then a count followed by key/value pairs of additional
 * data. CREATOR reads a class-type int ahead of these fields to pick the subclass, and for TOTP it
 * reads four more fields after them. Both constructors set methodType from the runtime subclass.
 */
package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AuthenticationMethodBase;
import unnamed.LookupStrings;

public abstract class AuthenticationMethod implements Parcelable, AuthenticationMethodBase {

    // Returns an authentication method of the subclass that builds it from a parcel object
    public static final Creator<AuthenticationMethod> CREATOR = new Creator<AuthenticationMethod>() {
        @Override
        public AuthenticationMethod createFromParcel(Parcel source) {
            return getConcreteClass(source);
        }

        @Override
        public AuthenticationMethod[] newArray(int size) {
            return new AuthenticationMethod[size];
        }

    };
    /**
     * Class-type tags that getConcreteClass reads first to choose which subclass to rebuild.
     */
    public static final int CLASS_TYPE_SIGNATURE = 1;
    public static final int CLASS_TYPE_TOTP = 2;
    /**
     * Final list that the constructors fill in place; the getter returns this same list, so
     * changes a caller makes through it show up here.
     */
    protected final List<String> supportedAlgorithms = new ArrayList<>();
    protected boolean enabled;
    protected String algorithm;
    protected SubType subType;
    protected String enrollmentUri;
    protected Map<String, String> additionalData;
    /**
     * Defaults to signature; the constructors overwrite it only for the two known subclasses, so
     * any other subclass keeps signature.
     */
    protected MethodType methodType = MethodType.signature;

    /**
     * Leaves algorithm, subtype and enrollment URI null; writeToParcel calls subType.toString(),
     * so subType must be set before this object is parcelled.
     */
    public AuthenticationMethod() {
        additionalData = new HashMap<>();
    }

    public AuthenticationMethod(boolean enabled, final String enrollmentUri, final String algorithm,
                                final String[] supportedAlgorithms, final SubType subType,
                                final Map<String, String> additionalData) throws IllegalArgumentException {

        this.additionalData = new HashMap<>();

        this.enabled = enabled;

        SdkUtils.requireNotNull(algorithm, LookupStrings.stringConcat("Mi9SOC9VQy9PRTkvUw=="));
        this.algorithm = algorithm;

        SdkUtils.requireNotNull(subType, LookupStrings.stringConcat("REYzL0RKQTY="));
        this.subType = subType;

        SdkUtils.requireNotNull(supportedAlgorithms, LookupStrings.stringConcat("REZBQS9VQ0U2NXAvUjgvVUMvT0U5L1NE"));
        // Copies the array's elements into the existing list, so later changes to the caller's
        // array are not seen here.
        this.supportedAlgorithms.addAll(Arrays.asList(supportedAlgorithms));

        SdkUtils.requireNotNull(enrollmentUri, LookupStrings.stringConcat("Ni9UQy9VL1IvUi9TNi9URS9FQy9P"));
        this.enrollmentUri = enrollmentUri;

        // A null map keeps the empty map created above, so additionalData is never null after this
        // constructor; a non-null map is kept as given, not copied.
        if (additionalData != null)
            this.additionalData = additionalData;

        if (this instanceof SignatureAuthenticationMethod)
            methodType = MethodType.signature;
        else if (this instanceof TotpAuthenticationMethod)
            methodType = MethodType.totp;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    /**
     * Returns null when the class-type int matches neither tag; in that case nothing after the tag
     * is read.
     */
    private static AuthenticationMethod getConcreteClass(final Parcel source) {

        AuthenticationMethod method = null;

        // Grab the real class type of what I am
        int classType = source.readInt();

        switch (classType) {
            case CLASS_TYPE_SIGNATURE:
                method = new SignatureAuthenticationMethod(source);
                break;

            case CLASS_TYPE_TOTP:
                TotpAuthenticationMethod totpMethod = new TotpAuthenticationMethod(source);
                // Defaults, then the TOTP values that follow in the parcel
                totpMethod.digits = 6;
                totpMethod.period = 30;
                totpMethod.secret = "";
                // Reads id, secret, digits and period in that order, after the base fields the
                // TotpAuthenticationMethod constructor has already consumed, so the writer must
                // append them in the same order.
                totpMethod.id = source.readString();
                totpMethod.secret = source.readString();
                totpMethod.digits = source.readInt();
                totpMethod.period = source.readInt();
                method = totpMethod;
                break;
        }

        return method;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getSupportedAlgorithms() {
        return supportedAlgorithms;
    }

    public SubType getSubType() {
        return subType;
    }

    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    public String getEnrollmentUri() {
        return enrollmentUri;
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(enrollmentUri);
        dest.writeString(algorithm);
        dest.writeStringList(supportedAlgorithms);
        // Writes the enum constant's name, which the Parcel constructor turns back into a constant
        // with SubType.valueOf; subType must be non-null here.
        dest.writeString(subType.toString());

        // A null or empty map is written as count 0, so both read back as an empty map; for
        // example, {a=1} is written as 1, "a", "1".
        if (additionalData != null && !additionalData.isEmpty()) {
            dest.writeInt(additionalData.size());

            for (Map.Entry<String, String> entry : additionalData.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else
            dest.writeInt(0);
    }

    public AuthenticationMethod(Parcel in) {

        additionalData = new HashMap<>();
        enabled = in.readByte() != 0;
        enrollmentUri = in.readString();
        algorithm = in.readString();
        // Appends into the final list, which is still empty at this point.
        in.readStringList(supportedAlgorithms);
        subType = SubType.valueOf(in.readString());

        // A count of zero or less skips the loop and leaves the map empty.
        int additionalDataSize = in.readInt();

        if (additionalDataSize > 0) {
            for (int i = 0; i < additionalDataSize; ++i) {
                String key = in.readString();
                String value = in.readString();
                additionalData.put(key, value);
            }
        }

        if (this instanceof SignatureAuthenticationMethod)
            methodType = MethodType.signature;
        else if (this instanceof TotpAuthenticationMethod)
            methodType = MethodType.totp;
    }
}
