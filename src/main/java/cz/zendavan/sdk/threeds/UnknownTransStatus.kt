package cz.zendavan.sdk.threeds

/**
 * A transStatus the handler does not know, kept as received.
 */
data class UnknownTransStatus(val transStatus: String) : ThreeDsBase()
