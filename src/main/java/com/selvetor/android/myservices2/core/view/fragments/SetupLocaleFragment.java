/*
 * Shows every known locale as a checkbox, lets the user pick between one and MAX_USER_LOCALES of
 * them, and hands the choice to the hosting SetupLocaleActivity. The host supplies the full list
 * and the user's own list through setLocales and setMyLocales; onCreateView renders them, and
 * notifyDataUpdated renders them again after the host changes the data. Checkbox position i always
 * stands for element i of the rendered list, which is how checked boxes are mapped back to Locale
 * objects. With one locale picked it is saved as active at once; with more, a static dialog asks
 * which is active, caches the result under a temporary name and calls save on the activity.
 */
package com.selvetor.android.myservices2.core.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.Locale;
import com.selvetor.android.myservices2.core.model.Locales;
import com.selvetor.android.myservices2.core.model.MyLocales;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.SetupLocaleActivity;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Fragment that lets the user select locales and the active locale.
 */
public class SetupLocaleFragment extends MyServices2BaseFragment {

    /*************************************************************************
     * Members
     ************************************************************************/

    /** Maximum number of user locales **/
    public static int MAX_USER_LOCALES = 3;

    /** holds current fragment view **/
    private View mFragmentView;

    /** holds application context **/
    private Context mContext;

    // List of locales
    private LinearLayout mLocaleCB;
    /**
     * Radio buttons read by getActiveLocale, where button i is matched to element i of
     * mSelectedLocales.
     */
    private RadioGroup mLocaleRG;

    // Locale Title
    private TextView mLocaleTV;

    // More Button
    private Button mMoreButton;

    // Next Button
    private Button mNextButton;

    /** Holds Referance of MyServices2Manager object **/
    private MyServices2Manager mMyServices2Manager;

    // Theme Manager
    private ThemeManager mThemeManager;

    /** List of All Locales */
    private Locales mAllLocales;

    /** List of Selected Locales */
    private Locales mSelectedLocales;

    /** List of MyLocales */
    private MyLocales mMyLocales;

    /**
         * Flag to indicate that the more button has been pressed.
         **/
    private boolean mIsMorePressed = false;

    /**
         * Flag to indicate that process is from signup page or options page.
         **/
    private boolean mSignupProcess = false;

    /**
         * Holds reference to EMEGA Tracker object
         **/
    private EMEGATracker mTracker;

    /***************************************************************************
     * Members -END-
     **************************************************************************/

    /***************************************************************************
     * Life Cycle
     **************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context, theme manager, manager and tracker all come from the controller singleton and
        // must be set here, because initView reads every one of them.
        mContext = MyServices2Controller.getInstance().getApplicationContext();
        mFragmentView = inflater.inflate(R.layout.locale_fragment, container, false);
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();
        mTracker = MyServices2Controller.getInstance().getEMEGATracker();

        // initView reads mAllLocales, mMyLocales and mSignupProcess, so the host must set them
        // before the view is created; later locale changes only show through notifyDataUpdated.
        initView();

        return mFragmentView;

    }

    /***************************************************************************
     * Life Cycle - END
     **************************************************************************/

    /***************************************************************************
     * Setter
     **************************************************************************/

    public boolean isSignupProcess() {
        return mSignupProcess;
    }

    /**
     * Read only by initializeViews, so it must be set before onCreateView to choose the Next
     * button label; changing it afterwards does not relabel the button.
     */
    public void setSignupProcess(boolean mSignupProcess) {
        this.mSignupProcess = mSignupProcess;
    }

    /***************************************************************************
     * Setter - END
     **************************************************************************/

    /***************************************************************************
     * Private Helpers
     **************************************************************************/

    private void initView() {
        // Order matters: the views must be looked up before data fills mLocaleCB and before
        // theming and listeners touch the buttons.
        initializeViews();
        initializeData();
        initializeTheme();
        initializeActions();
    }

