/*
 * Reads CacheStore values through the caller's own ReadCallback type.
 */
package com.obveren.core.utils;

/**
 * Reads the values that CacheStore saves.
 */
public class CacheUtils {
    public interface ReadCallback<T> {
        void onResult(T data);
    }

    public static <T> void readAsync(final ReadCallback<T> callback, String key) {
        // The caller's callback is passed as the typed object because CacheStore reads the JSON
        // type from its class's first generic interface, so it must be a class with a concrete
        // type argument, such as new ReadCallback<User>(){...}.
        CacheStore.read(callback, key, new CacheStore.LoadCallback<T>() {
            @Override
            public void onLoaded(T data) {
                callback.onResult(data);
            }
        });
    }
}
