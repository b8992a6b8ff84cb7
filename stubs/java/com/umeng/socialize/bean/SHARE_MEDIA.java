package com.umeng.socialize.bean;

/**
 * Part of the Umeng share stand-in (see com.umeng.socialize.ShareAction for why): the platforms a share goes to.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
