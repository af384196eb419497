/*
 * Empty abstract base class with no members or behavior.
 */
package cz.zendavan.sdk.threeds;

public abstract class ThreeDsBase {}