    private void initializeViews() {
        mLocaleTV = (TextView) mFragmentView.findViewById(R.id.localeTV);
        mLocaleCB = (LinearLayout) mFragmentView.findViewById(R.id.localeCB);
        mLocaleRG = (RadioGroup) mFragmentView.findViewById(R.id.localeRG);

        // More Button
        mMoreButton = (Button) mFragmentView.findViewById(R.id.moreBtn);

        // Next Button
        mNextButton = (Button) mFragmentView.findViewById(R.id.nextBtn);

        // The signup flow labels the button with the update text, otherwise it offers to change
        // the active locale; any later checkbox change switches it to the update text in either
        // case.
        if (mSignupProcess) {
            mNextButton.setText(mContext.getResources().getString(R.string.update));
        } else {
            mNextButton.setText(mContext.getResources().getString(R.string.change_active_locale));
        }

        mLocaleTV.setText(getResources().getString(R.string.select_locales));
    }

    private void initializeData() {

        // prepare locales data
        initializeData_All();
    }

    /**
     * Picks the source lists by which are present; if there is neither a full list nor a user
     * list, mLocaleCB is left as it is and only the More-button check runs.
     */
    private void initializeData_All() {
        // no All Locales List, but have MyLocales List
        if (mAllLocales == null && mMyLocales != null && mMyLocales.getLocaleList() != null) {
            // With no full list, the user's own list becomes the full list, so each entry with a
            // description starts checked and the index lookups in getSelectedLocalesFromList still
            // line up with the boxes.
            mAllLocales = new Locales();
            mAllLocales.setLocaleList(mMyLocales.getLocaleList());
            initializeData_List(mAllLocales.getLocaleList(), mMyLocales.getLocaleList(), mMyLocales.getActiveLocaleId());
        }
        // both All Locales List and MyLocales List
        else if (mAllLocales != null && mAllLocales.getLocaleList() != null && mMyLocales != null
                && mMyLocales.getLocaleList() != null) {
            initializeData_List(mAllLocales.getLocaleList(), mMyLocales.getLocaleList(), mMyLocales.getActiveLocaleId());
        }
        // only All Locales List
        else if (mAllLocales != null && mAllLocales.getLocaleList() != null
                && (mMyLocales == null || mMyLocales.getLocaleList() == null)) {
            // No user list: nothing is pre-checked and no entry is marked active.
            initializeData_List(mAllLocales.getLocaleList(), null, null);
        }

        // Once More has been pressed the button stays hidden on every later refresh, since this
        // class only sets the flag and never resets it.
        if (mIsMorePressed) {
            mMoreButton.setVisibility(View.GONE);
        }
    }

