package com.obveren.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obveren.core.base.AppContext;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small persistent cache: values are kept as JSON under a key. load reads on a background thread
 * and answers on the main thread, typed by the callback's type argument.
 */
public class CacheStore {
    public interface LoadCallback<T> {
        void onLoaded(T data);
    }

    /**
     * One thread runs every save and read in submission order, so a load queued after a save sees
     * the saved value.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void save(final String key, Object value) {
        // Serialized on the caller's thread, so later changes to value don't alter what is stored.
        final String json = new Gson().toJson(value);
        executor.execute(new SafeTask() {
            @Override
            public void execute() {
                // commit is synchronous, which is fine off the main thread; it finishes before the
                // next queued read.
                prefs().edit().putString(key, json).commit();
            }
        });
    }

    public static <T> void load(LoadCallback<T> callback, String key) {
        read(callback, key, callback);
    }

    /**
     * Reads key as the type argument that typed (an anonymous callback) gives its interface, and
     * hands the value, or null, to result on the main thread.
     */
    static <T> void read(final Object typed, final String key, final LoadCallback<T> result) {
        executor.execute(new SafeTask() {
            @Override
            public void execute() {
                T data = null;
                try {
                    String json = prefs().getString(key, null);
                    if (json != null) {
                        // typed must be an anonymous or concrete class whose first interface is
                        // parameterised; a lambda or raw type throws here, and the exception is
                        // reported and null returned.
                        Type type = ((ParameterizedType) typed.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                        data = new Gson().fromJson(json, type);
                    }
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
                final T value = data;
                handler.post(new SafeTask() {
                    @Override
                    public void execute() {
                        result.onLoaded(value);
                    }
                });
            }
        });
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences("core_cache_store", Context.MODE_PRIVATE);
    }
}
