/*
 * Fetches a bitmap for one image through the app manager and shows it in a given ImageView,
 * optionally with rounded corners. The constructor only stores the request. run performs the fetch
 * on the calling thread and hands the view update to the activity's UI thread, because Android
 * views may only be changed there. A null result becomes the broken-image drawable.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.ImageDetails;
import com.selvetor.android.utils.ui.UIHelper;

class ActivityImageLoader implements Runnable {
    private final Activity activity;
    private final ImageDetails imageDetails;
    private final int imageWidth;
    private final int imageHeight;
    private final ImageView imageView;
    private final boolean rounded;

    ActivityImageLoader(Activity activity, final ImageDetails imageDetails, int imageWidth,
            int imageHeight, ImageView imageView, boolean rounded) {
        this.activity = activity;
        this.imageDetails = imageDetails;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageView = imageView;
        this.rounded = rounded;
    }

    /**
     * The stored width and height are passed as the target size. The result is final so the inner
     * UI runnable can read it.
     */
    public void run() {
        final Bitmap imageBmp = MyServices2Controller.getInstance().getMyServices2Manager().downloadAndSaveLinkImage(
                activity, imageDetails, imageWidth, imageHeight);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageBmp == null) {
                    imageView.setImageResource(R.drawable.broken_image);
                } else {
                    if (rounded) {
                        // getDimension returns a float in pixels and the cast truncates it, so a
                        // dimension of 8.75 px gives a corner radius of 8.
                        imageView.setImageBitmap(UIHelper.getRoundedCornerBitmap(imageBmp, (int) activity
                                .getResources().getDimension(R.dimen.image_round_corner)));
                    } else {
                        imageView.setImageBitmap(imageBmp);
                    }
                }
            }
        });
    }
}
