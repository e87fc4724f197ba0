package unnamed

/**
 * The wallet app's MIFARE2GO controller, reached by binding its service with this interface's
 * name; results go back to the connection it is given.
 */
interface NxpWalletController {
    /**
     * Returns nothing; the caller must keep the connection to receive the answer.
     */
    fun checkEligibility(connection: SamsungWallet.WalletConnection)
    fun startProvisioning(connection: SamsungWallet.WalletConnection)
}
