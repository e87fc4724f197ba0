package unnamed;

import com.ibm.security.verifysdk.PendingTransaction;

/** A fetched pending transaction (null when none) and how many are pending. */
public final class TransactionCountResult {
    /**
     * This is null when nothing is pending, while count still holds the number.
     */
    public final PendingTransaction transaction;
    public final int count;

    public TransactionCountResult(PendingTransaction transaction, int count) {
        this.transaction = transaction;
        this.count = count;
    }
}
