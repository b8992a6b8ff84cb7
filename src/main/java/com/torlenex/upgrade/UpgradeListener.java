package com.torlenex.upgrade;

/**
 * 接口监听
 */
public interface UpgradeListener
{
    /**
     * 添加监听
     */
    void addCallback(UpgradeCallback callback);
}
