/*
 * Compound view that inflates the My Day content layout with a content text, a translation text,
 * zoom-in and zoom-out buttons and a more-details button. Zoom steps scale the content text size
 * by a fixed factor and keep a level counter within bounds; three steps are applied at creation.
 * Callers set the texts, read the current text selection, highlight one passage, switch selection
 * on and route the more-details button to their own listener.
 */
package veltetec.eoutreach.myday.view;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import veltetec.eoutreach.R;

/**
 * Contains UI for my day content.
 *
 */
public class MyDayContentView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Each zoom step multiplies or divides the pixel text size by 1.2; the three initial steps
	 * give about 1.728 times the layout's size.
	 */
	private static final float ZOOM_FACTOR = 1.2f;
	/**
	 * Zoom-in is allowed while the level is at most 6, so the level can reach 7; zoom-out stops at
	 * 1, so from the initial level 3 only two steps down are possible.
	 */
	private static final int MAX_ZOOM_LEVEL = 6;
	private static final int MIN_ZOOM_LEVEL = 1;
	private ImageView mZoomInImageView;
	private ImageView mZoomOutImageView;
	private ImageView mMoreDetailsImageView;
	private TextView mTranslationTextView;
	private TextView mContentTextView;
	private int mCurrentZoomLevel;
	
	/**
	 * UI zoom types.
	 *
	 */
	public enum ZoomType {
		ZOOM_IN,
		ZOOM_OUT
	}
	
	public MyDayContentView(Context context) {
		super(context);
		loadSubViews();
	}
	
	public MyDayContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadSubViews();
	}
	
	public MyDayContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadSubViews();
	}
	
	/**
	 * Loads and initializes sub views.
	 */
	private void loadSubViews() {
		View.inflate(getContext(), R.layout.myday_content_layout, this);
		
		// In the layout editor only the layout is inflated; all fields stay null there.
		if(!isInEditMode()) {
			mContentTextView = (TextView)findViewById(R.id.content_text_view);
			mTranslationTextView = (TextView)findViewById(R.id.translation_text_view);
			mZoomInImageView = (ImageView)findViewById(R.id.zoomin_image_view);
			mZoomInImageView.setOnClickListener(this);
			mZoomOutImageView = (ImageView)findViewById(R.id.zoomout_image_view);
			mZoomOutImageView.setOnClickListener(this);
			mMoreDetailsImageView = (ImageView)findViewById(R.id.more_details_image_view);
			// Clicks are first handled by onClick, where this button does nothing, until
			// setMoreDetailsOnClickListener replaces the listener.
			mMoreDetailsImageView.setOnClickListener(this);
			ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();
			themeManager.setScreenTitleStyle(mTranslationTextView);
			setInitialZoom();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.zoomin_image_view) {
			zoom(ZoomType.ZOOM_IN);
		}else if(v.getId() == R.id.zoomout_image_view) {
			zoom(ZoomType.ZOOM_OUT);
		}else if(v.getId() == R.id.more_details_image_view) {
			
		}
	}

	/**
	 * Sets my day content text.
	 * @param contentText
	 */
	public void setContent(String contentText) {
		mContentTextView.setText(contentText);
	}

	/**
	 * Sets my day translation text.
	 * @param translationText
	 */
	public void setTranslation(String translationText) {
		mTranslationTextView.setText(translationText);
	}

	/**
	 * Performs zooming on UI.
	 * @param zoomType
	 */
	private void zoom(ZoomType zoomType) {
		float textSize = mContentTextView.getTextSize();
		if(zoomType == ZoomType.ZOOM_IN && mCurrentZoomLevel <= MAX_ZOOM_LEVEL) {
			textSize *= ZOOM_FACTOR;
			mCurrentZoomLevel +=1;
		}else if(zoomType == ZoomType.ZOOM_OUT && mCurrentZoomLevel > MIN_ZOOM_LEVEL) {
			textSize /= ZOOM_FACTOR;
			mCurrentZoomLevel -=1;
		}
		
		// getTextSize returns pixels, so the size is set back in pixels to avoid being scaled
		// again as sp; at a limit the unchanged size is simply reapplied.
		mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * Return selected text on the UI.
	 * @return the selected text, or null if nothing is selected
	 */
	public String getSelectedText() {
		String selectedText = null;
		int selectionStartPosition = mContentTextView.getSelectionStart();
		int selectionEndPosition = mContentTextView.getSelectionEnd();
		// A backward selection has its end before its start, so both orders are handled; for
		// example, start 5 and end 2 give substring(2, 5). Equal positions, including no
		// selection, return null.
		if(selectionEndPosition != selectionStartPosition && selectionEndPosition > selectionStartPosition) {
			selectedText = mContentTextView.getText().toString().substring(selectionStartPosition, selectionEndPosition);
		}else if(selectionEndPosition < selectionStartPosition) {
			selectedText = mContentTextView.getText().toString().substring(selectionEndPosition, selectionStartPosition);
		}
		
		return selectedText;
	}

	/**
	 * Highlight text on the UI.
	 * @param highlitedText
	 */
	public void setHighlightedText(String highlitedText) {
		if(highlitedText != null && highlitedText.length() > 0) {
			// Only the first occurrence is highlighted, for example "abc" in "abc abc" spans 0 to
			// 3.
			int startIndex = mContentTextView.getText().toString().indexOf(highlitedText);
			if(startIndex != -1) {
				int endIndex = startIndex + highlitedText.length();
				BackgroundColorSpan backgroundHighlight = new BackgroundColorSpan(getResources().getColor(R.color.android_yellow_highlight));
				// The spannable is rebuilt from the plain text, so any earlier highlight is
				// dropped and one highlight shows at a time.
				Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(mContentTextView.getText().toString());        
				wordtoSpan.setSpan(backgroundHighlight, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mContentTextView.setText(wordtoSpan);
			}
		}
	}
	
	/**
	 * Zoom in UI before showing it for first time.
	 */
	private void setInitialZoom() {
		for(int counter=0;counter<3;counter++) {
			zoom(ZoomType.ZOOM_IN);
		}
	}
	
	/**
	 * Set enable selection on UI text.
	 * @param enabled
	 * @return true if supported
	 */
	public boolean setEnableSelection(boolean enabled) {
		// setTextIsSelectable needs API 11 or later; on older versions the text view is enabled
		// and false tells the caller selection is unsupported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mContentTextView.setTextIsSelectable(enabled);
			return true;
		} else {
			mContentTextView.setEnabled(true);
			return false;
		}
		
	}

	/**
	 * Set more details of the UI and pass the tag
	 * @param onClickListener
	 * @param tag
	 */
	public void setMoreDetailsOnClickListener(OnClickListener onClickListener, Object tag) {
		// A null listener hides the button; a null tag leaves any earlier tag on the button
		// unchanged.
		if(onClickListener == null) {
			mMoreDetailsImageView.setVisibility(View.GONE);
		}else {
			mMoreDetailsImageView.setVisibility(View.VISIBLE);
			mMoreDetailsImageView.setOnClickListener(onClickListener);
			if(tag != null) {
				mMoreDetailsImageView.setTag(tag);
			}
		}
	}
}
