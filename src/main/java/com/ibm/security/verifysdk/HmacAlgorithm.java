package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

/**
 * enum Hmac
 */
@SuppressLint("LongLogTag")
public enum HmacAlgorithm
{
    /**
     * {@code String SHA1= "HmacSHA1"}
     */
    SHA1("HmacSHA1"),
    /**
     * {@code String SHA256= "HmacSHA256"}
     */
    SHA256("HmacSHA256"),
    /**
     * {@code String SHA512= "HmacSHA512"}
     */
    SHA512("HmacSHA512");

	/** Logging tag. */
    public static final String TAG = "com.ibm.security.verifysdk.HmacAlgorithm(v2.1.13)";
    public static final int COUNT = HmacAlgorithm.values().length;

    /**
     * Private ALGORITHM variable
     */
    private final String algorithm;

    private HmacAlgorithm(String algo)
    {
        this.algorithm = algo;
    }

    /**
     * Gets all the Algorithm from enum
     *
     * @return Algorithm List
     */
    public static HmacAlgorithm[] getAll()
    {
        return new HmacAlgorithm[]
        {
            SHA1, SHA256, SHA512
        };
    }

    /** 
     * Get Algorithm from enum
     *
     * @param  base : Enum index
     * @return Algorithm type
     */
     public static HmacAlgorithm getEnum(int base)
     {
     	 if (base >= 0 && base < COUNT)
     	 {
     	     return HmacAlgorithm.values()[base];
         }
     	 else
     	 {
     	     return null;
         }
     }

     /**
     * Converts an HMAC string to an enum value
     *
     * @param algorithmName The string description of the HMAC algorithm
     * @return HmacAlgorithm enum or null if the string could not be matched
     */
    public static HmacAlgorithm getEnum(String algorithmName)
    {
        if (algorithmName != null)
        {
            algorithmName = "Hmac" + algorithmName.replaceAll("^Hmac", "");

            for (HmacAlgorithm a : HmacAlgorithm.values())
            {
                if (algorithmName.equalsIgnoreCase(a.toString()))
                {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Gets the ALGORITHM
     *
     * @return ALGORITHM as string
     */
    @Override
    public String toString()
    {
        return algorithm;
    }
}
