package io.zalmelia.zalmelia_sdk.wavelynx.service

/**
 * Static constants associated with ZalmeLia SDK
 */
object Constants
{
    // User Shared Preferences Keys
    const val USER_SHARED_PREFERENCES_KEY = "wavelynx.sdk.zalmelia.user_shared_preferences"
    // Keys for values stored under the user shared preferences file; changing a string orphans
    // data already saved under the old key.
    const val KEY_VIEW_ID = "viewID"
    const val CARD_ID = "cardId"
    const val WALLET_TYPE = "walletType"
}
