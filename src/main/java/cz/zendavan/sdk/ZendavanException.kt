package cz.zendavan.sdk

/**
 * Exception thrown by Zendavan SDK operations
 */
class ZendavanException(
    val error: ZendavanError
) : Exception(error.message)
