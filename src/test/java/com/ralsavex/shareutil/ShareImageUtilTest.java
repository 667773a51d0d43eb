/*
 * Tests ShareImageUtil.downloadWebIcon against a local ImageServer, with the test itself as the
 * DownloadLister whose finish stores the saved path. download clears path, starts the download and
 * drives the main looper until finish has run. The tests expect these behaviours: a file named
 * from the URL's last segment is reused without a request, and a cached file that no longer
 * decodes is fetched again. A failed fetch saves the launcher icon instead, and a large image ends
 * up at most 32 KB.
 */
package com.ralsavex.shareutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareImageUtilTest implements ShareImageUtil.DownloadLister {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A 300 by 300 noise JPEG, which exceeds 32 KB, as largeImageIsSavedSmaller asserts first.
     */
    private final byte[] image = ImageServer.noiseJpeg(300);
    private ImageServer server;
    private String path;

    @Before
    public void setUp() throws Exception {
        server = new ImageServer(image);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void finish(String path) {
        this.path = path;
    }

    /**
     * Left empty because the failure test expects finish, with the icon's path, rather than error.
     */
    @Override
    public void error() {
    }

    private void download(String url) throws InterruptedException {
        // Cleared first so the wait below ends only on this download's callback.
        path = null;
        ShareImageUtil.getInstance().downloadWebIcon(context, url, this);
        ImageServer.awaitMain(() -> path != null);
    }

    @Test
    public void reusesCachedFileAndFetchesAgainWhenItNoLongerDecodes() throws Exception {
        download(server.url("/a/cached.jpg"));
        assertTrue(path.endsWith("/jky/100赞/iconcached.jpg"));
        assertEquals(1, server.requests.get());

        path = null;
        // A different directory with the same file name hits the cache: path is set before the
        // call returns, and no request is made.
        ShareImageUtil.getInstance().downloadWebIcon(context, server.url("/b/cached.jpg"), this);
        assertNotNull(path);
        assertEquals(1, server.requests.get());

        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("not an image".getBytes());
        }
        path = null;
        // The overwritten file no longer decodes, so this call returns without calling finish and
        // fetches again, which makes the second request.
        ShareImageUtil.getInstance().downloadWebIcon(context, server.url("/a/cached.jpg"), this);
        assertNull(path);
        ImageServer.awaitMain(() -> path != null);
        assertEquals(2, server.requests.get());
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void failedDownloadSavesLauncherIconAndIsNotCached() throws Exception {
        download(server.url("/missing/gone.png"));

        // The icon is saved under the number of R.string.app_name, since an int resource id is
        // concatenated here, not under the URL's name.
        assertTrue(path.endsWith("/jky/100赞/icon" + R.string.app_name + ".png"));
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(icon.getPixel(24, 24), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        // The same name, now served with status 200, still makes a request and is saved as
        // icongone.png, so the failed fetch cached nothing under that name.
        download(server.url("/img/gone.png"));
        assertEquals(2, server.requests.get());
        assertTrue(path.endsWith("/jky/100赞/icongone.png"));
    }

    @Test
    public void largeImageIsSavedSmaller() throws Exception {
        assertTrue(image.length > 32 * 1024);
        download(server.url("/img/large.jpg"));

        assertTrue(new File(path).length() <= 32 * 1024);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Narrower than 300 pixels, so the image was scaled down and not only recompressed.
        assertTrue(saved.getWidth() < 300);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Re-encoding at quality 85 still fits in 32 KB.
        saved.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        assertTrue(jpeg.size() <= 32 * 1024);
    }
}
