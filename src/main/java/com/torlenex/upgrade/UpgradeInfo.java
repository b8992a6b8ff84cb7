/*
 * Holds one upgrade offer: a status from the four STATE constants, title and content text, a
 * download url, a version string and an extra payload of type T. equals and hashCode use title,
 * status, content, url and version but leave data out, so two infos that differ only in data count
 * as equal.
 */
package com.torlenex.upgrade;

import java.util.Arrays;

/**
 * 升级信息
 *
 * <li/>>title       标题<br/>
 * <li/>>status      状态<br/>
 * <li/>>content     内容<br/>
 * <li/>>url         连接<br/>
 * <li/>>version     版本<br/>
 * <li/>>data        附加数据<br/>
 */
public class UpgradeInfo<T>
{
    public static final int STATE_NONE = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_INSTALL = 2;
    public static final int STATE_FORCE = 3;

    /**
     * Marker annotation with no elements, applied to status; it places no limit on the values
     * status can hold.
     */
    public @interface StatusDef
    {
    }

    public T data;
    public String title;
    public @StatusDef int status;
    public String content;
    public String url;
    public String version;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (null == o || getClass() != o.getClass())
            return false;
        UpgradeInfo that = (UpgradeInfo) o;
        return (status == that.status
                && fieldEquals(title, that.title)
                && fieldEquals(content, that.content)
                && fieldEquals(url, that.url)
                && fieldEquals(version, that.version)
        );
    }

    boolean fieldEquals(Object left, Object right)
    {
        if (left == right)
            return true;
        // A null left side equals only a null right side, and that case is already caught by the
        // identity check above.
        if (null != left && left.equals(right))
            return true;
        return false;
    }

    int hashOf(Object... values)
    {
        return null == values ? 0 : Arrays.hashCode(values);
    }

    @Override
    public int hashCode()
    {
        return hashOf(title, status, content, url, version);
    }
}
