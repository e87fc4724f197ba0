package com.ibm.security.verifysdk;

import android.content.Context;

import unnamed.AppComponents;

public enum ErrorCode
{
    // General group errors
    GENERAL__GROUP                     (10000, "Generic error group"),
    GENERAL_NO_ERROR                   (10001, "No error"),
    GENERAL_ANY_ERROR                  (10002, "Indicates an error but no details provided"),
    GENERAL_PARAMETER_IS_NULL          (10003, "Parameter is null"),
    GENERAL_PARAMETER_OUT_OF_RANGE     (10004, "Parameter \'%1$s\' is out of range"),
    GENERAL_CREATE_JSON_ERROR          (10005, "The creation of a JSON object failed"),
    GENERAL_UNSUPPORTED_OPERATION      (10006, "Unsupported operation: %1$s"),
    GENERAL_UNABLE_TO_SERIALIZE        (10007, "Unable to serialize"),
    GENERAL_INVALID_ARGUMENT           (10008, "%1$s"),

    // Network IO group errors
    NETWORK_IO_ERROR                   (20002, "IO Error"),
    NETWORK_INVALID_URL                (20003, "Failed to create a valid url from %1$s"),


    // Authentication group errors
    AUTHENTICATION_OAUTHTOKEN_DATA_MISSING               (30004, "Invalid or missing OAuth token data received"),
    AUTHENTICATION_FAILED_TO_SERIALIZE_TO_JSON           (30005, "Failed to serialize to JSON"),
    AUTHENTICATION_UNABLE_TO_PARSE                       (30006, "The data is incomplete and can not be parsed"),
    AUTHENTICATION_DATA_HAS_ERROR                        (30007, "%1$s"),
    AUTHENTICATION_TOKEN_REFRESH_FAILED                  (30008, "Token refresh failed"),
    AUTHENTICATION_TOKEN_REFRESH_NOT_SUCCESSFUL          (30009, "Token refresh not successful"),

    // Registration group errors
    REGISTRATION_MISSING_OAUTH_DATA                      (40001, "Missing OAuth token data"),
    REGISTRATION_INVALID_JSON_FORMAT                     (40002, "The JSON data is invalid or not in the correct format"),
    REGISTRATION_DATA_HAS_ERROR                          (40004, "%1$s"),
    REGISTRATION_UNABLE_TO_PARSE                         (40005, "The data can not be parsed"),
    REGISTRATION_UNKNOWN_QR_SCAN_RESULT					 (40006, "Unknown QR scan result"),
    REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED            (40007, "Authenticator removal failed"),

    // Enrollment group errors
    ENROLMENT_UNABLE_TO_PARSE                            (50004, "The data is incomplete and can not be parsed"),
    ENROLMENT_FAILED_TO_SERIALIZE_TO_JSON                (50008, "Failed to serialize to JSON"),
    ENROLMENT_SERVER_RETURNED_HTTP_ERROR                 (50011, "Server returned HTTP code: %1$s"),
    ENROLMENT_INVALID_DATA_RESPONSE                      (50012, "Invalid data response"),
    ENROLMENT_METHOD_FAILURE                             (50013, "Enrollment failed"),
    ENROLMENT_KEYPAIR_NOT_FOUND                          (50014, "Key pair '%1$s' not found"),
    ENROLMENT_KEYPAIR_NOT_GENERATED                      (50015, "Key pair '%1$s' not generated"),
    ENROLMENT_NO_AUTHMETHODS_AVAILABLE                   (50016, "No authentication methods available"),

    // Transaction Group errors
    TRANSACTION_UNABLE_TO_PARSE                          (70001, "The data is incomplete and can not be parsed"),
    TRANSACTION_DATA_HAS_ERROR							 (70004, "%1$s");

    private final int code;
    private final String description;
    private Context context;

    private ErrorCode(int code, String description)
    {
        this.code = code;
        this.description = description;
    }

    public static ErrorCode[] getAllCodes()
    {
        return new ErrorCode[]
        {
            GENERAL__GROUP, GENERAL_NO_ERROR, GENERAL_ANY_ERROR, GENERAL_PARAMETER_IS_NULL, GENERAL_PARAMETER_OUT_OF_RANGE, GENERAL_CREATE_JSON_ERROR, GENERAL_UNSUPPORTED_OPERATION, GENERAL_UNABLE_TO_SERIALIZE,
            GENERAL_INVALID_ARGUMENT, NETWORK_IO_ERROR, NETWORK_INVALID_URL, AUTHENTICATION_OAUTHTOKEN_DATA_MISSING, AUTHENTICATION_FAILED_TO_SERIALIZE_TO_JSON,
            AUTHENTICATION_UNABLE_TO_PARSE, AUTHENTICATION_DATA_HAS_ERROR, AUTHENTICATION_TOKEN_REFRESH_FAILED, AUTHENTICATION_TOKEN_REFRESH_NOT_SUCCESSFUL,
            REGISTRATION_MISSING_OAUTH_DATA, REGISTRATION_INVALID_JSON_FORMAT, REGISTRATION_DATA_HAS_ERROR, REGISTRATION_UNABLE_TO_PARSE,
            REGISTRATION_UNKNOWN_QR_SCAN_RESULT, REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED, ENROLMENT_UNABLE_TO_PARSE,
            ENROLMENT_FAILED_TO_SERIALIZE_TO_JSON, ENROLMENT_SERVER_RETURNED_HTTP_ERROR, ENROLMENT_INVALID_DATA_RESPONSE,
            ENROLMENT_METHOD_FAILURE, ENROLMENT_KEYPAIR_NOT_FOUND, ENROLMENT_KEYPAIR_NOT_GENERATED, ENROLMENT_NO_AUTHMETHODS_AVAILABLE, 
            TRANSACTION_UNABLE_TO_PARSE, TRANSACTION_DATA_HAS_ERROR
        };
    }

    /**
     * Gets the integer value of the error code
     *
     * @return Integer value
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * Gets the description for this code
     *
     * @return Localised description, or the default description if it can not be resolved
     */
    public String getDescription()
    {
        try
        {
            if (context == null)
            {
                context = ((AppComponents.AppHolder)null).components.getContext();
            }
            int descriptor = context.getResources().getIdentifier("string/error_code_" + code, null, context.getPackageName());
            return context.getString(descriptor);
        }
        catch (IllegalStateException ex)
        {
            // Fall back to the default description.
            return description;
        }
    }

    /**
     * Gets the default description for this code
     *
     * @return Default description
     */
    public String getDefaultDescription()
    {
        return this.description;
    }

    /**
     * Returns the string representation of the enum
     *
     * @return String
     */
    @Override
    public String toString()
    {
        return code + ": " + getDescription();
    }
}
