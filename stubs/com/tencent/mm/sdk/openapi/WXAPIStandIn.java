/*
 * Stand-in for the WeChat SDK and client, which can't be had here: only what shareutil calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Talks to the WeChat client, the package com.tencent.mm, through Intents whose extras carry the
 * request or the reply under the EXTRA_ keys below.
 */
public class WXAPIStandIn implements IWXAPI {

    public static final String WX_PACKAGE = "com.tencent.mm";
    /** The action of a request handed to WeChat. */
    public static final String ACTION_REQ = WX_PACKAGE + ".action.REQ";
    /** The lowest client API level that this stand-in can share with. */
    public static final int SUPPORTED_API = 0x21000000;

    /** A request's or a reply's command type: always there. */
    public static final String EXTRA_TYPE = "wx_type";
    /** A reply's error code: only a reply has one. */
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_TRANSACTION = "wx_transaction";
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_SCOPE = "wx_scope";
    public static final String EXTRA_STATE = "wx_state";
    public static final String EXTRA_SCENE = "wx_scene";
    public static final String EXTRA_TITLE = "wx_title";
    public static final String EXTRA_DESCRIPTION = "wx_description";
    public static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";
    public static final String EXTRA_THUMB_DATA = "wx_thumb_data";

    private final Context context;

    private String appId;

    WXAPIStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled() && getWXAppSupportAPI() >= SUPPORTED_API;
    }

    /** The installed client's versionCode, taken as its API level; 0 when it is absent. */
    @Override
    public int getWXAppSupportAPI() {
        try {
            return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public boolean openWXApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent(ACTION_REQ).setPackage(WX_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            intent.putExtra(EXTRA_SCOPE, auth.scope).putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            intent.putExtra(EXTRA_SCENE, send.scene)
                    .putExtra(EXTRA_TITLE, send.message.title)
                    .putExtra(EXTRA_DESCRIPTION, send.message.description)
                    .putExtra(EXTRA_WEBPAGE_URL, send.message.mediaObject.webpageUrl)
                    .putExtra(EXTRA_THUMB_DATA, send.message.thumbData);
        }
        context.startActivity(intent);
        return true;
    }

    /** A reply (type and error code) goes to onResp, a request (type alone) to onReq. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (intent.hasExtra(EXTRA_ERR_CODE)) {
            BaseResp resp = new BaseResp(type);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResp(resp);
        } else {
            handler.onReq(new BaseReq(type));
        }
        return true;
    }
}
