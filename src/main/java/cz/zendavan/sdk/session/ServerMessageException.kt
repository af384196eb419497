package cz.zendavan.sdk.session

/**
 * Carries the human-readable message returned by the server for a payment
 * request.
 */
internal class ServerMessageException(serverMessage: String) : Exception(serverMessage)
