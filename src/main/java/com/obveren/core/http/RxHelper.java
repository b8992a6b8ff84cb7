/*
 * Subscribes to Observables off the main thread and delivers their outcome to callback objects on
 * the main thread. subscribe handles one source, and the subscribeZipN methods zip two to five
 * sources into an Object array that is unpacked into one typed onSuccess call. Every error first
 * goes through logError. It then goes to an ErrorCallback, to a public on401 method found by
 * reflection for HTTP 401, or through ErrorConvertor.convert into onFail. Exceptions thrown by
 * callbacks or by setting up the subscription are reported and never rethrown, and each method
 * returns the Disposable, or null if subscribing threw.
 */
package com.obveren.core.http;

import com.obveren.core.utils.exception.ExceptionReporter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.functions.Function4;
import io.reactivex.functions.Function5;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * RxJava辅助类
 */
public class RxHelper {
    /**
     * Argument list for invoking on401, which takes no parameters.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];
    private static final Consumer EMPTY_CONSUMER = new Consumer() {
        @Override
        public void accept(@NonNull Object o) throws Exception {
        }
    };

    /**
     * 订阅单个请求，结果在主线程回调
     */
    public static <T> Disposable subscribe(Observable<T> observable, final ResultCallback<T> callback) {
        // Stays null when setting up the chain throws, e.g. for a null observable, so callers must
        // allow a null Disposable.
        Disposable disposable = null;
        try {
            disposable = observable
                    //指定产生数据的线程（在这里是「子线程」）
                    .subscribeOn(Schedulers.io())
                    //指定处理回调结果的线程（这里指定的是主线程）
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅指定数据源
                    .subscribe(new Consumer<T>() {
                        @Override
                        public void accept(@NonNull T t) throws Exception {
                            //你可以在此处处理数据,不建议分发数据数据进行其它操作,应到用户回调时进行
                            try {
                                // A throw from onSuccess is reported and onFail is not called, so
                                // here at most one of the two callbacks runs for a value.
                                callback.onSuccess(t);
                            } catch (Throwable e) {
                                ExceptionReporter.report(e);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            //发生请求异常
                            try {
                                // Logged before any callback, for every error, including those an
                                // ErrorCallback handles.
                                logError(e);
                                // An ErrorCallback receives the raw throwable and bypasses both
                                // the 401 handling and ErrorConvertor; onFail is not called for
                                // it.
                                if (callback instanceof ErrorCallback) {
                                    ((ErrorCallback) callback).onError(e);
                                } else {
                                    // Only an HTTP 401 response triggers the on401 lookup; every
                                    // other error goes straight to convert.
                                    if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                                        try {
                                            // getMethod finds only a public method named on401
                                            // with no parameters, declared on the callback's class
                                            // or inherited; without one the error goes on to
                                            // onFail.
                                            Method onLogin = callback.getClass().getMethod("on401");
                                            if (onLogin != null) {
                                                onLogin.setAccessible(true);
                                                onLogin.invoke(callback, EMPTY_ARGS);
                                                // Returning here means on401 takes the place of
                                                // onFail for this error.
                                                return;
                                            }
                                        } catch (final Throwable e2) {
                                            // A missing on401 is the normal case and is not
                                            // reported; if on401 itself throws, the failure is
                                            // reported and the code falls through to onFail.
                                            if (!(e2 instanceof NoSuchMethodException)) {
                                                ExceptionReporter.report(e2);
                                            }
                                        }
                                    }
                                    // e.g. a 401 with no on401 converts to NEED_LOGIN, and onFail
                                    // receives that code with its message.
                                    ErrorConvertor.ErrorResult result = ErrorConvertor.convert(e);
                                    // convert always returns a result object, so the fields can be
                                    // read without a null check.
                                    callback.onFail(result.code, result.message);
                                }
                            } catch (Throwable e2) {
                                // Catches failures from onError, convert or onFail so this
                                // consumer never throws.
                                ExceptionReporter.report(e2);
                            }
                        }
                    });
        } catch (final Throwable e) {
            // Reached only if building or subscribing the chain throws at once; no callback is
            // called then.
            ExceptionReporter.report(e);
        }
        return disposable;
    }

