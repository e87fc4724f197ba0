package unnamed;

import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.VerifySdkException;

/** Receives an account's pending transaction with the number pending, or the error that ended the fetch. */
public interface TransactionCallback {
    /**
     * Check error first; transaction is null when nothing is pending.
     */
    void onTransactionResult(PendingTransaction transaction, int count, VerifySdkException error);
}
