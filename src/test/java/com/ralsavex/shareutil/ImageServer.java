/*
 * Runs a loopback HTTP server for Robolectric tests of image downloads. The constructor binds a
 * free port and starts serving one fixed byte array, url builds addresses on that port, and stop
 * releases it. requests counts every hit, so a test can tell a network fetch from a cache hit.
 * noiseJpeg makes the image bytes, and awaitMain drives the main looper while a test waits for
 * callbacks.
 */
package com.ralsavex.shareutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** A loopback server that serves one image under every path but /missing/.... */
public class ImageServer {

    /**
     * Written on the server's handler thread and read on the test thread, hence atomic; a 404 is
     * counted too.
     */
    public final AtomicInteger requests = new AtomicInteger();

    private final HttpServer server;

    public ImageServer(byte[] image) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Any path under /missing/ gets a 404 with no body, which tests use to make a download
            // fail.
            boolean missing = exchange.getRequestURI().getPath().startsWith("/missing/");
            // A length of -1 means no response body; otherwise the body is exactly the image's
            // length.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!missing) {
                    out.write(image);
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** A JPEG of random pixels, which compresses badly. */
    public static byte[] noiseJpeg(int side) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Opaque alpha with random RGB; seed 1 gives the same bytes on every run.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds, as the download's handler needs. */
    public static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Waits at most 1000 rounds of 10 ms, about ten seconds, and idles the main looper each
        // round so posted callbacks run; the assert below fails the test if done still does not
        // hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
