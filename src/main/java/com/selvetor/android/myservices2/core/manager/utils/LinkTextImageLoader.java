/*
 * Fetches a link entity's image at the grid size and shows it as the top compound drawable of a
 * TextView. run reads the size, performs the fetch on the calling thread, then sets the drawable
 * on the activity's UI thread. A null result shows the broken-image drawable instead.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;

class LinkTextImageLoader implements Runnable {
    private final Activity activity;
    private final LinkEntity linkInfo;
    private final TextView textView;

    LinkTextImageLoader(Activity activity, final LinkEntity linkInfo, TextView textView) {
        this.activity = activity;
        this.linkInfo = linkInfo;
        this.textView = textView;
    }

    @Override
    public void run() {
        // getDimensionPixelSize converts the dimension to whole pixels by rounding. The same value
        // is used for both width and height, so the requested image is square.
        int imageDim = activity.getResources().getDimensionPixelSize(R.dimen.image_grid_dimen);
        final Bitmap imageBmp = LinkManager.downloadAndSaveLinkImage(activity, linkInfo, imageDim, imageDim);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageBmp == null) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(
                            R.drawable.broken_image), null, null);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(
                            activity.getResources(), imageBmp), null, null);
                }
            }
        });
    }
}
