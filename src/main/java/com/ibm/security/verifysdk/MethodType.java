package com.ibm.security.verifysdk;

/**
 * The method type enumeration
 */
public enum MethodType
{
    totp,
    signature;

    public static MethodType[] getAll()
    {
        return new MethodType[]
        {
            totp, signature
        };
    }
}
