package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import android.app.Activity

/**
 * Data class that encapsulates information on the last permission grant result received
 * @property [parentActivity] The reference to the activity that is currently active and from which the request was made.
 * @property [requestCode] The request code that was passed to the activity we're going to start for result.
 * @property [grantResults] The array of int / permission request results that were passed to the activity we're going to start for result.
 */
data class ZalmeLiaPermissionGrantPayload(val parentActivity: Activity, val requestCode: Int, val grantResults: IntArray)
