/*
 * Launches ShareActivity under Robolectric with share extras and checks the Intent that
 * WXAPIStandIn.sendReq starts toward WeChat. start installs the client first so the share goes
 * through, then builds and creates the activity; tests read the started Intent from the activity's
 * shadow. With an empty imageUrl the send is expected at once, with the launcher icon as
 * thumbnail. With an image served by ImageServer, nothing is expected until the download completes
 * on the main looper.
 */
package com.ralsavex.shareutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsavex.shareutil.wxapi.WeChatClient;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private ShadowActivity start(int flag, String imageUrl) {
        // This is the level at which WXUtilTest shows supportWXFriend holding, so flag 1 can reach
        // the timeline scene.
        WeChatClient.install(0x21020001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("flag", flag).putExtra("url", "https://example.com/page")
                .putExtra("title", "Title").putExtra("description", "Text")
                .putExtra("imageUrl", imageUrl);
        return shadowOf(Robolectric.buildActivity(ShareActivity.class, intent).create().get());
    }

    @Test
    public void sharesPageToChatWithLauncherIcon() {
        Intent sent = start(0, "").getNextStartedActivity();

        assertEquals(WXAPIStandIn.WX_PACKAGE, sent.getPackage());
        // Type 2 is SendMessageToWX.Req, and flag 0 gives scene 0, WXSceneSession.
        assertEquals(2, sent.getIntExtra(WXAPIStandIn.EXTRA_TYPE, 0));
        assertEquals(0, sent.getIntExtra(WXAPIStandIn.EXTRA_SCENE, -1));
        assertEquals("Title", sent.getStringExtra(WXAPIStandIn.EXTRA_TITLE));
        assertEquals("Text", sent.getStringExtra(WXAPIStandIn.EXTRA_DESCRIPTION));
        assertEquals("https://example.com/page", sent.getStringExtra(WXAPIStandIn.EXTRA_WEBPAGE_URL));
        byte[] thumb = sent.getByteArrayExtra(WXAPIStandIn.EXTRA_THUMB_DATA);
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        Bitmap icon = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.ic_launcher);
        // Compares one pixel, point (24, 24) of the icon against the thumbnail's center, so the
        // check holds whatever size the thumbnail has.
        assertEquals(icon.getPixel(24, 24),
                thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
    }

    @Test
    public void sharesPageToTimelineAfterDownload() throws Exception {
        ImageServer server = new ImageServer(ImageServer.noiseJpeg(64));
        try {
            ShadowActivity activity = start(1, server.url("/img/timeline.jpg"));
            // Nothing is sent during onCreate, because the share waits for the image download.
            assertNull(activity.peekNextStartedActivity());

            ImageServer.awaitMain(() -> activity.peekNextStartedActivity() != null);
            Intent sent = activity.getNextStartedActivity();
            assertEquals(1, sent.getIntExtra(WXAPIStandIn.EXTRA_SCENE, -1));
            // One request shows the image was fetched exactly once.
            assertEquals(1, server.requests.get());
        } finally {
            server.stop();
        }
    }
}
