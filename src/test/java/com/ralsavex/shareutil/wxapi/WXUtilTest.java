/*
 * Checks WXUtil against Robolectric's shadowed package manager. WeChatClient.install sets which
 * client level is present, and WXAPIStandIn turns each request into a started Intent that tests
 * read from the application's shadow. The tests cover the login request's extras and the toasts
 * shown when no client is installed, with nothing started. They also cover how isInstall,
 * supportWXShare and supportWXFriend follow the installed level, opening WeChat's launcher
 * activity, and the shape of transaction ids.
 */
package com.ralsavex.shareutil.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsavex.shareutil.ShareActivity;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXUtilTest {

    /**
     * The lowest level at which supportWXFriend holds; one below it is still at least
     * SUPPORTED_API, so sharing is supported there.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginSendsAuthRequest() {
        WeChatClient.install(TIMELINE_SUPPORTED_VERSION);
        new WXUtil(app).wxLogin();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXAPIStandIn.WX_PACKAGE, sent.getPackage());
        // Type 1 is SendAuth.Req.
        assertEquals(1, sent.getIntExtra(WXAPIStandIn.EXTRA_TYPE, 0));
        assertEquals(ShareActivity.WXSCOPE, sent.getStringExtra(WXAPIStandIn.EXTRA_SCOPE));
        assertEquals(ShareActivity.WXSTATE, sent.getStringExtra(WXAPIStandIn.EXTRA_STATE));
    }

    @Test
    public void withoutWeChatLoginAndShareOnlyShowToast() {
        WXUtil util = new WXUtil(app);
        util.wxLogin();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        util.wechatShare(0, "https://example.com/page", "Title", "Text", "");
        assertEquals("您还未安装微信客户端，无法进行微信分享", ShadowToast.getTextOfLatestToast());
        // Neither call started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void supportFollowsInstalledClientLevel() {
        WXUtil util = new WXUtil(app);
        // With nothing installed, getWXAppSupportAPI gives 0 and all three checks are false.
        assertFalse(util.isInstall());
        assertFalse(util.supportWXShare());
        assertFalse(util.supportWXFriend());

        // The same util instance reflects each new install, so support is not fixed when WXUtil is
        // built.
        WeChatClient.install(TIMELINE_SUPPORTED_VERSION - 1);
        assertTrue(util.isInstall());
        assertTrue(util.supportWXShare());
        assertFalse(util.supportWXFriend());

        WeChatClient.install(TIMELINE_SUPPORTED_VERSION);
        assertTrue(util.supportWXFriend());
    }

    @Test
    public void startWeixinOpensLaunchActivity() {
        ComponentName launcher = new ComponentName(WXAPIStandIn.WX_PACKAGE, "com.tencent.mm.Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // getLaunchIntentForPackage needs an activity with MAIN and LAUNCHER; without one,
        // openWXApp returns false and nothing starts.
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);

        new WXUtil(app).startWeixin();

        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void buildTransactionPutsTypeBeforeMillis() {
        WXUtil util = new WXUtil(app);
        long before = System.currentTimeMillis();
        // With a null type the transaction is only the current millis, so it parses as a long
        // within the time window.
        long plain = Long.parseLong(util.buildTransaction(null));
        String typed = util.buildTransaction("img");

        assertTrue(plain >= before && plain <= System.currentTimeMillis());
        assertTrue(typed.startsWith("img"));
        // substring(3) drops the three-letter prefix and leaves the millis.
        assertTrue(Long.parseLong(typed.substring(3)) >= before);
    }
}
