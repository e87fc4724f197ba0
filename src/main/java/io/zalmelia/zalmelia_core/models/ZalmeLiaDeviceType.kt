/*
 * Device kinds, each mapped to a numeric code.
 */
package io.zalmelia.zalmelia_core.models

enum class ZalmeLiaDeviceType {
    PHONE_TYPE, TABLET_TYPE, WATCH_TYPE;

    /**
     * Ordinal plus one, so PHONE_TYPE is 1 and WATCH_TYPE is 3; reordering the entries changes the
     * codes.
     */
    val type:Int
        get() = this.ordinal + 1
}
