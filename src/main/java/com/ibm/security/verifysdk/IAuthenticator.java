package com.ibm.security.verifysdk;

import android.os.Parcelable;

public interface IAuthenticator extends Parcelable
{
    /**
     * Gets the identifier for this item
     * @return String identifier
     */
    public String getIdentifier();

    /**
     * Gets the name of this item
     * @return string name
     */
    public String getName();

    /**
     * Gets the account name for this item
     * @return string account name
     */
    public String getAccountName();

    /**
     * Sets the authenticator account name
     * @param accountName Authenticator account name
     */
    public void setAccountName(String accountName);

    /**
     * Gets the default key name for this item
     * @return string key name
     */
    public String getKeyName(SubType type);
}
