/*
 * Collects bus route search criteria and hands them to the hosting activity as a
 * TransportationRouteFilter: a building picked from a premises list, a bus number, a pickup place,
 * and optional arrival and pickup times. The host supplies the premises list through
 * setPremisesVector and a root id through setRootId. Touching the building field opens a list
 * dialog built from that list. Touching either time field opens a time picker that stores or
 * clears the matching DateLocalized. handleFilter reads every field, rejects a search with neither
 * a bus number nor a building, and calls startRoutesActivity on the host.
 */
package com.selvetor.android.myservices2.transportation.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.transportation.model.Premises;
import com.selvetor.android.myservices2.transportation.model.TransportationRouteFilter;
import com.selvetor.android.utils.googleanalytics.EMEGATracker;
import com.selvetor.android.utils.model.DateLocalized;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TransportationGuideFilterFragment extends MyServices2BaseFragment {
    // UI
    private TextView findYourBusTextView;
    /**
     * Not a real spinner but an EditText whose touches are intercepted to open the premises list
     * dialog; its text is the chosen premises name or the placeholder string.
     */
    private EditText buildingSpinner;
    private EditText busNoEditText;
    /**
     * Also a touch-only EditText; it shows the formatted arrival time, or the placeholder after a
     * remove.
     */
    private EditText arrivalTimeButton;
    private EditText pickupEditText;
    private EditText pickupTimeButton;
    private Button nextButton;

    // Data
    private Vector<Premises> mPremisesVector;

    // theme manager
    private ThemeManager mThemeManager;
    private EMEGATracker mTracker;
    
    // Calendars
    private DateLocalized pickupTime;
    /**
     * Chosen arrival time; null means none, and handleFilter passes it on as the filter's round
     * time.
     */
    private DateLocalized arrivalDateLocalized;
    /**
     * Code of the selected premises, sent as the filter's building id; null until a premises is
     * picked or preselected, and again after a reset.
     */
    private String premisesCode;
    /**
     * Premises list dialog, kept in a field so its item listener can dismiss it after a click.
     */
    private Dialog dialog;
    
    private String rootId;
    
    /**
     * Ids passed to showTimePicker to choose which field, stored value and listeners the picker
     * works with.
     */
    private final int TIME_PICKER_ARRIVAL = 0;
    private final int TIME_PICKER_PICKUP = 1;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.transportation_guide_filter, container, false);

        // get the theme manager
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        mTracker = MyServices2Controller.getInstance().getEMEGATracker();
        // mThemeManager must be set before initialize, which already uses it for the header, and
        // initialize must run before initializeTheme, which styles the views initialize looks up.
        initialize(fragmentView);
        initializeTheme();
        
        return fragmentView;
    }
    /**
     * initialize the UI
     * 
     * @param fragmentView
     */
    private void initialize(View fragmentView) {
        findYourBusTextView = (TextView) fragmentView.findViewById(R.id.find_your_bus_route);
        mThemeManager.setAlertViewHeaderTheme(findYourBusTextView, findYourBusTextView);

        buildingSpinner = (EditText) fragmentView.findViewById(R.id.trans_build_spinner);
        busNoEditText = (EditText) fragmentView.findViewById(R.id.trans_bus_no);
        arrivalTimeButton = (EditText) fragmentView.findViewById(R.id.trans_arrival_time_btn);
        pickupEditText = (EditText) fragmentView.findViewById(R.id.trans_pickup_drop_off);
        pickupTimeButton = (EditText) fragmentView.findViewById(R.id.trans_pickup_time_btn);
        nextButton = (Button) fragmentView.findViewById(R.id.trans_next_button);

     // Building field opens the premises list on touch
     buildingSpinner.setOnTouchListener(new OnTouchListener() {
         
         @Override
         public boolean onTouch(View v, MotionEvent event) {
             buildingSpinner.requestFocus();
             // The dialog opens only on ACTION_UP, so a tap opens it once rather than on both the
             // down and the up event.
             if (event.getAction() == MotionEvent.ACTION_UP) {
                 showPremisesDialog();
             }
             // Returning true consumes every touch, so the EditText's own touch handling never
             // runs; that is why focus is requested by hand above.
             return true;
         }
     });
        
        // Same touch pattern as the building field, opening the picker for the arrival time.
        arrivalTimeButton.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                arrivalTimeButton.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showTimePicker(TIME_PICKER_ARRIVAL);
                }
                return true;
            }
        });
        
        pickupTimeButton.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pickupTimeButton.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showTimePicker(TIME_PICKER_PICKUP);
                }
                return true;
            }
        });

        // Next runs a criteria search with isFavourite false; the favourite branch of handleFilter
        // is not used by this button.
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleFilter(false);
            }
        });

    }

    
    /**
     * Builds a list dialog from getPremisesNames and, on a pick, writes the chosen premises' code
     * into premisesCode and its name into the building field.
     */
    protected void showPremisesDialog(){
        String[] premisesNames = getPremisesNames();
        OnItemClickListener dialogListener = new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                
                // The clicked position indexes mPremisesVector directly. This relies on the list
                // built by getPremisesNames having the same order and length. When there is no
                // data, that list holds one "no data" entry, and picking it resets the field
                // instead.
                if (mPremisesVector != null && mPremisesVector.size() > 0) {
                    Premises tmp = mPremisesVector.elementAt(position);
                    premisesCode= tmp.getmCode();
                    buildingSpinner.setText(tmp.getmName().getValue());
                } else
                    resetBuildingSpinnerData();
            }
        };
        // The dialog field is assigned before show, so the item listener, which runs only after a
        // click, can find it.
        dialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.trans_bilding), premisesNames, dialogListener, false);
        dialog.show();
    }
    
    /**
     * Clears the selection so handleFilter treats the building as unset, and restores the
     * placeholder text.
     */
    protected void resetBuildingSpinnerData() {
        premisesCode = null;
        buildingSpinner.setText(getString(R.string.trans_bilding));

    }

    /**
     * Preselects the first premises; for a null or empty list it does nothing and leaves the
     * current selection.
     */
    private void setInitialBuildingSpinnerData() {
        if (mPremisesVector != null && mPremisesVector.size() > 0) {
            Premises tmp = mPremisesVector.elementAt(0);
            premisesCode= tmp.getmCode();
            buildingSpinner.setText(tmp.getmName().getValue());
        }
    }

    /**
     * Set theme resources to each UI element
     */
    private void initializeTheme() {
        // spinner
        mThemeManager.setSpinnerStyle(buildingSpinner, "combo_box", "combo_box_highlighted", "combo_box_arrow");

        mThemeManager.setEditTextStyle(busNoEditText);
        mThemeManager.setEditTextStyle(arrivalTimeButton);
        mThemeManager.setEditTextStyle(pickupEditText);
        mThemeManager.setEditTextStyle(pickupTimeButton);

        // buttons
        mThemeManager.setButtonStyle(nextButton);
    }

    /**
     * Method used to show time picker.
     */
    protected void showTimePicker(int id) {
        // For an id other than the two constants, the title stays empty and both listeners stay
        // null, and the picker opens at the current time.
        String titleString = "";
        Calendar calendar = Calendar.getInstance();
        String okButtonString = getString(com.selvetor.android.myservices2.R.string.time_picker_set);
        OnClickListener okButtonListener = null;
        OnClickListener removeButtonListener = null;
        String removeButtonString = getString(com.selvetor.android.myservices2.R.string.time_picker_remove);

        if (id == TIME_PICKER_ARRIVAL) {
            titleString = getString(R.string.trans_arrival_departure_time);

            // Opens the picker at the stored arrival time if there is one, otherwise at the
            // current time.
            if (arrivalDateLocalized != null && arrivalDateLocalized.getValue() != null) {
                calendar.setTime(arrivalDateLocalized.getValue());
            }
            okButtonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker reports its result through view tags; the casts assume both tags
                    // hold Integers.
                    int hour = (Integer) v.getTag(com.selvetor.android.myservices2.R.id.TIME_PICKER_HOUR_RESULT);
                    int min = (Integer) v.getTag(com.selvetor.android.myservices2.R.id.TIME_PICKER_MIN_RESULT);
                    // A fresh calendar on today's date gets only hour and minute set. Picking
                    // 14:05 at 09:30:41 gives 14:05:41 today. setToDefaultDateKeepHourMinute turns
                    // that into the stored Date, while the field shows the calendar's own time.
                    Calendar calendar = Calendar.getInstance();

                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    Date mDate = MyServices2Utils.setToDefaultDateKeepHourMinute(calendar.getTime());

                    // Created on the first pick and reused afterwards; after a remove has set it
                    // to null, the next pick makes a new one.
                    if (arrivalDateLocalized == null) {
                        arrivalDateLocalized = new DateLocalized();
                    }
                    arrivalDateLocalized.setValue(mDate);
                    arrivalTimeButton.setText(MyServices2Utils.getTimeForUI(calendar.getTime()));
                }
            };
            removeButtonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null, not an empty value, marks the time as unset for handleFilter.
                    arrivalDateLocalized = null;
                    arrivalTimeButton.setText(getString(R.string.trans_arrival_departure_time));

                }
            };

        } else if (id == TIME_PICKER_PICKUP) {
            // Same flow as the arrival branch, but it reads and writes pickupTime and the pickup
            // field.
            titleString = getString(R.string.trans_pickup_time);

            if (pickupTime != null && pickupTime.getValue() != null) {
                calendar.setTime(pickupTime.getValue());
            }

            okButtonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = (Integer) v.getTag(com.selvetor.android.myservices2.R.id.TIME_PICKER_HOUR_RESULT);
                    int min = (Integer) v.getTag(com.selvetor.android.myservices2.R.id.TIME_PICKER_MIN_RESULT);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, min);
                    Date mDate = MyServices2Utils.setToDefaultDateKeepHourMinute(calendar.getTime());
                    if (pickupTime == null) {
                        pickupTime = new DateLocalized();
                    }
                    pickupTime.setValue(mDate);
                    pickupTimeButton.setText(MyServices2Utils.getTimeForUI(calendar.getTime()));
                }
            };
            removeButtonListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickupTime = null;
                    pickupTimeButton.setText(getString(R.string.trans_pickup_time));

                }
            };
        }

        // Hour and minute come from the calendar seeded above, so reopening shows the last chosen
        // time.
        int initValueForHour = calendar.get(Calendar.HOUR_OF_DAY);
        int initValueForMin = calendar.get(Calendar.MINUTE);
        // This local dialog is separate from the dialog field used by the premises list.
        Dialog dialog = MyServices2Utils.getTimePickerAlertDialog(mAttachedActivity, titleString, okButtonString,
                removeButtonString, initValueForHour, initValueForMin, okButtonListener, removeButtonListener);
        dialog.show();

    }

    /**
     * Builds a TransportationRouteFilter and asks the host to show the matching routes, passing
     * rootId unchanged, null if setRootId was never called. With isFavourite true, every field is
     * ignored and only the favourite flag is set. The cast below requires the host to be a
     * TransportationGuideFilterActivity.
     */
    protected void handleFilter(boolean isFavourite) {

        TransportationRouteFilter routeFilter = new TransportationRouteFilter();
        if (isFavourite) {
            routeFilter.setFavourite(true);
        } else {
            String busNo = busNoEditText.getText().toString();
            // An empty bus number with a null or empty code shows an alert whose OK does nothing,
            // then returns without starting the routes screen. The bus number is not trimmed, so
            // only an exactly empty string counts as missing. Pickup place and times are optional.
            if (busNo.equals("") && (getBuildCode() == null || getBuildCode().equals(""))) {
                
                Dialog dialog = MyServices2Utils.getAlertDialog(mAttachedActivity, null, getString(R.string.transportation_invalid_search_data), null, null, null, new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.show();
                return;
            }
            routeFilter.setBuildingId(getBuildCode());
            routeFilter.setBusNo(busNoEditText.getText().toString());
            routeFilter.setPickupPlace(pickupEditText.getText().toString());
            routeFilter.setBusNo(busNo);
            // Times are passed as the stored objects, null when unset.
            routeFilter.setPickupTime(pickupTime);
            routeFilter.setRoundTime(arrivalDateLocalized);
            routeFilter.setFavourite(false);
        }
        ((TransportationGuideFilterActivity) mAttachedActivity).startRoutesActivity(routeFilter, rootId);
    }

    /**
     * Names come in the same order as mPremisesVector, so a list position maps straight back to
     * its element. Only a null list yields the single no data entry; an empty list yields an empty
     * array.
     */
    private String[] getPremisesNames() {
        if (mPremisesVector != null) {
            String[] builds = new String[mPremisesVector.size()];
            for (int i = 0; i < mPremisesVector.size(); i++) {

                builds[i] = mPremisesVector.elementAt(i).getmName().getValue();
            }
            return builds;
        } else {
            return new String[]{getResources().getString(R.string.no_data)};
        }
    }

    /**
     * Code of the chosen premises, or null when none is selected.
     */
    public String getBuildCode() {
        return premisesCode;
    }

    /**
     * @param setInitialDataForBuilding
     *            the setInitialDataForBuilding to set
     */
    public void setPremisesVector(Vector<Premises> premisesVector, boolean setInitialDataForBuilding) {
        // With the flag set and a non-empty list, the first premises goes into the building field,
        // so the views from onCreateView must already exist. Without the flag, the current code
        // and text are kept even if they are not in the new list.
        this.mPremisesVector = premisesVector;
        if (setInitialDataForBuilding)
            setInitialBuildingSpinnerData();
    }

    /**
     * @return the rootId
     */
    public String getRootId() {
        return rootId;
    }
    /**
     * @param rootId the rootId to set
     */
    public void setRootId(String rootId) {
        // Passed unchanged to startRoutesActivity by handleFilter.
        this.rootId = rootId;
    }

}
