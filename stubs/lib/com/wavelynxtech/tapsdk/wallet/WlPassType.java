// Stand-in for the wallet vendor's tap SDK type of this name (not served by any registry): the kinds of pass.
package com.wavelynxtech.tapsdk.wallet;

public enum WlPassType {
    CORPORATE
}
