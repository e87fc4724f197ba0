// Stand-in for the wallet vendor's tap SDK type of this name (not served by any registry): why a wallet is not ready or failed.
package com.wavelynxtech.tapsdk.wallet;

public enum WlWalletErrorReason {
    NONE, MISC_ERR_GOOGLE, MISC_ERR_SAMSUNG, UNAVAILABLE_GOOGLE, NETWORK_ERR_GOOGLE, UNSUPPORTED_GOOGLE, WALLET_APP_UPDATE_NEEDED_SAMSUNG
}
