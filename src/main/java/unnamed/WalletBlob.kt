package unnamed

import android.util.Base64
import com.wavelynxtech.tapsdk.wallet.WlWalletType
import org.json.JSONObject

/**
 * What a wallet gave for provisioning a pass, tagged with the wallet, as the
 * device_provisioning_blob the server receives.
 */
class WalletBlob(private val data: String, private val walletType: WlWalletType) {
    /**
     * The wallet name is lowercased in the JSON. NO_WRAP keeps the Base64 free of line breaks.
     */
    fun toBase64(): String = Base64.encodeToString(
        JSONObject().put("wallet_type", walletType.name.lowercase()).put("data", data).toString().toByteArray(),
        Base64.NO_WRAP
    )
}
