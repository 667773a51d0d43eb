/*
 * Receives callbacks from the WeChat client, records the outcome as an int under SP_SHARE_STATE,
 * broadcasts a success or cancel action and then closes itself. onCreate and onNewIntent both hand
 * their intent to the API, which calls onReq or onResp. The values written are 2 for a successful
 * message send, 3 for a user cancel, and 4 for any incoming request or other error.
 */
package com.ralsavex.shareutil.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralsavex.shareutil.Constants;
import com.ralsavex.shareutil.SPHelper;

/**
 * 微信客户端回调activity
 *
 */
public class WXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private IWXAPI api;
    private SPHelper spHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before handleIntent, because the callbacks that handleIntent triggers write
        // through spHelper.
        spHelper = SPHelper.make(WXEntryActivity.this);

        api = WXAPIFactory.createWXAPI(this, WXUtil.WX_APP_ID, false);
        api.registerApp(WXUtil.WX_APP_ID);

        api.handleIntent(getIntent(), this);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent delivered to the running
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not processed: they are recorded with state 4 and the activity
        // closes.
        spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Type 2 is the send-message response. Other ERR_OK types break out without
                // writing state, broadcasting or finishing.
                switch (resp.getType()) {
                    // 发送消息到微信的回调
                    case 2:
                        showToast("微信分享成功");
                        spHelper.setIntData(Constants.SP_SHARE_STATE, 2);
                        sendBroadcast(new Intent(
                                Constants.INTENT_ACTION_SHARE_SUCCESS));
                        finish();
                        break;
                }
                break;
            // Code -4 and the default branch both write state 4 and broadcast the canceled action.
            // They match a user cancel except for the stored value.
            case -4 :
                showToast("认证失败");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
                sendBroadcast(new Intent(
                        Constants.INTENT_ACTION_SHARE_CANCELED));
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToast("分享已取消");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 3);
                sendBroadcast(new Intent(
                        Constants.INTENT_ACTION_SHARE_CANCELED));
                finish();
                break;
            default:
                showToast("授权失败");
                spHelper.setIntData(Constants.SP_SHARE_STATE, 4);
                sendBroadcast(new Intent(
                        Constants.INTENT_ACTION_SHARE_CANCELED));
                finish();
        }
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }
}