    /**
     * Builds a multi-line description of the failure and reports it wrapped in
     * HttpLogInfoException; for an HttpException it holds the request line, the response headers
     * and the response summary, otherwise the exception's message.
     */
    private static void logError(@NonNull Throwable e) {
        StringBuilder builder = new StringBuilder();
        builder.append("请求异常：").append(e.getClass().getName()).append('\n');
        // If any step throws, the lines after it are skipped, but the text built so far is still
        // reported.
        try {
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                builder.append("Request:").append(httpException.response().raw().request().toString()).append('\n');
                builder.append("Headers:").append(httpException.response().raw().headers().toString()).append('\n');
                Response res = httpException.response();  //异常中的响应
                builder.append("Response:").append(httpException.response().toString()).append('\n');
                // Closed only after every line above has been read from the response.
                res.raw().close();  //避免资源泄露
            } else {
                builder.append(e.getMessage());
            }
        }catch (Exception ignored){}
        // Reported once per error, whether or not the callback then handles it.
        ExceptionReporter.report(new HttpLogInfoException(builder.toString()));
    }


    /**
     * 合并两个请求，结果在主线程回调
     *
     * @param <X>
     * @param <Y>
     */
    public static <X, Y> Disposable subscribeZip2(Observable<X> observable1, Observable<Y> observable2, final ResultCallback2<X, Y> callback) {
        // Same threading and error routing as subscribe, except that no ErrorCallback check is
        // made; zip pairs the sources' items by position, and the first error from any source
        // reaches the error consumer once.
        Disposable disposable = null;
        try {
            // zip waits for an item from every source; if a source completes without emitting,
            // neither onSuccess nor onFail is called.
            disposable = Observable.zip(observable1, observable2, new BiFunction<X, Y, Object>() {
                @Override
                public Object apply(@NonNull X x, @NonNull Y y) throws Exception {
                    // Packing into Object[] lets one untyped consumer serve every arity; index
                    // order matches argument order, e.g. vals[1] is the item from observable2.
                    return new Object[]{x, y};
                }
            })
                    //指定产生数据的线程（在这里是「子线程」）
                    .subscribeOn(Schedulers.io())
                    //指定处理回调结果的线程（这里指定的是主线程）
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅指定数据源
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object val) throws Exception {
                            try {
                                Object[] vals = (Object[]) val;
                                callback.onSuccess((X) vals[0], (Y) vals[1]);
                            } catch (Throwable e) {
                                ExceptionReporter.report(e);
                                try {
                                    // Unlike subscribe, a throwing onSuccess is followed by
                                    // onFail with UNKNOWN_ERROR, so both callbacks can fire.
                                    callback.onFail(ServerResultCode.UNKNOWN_ERROR, "Unknown Error");
                                } catch (Throwable e2) {
                                    ExceptionReporter.report(e2);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            try {
                                logError(e);
                                // With no ErrorCallback branch, every error here ends in on401 or
                                // onFail.
                                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                                    try {
                                        Method onLogin = callback.getClass().getMethod("on401");
                                        if (onLogin != null) {
                                            onLogin.setAccessible(true);
                                            onLogin.invoke(callback, EMPTY_ARGS);
                                            // Same on401 rule as subscribe: public, no parameters,
                                            // and a successful call skips onFail.
                                            return;
                                        }
                                    } catch (final Throwable e2) {
                                        if (!(e2 instanceof NoSuchMethodException)) {
                                            ExceptionReporter.report(e2);
                                        }
                                    }
                                }
                                // An error from either source is converted here in the same way as
                                // in subscribe.
                                ErrorConvertor.ErrorResult result = ErrorConvertor.convert(e);
                                callback.onFail(result.code, result.message);
                            } catch (final Throwable e2) {
                                ExceptionReporter.report(e2);
                            }
                        }
                    });
        } catch (final Throwable e) {
            ExceptionReporter.report(e);
        }
        return disposable;
    }

    /**
     * 合并三个请求，结果在主线程回调
     *
     * @param <X>
     * @param <Y>
     * @param <Z>
     */
    public static <X, Y, Z> Disposable subscribeZip3(Observable<X> observable1, Observable<Y> observable2, Observable<Z> observable3, final ResultCallback3<X, Y, Z> callback) {
        // Three-source form of subscribeZip2 with the same success, on401 and onFail rules; vals
        // holds the items at indices 0 to 2 in argument order.
        Disposable disposable = null;
        try {
            disposable = Observable.zip(observable1, observable2, observable3, new Function3<X, Y, Z, Object>() {
                @Override
                public Object apply(@NonNull X x, @NonNull Y y, @NonNull Z z) throws Exception {
                    return new Object[]{x, y, z};
                }
            })
                    //指定产生数据的线程（在这里是「子线程」）
                    .subscribeOn(Schedulers.io())
                    //指定处理回调结果的线程（这里指定的是主线程）
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅指定数据源
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object val) throws Exception {
                            try {
                                Object[] vals = (Object[]) val;
                                callback.onSuccess((X) vals[0], (Y) vals[1], (Z) vals[2]);
                            } catch (Throwable e) {
                                // As in subscribeZip2, a throwing onSuccess is reported and then
                                // followed by onFail with UNKNOWN_ERROR.
                                ExceptionReporter.report(e);
                                try {
                                    callback.onFail(ServerResultCode.UNKNOWN_ERROR, "Unknown Error");
                                } catch (Throwable e2) {
                                    ExceptionReporter.report(e2);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            try {
                                logError(e);
                                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                                    try {
                                        Method onLogin = callback.getClass().getMethod("on401");
                                        if (onLogin != null) {
                                            onLogin.setAccessible(true);
                                            onLogin.invoke(callback, EMPTY_ARGS);
                                            return;
                                        }
                                    } catch (final Throwable e2) {
                                        if (!(e2 instanceof NoSuchMethodException)) {
                                            ExceptionReporter.report(e2);
                                        }
                                    }
                                }
                                // An error from any of the three sources is converted once here.
                                ErrorConvertor.ErrorResult result = ErrorConvertor.convert(e);
                                callback.onFail(result.code, result.message);
                            } catch (final Throwable e2) {
                                ExceptionReporter.report(e2);
                            }
                        }
                    });
        } catch (final Throwable e) {
            ExceptionReporter.report(e);
        }
        return disposable;
    }

    /**
     * 合并四个请求，结果在主线程回调
     *
     * @param <X>
     * @param <Y>
     * @param <Z>
     * @param <T>
     */
    public static <X, Y, Z, T> Disposable subscribeZip4(Observable<X> observable1, Observable<Y> observable2, Observable<Z> observable3, Observable<T> observable4, final ResultCallback4<X, Y, Z, T> callback) {
        // Four-source form with the same rules; the type parameter T here is the fourth item type
        // and is unrelated to the T of subscribe.
        Disposable disposable = null;
        try {
            disposable = Observable.zip(observable1, observable2, observable3, observable4, new Function4<X, Y, Z, T, Object>() {
                @Override
                public Object apply(@NonNull X x, @NonNull Y y, @NonNull Z z, @NonNull T t) throws Exception {
                    return new Object[]{x, y, z, t};
                }
            })
                    //指定产生数据的线程（在这里是「子线程」）
                    .subscribeOn(Schedulers.io())
                    //指定处理回调结果的线程（这里指定的是主线程）
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅指定数据源
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object val) throws Exception {
                            try {
                                Object[] vals = (Object[]) val;
                                // vals[3] holds the item from observable4, matching the order of
                                // the zip arguments.
                                callback.onSuccess((X) vals[0], (Y) vals[1], (Z) vals[2], (T) vals[3]);
                            } catch (Throwable e) {
                                ExceptionReporter.report(e);
                                try {
                                    callback.onFail(ServerResultCode.UNKNOWN_ERROR, "Unknown Error");
                                } catch (Throwable e2) {
                                    ExceptionReporter.report(e2);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            try {
                                logError(e);
                                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                                    try {
                                        Method onLogin = callback.getClass().getMethod("on401");
                                        if (onLogin != null) {
                                            onLogin.setAccessible(true);
                                            onLogin.invoke(callback, EMPTY_ARGS);
                                            return;
                                        }
                                    } catch (final Throwable e2) {
                                        if (!(e2 instanceof NoSuchMethodException)) {
                                            ExceptionReporter.report(e2);
                                        }
                                    }
                                }
                                // An error from any of the four sources is converted once here.
                                ErrorConvertor.ErrorResult result = ErrorConvertor.convert(e);
                                callback.onFail(result.code, result.message);
                            } catch (final Throwable e2) {
                                ExceptionReporter.report(e2);
                            }
                        }
                    });
        } catch (final Throwable e) {
            ExceptionReporter.report(e);
        }
        return disposable;
    }

    /**
     * 合并五个请求，结果在主线程回调
     *
     * @param <X>
     * @param <Y>
     * @param <Z>
     * @param <T>
     * @param <B>
     */
    public static <X, Y, Z, T, B> Disposable subscribeZip5(Observable<X> observable1, Observable<Y> observable2, Observable<Z> observable3, Observable<T> observable4, Observable<B> observable5, final ResultCallback5<X, Y, Z, T, B> callback) {
        // Five-source form, the largest this class offers; B is the fifth item type and sits at
        // vals[4].
        Disposable disposable = null;
        try {
            disposable = Observable.zip(observable1, observable2, observable3, observable4, observable5, new Function5<X, Y, Z, T, B, Object>() {
                @Override
                public Object apply(@NonNull X x, @NonNull Y y, @NonNull Z z, @NonNull T t, @NonNull B b) throws Exception {
                    return new Object[]{x, y, z, t, b};
                }
            })
                    //指定产生数据的线程（在这里是「子线程」）
                    .subscribeOn(Schedulers.io())
                    //指定处理回调结果的线程（这里指定的是主线程）
                    .observeOn(AndroidSchedulers.mainThread())
                    //订阅指定数据源
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object val) throws Exception {
                            try {
                                Object[] vals = (Object[]) val;
                                callback.onSuccess((X) vals[0], (Y) vals[1], (Z) vals[2], (T) vals[3], (B) vals[4]);
                            } catch (Throwable e) {
                                ExceptionReporter.report(e);
                                try {
                                    // A throw from onSuccess or a bad cast above ends here, so the
                                    // callback also gets onFail with UNKNOWN_ERROR.
                                    callback.onFail(ServerResultCode.UNKNOWN_ERROR, "Unknown Error");
                                } catch (Throwable e2) {
                                    ExceptionReporter.report(e2);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable e) throws Exception {
                            try {
                                logError(e);
                                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                                    try {
                                        Method onLogin = callback.getClass().getMethod("on401");
                                        if (onLogin != null) {
                                            onLogin.setAccessible(true);
                                            onLogin.invoke(callback, EMPTY_ARGS);
                                            return;
                                        }
                                    } catch (final Throwable e2) {
                                        if (!(e2 instanceof NoSuchMethodException)) {
                                            ExceptionReporter.report(e2);
                                        }
                                    }
                                }
                                // An error from any of the five sources is converted once here.
                                ErrorConvertor.ErrorResult result = ErrorConvertor.convert(e);
                                callback.onFail(result.code, result.message);
                            } catch (final Throwable e2) {
                                ExceptionReporter.report(e2);
                            }
                        }
                    });
        } catch (final Throwable e) {
            ExceptionReporter.report(e);
        }
        return disposable;
    }
}
