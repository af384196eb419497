/*
 * Result subtype of ThreeDsBase holding a 3DS transaction status string.
 */
package cz.zendavan.sdk.threeds

data class Authenticated(val transactionStatus: String) : ThreeDsBase()
