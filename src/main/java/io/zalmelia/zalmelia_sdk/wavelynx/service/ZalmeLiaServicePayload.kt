/*
 * Bundles what a ZalmeLiaMessage.ServiceConnect carries: configuration, listener, Android Context,
 * parent Activity and supported wallet types.
 */
package io.zalmelia.zalmelia_sdk.wavelynx.service

import android.app.Activity
import android.content.Context

import com.wavelynxtech.tapsdk.wallet.WlWalletType

import java.util.ArrayList

import unnamed.ServiceConfiguration
import unnamed.ServiceListener

data class ZalmeLiaServicePayload(
    val configuration: ServiceConfiguration,
    val context: Context,
    val listener: ServiceListener,
    val parentActivity: Activity,
    val supportedWallets: ArrayList<WlWalletType>
)
