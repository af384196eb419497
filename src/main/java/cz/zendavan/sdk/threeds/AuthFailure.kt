package cz.zendavan.sdk.threeds

/**
 * Authentication denied. The mock handler passes it for transStatus "N".
 */
data object AuthFailure : ThreeDsBase()
