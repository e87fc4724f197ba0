package com.ibm.security.verifysdk;

/**
 * subType
 */
public enum SubType {
    totp, hotp, fingerprint, userPresence, face, iris, retina, voice;

    public static SubType[] getAll() {
        return new SubType[]{totp, hotp, fingerprint, userPresence, face, iris, retina, voice};
    }


    /**
     * Gets the SubType enumeration that is associated with the specified string. Returns null if there is no match for the string.
     *
     * @param data The string representation of the subType.
     * @return SubType representation for the string.
     */
    public static SubType getEnum(String data) {
        if (data == null) {
            return null;
        }
        switch (data.toLowerCase()) {
            case "totp":
                return SubType.totp;
            case "hotp":
                return SubType.hotp;
            case "fingerprintmethods":
            case "fingerprint":
            case "fingerprintmethod":
            case "fingerprint_methods":
            case "fingerprint_method":
                return SubType.fingerprint;
            case "userpresence":
            case "user_presence":
            case "user_presencemethod":
            case "userpresencemethod":
            case "user_presencemethods":
            case "userpresencemethods":
                return SubType.userPresence;
            case "facerecognition":
            case "face":
            case "face_recognition":
                return SubType.face;
            case "voicerecognition":
            case "voice":
            case "voice_recognition":
                return SubType.voice;
            case "iris":
                return SubType.iris;
            case "retina":
                return SubType.retina;
            default:
                return null;
        }
    }
}
