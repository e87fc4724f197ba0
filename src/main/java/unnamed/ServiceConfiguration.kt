package unnamed

/**
 * Where a ZalmeLia SDK finds its server: host (and port) of the API, and for the wallet SDK the
 * instance and organization of the credential manager.
 */
open class ServiceConfiguration(open val baseUrl: String) {
    /**
     * Empty unless a subclass overrides them.
     */
    open val instanceUUID: String = ""
    open val organizationUUID: String = ""
}
