/*
 * Loads a remote image into an ImageView. Each request downloads and decodes the bitmap on a
 * cached thread pool, then hands the result to the main looper so setImageBitmap runs on the UI
 * thread. The two executors split the background fetch from the main-thread delivery. Any failure
 * is only printed, and the view keeps what it showed before.
 */
package com.zalbetia.gem.core.custom.native_.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultImageLoader implements AdImageLoader {

    private Executor cache;
    private Handler handler;
    /**
     * Executor that posts each Runnable to handler, so commands run later on the main thread in
     * the order they were posted.
     */
    private Executor main;

    public DefaultImageLoader() {
        this.cache = Executors.newCachedThreadPool();
        this.handler = new Handler(Looper.getMainLooper());
        this.main = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String imgUrl) {
        cache.execute(() -> {
            try {
                URL url = new URL(imgUrl);
                URLConnection conn = url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                main.execute(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
