package io.zalmelia.zalmelia_sdk.wavelynx.api.model

import android.app.Activity

/**
 * Data class that encapsulates information on the last activity result received
 * @property [parentActivity] The reference to the activity that is currently active and from which the request was made.
 * @property [requestCode] The request code that was passed to the activity we're going to start for result.
 */
data class ZalmeLiaActivityResultPayload(val parentActivity: Activity, val requestCode: Int)
