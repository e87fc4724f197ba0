/*
 * Names three device kinds, each with a one-based numeric code.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.api.model

enum class ZalmeLiaDeviceType {
    PHONE_TYPE,
    TABLET_TYPE,
    WATCH_TYPE;

    /**
     * Ordinal plus one: PHONE_TYPE is 1, TABLET_TYPE 2, WATCH_TYPE 3.
     */
    val type : Int get() = ordinal+1
}
