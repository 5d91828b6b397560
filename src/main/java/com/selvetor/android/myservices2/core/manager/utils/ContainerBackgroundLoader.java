/*
 * Fetches an image sized to the screen and sets it as the background of a container view. run does
 * the fetch through LinkManager on its calling thread, then switches to the activity's UI thread
 * to change the view.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.utils.model.ImageDetails;

class ContainerBackgroundLoader implements Runnable {
    private final Activity activity;
    private final ImageDetails imageDetails;
    private final View containerView;

    ContainerBackgroundLoader(Activity activity, final ImageDetails imageDetails, View containerView) {
        this.activity = activity;
        this.imageDetails = imageDetails;
        this.containerView = containerView;
    }

    public void run() {
        final Bitmap imageBmp = LinkManager.downloadAndSaveImage(activity, imageDetails, MyServices2Controller
                .getInstance().getScreenWidth(), MyServices2Controller.getInstance().getScreenHeight());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap leaves the current background as it was; unlike the ImageView
                // loaders, there is no broken-image fallback.
                if (imageBmp != null) {
                    // Passing the activity's resources lets the drawable take their display
                    // density.
                    Drawable drawable = new BitmapDrawable(activity.getResources(), imageBmp);
                    containerView.setBackgroundDrawable(drawable);
                }
            }
        });
    }
}
