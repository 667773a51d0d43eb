/*
 * Starts WXEntryActivity with Intents shaped like WeChat's callbacks, which
 * WXAPIStandIn.handleIntent reads. Each test checks the share state written to default
 * SharedPreferences, the broadcast sent and whether the activity finishes. fromWeChat builds a
 * reply when an error code is given and a request otherwise, because handleIntent tells the two
 * apart by EXTRA_ERR_CODE. shareState reads Constants.SP_SHARE_STATE with 0 as default, and
 * lastBroadcast gives the newest broadcast's action.
 */
package com.ralsavex.shareutil.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralsavex.shareutil.Constants;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent fromWeChat(int type, Integer errCode) {
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIStandIn.EXTRA_TYPE, type);
        // Without EXTRA_ERR_CODE, handleIntent calls onReq instead of onResp.
        return errCode == null ? intent : intent.putExtra(WXAPIStandIn.EXTRA_ERR_CODE, errCode);
    }

    private WXEntryActivity start(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    private int shareState() {
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(Constants.SP_SHARE_STATE, 0);
    }

    private String lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws when nothing was broadcast, which fails the test.
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void shareSuccessStoresStateAndBroadcasts() {
        // Type 2 with errCode 0 (ERR_OK) is a successful share reply.
        WXEntryActivity activity = start(fromWeChat(2, 0));

        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shareState());
        assertEquals(Constants.INTENT_ACTION_SHARE_SUCCESS, lastBroadcast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndErrorsStoreStateAndBroadcastCanceled() {
        // Pairs of errCode and expected state: -2, ERR_USER_CANCEL, gives 3, and the other two
        // errors give 4.
        int[][] errCodeToState = {{-2, 3}, {-4, 4}, {-1, 4}};
        for (int[] c : errCodeToState) {
            // Cleared each round so lastBroadcast sees only this round's activity.
            shadowOf(app).clearBroadcastIntents();
            WXEntryActivity activity = start(fromWeChat(2, c[0]));

            assertEquals(c[1], shareState());
            assertEquals(Constants.INTENT_ACTION_SHARE_CANCELED, lastBroadcast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void requestFromWeChatStoresFailureState() {
        // Type 4 with no error code is a request from WeChat, so it reaches onReq.
        WXEntryActivity activity = start(fromWeChat(4, null));

        assertEquals(4, shareState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyToReusedActivityIsHandled() {
        // This Intent has no type extra, so handleIntent returns false and the activity stays
        // open.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(
                WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).create();
        assertFalse(controller.get().isFinishing());

        // Delivers the reply through onNewIntent, as when WeChat returns to an activity that is
        // already running.
        controller.newIntent(fromWeChat(2, 0));

        assertEquals(2, shareState());
        assertTrue(controller.get().isFinishing());
    }
}
