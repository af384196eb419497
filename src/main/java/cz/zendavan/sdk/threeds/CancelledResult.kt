package cz.zendavan.sdk.threeds

/**
 * Challenge cancelled by the user (or not shown because the Activity was going away).
 */
data object CancelledResult : ThreeDsBase()
