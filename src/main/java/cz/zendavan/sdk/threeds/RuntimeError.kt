package cz.zendavan.sdk.threeds

/**
 * Runtime error reported by the 3DS SDK, with its error message.
 */
data class RuntimeError(val message: String) : ThreeDsBase()
