package games.my.mrgs.utils.optional;

/**
 * Utility class for validation object state and continue work.
 */
public class Nulls {

    private Nulls() {
    }

    /**
     * Returns value if not null.
     *
     * @throws IllegalArgumentException if value is null
     */
    public static <T> T validate(T value) throws IllegalArgumentException {
        // A null name selects the generic "The value is null" message.
        return validate(value, null);
    }

    /**
     * Returns value if not null with expect name to include in exception message
     *
     * @throws IllegalArgumentException if value is null
     */
    public static <T> T validate(T value, String name) throws IllegalArgumentException {
        if (value != null) {
            return value;
        }
        if (name == null) {
            throw new IllegalArgumentException("The value is null");
        } else {
            throw new IllegalArgumentException("'" + name + "' is null");
        }
    }

    /**
     * Compares two object by non-null reference value.
     *
     * @return true if both null or if both not null and x.equals(y)
     */
    public static <T> boolean equals(T x, T y) {
        if (x == null) {
            return y == null;
        } else {
            // y may be null here, and the result then depends on how x implements equals.
            return x.equals(y);
        }
    }

    /**
     * Returns x if it is not null, otherwise y.
     */
    public static <T> T complement(T x, T y) {
        // If both arguments are null, the result is null.
        if (x == null) {
            return y;
        } else {
            return x;
        }
    }
}
