/*
 * Defines what a module supplies to the app. It is handed the Application, a lifecycle state, a
 * mode and an enabled flag. It lists its Activity, service (ActionExecutor), receiver and WebView
 * handler classes, and the last three may be null.
 */
package com.obveren.base.module;

import android.app.Application;
import android.support.annotation.Nullable;

import com.obveren.base.action.ActionExecutor;
import com.obveren.base.webview.UrlOverrideCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 模块
 */
public interface AppModule {
    /**
     * Values 0 to 5 follow the lifecycle order from init to stop; no destroy state is defined.
     */
    int STATE_INIT = 0;
    int STATE_CREATE = 1;
    int STATE_START = 2;
    int STATE_RESUME = 3;
    int STATE_PAUSE = 4;
    int STATE_STOP = 5;

    /**
     * Source retention and no list of values, so any int compiles where a State is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }


    /**
     * 设置模块State
     *
     * @param state 状态
     */
    void setState(@State int state);

    /**
     * 传入Application, 用于初始化模块
     *
     * @param application 应用
     */
    void attachApplication(Application application);



    /**
     * 设置模块的使用场景
     *
     * @param mode 使用场景
     */
    void setMode(int mode);

    /**
     * 设置模块是否启用
     *
     * @param enabled 是否启用
     */
    void setEnabled(boolean enabled);

    /**
     * 该模块提供的Activity名称
     */
    Class[] getActivityClasses();

    /**
     * 该模块提供的Service名称
     */
    @Nullable
    Class<? extends ActionExecutor>[] getServiceClasses();

    /**
     * 该模块提供的BroadcastReceiver名称
     */
    @Nullable
    Class[] getReceiverClasses();

    /**
     * 该模块提供的WebView处理类
     */
    @Nullable
    Class<? extends UrlOverrideCallback>[] getWebViewHandlers();


}
