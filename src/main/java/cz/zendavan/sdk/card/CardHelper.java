/*
 * Declares an empty final class with no fields or methods.
 */
package cz.zendavan.sdk.card;

public final class CardHelper {
}
