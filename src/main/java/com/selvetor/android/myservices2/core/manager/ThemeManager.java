/*
 * Holds the app's theme data and turns it into Android drawables, text colors and fonts for
 * widgets. The data is a map of named theme lists (background, border, gradient, font, color,
 * style, image, shadow), two maps from UI role keys to style codes and image codes, and a revision
 * string. initThemeManager fills this data from the saved serialized file or from the bundled JSON
 * asset, then queues image downloads; updateApplicationThemes replaces it, saves it and rebuilds
 * the loading images. Most styling calls resolve a role key through getDefaultTheme to a
 * StyleTheme, then build its background with getBackgrounDrawableFromBackgrounTheme, which
 * combines image, border, gradient and shadow themes. Bitmaps come from the controller's
 * ImageManager, and resized ones are cached in mAppImages by code and size.
 */
package com.selvetor.android.myservices2.core.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.BackgroundDrawable;
import com.selvetor.android.myservices2.core.theme.BackgroundTheme;
import com.selvetor.android.myservices2.core.theme.BaseTheme;
import com.selvetor.android.myservices2.core.theme.BaseThemeList;
import com.selvetor.android.myservices2.core.theme.BorderTheme;
import com.selvetor.android.myservices2.core.theme.ColorTheme;
import com.selvetor.android.myservices2.core.theme.FontTheme;
import com.selvetor.android.myservices2.core.theme.GradientTheme;
import com.selvetor.android.myservices2.core.theme.ImageTheme;
import com.selvetor.android.myservices2.core.theme.ShadowTheme;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.utils.ui.StatusUpdateSlidingView;
import com.selvetor.android.utils.utils.ObjectUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ThemeManager {

	/**
	 * Name under which ObjectUtils saves and loads the serialized theme map.
	 */
	private static final String APPLICATION_THEME_FILE_NAME = "application-themes-file";
	/**
	 * Display time of each loading-animation frame, in milliseconds as AnimationDrawable.addFrame
	 * expects.
	 */
	private static final int ANIMATION_DURATION = 50;
	/**
	 * Maps a UI role key such as "button" to a code in the style list; the "default" entry is the
	 * fallback used by getDefaultTheme.
	 */
	private HashMap<String, String> mDefaultStyles;
	/**
	 * Maps a UI role key such as "info_small" to a code in the image list.
	 */
	private HashMap<String, String> mDefaultImages;
	/**
	 * Keyed by list name such as "background_list" or "color_list"; each finder casts the entry it
	 * reads to its own theme type.
	 */
	private HashMap<String, BaseThemeList> mApplicationThemes;
	/**
	 * Revision of the theme data currently held; saved and restored with the rest of the data.
	 */
	private String mRevision;
	/**
	 * Cache of bitmaps by image code, or by code plus size; created lazily by putToAppImages.
	 */
	private HashMap<String, BitmapDrawable> mAppImages = null;
	/**
	 * Set only by initThemeManager, so setSpinnerStyle, getActionBarIcon, getAppIcon and
	 * resetNotificationIcon need that call to have run first.
	 */
	private Context mContext;

	/**
	 * init the ThemeManager
	 * 
	 * @param context
	 *            application 'mContext'
	 * @param forceLoadInitialFile
	 *            load the initial theme file
	 */
	public void initThemeManager(Context context, boolean forceLoadInitialFile) {
		// hold the context
		mContext = context;

		// check if the ThemeManager is used to load the theme from the last
		// saved Theme
		// file, if the file does not exist it uses the initial theme file.
		if (forceLoadInitialFile) {
			// The forced path skips the saved file and loads only the bundled asset.
			loadInitialJSONFile();
		} else {
			// loadApplicationThemes returns false when the saved file is missing or lacks the
			// theme lists or default styles; the bundled asset is then the fallback.
			if (!loadApplicationThemes()) {
				loadInitialJSONFile();
			}
		}

		// Runs after either load path; if both failed, mApplicationThemes stays null and no
		// download is queued.
		checkThemeImages();
	}

	/**
	 * make sure that all theme files are downloaded
	 */
	private void checkThemeImages() {
		// Walks every entry of the image list and asks the ImageManager to download and save each
		// referenced image, passing 200 and 200 as the size arguments.
		if (mApplicationThemes != null) {
			BaseThemeList imageList = mApplicationThemes.get("image_list");
			if (imageList != null) {
				ArrayList<BaseTheme> allImageList = imageList.getAllThemes();
				for (BaseTheme baseTheme : allImageList) {
					// The image list must hold only ImageTheme entries, or this cast throws.
					ImageTheme imageTheme = (ImageTheme) baseTheme;
					MyServices2Controller
							.getInstance()
							.getImageManager()
							.downloadAndSaveServerImage(
									MyServices2Controller.getInstance()
											.getApplicationContext(),
									imageTheme.getImage(), 200, 200);
				}
			}
		}
	}

	/**
	 * init Loading Images for the header and the main list loading
	 */
	public void initLoadingImages() {
		// Header images are built before the main list images; each builder reads the current
		// image list and default image codes.
		createHeaderLoadingImages();
		createLoadingImages();
	}

	/**
	 * update the current version of application themes and save it to file
	 * 
	 * @param applicationThemes
	 *            new an updated application themes
	 */
	public void updateApplicationThemes(
			HashMap<String, BaseThemeList> applicationThemes,
			HashMap<String, HashMap<String, String>> defaultTheme,
			String revision) {
		// All four values are replaced together; a defaultTheme map without "default_styles"
		// leaves mDefaultStyles null, and getDefaultTheme then returns null for every key.
		mApplicationThemes = applicationThemes;
		mDefaultStyles = defaultTheme.get("default_styles");
		mDefaultImages = defaultTheme.get("default_images");
		mRevision = revision;

		// save themes to file
		saveApplicationThemes();

		// init loading Images
		initLoadingImages();
	}

	/**
	 * find background theme by the background theme code
	 * 
	 * @param backgroundCode
	 *            to find the background theme
	 * @return the needed background theme
	 */
	public BackgroundTheme findBackgroundWithCode(String backgroundCode) {
		// Returns null when no themes are loaded, the background list is absent or the code is
		// null; otherwise the list does the lookup and the result is cast to BackgroundTheme.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("background_list") != null
				&& backgroundCode != null)
			return (BackgroundTheme) mApplicationThemes.get(
					"background_list").findThemeByCode(
					backgroundCode);
		else
			return null;
	}

	/**
	 * find Border theme by the Border theme code
	 * 
	 * @param borderCode
	 *            the border code needed to find the border theme
	 * @return the needed border theme
	 */
	public BorderTheme findBorderWithCode(String borderCode) {
		// Same null rules as the background finder, reading the border list.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("border_list") != null
				&& borderCode != null)
			return (BorderTheme) mApplicationThemes.get(
					"border_list").findThemeByCode(borderCode);
		else
			return null;
	}

	/**
	 * find Gradient theme by the Gradient theme code
	 * 
	 * @param gradientCode
	 *            the gradient code needed to find the gradient theme
	 * @return the needed gradient theme
	 */
	public GradientTheme findGradientWithCode(String gradientCode) {
		// Same null rules, reading the gradient list; the result feeds getGradientColors and the
		// gradient direction.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("gradient_list") != null
				&& gradientCode != null)
			return (GradientTheme) mApplicationThemes.get(
					"gradient_list").findThemeByCode(gradientCode);
		else
			return null;
	}

	/**
	 * find font theme by the font theme code
	 * 
	 * @param fontCode
	 *            the font code needed to find the font theme
	 * @return the needed font theme
	 */
	public FontTheme findFontThemeWithCode(String fontCode) {
		// Same null rules, reading the font list; setTextViewFont, setButtonFont and
		// setEditTextFont all resolve fonts here.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("font_list") != null
				&& fontCode != null) {
			return (FontTheme) mApplicationThemes.get("font_list")
					.findThemeByCode(fontCode);
		} else
			return null;
	}

	/**
	 * find Color theme by the Color theme code
	 * 
	 * @param colorCode
	 *            the color code needed to find the color theme
	 * @return the needed color theme
	 */
	public ColorTheme findColorThemeWithCode(String colorCode) {
		// Same null rules, reading the color list; callers that chain getColor() onto this result
		// need the code to exist.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("color_list") != null
				&& colorCode != null) {
			return (ColorTheme) mApplicationThemes.get(
					"color_list").findThemeByCode(colorCode);
		} else
			return null;
	}

	public StyleTheme findStyleThemeByCode(String themeCode) {
		// Looks a style up by its own code, without the role-key mapping or the "default" fallback
		// that getDefaultTheme adds.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("style_list") != null
				&& themeCode != null) {
			return (StyleTheme) mApplicationThemes.get(
					"style_list").findThemeByCode(themeCode);
		} else {
			return null;
		}
	}

	/**
	 * find Image theme by the Image theme code
	 * 
	 * @param imageCode
	 *            the image code needed to find the image theme
	 * @return the needed image theme
	 */
	public ImageTheme findImageThemeByCode(String imageCode) {
		// Same null rules, reading the image list; getBitmapFromImageTheme and the loading-image
		// builders start here.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("image_list") != null
				&& imageCode != null) {
			return (ImageTheme) mApplicationThemes.get(
					"image_list").findThemeByCode(imageCode);
		} else
			return null;
	}

	/**
	 * find Shadow theme by the Shadow theme code
	 * 
	 * @param shadowCode
	 *            the shadow code needed to find the shadow theme
	 * @return the needed shadow theme
	 */
	public ShadowTheme findShadowThemeByCode(String shadowCode) {
		// Same null rules, reading the shadow list; a null result means no shadow layers are
		// built.
		if (mApplicationThemes != null
				&& mApplicationThemes.get("shadow_list") != null
				&& shadowCode != null) {
			return (ShadowTheme) mApplicationThemes.get(
					"shadow_list").findThemeByCode(shadowCode);
		} else
			return null;
	}

	/**
	 * Gets the default header style.
	 * 
	 * @return the default header style
	 */
	public StyleTheme getDefaultHeaderStyle() {
		// Goes through getDefaultTheme, so a missing "header" role falls back to the "default"
		// style.
		return getDefaultTheme("header");
	}

	/**
	 * Gets the default footer style.
	 * 
	 * @return the default footer style
	 */
	public StyleTheme getDefaultFooterStyle() {
		return getDefaultTheme("footer");
	}

	/**
	 * Each of these getters passes a fixed role key to getDefaultTheme and shares its "default"
	 * fallback.
	 */
	public StyleTheme getDefaultAlertDialogTheme() {
		return getDefaultTheme("popup_screen");
	}

	public StyleTheme getScreenStyle() {
		return getDefaultTheme("screen");
	}

	public StyleTheme getScreenTitleStyle() {
		return getDefaultTheme("screen_title");
	}

	public StyleTheme getHolidayYearNavStyle() {
		return getDefaultTheme("holiday_year_navigation");
	}

	public StyleTheme getHolidayMonthNavStyle() {
		return getDefaultTheme("holiday_month");
	}

	public StyleTheme getHolidayItemNavStyle() {
		return getDefaultTheme("holiday_item");
	}

	/**
	 * The same "screen_title" key is used for both the normal and the highlighted style, so the
	 * focused background equals the normal one.
	 */
	public void setScreenTitleStyle(TextView tvTitle) {
		setTextViewStyle(tvTitle, "screen_title",
				"screen_title");
	}

	public StyleTheme getTipPopupStyle() {
		return getDefaultTheme("tip_popup");
	}

	/**
	 * The "list_container" style supplies the list background, and the "list" style supplies the
	 * divider color.
	 */
	public void setListStyle(ListView listView) {
		setListStyle(listView, "list_container",
				"list",
				"list_item_pressed",
				"list_item_highlighted");
	}

	/**
	 * The pressed and highlighted keys here go through getDefaultTheme, so missing roles fall back
	 * to the "default" style instead of being left out.
	 */
	public void setListItemBackgroundStyle(View imageView) {
		Drawable drawable = getListItemBackgroundDrawable(
				"list",
				"list_item_pressed",
				"list_item_highlighted");
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Gets the default grid style.
	 * 
	 * @return the default grid style
	 */
	public StyleTheme getDefaultGridStyle() {
		return getDefaultTheme("grid");
	}

	/**
	 * Gets the default list style.
	 * 
	 * @return the default list style
	 */
	public StyleTheme getDefaultListStyle() {
		return getDefaultTheme("list");
	}

	/**
	 * Gets the default alert list style.
	 * 
	 * @return the default alert list style
	 */
	public StyleTheme getDefaultAlertViewListStyle() {
		return getDefaultTheme("popup_list");
	}

	/**
	 * get the Revision of the applied theme file
	 * 
	 * @return the string Revision of the theme file
	 */
	public String getAppThemeRevision() {
		return mRevision;
	}

	/**
	 * is the files already loaded in the theme manager
	 * 
	 * @return true if the files are already loaded
	 */
	public boolean isThemesLoaded() {
		// True once any theme lists are held; default styles and images are not checked.
		if (mApplicationThemes != null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Set the text view font from the view or the control manager.
	 */
	public void setTextViewFont(TextView textView, String key) {
		// Applies size, then style, then the color named by the font's color code; if the font or
		// its color is missing, the view keeps its current value for that part.
		FontTheme fontTheme = findFontThemeWithCode(key);
		if (fontTheme != null) {
			FontTheme.FontSize.setFontSize(
					fontTheme.getFontSize(),
					MyServices2Controller.getInstance()
							.getApplicationContext(), textView);
			fontTheme.setFontStyle(textView);
			ColorTheme colorTheme = null;
			colorTheme = findColorThemeWithCode(fontTheme.getColorCode());
			if (colorTheme != null) {
				textView.setTextColor(colorTheme.getColor());
			}
		}
	}

	/**
	 * Same steps as setTextViewFont for a Button; setButtonStyle later overrides the color with a
	 * per-state list.
	 */
	public void setButtonFont(Button button, String key) {
		FontTheme fontTheme = findFontThemeWithCode(key);
		if (fontTheme != null) {
			FontTheme.FontSize.setFontSize(
					fontTheme.getFontSize(),
					MyServices2Controller.getInstance()
							.getApplicationContext(), button);
			fontTheme.setFontStyle(button);
			ColorTheme colorTheme = null;
			colorTheme = findColorThemeWithCode(fontTheme.getColorCode());
			if (colorTheme != null) {
				button.setTextColor(colorTheme.getColor());
			}
		}
	}

	/**
	 * The primary key is a font code; the secondary key is looked up directly in the color list
	 * and sets only the hint color, and only when the primary font exists.
	 */
	public void setEditTextFont(EditText editText, String primaryKey,
			String secondaryKey) {
		FontTheme fontTheme = findFontThemeWithCode(primaryKey);
		if (fontTheme != null) {
			FontTheme.FontSize.setFontSize(
					fontTheme.getFontSize(),
					MyServices2Controller.getInstance()
							.getApplicationContext(), editText);
			fontTheme.setFontStyle(editText);
			ColorTheme colorTheme = null;
			colorTheme = findColorThemeWithCode(fontTheme.getColorCode());
			if (colorTheme != null) {
				editText.setTextColor(colorTheme.getColor());
			}

			colorTheme = findColorThemeWithCode(secondaryKey);
			if (colorTheme != null) {
				editText.setHintTextColor(colorTheme.getColor());
			}
		}
	}

	/**
	 * Uses the fixed "button" role keys for the normal, pressed and highlighted states.
	 */
	public void setButtonStyle(Button button) {
		setButtonStyle(button, "button",
				"button_pressed",
				"button_highlighted");
	}

	public void setBarButtonStyle(ImageView imageView) {
		// A null view is skipped; the private overload only sets a state background, with no font.
		if (imageView != null) {
			setBarButtonStyle(imageView, "bar_button",
					"bar_button_pressed",
					"bar_button_highlighted");
		}
	}

	/**
	 * Reuses the bar button role keys so a header title layout reacts to presses like a bar
	 * button.
	 */
	public void setClickableTitleinHeader(LinearLayout layout) {
		setBarButtonStyle(layout, "bar_button",
				"bar_button_pressed",
				"bar_button_highlighted");
	}

	/**
	 * Uses the "label" style, with "label_highlighted" as the focused background.
	 */
	public void setTextViewStyle(TextView textView) {
		setTextViewStyle(textView, "label",
				"label_highlighted");
	}

	/**
	 * Uses the fixed "radio_button_off" and "radio_button_on" image role keys.
	 */
	public void setRadioButtonStyle(RadioButton radioButton) {
		setRadioButtonStyle(radioButton, "radio_button_off",
				"radio_button_on");
	}

	public boolean setRadioButtonStyle(RadioButton radioButton,
			String offCode, String onCode) {
		// Both role keys go through mDefaultImages to image codes; a missing role, image theme or
		// bitmap yields null, and the overload then returns false.
		BitmapDrawable offDrawable = getBitmapFromImageTheme(getDefaultImageThemeCode(offCode));
		BitmapDrawable onDrawable = getBitmapFromImageTheme(getDefaultImageThemeCode(onCode));
		return setRadioButtonStyle(radioButton, offDrawable, onDrawable);
	}

	public boolean setRadioButtonStyle(RadioButton radioButton,
			BitmapDrawable offDrawable, BitmapDrawable onDrawable) {
		final boolean status;
		// The label style is applied even when the images are missing and false is returned.
		setTextViewStyle(radioButton);
		if (offDrawable != null && onDrawable != null) {
			// Both images are scaled to the same square size from resources, without keeping the
			// ratio.
			int radioButtonDimen = (int) MyServices2Controller.getInstance()
					.getApplicationContext().getResources()
					.getDimension(R.dimen.check_box_dimen);
			BitmapDrawable offBitmapDrawable = getResizedImage(offDrawable,
					radioButtonDimen, radioButtonDimen, false);
			BitmapDrawable onBitmapDrawable = getResizedImage(onDrawable,
					radioButtonDimen, radioButtonDimen, false);

			StateListDrawable stateListDrawable = new StateListDrawable();
			// The checked entry must be added before the wildcard: StateListDrawable takes the
			// first matching entry, and a wildcard first would match every state.
			stateListDrawable.addState(
					new int[] { android.R.attr.state_checked },
					onBitmapDrawable);
			stateListDrawable.addState(StateSet.WILD_CARD, offBitmapDrawable);
			radioButton.setButtonDrawable(stateListDrawable);

			status = true;
		} else {
			status = false;
		}
		return status;
	}

	/**
	 * Uses the fixed "check_box_off" and "check_box_on" image role keys.
	 */
	public void setCheckBoxStyle(CheckBox checkBox) {
		setCheckBoxStyle(checkBox, "check_box_off",
				"check_box_on");
	}

	/**
	 * Same image role keys as setCheckBoxStyle, applied as the check mark of a CheckedTextView.
	 */
	public void setCheckedTextViewBoxStyle(CheckedTextView checkBox) {
		setCheckedTextViewBoxStyle(checkBox,
				"check_box_off",
				"check_box_on");
	}

	/**
	 * Resolves both role keys to bitmaps and returns whether both were found and applied.
	 */
	public boolean setCheckBoxStyle(CheckBox checkBox, String offCode,
			String onCode) {
		boolean status;
		BitmapDrawable offDrawable = getBitmapFromImageTheme(getDefaultImageThemeCode(offCode));
		BitmapDrawable onDrawable = getBitmapFromImageTheme(getDefaultImageThemeCode(onCode));
		status = setCheckBoxStyle(checkBox, offDrawable, onDrawable);
		return status;
	}

	/**
	 * Same steps as setCheckBoxStyle, ending in setCheckedTextViewStyle.
	 */
	public boolean setCheckedTextViewBoxStyle(CheckedTextView checkBox,
			String offCode, String onCode) {
		boolean status;
		BitmapDrawable offDrawable = getBitmapFromImageTheme(getDefaultImageThemeCode(offCode));
		BitmapDrawable onDrawable = getBitmapFromImageTheme(getDefaultImageThemeCode(onCode));
		status = setCheckedTextViewStyle(checkBox, offDrawable, onDrawable);
		return status;
	}

	/**
	 * Same square sizing and state order as the radio button version, set as the CheckBox button
	 * drawable.
	 */
	public boolean setCheckBoxStyle(CheckBox checkBox,
			BitmapDrawable offDrawable, BitmapDrawable onDrawable) {
		final boolean status;
		setTextViewStyle(checkBox);
		if (offDrawable != null && onDrawable != null) {
			int checkBoxDimen = (int) MyServices2Controller.getInstance()
					.getApplicationContext().getResources()
					.getDimension(R.dimen.check_box_dimen);
			BitmapDrawable offBitmapDrawable = getResizedImage(offDrawable,
					checkBoxDimen, checkBoxDimen, false);
			BitmapDrawable onBitmapDrawable = getResizedImage(onDrawable,
					checkBoxDimen, checkBoxDimen, false);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(
					new int[] { android.R.attr.state_checked },
					onBitmapDrawable);
			stateListDrawable.addState(StateSet.WILD_CARD, offBitmapDrawable);
			checkBox.setButtonDrawable(stateListDrawable);

			status = true;
		} else {
			status = false;
		}
		return status;
	}

	/**
	 * Sets the images as the check mark instead of the button drawable, then sets 10 pixels of
	 * left and right padding.
	 */
	public boolean setCheckedTextViewStyle(CheckedTextView checkBox,
			BitmapDrawable offDrawable, BitmapDrawable onDrawable) {
		final boolean status;
		setTextViewStyle(checkBox);
		if (offDrawable != null && onDrawable != null) {
			int checkBoxDimen = (int) MyServices2Controller.getInstance()
					.getApplicationContext().getResources()
					.getDimension(R.dimen.check_box_dimen);
			BitmapDrawable offBitmapDrawable = getResizedImage(offDrawable,
					checkBoxDimen, checkBoxDimen, false);
			BitmapDrawable onBitmapDrawable = getResizedImage(onDrawable,
					checkBoxDimen, checkBoxDimen, false);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(
					new int[] { android.R.attr.state_checked },
					onBitmapDrawable);
			stateListDrawable.addState(StateSet.WILD_CARD, offBitmapDrawable);
			checkBox.setCheckMarkDrawable(stateListDrawable);
			checkBox.setPadding(10, 0, 10, 0);

			status = true;
		} else {
			status = false;
		}
		return status;
	}

	/**
	 * Returns null when no grid or default style exists; mDefaultStyles is non-null here because
	 * getDefaultTheme only returns a style when it is.
	 */
	public StateListDrawable getGridItemBackgroundDrawable() {
		StateListDrawable drawable = null;
		StyleTheme styleTheme = getDefaultGridStyle();
		if (styleTheme != null) {
			// Pressed and highlighted styles are looked up without the "default" fallback, so a
			// missing role removes that state from the list.
			StyleTheme pressedTheme = findStyleThemeByCode(mDefaultStyles
					.get("grid_item_pressed"));
			StyleTheme highlightedTheme = findStyleThemeByCode(mDefaultStyles
					.get("grid_item_highlighted"));

			drawable = createStateListDrawable(
					styleTheme.getBackgroundCode(),
					(pressedTheme == null) ? null : pressedTheme
							.getBackgroundCode(),
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());
		}
		return drawable;
	}

	public void setEditTextStyle(EditText editText) {
		setEditTextStyle(editText, "textbox",
				"textbox_highlighted");
	}

	/**
	 * Edit texts get no pressed state; the highlighted style supplies the focused background and
	 * the normal style covers all other states.
	 */
	public void setEditTextStyle(EditText editText, String key,
			String highlightedKey) {
		StyleTheme styleTheme = getDefaultTheme(key);
		if (styleTheme != null) {
			setEditTextFont(editText, styleTheme.getPrimaryFontCode(),
					styleTheme.getSecondaryFontCode());
			StyleTheme highlightedTheme = findStyleThemeByCode(mDefaultStyles
					.get(highlightedKey));
			StateListDrawable drawable = createStateListDrawable(
					styleTheme.getBackgroundCode(),
					null,
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());

			if (drawable != null) {
				editText.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Same background rules as setEditTextStyle, plus a drop-down icon at the right end of the
	 * text.
	 */
	public void setSpinnerStyle(EditText editText, String key,
			String highlightedKey, String iconKey) {
		StyleTheme styleTheme = getDefaultTheme(key);
		if (styleTheme != null) {
			StyleTheme highlightedTheme = findStyleThemeByCode(mDefaultStyles
					.get(highlightedKey));

			StateListDrawable spinnerDrawable = createStateListDrawable(
					styleTheme.getBackgroundCode(),
					null,
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());

			if (spinnerDrawable != null) {
				// Put the background for the spinner
				editText.setBackgroundDrawable(spinnerDrawable);
			}

			// Put the icon
			Drawable dropDownDrawable = getResizedImage(
					getBitmapFromImageTheme(iconKey),
					mContext.getResources().getDimensionPixelSize(
							R.dimen.spinner_dimen),
					mContext.getResources().getDimensionPixelSize(
							R.dimen.spinner_dimen), false);
			// When the image theme or its bitmap is missing, the bundled arrow_right drawable is
			// shown.
			if (dropDownDrawable == null) {
				dropDownDrawable = getBitmapFromDefaultResources(R.drawable.arrow_right);
			}
			editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					dropDownDrawable, null);

			// The font is applied last, after the background and icon.
			setEditTextFont(editText, styleTheme.getPrimaryFontCode(),
					styleTheme.getSecondaryFontCode());
		}
	}

	/**
	 * Gives the pop-up header its background and the title its primary font; both are skipped when
	 * neither "popup_header" nor "default" resolves.
	 */
	public void setAlertViewHeaderTheme(View topView, TextView titleTextView) {
		StyleTheme styleTheme = getDefaultTheme("popup_header");
		if (styleTheme != null) {
			Drawable drawable = getBackgrounDrawableFromBackgrounTheme(styleTheme
					.getBackgroundCode());
			if (drawable != null) {
				topView.setBackgroundDrawable(drawable);
			}

			setTextViewFont(titleTextView, styleTheme.getPrimaryFontCode());
		}
	}

	public void setAlertViewTextViewStyle(TextView textView) {
		// No highlighted key is passed, so the label gets no focused background entry.
		setTextViewStyle(textView, "popup_label", null);
	}

	public void setAlertViewButtonStyle(Button button) {
		// Pop-up buttons use their own role keys but follow the same rules as setButtonStyle.
		setButtonStyle(button, "popup_button",
				"popup_button_pressed",
				"popup_button_highlighted");
	}

	public void setAlertViewListStyle(ListView listView) {
		// Here the "popup_list" style supplies both the container background and the divider
		// color.
		setListStyle(listView, "popup_list",
				"popup_list",
				"popup_item_pressed",
				"popup_list_item_highlighted");
	}

	public StateListDrawable createStateListDrawable(String code,
			String pressedCode, String highlightedCode) {
		// A null or unknown code yields a null drawable, and that state is then left out of the
		// list.
		return createStateListDrawable(
				getBackgrounDrawableFromBackgrounTheme(code),
				getBackgrounDrawableFromBackgrounTheme(pressedCode),
				getBackgrounDrawableFromBackgrounTheme(highlightedCode));
	}

	/**
	 * States are added in the order pressed, selected, focused, then wildcard; since the first
	 * match wins, pressed beats focused and the wildcard covers only the rest. Returns null when
	 * all three drawables are null; with only the normal drawable given, the list holds just a
	 * wildcard entry.
	 */
	public StateListDrawable createStateListDrawable(Drawable drawable,
			Drawable pressedDrawable, Drawable highlightedDrawable) {
		StateListDrawable stateListDrawable = null;
		if (pressedDrawable != null) {
			if (stateListDrawable == null) {
				stateListDrawable = new StateListDrawable();
			}
			stateListDrawable.addState(
					new int[] { android.R.attr.state_pressed }, pressedDrawable);
			// The pressed drawable is also used for the selected state.
			stateListDrawable.addState(new int[] { android.R.attr.state_selected },
					pressedDrawable);
		}

		if (highlightedDrawable != null) {
			if (stateListDrawable == null) {
				stateListDrawable = new StateListDrawable();
			}
			stateListDrawable.addState(
					new int[] { android.R.attr.state_focused }, highlightedDrawable);
		}

		if (drawable != null) {
			if (stateListDrawable == null) {
				stateListDrawable = new StateListDrawable();
			}
			stateListDrawable.addState(StateSet.WILD_CARD, drawable);
		}

		return stateListDrawable;
	}

	public ColorStateList createColorStateList(int textColor,
			int textColorPressed, int textColorHighlighted) {
		ColorStateList colorStateList = null;
		if (colorStateList == null) {
			// Entries are checked in order: a pressed view gets textColorPressed, a selected one
			// textColorHighlighted, and any view that is not selected gets textColor. A view that
			// is selected and pressed matches the first entry.
			ColorStateList colorList = new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed },
					new int[] { android.R.attr.state_selected },
					new int[] { -android.R.attr.state_selected } }, new int[] {
					textColorPressed, textColorHighlighted, textColor });
			colorStateList = colorList;
		}
		return colorStateList;
	}

	/**
	 * Builds the drawable for a background code in three ways: an image with a border, an image
	 * alone, or a gradient or solid color with an optional border. Only the last two reach the
	 * shadow step, since the image-with-border path returns early. Returns null when the code has
	 * no background theme.
	 */
	public Drawable getBackgrounDrawableFromBackgrounTheme(final String bgCode) {
		Drawable backgrounDrawable = null;
		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		// get the BG theme from themes
		BackgroundTheme bgTheme = findBackgroundWithCode(bgCode);
		if (bgTheme != null) {

			BitmapDrawable bitmapDrawable = getBitmapFromImageTheme(bgTheme
					.getImageCode());
			BorderTheme borderTheme = findBorderWithCode(bgTheme
					.getBorderCode());

			if (bitmapDrawable != null) {

				if (borderTheme != null) {
					// The border's color code must exist in the color list, because getColor() is
					// called on the lookup result directly.
					int borderColor = findColorThemeWithCode(
							borderTheme.getColorCode()).getColor();
					int borderWidth = context.getResources()
							.getDimensionPixelSize(R.dimen.border_width);
					int borderCorner = context.getResources()
							.getDimensionPixelSize(R.dimen.rounded_corners_radii);
					// set background
					backgrounDrawable = new BackgroundDrawable(bitmapDrawable,
							borderColor, borderWidth);
					if (borderTheme.getStyle() == BorderTheme.BorderStyle.ROUNDED_EDGE) {
						if (backgrounDrawable != null) {
							// same radius for all four corners
							((BackgroundDrawable) backgrounDrawable).setCornerRadii(new float[] {
									borderCorner, borderCorner, borderCorner,
									borderCorner, borderCorner, borderCorner,
									borderCorner, borderCorner });
						}
					}

					if (backgrounDrawable != null) {
						// This return skips the shadow step below, so an image background with a
						// border never gets shadow layers.
						return backgrounDrawable;
					}

				}
				// set background
				backgrounDrawable = new BackgroundDrawable(bitmapDrawable);

			} else {
				// With no usable image, the gradient and border codes build the drawable; a
				// missing gradient gives plain white.
				backgrounDrawable = createBackgroundDrwable(
						bgTheme.getGradientCode(), bgTheme.getBorderCode());
			}

			ShadowTheme shadowTheme = findShadowThemeByCode(bgTheme
					.getShadowCode());
			if (backgrounDrawable != null && shadowTheme != null) {
				// Density is rounded up, for example 1.5 becomes 2. With deltaX 3, deltaY 2 and
				// both positions positive: maxDelta 3, paddingOffset 2*2*3 = 12, inset right 6 and
				// bottom 4, so padding is 12 left, 12 top, 18 right, 16 bottom.
				int density = (int) Math
						.ceil(context.getResources().getDisplayMetrics().density);
				int maxDelta = Math.max(shadowTheme.getDeltaX(),
						shadowTheme.getDeltaY());
				int paddingOffset = density * 2 * maxDelta;
				Rect inset = getDrawableShadowInset(shadowTheme, density);

				((BackgroundDrawable) backgrounDrawable)
						.setShadowPadding(paddingOffset + inset.left,
								paddingOffset + inset.top, paddingOffset
										+ inset.right, paddingOffset
										+ inset.bottom);
				backgrounDrawable = getDrawableWithShadow(context,
						backgrounDrawable, shadowTheme);
			}
		}
		return backgrounDrawable;
	}

	/**
	 * A positive horizontal position puts the offset on the right, otherwise on the left; a
	 * positive vertical position puts it at the bottom, otherwise at the top. Example: deltaX 3,
	 * density 2 and position 0 give a left inset of 6 and a right inset of 0.
	 */
	private Rect getDrawableShadowInset(ShadowTheme shadowTheme, int density) {
		int dx = shadowTheme.getDeltaX() * density;
		int dy = shadowTheme.getDeltaY() * density;

		final int drawableLeftInset = shadowTheme.getHPostion() > 0 ? 0 : dx;
		final int drawableRightInset = shadowTheme.getHPostion() > 0 ? dx : 0;
		final int drawableTopInset = shadowTheme.getVPostion() > 0 ? 0 : dy;
		final int drawableBottomInset = shadowTheme.getVPostion() > 0 ? dy : 0;
		return new Rect(drawableLeftInset, drawableTopInset,
				drawableRightInset, drawableBottomInset);
	}

	/**
	 * Wraps the drawable in a LayerDrawable whose lower layers are translucent rectangles in the
	 * shadow color; returns the drawable unchanged when the shadow theme or its color is missing.
	 */
	public Drawable getDrawableWithShadow(Context context, Drawable drawable,
			ShadowTheme shadowTheme) {
		if (shadowTheme != null) {
			ColorTheme shadowColor = findColorThemeWithCode(shadowTheme
					.getColorCode());
			if (shadowColor != null) {
				// Spread is the number of shadow layers; zero or a negative spread still gives one
				// layer.
				int layersCount = shadowTheme.getSpread() > 0 ? shadowTheme
						.getSpread() : 1;

				Drawable[] shadowLayers = new Drawable[layersCount + 1];
				// Integer division spreads the color alpha over the layers. Example: alpha 200 and
				// spread 4 give alpha 50, step 12, so the layers get 50, 38, 26 and 14. With
				// spread 1 the single layer keeps the full alpha.
				int alpha = (shadowColor.getAlpha() / layersCount);
				int alphaDiff = alpha / layersCount;
				for (int i = 0; i < layersCount; i++) {
					int currentAlpha = alpha - (i * alphaDiff);
					int red = shadowColor.getRed();
					int green = shadowColor.getGreen();
					int blue = shadowColor.getBlue();
					int newColor = Color.argb(currentAlpha, red, green, blue);
					PaintDrawable shape = new PaintDrawable(newColor);
					shape.setShape(new RectShape());
					shadowLayers[i] = shape;
				}

				// add drawable to end
				shadowLayers[layersCount] = drawable;
				LayerDrawable shadowDrawable = new LayerDrawable(shadowLayers);

				int density = (int) Math
						.ceil(context.getResources().getDisplayMetrics().density);
				for (int i = 0; i < layersCount; i++) {
					// Layer i is inset by (layersCount - i - 1) * density on all sides; with 4
					// layers and density 2 the insets are 6, 4, 2 and 0, so the faintest layer is
					// the widest.
					int inset = (layersCount - i - 1) * density;
					shadowDrawable.setLayerInset(i, inset, inset, inset, inset);
				}

				// add inset to the drawable
				Rect rect = getDrawableShadowInset(shadowTheme, density);
				// The content is inset on the shadow side only, leaving the shadow visible on that
				// side.
				shadowDrawable.setLayerInset(layersCount, rect.left, rect.top,
						rect.right, rect.bottom);
				drawable = shadowDrawable;
			}
		}
		return drawable;
	}

	/**
	 * styleCode is a role key resolved through getDefaultTheme, not a code in the style list.
	 */
	public void applyThemeStyle(String styleCode, View view) {

		StyleTheme styleTheme = getDefaultTheme(styleCode);
		if (styleTheme != null) {
			Drawable drawable = getBackgrounDrawableFromBackgrounTheme(styleTheme
					.getBackgroundCode());
			if (drawable != null) {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	public int getDialogBorderColor(String bgCode) {
		// Black is kept when the background has no border theme.
		int result = Color.BLACK;
		BackgroundTheme bgTheme = findBackgroundWithCode(bgCode);
		BorderTheme borderTheme = findBorderWithCode(bgTheme.getBorderCode());
		if (borderTheme != null) {
			result = findColorThemeWithCode(borderTheme.getColorCode())
					.getColor();
		}
		return result;
	}

	/**
	 * Two colors give a directional BackgroundDrawable, one color gives a solid GradientDrawable,
	 * and no colors give null.
	 */
	public GradientDrawable getGradientDrwableFromGradientTheme(String gradCode) {
		GradientDrawable gradDrawable = null;
		// get clear Grad theme theme
		GradientTheme gradientTheme = findGradientWithCode(gradCode);
		if (gradientTheme != null) {
			// get colors
			int[] colors = getGradientColors(gradientTheme);

			if (colors != null) {
				if (colors.length == 2)
					gradDrawable = new BackgroundDrawable(
							GradientTheme.GradientDirection.getDirection(gradientTheme
									.getGradientDirection()), colors);
				else if (colors.length == 1) {
					gradDrawable = new GradientDrawable();
					gradDrawable.setColor(colors[0]);
				}
			}
		}
		return gradDrawable;
	}

	/**
	 * Takes a code from the image list, not a role key; returns null when the theme is missing or
	 * the ImageManager returns no bitmap. Each call wraps the bitmap in a new BitmapDrawable, with
	 * no caching here.
	 */
	public BitmapDrawable getBitmapFromImageTheme(String imageCode) {
		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		// get clear BG theme
		ImageTheme bgImageTheme = findImageThemeByCode(imageCode);
		if (bgImageTheme != null) {
			Bitmap bgBitmap = MyServices2Controller.getInstance()
					.getImageManager().getBitmap(bgImageTheme.getImage(),
							context);
			if (bgBitmap != null) {
				return new BitmapDrawable(context.getResources(), bgBitmap);
			}
		}
		return null;
	}

	public BitmapDrawable getStatusUpdateCloseBitmapDrawable() {
		// The getters below resolve a fixed image role key and return null when it does not
		// resolve.
		return getBitmapFromImageTheme(getDefaultImageThemeCode("status_popup_close_small"));
	}

	public BitmapDrawable getBackBitmapDrawable() {
		return getBitmapFromImageTheme(getDefaultImageThemeCode("back_button_small_android"));
	}

	public BitmapDrawable getInfoBitmapDrawable() {
		return getBitmapFromImageTheme(getDefaultImageThemeCode("info_small"));
	}

	public BitmapDrawable getDetailsBitmapDrawable() {
		return getBitmapFromImageTheme(getDefaultImageThemeCode("details_small"));
	}

	/**
	 * The notification getters fall back to a bundled drawable when the theme image is
	 * unavailable.
	 */
	public BitmapDrawable getSystemMessageNotificationDrawable() {
		BitmapDrawable retImage = getBitmapFromImageTheme(getDefaultImageThemeCode("notification_type_system"));
		if (retImage == null) {
			retImage = getBitmapFromDefaultResources(R.drawable.notification_system);
		}
		return retImage;
	}

	public BitmapDrawable getEventNotificationDrawable() {
		BitmapDrawable retImage = getBitmapFromImageTheme(getDefaultImageThemeCode("notification_type_event"));
		if (retImage == null) {
			retImage = getBitmapFromDefaultResources(R.drawable.notification_event);
		}
		return retImage;
	}

	public BitmapDrawable getNewsNotificationDrawable() {
		BitmapDrawable retImage = getBitmapFromImageTheme(getDefaultImageThemeCode("notification_type_news"));
		if (retImage == null) {
			retImage = getBitmapFromDefaultResources(R.drawable.notification_news);
		}
		return retImage;
	}

	/**
	 * The announcement role falls back to the notification_offer resource.
	 */
	public BitmapDrawable getAnnouncementNotificationDrawable() {
		BitmapDrawable retImage = getBitmapFromImageTheme(getDefaultImageThemeCode("notification_type_announcement"));
		if (retImage == null) {
			retImage = getBitmapFromDefaultResources(R.drawable.notification_offer);
		}
		return retImage;
	}

	/**
	 * The offer role falls back to the notification_announcement resource.
	 */
	public BitmapDrawable getOfferNotificationDrawable() {
		BitmapDrawable retImage = getBitmapFromImageTheme(getDefaultImageThemeCode("notification_type_offer"));
		if (retImage == null) {
			retImage = getBitmapFromDefaultResources(R.drawable.notification_announcement);
		}
		return retImage;
	}

	public BitmapDrawable getDialBitmapDrawable() {
		return getBitmapFromImageTheme(getDefaultImageThemeCode("dial_small"));
	}

	/**
	 * creates the loading Images for the Header
	 */
	public void createHeaderLoadingImages() {
		// Passes the single "loading_small_android" bitmap to the ImageManager, which later
		// returns it as the header frame list.
		ImageTheme loadingImageTheme = findImageThemeByCode(getDefaultImageThemeCode("loading_small_android"));
		if (loadingImageTheme != null) {

			ImageManager imageManager = MyServices2Controller.getInstance()
					.getImageManager();
			// Load the image code to the device.
			Context appContext = MyServices2Controller.getInstance()
					.getApplicationContext();
			Bitmap loadingImage = imageManager.getBitmap(
					loadingImageTheme.getImage(), appContext);
			if (loadingImage != null) {
				imageManager.setHeaderLoadingImages(loadingImage);
			}
		}
	}

	/**
	 * creates the loading Images for the main list
	 */
	public void createLoadingImages() {
		// Same as the header version, using the "loading_large_android" role and the main loading
		// list.
		ImageTheme loadingImageTheme = findImageThemeByCode(getDefaultImageThemeCode("loading_large_android"));
		if (loadingImageTheme != null) {

			ImageManager imageManager = MyServices2Controller.getInstance()
					.getImageManager();
			// Load the image code to the device.
			Context appContext = MyServices2Controller.getInstance()
					.getApplicationContext();
			Bitmap loadingImage = imageManager.getBitmap(
					loadingImageTheme.getImage(), appContext);
			if (loadingImage != null) {
				imageManager.setLoadingImages(loadingImage);
			}
		}
	}

	/**
	 * get the Animation for the loading Images for the Header
	 * 
	 * @return LoadingAnimation for the header
	 */
	public AnimationDrawable getHeaderLoadingAnimation() {
		// When no frames are stored yet, the images are built once more from the themes; null
		// comes back if that also fails.
		ImageManager img = MyServices2Controller.getInstance()
				.getImageManager();
		ArrayList<Bitmap> bitmaps = img.getHeaderLoadingImages();
		if (bitmaps == null) {
			createHeaderLoadingImages();
			bitmaps = img.getHeaderLoadingImages();
			if (bitmaps == null) {
				return null;
			}
		}
		return getLoadingAnimation(bitmaps);
	}

	/**
	 * get the Animation for the loading Images for the main list
	 * 
	 * @return the LoadingAnimation for the main list
	 */
	public AnimationDrawable getLoadingAnimation() {
		// Same lazy retry as the header version, for the main loading frames.
		ImageManager img = MyServices2Controller.getInstance()
				.getImageManager();
		ArrayList<Bitmap> bitmaps = img.getLoadingImages();
		if (bitmaps == null) {
			createLoadingImages();
			bitmaps = img.getLoadingImages();
			if (bitmaps == null) {
				return null;
			}
		}
		return getLoadingAnimation(bitmaps);
	}

	/**
	 * If the splash background has an image, it is shown directly without border or shadow;
	 * otherwise the composed background is used. With no splash or default style, the bundled
	 * splash resource is shown. Returns true on every path, including when nothing is set.
	 */
	public boolean setSplashImage(ImageView splashView) {
		StyleTheme styleTheme = getDefaultTheme("splash");
		if (styleTheme != null) {
			BackgroundTheme backgroundTheme = findBackgroundWithCode(styleTheme
					.getBackgroundCode());
			if (backgroundTheme != null) {
				BitmapDrawable drawable = getBitmapFromImageTheme(backgroundTheme
						.getImageCode());
				if (drawable != null) {
					splashView.setImageDrawable(drawable);
				} else {
					Drawable bgDrawable = getBackgrounDrawableFromBackgrounTheme(styleTheme
							.getBackgroundCode());
					if (bgDrawable != null) {
						splashView.setImageDrawable(bgDrawable);
					}
				}
			}
		} else {
			Drawable bgDrawable = getBitmapFromDefaultResourcesUsingFactory(R.drawable.splash_screen);
			splashView.setImageDrawable(bgDrawable);
		}
		return true;
	}

	/**
	 * set tip Header Style
	 * 
	 * @param topView
	 *            view that gets the header background
	 * @param nameLableTextView
	 *            text view
	 */
	public void setTipHeaderStyle(View topView, TextView nameLableTextView) {
		// The tip archive date group style gives the header background and the primary font for
		// the name label.
		StyleTheme styleTheme = getDefaultTheme("tip_archive_date_group");
		if (styleTheme != null) {
			Drawable drawable = getBackgrounDrawableFromBackgrounTheme(styleTheme
					.getBackgroundCode());
			if (drawable != null) {
				topView.setBackgroundDrawable(drawable);
			}

			setTextViewFont(nameLableTextView, styleTheme.getPrimaryFontCode());
		}
	}

	/**
	 * set Link View Style
	 * 
	 * @param linkTextView
	 *            link text view
	 */
	public void setLinkedTextViewStyle(TextView linkTextView) {
		// Links use the "link" style, with "link_highlighted" as the focused background.
		setTextViewStyle(linkTextView, "link",
				"link_highlighted");
	}

	/**
	 * set loading view style
	 * 
	 * @param loadingProgressView
	 *            the view to be Themed
	 */
	public void setLoadingViewStyle(View loadingProgressView) {
		// The view must contain children with ids loading_progress, loading_progress_field and
		// loading_text, because the casts and calls below assume they exist.
		StyleTheme styleTheme = getDefaultTheme("loading");
		if (styleTheme != null) {
			ImageView loadingView = (ImageView) loadingProgressView
					.findViewById(R.id.loading_progress);
			AnimationDrawable loadingDrawable = getLoadingAnimation();
			if (loadingDrawable != null) {
				// The animation is started, then set as the background of the image child.
				loadingDrawable.start();
				loadingView.setBackgroundDrawable(loadingDrawable);
			} else {
				ProgressBar normalProgress = (ProgressBar) loadingProgressView
						.findViewById(R.id.loading_progress_field);
				// Without animation frames, the image child is hidden and the platform ProgressBar
				// is shown.
				loadingView.setVisibility(View.GONE);
				normalProgress.setVisibility(View.VISIBLE);
			}
			TextView loadingText = (TextView) loadingProgressView
					.findViewById(R.id.loading_text);
			setTextViewFont(loadingText, styleTheme.getPrimaryFontCode());
			Drawable drawable = getBackgrounDrawableFromBackgrounTheme(styleTheme
					.getBackgroundCode());
			if (drawable != null) {
				loadingProgressView.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * set the style of status update view
	 * 
	 * @param statusUpdateSlidingView
	 *            needed status update view
	 */
	public void setStatusUpdateStyle(
			StatusUpdateSlidingView statusUpdateSlidingView) {

		StyleTheme styleTheme = getDefaultTheme("status_update_popup");
		if (styleTheme != null) {
			Drawable drawable = getBackgrounDrawableFromBackgrounTheme(styleTheme
					.getBackgroundCode());
			if (drawable != null) {
				statusUpdateSlidingView.setBackgroundDrawable(drawable);
			}

			// Status text uses the primary font and the time text uses the secondary font of the
			// same style.
			setTextViewFont(statusUpdateSlidingView.getStatusTextView(),
					styleTheme.getPrimaryFontCode());
			setTextViewFont(statusUpdateSlidingView.getStatusTimeTextView(),
					styleTheme.getSecondaryFontCode());

			BitmapDrawable closeDrawable = getStatusUpdateCloseBitmapDrawable();
			if (closeDrawable != null) {
				statusUpdateSlidingView
						.getCloseButton()
						.setBackgroundDrawable(closeDrawable);
			}

		}
	}

	/**
	 * Save the application theme file
	 * 
	 * @return the status of the saved theme file
	 */
	private boolean saveApplicationThemes() {
		// Stores the four values under fixed keys; loadApplicationThemes reads the same keys, so
		// both must change together. Returns whatever ObjectUtils.saveObject reports.
		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		HashMap<String, Object> appTheme = new HashMap<String, Object>();
		appTheme.put("application_themes", mApplicationThemes);
		appTheme.put("default_styles", mDefaultStyles);
		appTheme.put("default_images", mDefaultImages);
		appTheme.put("revision", mRevision);

		return ObjectUtils.saveObject(context, APPLICATION_THEME_FILE_NAME,
				appTheme);
	}

	/**
	 * load the application theme file
	 * 
	 * @return the status of the load operation
	 */
	@SuppressWarnings("unchecked")
	private boolean loadApplicationThemes() {
		// Succeeds only when theme lists and default styles are both present; default images and
		// revision may still be null.
		boolean success;
		// load the theme file
		HashMap<String, Object> appTheme = (HashMap<String, Object>) ObjectUtils
				.loadObject(MyServices2Controller.getInstance()
						.getApplicationContext(), APPLICATION_THEME_FILE_NAME);
		if (appTheme == null) {
			success = false;
		} else {
			mApplicationThemes = (HashMap<String, BaseThemeList>) appTheme
					.get("application_themes");

			mDefaultStyles = (HashMap<String, String>) appTheme
					.get("default_styles");
			mDefaultImages = (HashMap<String, String>) appTheme
					.get("default_images");

			mRevision = (String) appTheme
					.get("revision");
			if (mApplicationThemes != null && mDefaultStyles != null)
				success = true;
			else
				success = false;
		}
		return success;
	}

	/**
	 * load the initial theme JSON file from Assets /initial_theme_file.json
	 */
	private void loadInitialJSONFile() {
		// Parses the bundled asset and hands the result to
		// MyServices2Utils.updateApplicatiomThemes; any exception is logged and the current data
		// is left as it was.
		try {
			// open the stream
			InputStream inputStream = MyServices2Controller.getInstance()
					.getApplicationContext().getResources().getAssets()
					.open("initial_theme_file.json");
			// parse it to JSON Object
			JSONObject obj = ObjectUtils.byteStreamToJSONObject(inputStream);
			// The stream is closed only after parsing succeeds.
			inputStream.close();
			// parse the JSON object to theme data structure
			HashMap<String, Object> appThemes = MyServices2Utils
					.parseApplicationThemeJSON(obj);
			// update the application theme by the loaded theme
			MyServices2Utils.updateApplicatiomThemes(appThemes);

		} catch (Exception e) {
			Log.i("Info", "ThemeManager : loadInitialJSONFile");
			e.printStackTrace();
		}
	}

	/**
	 * get the gradient colors from the gradient theme
	 * 
	 * @param gradientTheme
	 *            the gradient theme
	 * @return gradient color
	 */
	private int[] getGradientColors(GradientTheme gradientTheme) {
		// Returns two colors when both codes resolve, one when only one resolves, and null when
		// neither does or the theme is null.
		int[] colors = null;
		if (gradientTheme != null) {
			// Get the colors

			ColorTheme c1 = findColorThemeWithCode(gradientTheme
					.getFirstColorCode());
			ColorTheme c2 = findColorThemeWithCode(gradientTheme
					.getSecondColorCode());
			if (c1 != null && c2 != null)
				colors = new int[] { c1.getColor(), c2.getColor() };
			else if (c1 != null && c2 == null)
				colors = new int[] { c1.getColor() };
			else if (c1 == null && c2 != null)
				colors = new int[] { c2.getColor() };
		}
		return colors;
	}

	/**
	 * create background drawable from gradient.
	 * <p>
	 * Can be used in Background theme. or in other drawables
	 * 
	 * @param gradientCode
	 *            gradient theme : pass null if you didn't have
	 * @param borderCode
	 *            Border theme : pass null if you didn't have
	 * @return BackgroundDrawable
	 */
	private BackgroundDrawable createBackgroundDrwable(String gradientCode,
			String borderCode) {
		// Builds a BackgroundDrawable from a gradient or solid color plus an optional border.
		BackgroundDrawable backgrounDrawable = null;
		Context context = MyServices2Controller.getInstance()
				.getApplicationContext();
		// get the border color
		int borderColor = Color.WHITE;
		BorderTheme borderTheme = findBorderWithCode(borderCode);
		if (borderTheme != null) {
			borderColor = findColorThemeWithCode(borderTheme.getColorCode())
					.getColor();
		}

		// get gradient. and figure out background type
		int[] backgroundColors = null;
		GradientTheme gradientTheme = findGradientWithCode(gradientCode);
		backgroundColors = getGradientColors(gradientTheme);

		// calculate the border width
		int width = 0;
		// The width depends only on borderCode being non-null, so a code with no matching border
		// theme still draws a white border of border_width.
		if (borderCode != null) {
			width = context.getResources().getDimensionPixelSize(
					R.dimen.border_width);
		}

		int borderCorner = context.getResources().getDimensionPixelSize(
				R.dimen.rounded_corners_radii);

		// create background
		if (backgroundColors != null) {
			// Two colors build a directional gradient; one color builds a solid fill.
			if (backgroundColors.length == 2) {

				backgrounDrawable = new BackgroundDrawable(
						GradientTheme.GradientDirection.getDirection(gradientTheme
								.getGradientDirection()), backgroundColors,
						borderColor, width);
			} else if (backgroundColors.length == 1) {
				backgrounDrawable = new BackgroundDrawable(backgroundColors[0],
						borderColor, width);
			}
		} else {
			// couldn't find color or gradient for the background
			backgrounDrawable = new BackgroundDrawable(Color.WHITE, borderColor,
					width);
		}

		if (backgrounDrawable != null && borderTheme != null) {
			// Corners are rounded only when a border theme exists and its style is ROUNDED_EDGE.
			if (borderTheme.getStyle() == BorderTheme.BorderStyle.ROUNDED_EDGE) {
				// same radius for all four corners
				backgrounDrawable.setCornerRadii(new float[] {
						borderCorner, borderCorner, borderCorner,
						borderCorner, borderCorner, borderCorner,
						borderCorner, borderCorner });
			}
		}
		return backgrounDrawable;
	}

	/**
	 * Resolves a role key in two steps: the key maps to a code in mDefaultStyles, then that code
	 * is looked up in the style list. If the key is absent or its code is unknown, the "default"
	 * role's style is used. Returns null when no default styles are loaded or the key is null.
	 */
	public StyleTheme getDefaultTheme(String key) {
		StyleTheme theme;
		if (mDefaultStyles != null && key != null) {
			theme = findStyleThemeByCode(mDefaultStyles.get(key));
			if (theme == null) {
				theme = findStyleThemeByCode(mDefaultStyles
						.get("default"));
			}
		} else {
			theme = null;
		}
		return theme;
	}

	/**
	 * Returns null when no image map is loaded or the role key is absent.
	 */
	public String getDefaultImageThemeCode(String key) {
		return (mDefaultImages == null) ? null : mDefaultImages.get(key);
	}

	/**
	 * Applies font, state background and a per-state text color to a button.
	 */
	private void setButtonStyle(Button button, String key, String pressedKey,
			String highlightedKey) {
		StyleTheme buttonTheme = getDefaultTheme(key);
		if (buttonTheme != null) {
			// Pressed and highlighted styles are looked up without the "default" fallback.
			StyleTheme pressedTheme = findStyleThemeByCode(mDefaultStyles
					.get(pressedKey));
			StyleTheme highlightedTheme = findStyleThemeByCode(mDefaultStyles
					.get(highlightedKey));
			setButtonFont(button, buttonTheme.getPrimaryFontCode());

			StateListDrawable drawable = createStateListDrawable(
					buttonTheme.getBackgroundCode(),
					(pressedTheme == null) ? null : pressedTheme
							.getBackgroundCode(),
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());

			if (drawable != null) {
				button.setBackgroundDrawable(drawable);
			}

			// All three fonts start as the normal font; each is replaced only when its state style
			// names its own primary font.
			FontTheme normalFontTheme = findFontThemeWithCode(buttonTheme
					.getPrimaryFontCode());
			FontTheme pressedFontTheme = findFontThemeWithCode(buttonTheme
					.getPrimaryFontCode());
			FontTheme highlightedFontTheme = findFontThemeWithCode(buttonTheme
					.getPrimaryFontCode());

			if (pressedTheme != null && pressedTheme.getPrimaryFontCode() != null) {
				pressedFontTheme = findFontThemeWithCode(pressedTheme
						.getPrimaryFontCode());
			}
			if (highlightedTheme != null && highlightedTheme.getPrimaryFontCode() != null) {
				highlightedFontTheme = findFontThemeWithCode(highlightedTheme
						.getPrimaryFontCode());
			}

			ColorTheme normalColorTheme = findColorThemeWithCode(normalFontTheme
					.getColorCode());
			ColorTheme pressedColorTheme = findColorThemeWithCode(pressedFontTheme
					.getColorCode());
			ColorTheme highlightedColorTheme = findColorThemeWithCode(highlightedFontTheme
					.getColorCode());

			// The color list overrides the single color set by setButtonFont; the three font
			// themes and their color codes must resolve, because getColorCode() and getColor() are
			// called directly.
			ColorStateList colorStateList = createColorStateList(
					normalColorTheme.getColor(), pressedColorTheme.getColor(),
					highlightedColorTheme.getColor());

			button.setTextColor(colorStateList);
		}
	}

	/**
	 * Same state background rules as setButtonStyle, with no font or text color, for any View.
	 */
	private void setBarButtonStyle(View imageView, String key,
			String pressedKey, String highlightedKey) {
		StyleTheme buttonTheme = getDefaultTheme(key);
		if (buttonTheme != null) {
			StyleTheme pressedTheme = findStyleThemeByCode(mDefaultStyles
					.get(pressedKey));
			StyleTheme highlightedTheme = findStyleThemeByCode(mDefaultStyles
					.get(highlightedKey));

			StateListDrawable drawable = createStateListDrawable(
					buttonTheme.getBackgroundCode(),
					(pressedTheme == null) ? null : pressedTheme
							.getBackgroundCode(),
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());

			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * A null highlighted key returns null from the map, so no focused entry is added.
	 */
	public void setTextViewStyle(TextView textView, String key, String highlghtedKey) {
		StyleTheme styleTheme = getDefaultTheme(key);
		if (styleTheme != null) {
			setTextViewFont(textView, styleTheme.getPrimaryFontCode());

			StyleTheme highlightedTheme = findStyleThemeByCode(mDefaultStyles.get(highlghtedKey));
			StateListDrawable drawable = createStateListDrawable(
					styleTheme.getBackgroundCode(),
					null,
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());

			if (drawable != null) {
				textView.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Returns null when neither the key's style nor the "default" style exists.
	 */
	public StateListDrawable getListItemBackgroundDrawable(String key,
			String pressedKey, String highlightedKey) {
		StateListDrawable drawable = null;
		StyleTheme styleTheme = getDefaultTheme(key);
		if (styleTheme != null) {
			// Unlike the button and text view code, pressed and highlighted roles go through
			// getDefaultTheme, so a missing role takes the "default" style's background.
			StyleTheme pressedTheme = getDefaultTheme(pressedKey);
			StyleTheme highlightedTheme = getDefaultTheme(highlightedKey);

			drawable = createStateListDrawable(
					styleTheme.getBackgroundCode(),
					(pressedTheme == null) ? null : pressedTheme
							.getBackgroundCode(),
					(highlightedTheme == null) ? null : highlightedTheme
							.getBackgroundCode());
		}
		return drawable;
	}

	/**
	 * The item style's primary color becomes a 1-pixel divider; with no such color the divider is
	 * removed. If the item style itself is missing, the divider is left unchanged.
	 */
	private void setListStyle(ListView listView, String key, String itemKey,
			String pressedKey, String highlightedKey) {
		StyleTheme styleTheme = getDefaultTheme(itemKey);
		if (styleTheme != null) {
			ColorTheme colorTheme = findColorThemeWithCode(styleTheme
					.getPrimaryColorCode());
			if (colorTheme != null) {
				GradientDrawable shape = new GradientDrawable();
				shape.setColor(colorTheme.getColor());
				listView.setDivider(shape);
				listView.setDividerHeight(1);
			} else {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}
		}

		// The container style supplies the list background when its drawable can be built.
		StyleTheme containerTheme = getDefaultTheme(key);
		if (containerTheme != null) {
			Drawable drawable = getBackgrounDrawableFromBackgrounTheme(containerTheme
					.getBackgroundCode());
			if (drawable != null) {
				listView.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * create an animator object which use an array of Animation Frames
	 * 
	 * @param bitmaps
	 *            the array of frames
	 * @return the animation object
	 */
	public AnimationDrawable getLoadingAnimation(ArrayList<Bitmap> bitmaps) {
		// Each bitmap becomes one frame shown for ANIMATION_DURATION milliseconds, and the
		// animation repeats; the list must not be null.
		AnimationDrawable loadingAnimation = new AnimationDrawable();
		Resources resources = MyServices2Controller.getInstance()
				.getApplicationContext().getResources();
		for (Bitmap bitmap : bitmaps) {
			loadingAnimation.addFrame(new BitmapDrawable(resources, bitmap),
					ANIMATION_DURATION);
		}

		loadingAnimation.setOneShot(false);
		return loadingAnimation;
	}

	public BitmapDrawable getBitmapFromDefaultResources(int resId) {
		// The cast assumes the resource is a bitmap image.
		return (BitmapDrawable) MyServices2Controller.getInstance()
				.getApplicationContext().getResources().getDrawable(resId);
	}

	public BitmapDrawable getBitmapFromDefaultResourcesUsingFactory(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;                     // Disable Dithering mode
		options.inPurgeable = true;                   // Tell to gc that whether it needs free memory, the Bitmap can be cleared
		options.inInputShareable = true;              // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		options.inSampleSize = 4;
		// Decodes the resource into a new bitmap and wraps it with the application resources.
		Bitmap bitmap = BitmapFactory.decodeResource(MyServices2Controller.getInstance()
				.getApplicationContext().getResources(), resId);
		return new BitmapDrawable(MyServices2Controller.getInstance()
				.getApplicationContext().getResources(), bitmap);
	}

	/**
	 * get bitmap drawable for specific image code. It first get the image from the application images if found it is returned.
	 * In case of its not
	 * found. It is get from the bitmap themes. 
	 */
	public BitmapDrawable getBitmapDrawableByCode(String imageCode) {
		// Looks up the cache by the raw role key. A null result is also stored, but since
		// HashMap.get returns null either way, the next call tries the themes again.
		BitmapDrawable retImage = getFromAppImages(imageCode);
		if (retImage == null) {
			retImage = getBitmapFromImageTheme(getDefaultImageThemeCode(imageCode));
			putToAppImages(imageCode, retImage);
		}
		return retImage;
	}

	/**
	 * get bitmap drawable for specific image code and sized. It first get the image from the application images if found it is returned.
	 * In case of its not
	 * found. It is get from the bitmap themes. 
	 */
	public BitmapDrawable getBitmapDrawableByCode(String imageCode,
			int width, int height) {
		return getBitmapDrawableByCode(imageCode, width, height, false);
	}

	/**
	 * get bitmap drawable for specific image code and sized. It first get the image from the application images if found it is returned.
	 * In case of its not
	 * found. It is get from the bitmap themes. 
	 */
	public BitmapDrawable getBitmapDrawableByCode(String imageCode,
			int width, int height, boolean remainRatio) {
		// The cache key joins code, width and height, for example "info_small_48_48"; the ratio
		// flag is not part of the key, so the first call for a size decides the cached image.
		BitmapDrawable retImage = getFromAppImages(imageCode + "_"
				+ width + "_" + height);
		if (retImage == null) {
			retImage = getBitmapFromImageTheme(getDefaultImageThemeCode(imageCode));
			retImage = getResizedImage(retImage, width, height, remainRatio);
			putToAppImages(imageCode + "_" + width + "_" + height,
					retImage);
		}
		return retImage;
	}

	/**
	 * Resizes only when both the width and the height differ from the target. Example: a 64x64
	 * bitmap with a 48x48 target is resized; a 48x64 bitmap with the same target is returned
	 * unchanged. A null input comes back as null.
	 */
	public BitmapDrawable getResizedImage(BitmapDrawable retImage,
			int width, int height, boolean remainRatio) {
		if (retImage != null
				&& retImage.getBitmap().getWidth() != width
				&& retImage.getBitmap().getHeight() != height) {
			Context context = MyServices2Controller.getInstance()
					.getApplicationContext();
			Bitmap tempBitmap = ImageManager.resizeBitmapToSize(
					retImage.getBitmap(), width, height, remainRatio);
			retImage = new BitmapDrawable(context.getResources(), tempBitmap);

		}
		return retImage;
	}

	/**
	 * Returns null when the cache has not been created or is empty.
	 */
	public BitmapDrawable getFromAppImages(String imageCode) {
		BitmapDrawable retImage = null;
		if (mAppImages != null && mAppImages.size() > 0) {
			retImage = mAppImages.get(imageCode);
		}
		return retImage;
	}

	/**
	 * Creates the cache on first use; a later put with the same key replaces the entry.
	 */
	public void putToAppImages(String imageCode, BitmapDrawable retImage) {
		if (mAppImages == null) {
			mAppImages = new HashMap<String, BitmapDrawable>();
		}
		mAppImages.put(imageCode, retImage);
	}

	public BitmapDrawable getActionBarIcon(String imageCode) {
		return getActionBarIcon(imageCode, false);
	}
	
	public BitmapDrawable getActionBarIcon(String imageCode,
			boolean remainRatio) {
		// getDimension returns pixels as a float, and the int casts below drop the fraction.
		float width = mContext.getResources().getDimension(
				R.dimen.actionbar_icon_width);
		float height = mContext.getResources().getDimension(
				R.dimen.actionbar_icon_height);
		return getBitmapDrawableByCode(imageCode, (int) width,
				(int) height, remainRatio);
	}
	
	public BitmapDrawable getAppIcon(String imageCode) {
		// The icon is a square whose side is the action bar height, without keeping the ratio.
		float width = mContext.getResources().getDimension(
				R.dimen.action_bar_default_height);
		float height = mContext.getResources().getDimension(
				R.dimen.action_bar_default_height);
		return getBitmapDrawableByCode(imageCode, (int) width,
				(int) height);
	}

	/**
	 * Always reloads and resizes the notification image, replacing the cached entry that
	 * getActionBarIcon("notifications_button_small") would read; returns null when the image
	 * cannot be loaded.
	 */
	public BitmapDrawable resetNotificationIcon() {
		float width = mContext.getResources().getDimension(
				R.dimen.actionbar_icon_width);
		float height = mContext.getResources().getDimension(
				R.dimen.actionbar_icon_height);
		BitmapDrawable retValue = getBitmapFromImageTheme(getDefaultImageThemeCode("notifications_button_small"));
		retValue = getResizedImage(retValue, (int) width,
				(int) height, false);
		// same cache key format as getBitmapDrawableByCode
		putToAppImages("notifications_button_small_" + (int) width + "_" + (int) height, retValue);
		return getFromAppImages("notifications_button_small_" + (int) width + "_" + (int) height);
	}
}