    private void initializeData_List(final Vector<Locale> localesList, Vector<Locale> myLocalesList,
            String activeLocaleId) {
        if (localesList == null) {
            return;
        }

        // Clearing first keeps notifyDataUpdated from appending a second copy of the list.
        mLocaleCB.removeAllViews();

        // A checkbox is added for every element, including ones skipped by the description check,
        // so child index i always matches localesList index i.
        for (int i = 0; i < localesList.size(); i++) {
            CheckBox item = new CheckBox(getActivity());

            mThemeManager.setCheckBoxStyle(item);

            // An entry with an empty description gets a blank, unchecked box with no active
            // marking.
            if (!MyServices2Utils.isEmpty(localesList.elementAt(i).getDescription())) {
                item.setText(String.format("%s", localesList.elementAt(i).getName()));
                // indexOf uses Locale.equals to look the entry up in the user's list; a match
                // pre-checks the box.
                if (myLocalesList != null && myLocalesList.indexOf(localesList.elementAt(i)) != -1) {
                    item.setChecked(true);
                }

                // Example: with active id "5", the entry whose id is "5" reads its name followed
                // by a space and the active string in parentheses, and is drawn bold.
                if ((activeLocaleId != null) && localesList.elementAt(i).getId().equals(activeLocaleId)) {
                    item.setText(item.getText().toString() + " (" + mContext.getResources().getString(R.string.active)
                            + ")");
                    item.setTypeface(null, Typeface.BOLD);
                }

            }

            mLocaleCB.addView(item);

            // The listener is attached after setChecked, so the initial check state does not fire
            // it; only later changes relabel Next.
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mNextButton.setText(mContext.getResources().getString(R.string.update));
                }
            });
        }
    }

    private void initializeTheme() {
        mThemeManager.setTextViewStyle(mLocaleTV, "screen_title", "screen_title");
        mThemeManager.setButtonStyle(mNextButton);
    }

    private void initializeActions() {
        mMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is read by initializeData_All, so More disappears the next time the
                // host refreshes through notifyDataUpdated.
                mIsMorePressed = true;

                // notify parent activity
                ((SetupLocaleActivity) mAttachedActivity).more();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isValidLocales shows its own error message, so an invalid count simply ends the
                // click with nothing saved.
                if (isValidLocales()) {
                    if (mTracker != null) {
                        mTracker.trackEvent(getResources().getString(R.string.ga_ui_events), getResources().getString(
                                R.string.ga_choose_locales));
                    }

                    // get selected locales from List
                    mSelectedLocales = getSelectedLocalesFromList();

                    // Selected more than one
                    if (mSelectedLocales != null && mSelectedLocales.getLocaleList() != null
                            && mSelectedLocales.getLocaleList().size() > 1) {
                        // shows active locale selection
                        getActiveLocaleAlertDialog(mAttachedActivity, mSelectedLocales.getLocaleList(), mTracker)
                                .show();
                    } else if (mSelectedLocales != null && mSelectedLocales.getLocaleList() != null
                            && mSelectedLocales.getLocaleList().size() == 1) {

                        // Single selection: that locale becomes active without asking, is cached
                        // under the same temporary name the dialog uses, and is passed to save as
                        // a joined string plus its id.
                        MyLocales myLocales = new MyLocales();
                        myLocales.setLocaleList(mSelectedLocales.getLocaleList());
                        myLocales.setActiveLocaleId(mSelectedLocales.getLocaleList().get(0).getId());

                        mMyServices2Manager.addDataToCache("my_locales_temp.dat", myLocales,
                                false);

                        String strLocales = SetupLocaleFragment.getLocalesAsString(mSelectedLocales.getLocaleList());
                        ((SetupLocaleActivity) mAttachedActivity).save(strLocales, mSelectedLocales.getLocaleList()
                                .get(0).getId());
                    }
                }
            }

        });
    }

    /**
     * Lets the host re-render after setLocales or setMyLocales; when a list is present it rebuilds
     * every checkbox, so unsaved check changes are replaced by the user's stored list.
     */
    public void notifyDataUpdated() {
        initializeData();
    }

    /**
     * Expects the view's background to be a LayerDrawable with a GradientDrawable layer whose id
     * is bgItem; any other background fails on the casts with ClassCastException.
     */
    private Drawable getBackgrounDrawable(View view) {
        // Tint the background shape with the screen's secondary color
        LayerDrawable footerBackground = (LayerDrawable) view.getBackground();
        GradientDrawable footerBackgroundShape = (GradientDrawable) footerBackground.findDrawableByLayerId(R.id.bgItem);

        // Black is used when the screen style or its secondary color code is absent.
        int strokFocused = Color.BLACK;

        if (mThemeManager.getScreenStyle() != null) {
            if (mThemeManager.getScreenStyle().getSecondaryColorCode() != null) {
                strokFocused = mThemeManager
                        .findColorThemeWithCode(mThemeManager.getScreenStyle().getSecondaryColorCode()).getColor();
            }
        }

        // mutate gives this layer its own state, so the color filter does not spread to other
        // views sharing the same drawable resource.
        Drawable mutableShape = footerBackgroundShape.mutate();
        mutableShape.setColorFilter(strokFocused, PorterDuff.Mode.SRC_ATOP);

        // The whole layer drawable is returned with only the bgItem layer tinted; SRC_ATOP keeps
        // the shape's alpha and paints the color over it.
        return footerBackground;
    }

    /***************************************************************************
     * Private Helpers - END
     **************************************************************************/

    /***************************************************************************
     * Public Helpers
     **************************************************************************/

    /**
         * @return the mAllLocales
         */
    public Locales getLocales() {
        return mAllLocales;
    }

    /**
         * @param mLocales
         *            the mAllLocales to set
         */
    public void setLocales(Locales mLocales) {
        // Setting the list does not redraw; call notifyDataUpdated so the checkbox positions match
        // the new list before getSelectedLocalesFromList reads it.
        this.mAllLocales = mLocales;
    }

    /**
         * @return the mMyLocales
         */
    public MyLocales getMyLocales() {
        return mMyLocales;
    }

    /**
         * @param mMyLocales
         *            the mMyLocales to set
         */
    public void setMyLocales(MyLocales mMyLocales) {
        this.mMyLocales = mMyLocales;
    }

    /**
         * @return true if the number of checked locales is between 1 and MAX_USER_LOCALES
         */
    public boolean isValidLocales() {
        boolean retVal = false;
        int numOfSelectedLocales = 0;

        // Every child is cast to CheckBox, which holds because initializeData_List adds nothing
        // else to mLocaleCB.
        for (int i = 0; i < mLocaleCB.getChildCount(); i++) {
            CheckBox item = (CheckBox) mLocaleCB.getChildAt(i);
            if (item.isChecked()) {
                numOfSelectedLocales++;
            }
        }

        // Example with MAX_USER_LOCALES at 3: zero checked shows the select message, four shows
        // the maximum message, and one to three return true.
        if (numOfSelectedLocales == 0) {
            MyServices2Utils.showErrorMessage(getActivity(), getResources().getString(R.string.please_select_locales));
        } else if (numOfSelectedLocales > MAX_USER_LOCALES) {
            MyServices2Utils.showErrorMessage(getActivity(),
                    getResources().getString(R.string.max_number_of_allowed_locales));
        } else {
            retVal = true;
        }

        return retVal;
    }

    /**
         * Get Selected items from List
         * 
         * @return the checked locales
         */
    public Locales getSelectedLocalesFromList() {
        Locales retVal = new Locales();

        for (int i = 0; i < mLocaleCB.getChildCount(); i++) {
            CheckBox item = (CheckBox) mLocaleCB.getChildAt(i);
            if (item.isChecked()) {
                // Position i maps to element i of mAllLocales; for example with list [A, B, C] and
                // boxes 0 and 2 checked the result holds A then C.
                retVal.addLocale(mAllLocales.getLocaleList().elementAt(i));
            }
        }

        return retVal;
    }

    /**
     * Joins with commas and no trailing comma: [en, ar] gives "en,ar", an empty list gives "", and
     * a null list throws NullPointerException.
     */
    public static String convert(List<String> list) {
        String res = "";
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
            res += iterator.next() + (iterator.hasNext() ? "," : "");
        }

        return res;
    }

    /**
     * Same joining as convert, but each Locale is turned into text by string concatenation, which
     * calls its toString(); this is the string passed to save.
     */
    public static String getLocalesAsString(Vector<Locale> localesList) {
        String res = "";
        for (Iterator<Locale> iterator = localesList.iterator(); iterator.hasNext();) {
            res += iterator.next() + (iterator.hasNext() ? "," : "");
        }

        return res;
    }

    public String getActiveLocale() {
        String retValue = "";

        // Button i is mapped to element i of mSelectedLocales, so that list must be set and
        // ordered like the buttons; the result is "" when none is checked.
        for (int i = 0; i < mLocaleRG.getChildCount(); i++) {
            RadioButton radBtn = (RadioButton) mLocaleRG.getChildAt(i);
            if (radBtn.isChecked()) {
                retValue = mSelectedLocales.getLocaleList().elementAt(i).getId();
                break;
            }
        }

        return retValue;
    }

    /**
         * @return the mSelectedLocales
         */
    public Locales getSelectedLocales() {
        return mSelectedLocales;
    }

    /**
         * @param mSelectedLocales
         *            the mSelectedLocales to set
         */
    public void setSelectedLocales(Locales mSelectedLocales) {
        this.mSelectedLocales = mSelectedLocales;
    }

    /**
     * Static, so it needs only an Activity; that activity must be a SetupLocaleActivity because
     * Apply casts it to call save.
     */
    public static Dialog getActiveLocaleAlertDialog(final Activity activity, final Vector<Locale> myLocales,
            final EMEGATracker mTracker) {
        ThemeManager themeManager = MyServices2Controller.getInstance().getThemeManager();

        // Inflate the locale_dialog_layout.xml file
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogLayout = layoutInflater.inflate(R.layout.locale_dialog_layout, null);

        TextView localesTV = (TextView) dialogLayout.findViewById(R.id.localesTV);
        LinearLayout localesLayout = (LinearLayout) dialogLayout.findViewById(R.id.localesLayout);
        final RadioGroup localesRG = (RadioGroup) dialogLayout.findViewById(R.id.localesRG);

        Button applyBtn = (Button) dialogLayout.findViewById(R.id.apply_button);
        Button cancelBtn = (Button) dialogLayout.findViewById(R.id.cancel_button);

        themeManager.setTextViewStyle(localesTV);
        themeManager.setAlertViewButtonStyle(applyBtn);
        themeManager.setAlertViewButtonStyle(cancelBtn);

        if (myLocales != null && myLocales.size() > 0) {
            for (int i = 0; i < myLocales.size(); i++) {
                RadioButton item = new RadioButton(activity);

                // Locale ids must be numeric strings: each becomes the button's view id, a
                // non-numeric id throws NumberFormatException, and the id comes back from parsing,
                // so "07" is later reported as "7".
                item.setId(Integer.parseInt(myLocales.get(i).getId()));

                item.setText(String.format("%s", myLocales.get(i).getName()));

                themeManager.setRadioButtonStyle(item);

                localesRG.addView(item);
            }

        }

        // build dialog

        StyleTheme dialogTheme = themeManager.getDefaultAlertDialogTheme();

        final Dialog dialog = new Dialog(activity);
        // customize dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        // Not cancelable, so back and outside taps do not close it; only Apply with a choice or
        // Cancel dismisses it.
        dialog.setCancelable(false);

        // Without a default dialog theme or a background drawable for it, the platform's dialog
        // background is kept.
        if (dialogTheme != null) {
            Drawable drawable = themeManager.getBackgrounDrawableFromBackgrounTheme(dialogTheme.getBackgroundCode());

            if (drawable != null) {
                dialog.getWindow().setBackgroundDrawable(drawable);
            }
        }

        applyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 means no radio button is checked; Apply then does nothing and the dialog
                // stays open.
                if (localesRG.getCheckedRadioButtonId() != -1) {
                    if (mTracker != null) {
                        mTracker.trackEvent(activity.getResources().getString(R.string.ga_ui_events), activity
                                .getResources().getString(R.string.ga_choose_locales));
                    }

                    // build Active Locale model
                    MyLocales myLocales_ = new MyLocales();
                    // The whole list passed in is stored, with the checked button's id as the
                    // active one.
                    myLocales_.setLocaleList(myLocales);
                    // Formatting the int id gives its decimal text, for example 12 gives "12",
                    // matching the Integer.toString value sent to save below.
                    myLocales_.setActiveLocaleId(String.format("%s", localesRG.getCheckedRadioButtonId()));

                    // Save MyLocales to the temporary locales cache
                    MyServices2Controller.getInstance().getMyServices2Manager()
                            .addDataToCache("my_locales_temp.dat", myLocales_, false);

                    String strLocales = SetupLocaleFragment.getLocalesAsString(myLocales);
                    ((SetupLocaleActivity) activity).save(strLocales, Integer.toString(localesRG
                            .getCheckedRadioButtonId()));

                    dialog.dismiss();
                }
            }

        });

        // Cancel only dismisses; nothing is cached or saved.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the window's current attributes keeps everything but width and height as
        // they were.
        lp.copyFrom(dialog.getWindow().getAttributes());

        // Portrait fills the width; landscape uses half the screen width, for example 1920 pixels
        // gives 960.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();

            lp.width = displaymetrics.widthPixels / 2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // Applied before the dialog is shown, which is left to the caller.
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    /***************************************************************************
     * Public Helpers - END
     **************************************************************************/
}
