/*
 * Binds the base adapter to Account, passing options straight to its constructor.
 */
package unnamed;

public final class AccountRequest extends BaseAdapter<Account> {
    public AccountRequest(Options options) {
        super(options);
    }
}
