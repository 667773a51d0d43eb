package com.ralsavex.shareutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralsavex.shareutil.wxapi.WXUtil;

/**
 * 微信分享入口：Intent 的 extras flag、url、title、description、imageUrl 即 WXUtil.wechatShare 的参数。
 */
public class ShareActivity extends Activity {

    /** 微信的appid. A placeholder: an app puts its own WeChat registration here. */
    public static final String WXAPPID = "wx_your_app_id";
    /** 微信的AppSecret. A placeholder, like WXAPPID. */
    public static final String WX_APPSECRET = "your_app_secret";
    /** 微信登录授权作用域：获取用户信息 */
    public static final String WXSCOPE = "snsapi_userinfo";
    /** 微信登录请求的state，回调时原样带回 */
    public static final String WXSTATE = "shareutil_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        new WXUtil(this).wechatShare(intent.getIntExtra("flag", 0),
                intent.getStringExtra("url"), intent.getStringExtra("title"),
                intent.getStringExtra("description"),
                intent.getStringExtra("imageUrl"));
    }

}
