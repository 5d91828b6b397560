/*
 * Fetches an image from its URL through the app manager's downloadServerImage and shows it in an
 * ImageView. Unlike the other loaders it passes no target size and uses only the URL from the
 * image details. The fetch runs on the thread calling run, and the view update goes to the
 * activity's UI thread, where a null result shows the broken-image drawable.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.ImageDetails;

class ServerImageLoader implements Runnable {

    private final ImageDetails imageDetails;
    private final Activity activity;
    private final ImageView imageView;

    ServerImageLoader(ImageDetails imageDetails, Activity activity, ImageView imageView) {
        super();
        this.imageDetails = imageDetails;
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        final Bitmap imageBmp = MyServices2Controller.getInstance().getMyServices2Manager()
        .downloadServerImage(imageDetails.getUrl());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageBmp == null) {
                    imageView.setImageResource(R.drawable.broken_image);
                } else {
                    imageView.setImageBitmap(imageBmp);
                }
            }
        });
    }

}
