package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng share SDK: only the members this app calls. The platforms a share can
 * go to, named as the share board shows them.
 */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    SINA("新浪微博");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
