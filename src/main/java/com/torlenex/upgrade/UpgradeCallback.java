package com.torlenex.upgrade;

/**
 * 回调接口
 */
public interface UpgradeCallback<T>
{
    void onResult(boolean success, UpgradeInfo<T> info);
}
