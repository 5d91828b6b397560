/*
 * Fetches a link entity's image through LinkManager at a requested size and shows it in an
 * ImageView on the activity's UI thread. Before it touches the view, it compares the view's
 * download tag with the link's id. The caller must therefore set that tag to the id before
 * starting the loader.
 */
package com.selvetor.android.myservices2.core.manager.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.link.manager.LinkManager;
import com.selvetor.android.myservices2.core.link.model.LinkEntity;

class LinkImageLoader implements Runnable {
    private final Activity activity;
    private final LinkEntity linkInfo;
    private final int width;
    private final int height;
    private final ImageView imageView;

    LinkImageLoader(Activity activity, final LinkEntity linkInfo, int width, int height, ImageView imageView) {
        this.activity = activity;
        this.linkInfo = linkInfo;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        final Bitmap imageBmp = LinkManager.downloadAndSaveLinkImage(activity, linkInfo, width, height);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only update the view if it is still tagged with this link's id
                if (imageView.getTag(R.id.download_image_tag_id) != null
                        && imageView.getTag(R.id.download_image_tag_id).equals(linkInfo.getId())) {
                    // If the view was re-tagged for another link while this fetch ran, or its tag
                    // is null, the result is dropped. A late bitmap therefore never overwrites the
                    // image of a newer link.
                    if (imageBmp == null) {
                        imageView.setImageResource(R.drawable.broken_image);
                    } else {
                        imageView.setImageBitmap(imageBmp);
                    }
                }
            }
        });
    }
}
