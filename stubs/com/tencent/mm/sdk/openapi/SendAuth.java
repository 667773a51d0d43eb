/*
 * Stand-in for the WeChat SDK and client, which can't be had here: only what shareutil calls.
 */
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    /** 登录授权请求，type 1 */
    public static class Req extends BaseReq {

        public String scope;

        public String state;

        public Req() {
            super(1);
        }
    }
}
