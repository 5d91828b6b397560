/*
 * A LinearLayout composite that inflates a layout holding an EditText and two zoom ImageViews,
 * then wires up their listeners. Every touch on the text is passed to the EditText itself and then
 * hides the soft keyboard. A long click also hides the keyboard and calls an optional listener set
 * through setTextOnLongClickListener. The zoom buttons scale the text size by a fixed factor per
 * step, within a bounded step counter. Callers can read the whole or selected text, highlight a
 * substring, hide the zoom buttons, and block text input through setEnableSelection.
 */
package com.selvetor.android.utils.scrollableedittext;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvetor.android.utils.R;

public class ScrollableEditText extends LinearLayout {
    private EditText editText;
    private OnLongClickListener mOnLongClickListener;
    private ImageView zoomIn;
    private ImageView zoomOut;

    /**
     * Each step multiplies or divides the pixel text size by this, for example 20px becomes 24px
     * on zoom in and 24px returns to 20px on zoom out.
     */
    private final float ZOOM_FACTOR = 1.2f;

    /**
     * currentDegree counts net zoom steps. Zoom in is allowed while it is at most MAX_DEGREE and
     * zoom out while it is above MIN_DEGREE, so starting from 0 it ranges from -1 to 5.
     */
    private final int MIN_DEGREE = -1;
    private final int MAX_DEGREE = 4;
    private int currentDegree = 0;

    public ScrollableEditText(Context context) {
        super(context);
        initView(context, R.layout.scrollable_edit_text);
    }

