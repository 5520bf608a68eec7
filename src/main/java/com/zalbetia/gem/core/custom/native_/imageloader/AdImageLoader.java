package com.zalbetia.gem.core.custom.native_.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts the image at imgUrl into imageView.
 */
public interface AdImageLoader {
    void loadImage(Context context, ImageView imageView, String imgUrl);
}
