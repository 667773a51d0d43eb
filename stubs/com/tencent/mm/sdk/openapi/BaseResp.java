/*
 * Stand-in for the WeChat SDK and client, which can't be had here: only what shareutil calls.
 */
package com.tencent.mm.sdk.openapi;

/**
 * WeChat's reply to a request of the type getType() gives.
 */
public class BaseResp {

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    private final int type;

    BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
