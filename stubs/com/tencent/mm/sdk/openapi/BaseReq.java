/*
 * Stand-in for the WeChat SDK and client, which can't be had here: only what shareutil calls.
 */
package com.tencent.mm.sdk.openapi;

/**
 * A request to WeChat, or one from WeChat when handleIntent reads it.
 */
public class BaseReq {

    public String transaction;

    private final int type;

    BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
