/*
 * Fetches a sized bitmap through the app manager and shows it in an ImageView, posting the view
 * update to a caller-supplied Handler instead of an activity. The update runs on the thread that
 * owns that handler's looper, so the handler must belong to the UI thread for the view change to
 * be valid. A null result shows the side variant of the broken-image drawable.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.ImageDetails;

class HandlerImageLoader implements Runnable {
    private final Context context;
    private final ImageDetails imageDetails;
    private final int imageWidth;
    private final int imageHeight;
    private final Handler handler;
    private final ImageView imageView;

    HandlerImageLoader(Context context, final ImageDetails imageDetails, int imageWidth, int imageHeight,
            Handler handler, ImageView imageView) {
        this.context = context;
        this.imageDetails = imageDetails;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.handler = handler;
        this.imageView = imageView;
    }

    /**
     * The fetch finishes on the thread calling run before anything is posted, so the handler only
     * receives the final bitmap or null.
     */
    public void run() {
        final Bitmap imageBmp = MyServices2Controller.getInstance().getMyServices2Manager().downloadAndSaveLinkImage(
                context, imageDetails, imageWidth, imageHeight);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageBmp == null) {
                    imageView.setImageResource(R.drawable.broken_image_side);
                } else {
                    imageView.setImageBitmap(imageBmp);
                }
            }
        });
    }
}
