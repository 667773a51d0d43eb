/*
 * Stand-in for the WeChat SDK and client, which can't be had here: only what shareutil calls.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    /** 分享消息请求，type 2 */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public int scene;

        public WXMediaMessage message;

        public Req() {
            super(2);
        }
    }
}
