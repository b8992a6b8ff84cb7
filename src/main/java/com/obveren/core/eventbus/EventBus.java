/*
 * Dispatches integer-coded events to registered objects by reflection. register scans an object's
 * class chain for public methods annotated with Action and adds the object to a set for each code
 * they list. post looks up the objects for a code and invokes their matching methods, and
 * unregister removes the object again. Every operation, registration included, is queued onto the
 * main-thread Handler, so the code-to-subscriber map is only read and written on the main thread
 * and calls take effect in the order they were made. A post issued right after register therefore
 * reaches the new subscriber, but neither has happened yet when the call returns.
 */
package com.obveren.core.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.obveren.core.utils.exception.ExceptionReporter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 事件订阅类
 */
public class EventBus {
    /**
     * Created lazily by getInstance; post and register return this field as their result.
     */
    private static EventBus instance;

    /**
     * Used by post(code) so a call without arguments takes the same path as one with arguments.
     */
    public static final Object[] EMPTY_ARGS = new Object[0];

    //保存了事件码，和响应这个事件码的集合<事件码,Set集合>
    private HashMap<Integer, HashSet> subscribers = new HashMap<>();
    /**
     * Bound to the main looper, so every queued task runs on the main thread whichever thread
     * called post, register or unregister.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //是否在响应订阅
    private boolean idle = true;


    /**
     * The lock is taken only while the field is still null, so later calls return without
     * synchronizing.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public EventBus post(final int code) {
        return post(code, EMPTY_ARGS);
    }

    /**
     * args go unchanged to every matching method that has parameters; if they do not fit a
     * method's parameter list, invoke throws, which is reported for that method alone so the other
     * subscribers still run.
     */
    public EventBus post(final int code, final Object... args) {
        // The subscriber set is read inside a queued task, and register and unregister are
        // themselves queued, so the set cannot change while this loop walks it.
        postOnHandler(new Runnable() {
            @Override
            public void run() {
                //得到订阅这个事件的对象集合
                for (Object obj : getSubscribers(code)) {
                    //找到对象类中订阅这个事件的方法
                    for (Method method : findActions(code, obj.getClass())) {
                        try {
                            //允许访问
                            method.setAccessible(true);
                            //获得这个方法需要的参数个数
                            int parameterCount = method.getParameterTypes().length;
                            // A method with no parameters ignores args; e.g. post(2004, x) calls a
                            // no-argument handler as handler() and a one-argument handler as
                            // handler(x).
                            if (parameterCount == 0) {
                                //如果这个方法需要的参数个数是0
                                method.invoke(obj);
                            } else {
                                method.invoke(obj, args);
                            }
                        } catch (Exception e) {
                            ExceptionReporter.report(e);
                        }
                    }
                }
            }
        });
        return instance;
    }

    /**
     * Walks the class and its superclasses; getMethods also returns inherited public methods, so
     * each level keeps only the methods it declares.
     */
    private LinkedList<Method> findActions(int code, Class clazz) {
        LinkedList<Method> methods = new LinkedList<>();
        //遍历本类和父类
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            // getMethods yields public methods only, so an Action method that is not public is
            // never found; the outer loop stops before Object, so Object's own methods are never
            // scanned.
            for (Method method : clazz.getMethods()) {
                //找到所有带有@Action注解的方法
                if (method.getDeclaringClass() == clazz && method.isAnnotationPresent(Action.class)) {
                    //方法中@Action注解要监听的事件码数组
                    int[] codes = method.getAnnotation(Action.class).value();
                    for (int methodCode : codes) {
                        //说明找到了与参数事件code相同的方法
                        if (methodCode == code) {
                            methods.add(method);
                            // break stops the code scan, so a method that lists the same code
                            // twice is still added once.
                            break;
                        }
                    }
                }
            }
        }
        return methods;
    }

    /**
     * Unlike findActions there is no declaring-class filter, so an inherited public Action method
     * appears once per level of the chain; callers only add to or remove from sets, so the repeats
     * change nothing.
     */
    private LinkedList<Method> findAllActions(Class clazz) {
        LinkedList<Method> methods = new LinkedList<>();
        //遍历本类和父类
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getMethods()) {
                if (method.isAnnotationPresent(Action.class)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /**
     * 注册一个事件订阅者
     * @param obj 订阅者
     * @return 当前实例
     */
    public EventBus register(final Object obj) {
        postOnHandler(new Runnable() {
            @Override
            public void run() {
                //obj.getClass()得到obj的类,找到这个类所有带有@Action方法
                for (Method method : findAllActions(obj.getClass())) {
                    // An object is held once per code even if several of its methods list that
                    // code, because the set keeps one entry per object.
                    for (int code : method.getAnnotation(Action.class).value()) {
                        //将订阅代码相同的的订阅者加入集合
                        getSubscribers(code).add(obj);
                    }
                }
            }
        });
        return instance;
    }

    /**
     * 取消订阅
     * @param obj 订阅者
     */
    public void unregister(final Object obj) {
        postOnHandler(new Runnable() {
            @Override
            public void run() {
                //找到这个类所有带有@Action方法
                for (Method method : findAllActions(obj.getClass())) {
                    // Removing an object that was never registered leaves the sets as they were,
                    // though getSubscribers still creates an empty set for each code it looks up.
                    for (int code : method.getAnnotation(Action.class).value()) {
                         //将对应的对象移除
                        getSubscribers(code).remove(obj);
                    }
                }
            }
        });
    }



    /**
     * Creates and stores an empty set on the first lookup of a code, so even a post that nobody
     * listens to leaves an entry in the map.
     */
    private HashSet getSubscribers(int code) {
        HashSet subscribers = this.subscribers.get(code);
        if (subscribers == null) {
            //创建一个初始容量为1的set集合
            subscribers = new HashSet(1);
            this.subscribers.put(code, subscribers);
        }
        return subscribers;
    }




    private void postOnHandler(final Runnable runnable) {
        // A task that finds the bus busy posts itself again to the back of the queue, so tasks
        // queued after it may run first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //EventBus是否在响应订阅
                if (idle) {
                    // idle is false only while the wrapped task runs; a throwable from it is
                    // reported and finally restores idle, so one failing task does not block the
                    // ones after it.
                    idle = false;
                    try {
                        runnable.run();
                    } catch (final Throwable throwable) {
                        ExceptionReporter.report(throwable);
                    } finally {
                        idle = true;
                    }
                } else {
                    //如果正在响应订阅，那就重新投递到消息队列稍后再响应
                    postOnHandler(runnable);
                }
            }
        });
    }
}
