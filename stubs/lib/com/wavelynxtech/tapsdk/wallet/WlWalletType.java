// Stand-in for the wallet vendor's tap SDK type of this name (not served by any registry): the wallets a pass can go to (the name, lower-cased, is sent to the server).
package com.wavelynxtech.tapsdk.wallet;

public enum WlWalletType {
    GOOGLE, SAMSUNG
}
