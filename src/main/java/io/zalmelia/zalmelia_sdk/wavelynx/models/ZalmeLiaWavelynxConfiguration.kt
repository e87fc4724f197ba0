package io.zalmelia.zalmelia_sdk.wavelynx.models

import unnamed.ServiceConfiguration

/**
 * The configuration object used to initialize the Wavelynx service
 */
data class ZalmeLiaWavelynxConfiguration(
    override val baseUrl: String,
    override val instanceUUID: String,
    override val organizationUUID: String
): ServiceConfiguration(
    baseUrl = baseUrl
)
