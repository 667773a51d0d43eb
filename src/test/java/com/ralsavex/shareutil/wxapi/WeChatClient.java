/*
 * Registers the WeChat package with Robolectric's package manager for tests, with versionCode set
 * to the level that WXAPIStandIn.getWXAppSupportAPI reports back.
 */
package com.ralsavex.shareutil.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.robolectric.RuntimeEnvironment;

public class WeChatClient {

    /** Installs the WeChat client at the given API level. */
    public static void install(int apiLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIStandIn.WX_PACKAGE;
        info.versionCode = apiLevel;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