    public ScrollableEditText(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context, R.layout.scrollable_edit_text);
    }

    public ScrollableEditText(Context context, AttributeSet attrs, int myCustomDefaultTextViewStyle) {
        super(context, attrs, myCustomDefaultTextViewStyle);
        initView(context, R.layout.scrollable_edit_text);
    }

    private void initView(Context context, int rootViewId) {
        // Inflating with this view as root attaches the layout's children here, which findViewById
        // in initMembersValues relies on, so it must run first.
        inflate(context, rootViewId, this);
        initMembersValues();
    }

    private void initMembersValues() {
        editText = (EditText) findViewById(R.id.edittext);
        zoomIn = (ImageView) findViewById(R.id.zoom_in);
        zoomOut = (ImageView) findViewById(R.id.zoom_out);

        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the EditText would not handle it on its
                // own. Calling onTouchEvent here keeps cursor placement and selection working, and
                // the keyboard is hidden after every touch event.
                v.onTouchEvent(event);
                hideSoftKetboard(v);
                return true;
            }
        });

        editText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                hideSoftKetboard(arg0);
                if (mOnLongClickListener != null) {
                    mOnLongClickListener.onLongClick(arg0);
                }
                // Returning false leaves the long click unconsumed, so the EditText's default
                // long-press handling still runs. The external listener's return value is ignored.
                return false;
            }

        });
        zoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                zoomin();
            }
        });

        zoomOut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                zoomout();
            }
        });
    }

    private void zoom(EditText editText, float factor, ZoomType zoomType) {
        // The size is read in pixels and written back with COMPLEX_UNIT_PX so it is not rescaled
        // by display density. At a limit newSize equals size, and the same size is set again.
        float size = editText.getTextSize();
        float newSize = size;
        if (zoomType == ZoomType.ZOOM_IN && currentDegree <= MAX_DEGREE) {
            newSize *= factor;
            currentDegree += 1;
        } else if (zoomType == ZoomType.ZOOM_OUT && currentDegree > MIN_DEGREE) {
            newSize /= factor;
            currentDegree -= 1;
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    public enum ZoomType {
        ZOOM_IN, ZOOM_OUT;
    }

    private void hideSoftKetboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service is null-checked before hiding the keyboard for the window that v belongs to.
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // On API 10 and lower the unwanted items are removed from the context menu directly. Newer
        // versions instead install a selection action mode callback on the EditText. That callback
        // exists only once this method has run, and each run replaces the previous callback.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            menu.removeItem(android.R.id.paste);
            menu.removeItem(android.R.id.copyUrl);
            menu.removeItem(android.R.id.cut);
            menu.removeItem(android.R.id.input);
            menu.removeItem(android.R.id.edit);
            menu.removeItem(android.R.id.inputArea);
            menu.removeItem(android.R.id.addToDictionary);
        } else {

            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    menu.removeItem(android.R.id.paste);
                    menu.removeItem(android.R.id.copyUrl);
                    menu.removeItem(android.R.id.cut);
                    menu.removeItem(android.R.id.input);
                    menu.removeItem(android.R.id.edit);
                    menu.removeItem(android.R.id.inputArea);
                    // Returning true lets the action mode start with whatever items remain after
                    // the removals.
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode arg0) {

                }

                @Override
                public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                    // Returning false reports that the menu was not changed here.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                    // Returning false leaves every item click to default handling.
                    return false;
                }
            });
        }
        super.onCreateContextMenu(menu);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Returns null when nothing is selected, including when start and end are both -1. A reversed
     * selection is normalised, so start 7 and end 3 returns characters 3 to 6.
     */
    public String getSelectedText() {
        int startSelection = editText.getSelectionStart();
        int endSelection = editText.getSelectionEnd();
        String selectedText = null;
        if (endSelection != startSelection && endSelection > startSelection) {
            selectedText = editText.getText().toString().substring(startSelection, endSelection);
        } else if (endSelection < startSelection) {
            selectedText = editText.getText().toString().substring(endSelection, startSelection);
        }
        return selectedText;
    }

    public void setHighlightedText(String mHighlitedText) {
        if (editText != null && mHighlitedText != null && mHighlitedText.length() > 0) {
            // The spannable is rebuilt from plain text, so any earlier highlight is dropped. Only
            // the first occurrence is highlighted, and the text is reset even when no match is
            // found. Null or empty input leaves the text untouched.
            Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(editText.getText().toString());
            int start = editText.getText().toString().indexOf(mHighlitedText);
            if (start != -1) {
                int end = start + mHighlitedText.length();
                wordtoSpan.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.android_yellow_highlight)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            editText.setText(wordtoSpan);
        }
    }

    public void setTextOnLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    /**
     * flag affects only long-clickability. The field is made unclickable and disabled whatever the
     * flag is.
     */
    public void setEnableSelection(boolean flag) {
        editText.setLongClickable(flag);
        editText.setClickable(false);
        editText.setEnabled(false);
        editText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                // An empty source means a deletion; returning the replaced part of dst puts it
                // back. Any non-empty insertion becomes "", so typing cannot change the text.
                if (src.length() < 1) {
                    return dst.subSequence(dstart, dend);
                }
                return "";
            }
        }});
    }

    public void showZooming(boolean flag) {
        if (!flag) {
            // GONE removes the buttons from layout so they take no space, unlike INVISIBLE.
            zoomIn.setVisibility(View.GONE);
            zoomOut.setVisibility(View.GONE);
        } else {
            zoomIn.setVisibility(View.VISIBLE);
            zoomOut.setVisibility(View.VISIBLE);
        }
    }

    public void zoomin() {
        zoom(editText, ZOOM_FACTOR, ZoomType.ZOOM_IN);
    }

    public void zoomout() {
        zoom(editText, ZOOM_FACTOR, ZoomType.ZOOM_OUT);
    }

    /**
     * Applies initialZoom zoom-in steps on top of the current degree, which is not reset first.
     * Steps past the upper bound have no effect, and zero or a negative count does nothing.
     */
    public void setInitialZoom(int initialZoom) {
        for (int i = 0; i < initialZoom; i++) {
            zoom(editText, ZOOM_FACTOR, ZoomType.ZOOM_IN);
        }
    }
}
