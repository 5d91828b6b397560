/*
 * Builds ScrollableEditText with the application context and drives it through its inner EditText:
 * the zoom buttons are clicked by their resource ids and the text size is read back in pixels, and
 * a highlighted word is checked through the BackgroundColorSpan on the editable text.
 */
package com.selvetor.android.utils.scrollableedittext;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.widget.EditText;

import com.selvetor.android.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollableEditTextTest {

	/** The zoom buttons scale the text by 1.2 a step, down to one step below the start. */
	@Test
	public void zoomButtonsScaleTheText() {
		ScrollableEditText view = new ScrollableEditText(RuntimeEnvironment.getApplication());
		EditText text = view.getEditText();
		// Setting the size in px makes the expected sizes plain numbers: 20 at the start, 24 after
		// one zoom in (20 × 1.2).
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);

		view.findViewById(R.id.zoom_in).performClick();
		assertEquals(24f, text.getTextSize(), 0.01f);
		view.findViewById(R.id.zoom_out).performClick();
		view.findViewById(R.id.zoom_out).performClick();
		// In, out, out: 20 → 24 → 20 → 20 / 1.2 ≈ 16.67 px, one step below the start.
		assertEquals(20f / 1.2f, text.getTextSize(), 0.01f);
		view.findViewById(R.id.zoom_out).performClick();
		// A third zoom out leaves the size at about 16.67 px, so the lower bound holds.
		assertEquals(20f / 1.2f, text.getTextSize(), 0.01f);
	}

	/** A searched word is marked in the highlight colour. */
	@Test
	public void searchedWordIsHighlighted() {
		ScrollableEditText view = new ScrollableEditText(RuntimeEnvironment.getApplication());
		view.setText("Take the bus to the clinic");
		view.setHighlightedText("clinic");

		Editable shown = view.getEditText().getText();
		BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
		assertEquals(1, spans.length);
		// The span covers exactly the searched word, from its first to its last character.
		assertEquals("clinic", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
		assertEquals(0xFFFFEB3B, spans[0].getBackgroundColor());
	}
}
