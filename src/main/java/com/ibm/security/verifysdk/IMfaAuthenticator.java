package com.ibm.security.verifysdk;

import java.util.List;
import java.util.Map;

public interface IMfaAuthenticator extends IAuthenticator
{
    /**
     * {@inheritDoc}
     */
    public String getIdentifier();

    /**
     * {@inheritDoc}
     */
    public String getName();

    /**
     * {@inheritDoc}
     */
    public String getAccountName();

    /**
     * {@inheritDoc}
     */
    public void setAccountName(String accountName);

    /**
     * {@inheritDoc}
     */
    public String getKeyName(SubType type);

    /**
     * Gets the registration uri
     * @return string registration uri
     */
    public String getRegistrationUri();

    /**
     * Gets the transaction uri
     * @return string transaction uri
     */
    public String getTransactionUri();

    /**
     * Gets the theme data
     * @return Map theme data
     */
    public Map<String, ?> getTheme();

    /**
     * Serializes the current object to JSON using the default properties
     * @return String JSON
     * @throws VerifySdkException Thrown when serializing to JSON fails
     */
    public String serializeToJson() throws VerifySdkException;

    /**
     * Serializes the current object to JSON. If {@code fullObjectState} is {@code true}
     * then additional data is included to allow recreation of the object state but it may
     * include additional security-sensitive data.
     *
     * @param fullObjectState {@code true} serializes the object with additional data that can be used to
     *                               recreate the object when passed into the constructor, {@code false}
     *                               serializes the object with only the required properties to identify it and not include any security sensitive data
     * @return String JSON
     * @throws VerifySdkException Thrown when serializing to JSON fails
     */
    public String serializeToJson(boolean fullObjectState) throws VerifySdkException;

    /**
     * Checks the current object if it has an available method
     * @param subType subType
     * @return boolean has available method
     */
    public boolean hasAvailableMethod(SubType subType);


    /**
     * Get the oauth token
     * @return OAuth token object
     */
    public OAuthToken getOauthToken();


    /**
     * Set the oauth token. If previous token exist, it'll be replaced.
     * @param token The OAuth token object to set
     */
    public void setOAuthToken(OAuthToken token);

    /**
     * Get the list of enrolled authentication methods.
     * @return List of enrolled auth methods
     */
    public List<AuthenticationMethod> getEnrolledMethods();

    /**
     * Set the list of enrolled auth methods. If the list already exists, replace with the new list.
     * @param enrolledMethods List of enrolled auth methods
     */
    public void setEnrolledMethods(List<AuthenticationMethod> enrolledMethods);

    /**
     * Get the list of all available authentication methods.
     * @return List of available auth methods
     */
    public List<AuthenticationMethod> getAvailableMethods();

    /**
     * Set the list of available auth methods. If the list already exists, replace with the new list.
     * @param availableMethods List of available auth methods
     */
    public void setAvailableMethods(List<AuthenticationMethod> availableMethods);

}
