package cz.zendavan.sdk.threeds

/**
 * Challenge not answered within the configured timeout.
 */
data object ChallengeTimedOut : ThreeDsBase()
