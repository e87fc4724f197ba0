package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Converts a JSON string to this object for simple parsing
 */
class ErrorResponse
{

    @JsonProperty("messageId")
    private String messageId = null;

    @JsonProperty("messageDescription")
    private String messageDescription = null;

    @JsonProperty("error")
    private String error = null;

    @JsonProperty("error_description")
    private String error_description = null;

    public ErrorResponse()
    {
    }

    /**
     * Gets the error description which some description properties.
     * If the messageDescription is null or empty, it will look at the next error property.
     *
     * @return String description
     */
    public String getDescription()
    {
        if (messageDescription != null && !messageDescription.isEmpty())
        {
            return messageDescription;
        }
        else if (error_description != null && !error_description.isEmpty())
        {
            return error_description;
        }
        else if (error != null && !error.isEmpty())
        {
            return error;
        }
        return "";
    }

    /**
     * Gets the error message id which has some id properties.
     * If the messageId is null, it will look at the next error property.
     *
     * @return String id
     */
    public String getId()
    {
        if (messageId != null)
        {
            return messageId;
        }
        if (error != null)
        {
            return error;
        }
        return "";
    }
}
