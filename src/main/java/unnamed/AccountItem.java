/*
 * Wraps one authenticator as a list item whose getViewType always returns 1.
 */
package unnamed;

import com.ibm.security.verifysdk.IAuthenticator;

/** The row of one account. */
public final class AccountItem implements ListItem {
    public final IAuthenticator authenticator;

    public AccountItem(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public final int getViewType() {
        return 1;
    }
}
