package cz.zendavan.sdk;

public abstract class HashUtils {
    /**
     * Example: ("a", 3, 31) gives (97 + 3) * 31 = 3100; int overflow wraps silently and a null str
     * throws.
     */
    public static int combineHash(String str, int i, int i2) {
        return (str.hashCode() + i) * i2;
    }
}
