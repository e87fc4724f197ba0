/*
 * Gives a named list type to credential status items; every override only forwards to ArrayList,
 * so the list behaves as a plain ArrayList.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.models

import java.util.ArrayList

/**
 * A list of wavelynx specific credential status objects
 */
class ZalmeLiaCredentialStatus: ArrayList<ZalmeLiaCredentialStatusItem>() {
    /**
     * Matching uses the data class equals, so both credential_id and status must be equal.
     */
    override fun contains(element: ZalmeLiaCredentialStatusItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: ZalmeLiaCredentialStatusItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ZalmeLiaCredentialStatusItem): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes by position, while remove below drops the first equal item and returns false if
     * there is none.
     */
    override fun removeAt(index: Int): ZalmeLiaCredentialStatusItem {
        return super.removeAt(index)
    }

    override fun remove(element: ZalmeLiaCredentialStatusItem): Boolean {
        return super.remove(element)
    }
}
