// Stand-in for play-services' Preconditions (obfuscated "amg", not served here): checkNotNull only.
package unnamed;

public class amg {

    public static <T> T a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
