package io.reactivex.c;

public interface e {
    /**
     * Implementations may throw any checked exception; the boolean result is the only value
     * returned.
     */
    boolean g_() throws Exception;
}
