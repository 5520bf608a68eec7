/*
 * Checks ConfigReader lookups against the config assets packaged for the test run, and timestamp
 * formatting in the default time zone. It also checks DefaultImageLoader: a local HttpServer
 * serves it a PNG, and the test idles the main looper until the view shows the image.
 */
package com.zalbetia.gem.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zalbetia.gem.core.custom.native_.imageloader.DefaultImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configReaderReadsTheShippedAsset() {
        assertEquals("12", ConfigReader.getString(app, "age"));
        assertEquals("m4399", ConfigReader.getString(app, "GemOfflineConfig", "channel"));
        // A missing key and a missing asset both answer an empty string, not null or an exception.
        assertEquals("", ConfigReader.getString(app, "no_such_key"));
        assertEquals("", ConfigReader.getString(app, "NoSuchAsset", "age"));
    }

    @Test
    public void adPosIdPicksByOneBasedPosition() {
        // Positions count from 1. Only position 1 answers a value here; 0 and 2 answer an empty
        // string, as does an absent key.
        assertEquals("standin:1", ConfigReader.getAdPosID(app, "GemOfflineConfig", "public_ratio", 1));
        assertEquals("", ConfigReader.getAdPosID(app, "GemOfflineConfig", "public_ratio", 0));
        assertEquals("", ConfigReader.getAdPosID(app, "GemOfflineConfig", "public_ratio", 2));
        assertEquals("", ConfigReader.getAdPosID(app, "GemOfflineConfig", "no_such_key", 1));
    }

    @Test
    public void timestampFormatsInDefaultZone() {
        // The default zone is process-wide, so finally puts it back for the tests that follow.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 1000 ms is 00:00:01 UTC on 1970-01-01, and Asia/Shanghai is eight hours ahead, which
            // gives 08:00:01.
            assertEquals("1970-01-01 08:00:01", DateTimeUtils.convertTimestamp2Date(1000L, "yyyy-MM-dd HH:mm:ss"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void imageLoaderPutsServedBitmapIntoView() throws Exception {
        // The 6 by 4 size lets the width assertion below confirm that the decoded bitmap is this
        // one.
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(app);
            new DefaultImageLoader().loadImage(app, view, "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png");
            // Up to 500 passes of 10 ms, about five seconds. Each pass idles the main looper, so
            // work the loader posts there can set the drawable.
            for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(view.getDrawable());
            assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }
}
