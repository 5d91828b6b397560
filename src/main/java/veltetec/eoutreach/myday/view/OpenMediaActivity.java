/*
 * Shows one Media item that arrives serialized in the launching intent. onCreate puts the media
 * layout into the base activity's frame, hides empty text fields, then chooses by media type:
 * audio and video go to playMedia, and every other type goes to showImage. playMedia keeps its
 * VideoView in mVideoView, which is how onPause finds something to pause. When playback fails, its
 * error listener opens the same link with ACTION_VIEW and closes this screen.
 */
package veltetec.eoutreach.myday.view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.utils.model.ImageDetails;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.model.Media;

/**
 * Shows or plays the Media passed in the "MEDIA_OBJECT" extra: an image is downloaded from the
 * media link and shown, an audio or video link is played with playback controls. A link the
 * player cannot play is handed to another application that can view it.
 */
public class OpenMediaActivity extends MyServices2BaseActivity {

	private static final String MEDIA_OBJECT = "MEDIA_OBJECT";

	private Media mMedia;
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both header flags are set before super.onCreate, so they are already in place while the
		// base activity is being created.
		mIsShownRefresh = false;
		mIsShownSearch = false;
		super.onCreate(savedInstanceState);
		// The intent must carry this extra: mMedia is used below without a null check.
		mMedia = (Media) getIntent().getSerializableExtra(MEDIA_OBJECT);

		View mediaView = getLayoutInflater().inflate(R.layout.open_media_layout, mFrameLayout, false);
		// Inflating with the frame as parent but attaching separately keeps the frame's layout
		// parameters on the media view.
		mFrameLayout.addView(mediaView);

		TextView titleView = (TextView) mediaView.findViewById(R.id.media_title);
		TextView descriptionView = (TextView) mediaView.findViewById(R.id.media_description);
		setTextOrHide(titleView, mMedia.getTitle());
		setTextOrHide(descriptionView, mMedia.getDescription());
		mThemeManager.setTextViewStyle(titleView);
		mThemeManager.setTextViewStyle(descriptionView);

		// Any other type, null included, falls through to the image branch.
		if (mMedia.getMediaType() == Media.MediaType.AUDIO || mMedia.getMediaType() == Media.MediaType.VIDEO) {
			playMedia((VideoView) mediaView.findViewById(R.id.media_video));
		} else {
			showImage((ImageView) mediaView.findViewById(R.id.media_image));
		}
	}

	@Override
	protected void setHeaderNames() {
		super.setHeaderNames();
		// mTitle can be null, so the title is set only when the base activity has one.
		if (mTitle != null) {
			mTitle.setText(R.string.media);
		}
	}

	private void setTextOrHide(TextView textView, String text) {
		// Text that MyServices2Utils.isEmpty reports as empty hides the view instead of leaving a
		// blank line.
		if (!MyServices2Utils.isEmpty(text)) {
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads the image from the media link and shows it.
	 */
	private void showImage(ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		ImageDetails imageDetails = new ImageDetails();
		// Marked as not a theme image, so the image is loaded from the media link and not looked
		// up among the theme's images.
		imageDetails.setIsThemeImage(false);
		imageDetails.setUrl(mMedia.getLink());
		MyServices2Utils.setIconImage(imageView, imageDetails, this);
	}

	/**
	 * Streams the media link in the video view, which also plays audio, with playback controls.
	 */
	private void playMedia(VideoView videoView) {
		mVideoView = videoView;
		mVideoView.setVisibility(View.VISIBLE);
		MediaController mediaController = new MediaController(this);
		// The controls are anchored to the video view, so they appear over it.
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// A link the player cannot play (such as a video page) is opened by an application
				// that can view it, in place of this screen.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMedia.getLink())));
				finish();
				// Returning true marks the error as handled, so the VideoView does not also show
				// its own error dialog or report completion.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(mMedia.getLink()));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mVideoView stays null when an image was shown, and pause is called only while media is
		// playing.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}
}
