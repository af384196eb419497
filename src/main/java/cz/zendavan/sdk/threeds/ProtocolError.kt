package cz.zendavan.sdk.threeds

/**
 * EMVCo protocol error reported by the 3DS SDK, with its error description.
 */
data class ProtocolError(val message: String) : ThreeDsBase()
