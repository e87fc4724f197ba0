// Stand-in for the wallet vendor's tap SDK type of this name (not served by any registry): the outcome a wallet reports.
package com.wavelynxtech.tapsdk.wallet;

public enum WlWalletStatus {
    SUCCESS, UNAVAILABLE, NETWORK_ERR, ERROR
}
