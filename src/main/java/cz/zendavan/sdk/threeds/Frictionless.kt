/*
 * Result subtype of ThreeDsBase carrying an authentication value and an ECI string.
 */
package cz.zendavan.sdk.threeds

data class Frictionless(
    val authenticationValue: String,
    val eci: String,
) : ThreeDsBase()
