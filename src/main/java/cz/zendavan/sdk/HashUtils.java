package cz.zendavan.sdk;

public abstract class HashUtils {
    /**
     * Example: ("a", 3, 31) gives (97 + 3) * 31 = 3100; int overflow wraps silently and a null value
     * throws.
     */
    public static int combineHash(String value, int addend, int multiplier) {
        return (value.hashCode() + addend) * multiplier;
    }
}
