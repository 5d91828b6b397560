/*
 * Builds a filter form in which each picker is an EditText that opens a list dialog when touched.
 * The chosen name is written back into the field and the picked item's Vector index is stored. The
 * code getters combine the field text with the stored index to produce codes, falling back to "*".
 * The data Vectors arrive through the public setters. mServiceGroups must be set before
 * onCreateView, because the service group is preselected, and possibly locked, while the view is
 * built, using an intent extra. The city list depends on the governorate: tapping the city field
 * loads the cities of the governorate shown, replacing mCity. Specialties are multi-select and are
 * kept as comma-joined text that is mapped back to codes by name.
 */
package com.selvetor.android.myservices2.medicalnetwork.view;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.android.myservices2.R;
import com.selvetor.android.myservices2.core.manager.MyServices2Manager;
import com.selvetor.android.myservices2.core.manager.ThemeManager;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.theme.StyleTheme;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.medicalnetwork.model.MedicalNetwork;
import com.selvetor.android.myservices2.medicalnetwork.model.RegionInfo;
import com.selvetor.android.myservices2.medicalnetwork.model.ServiceGroupInfo;
import com.selvetor.android.myservices2.medicalnetwork.model.ServiceTypeInfo;
import com.selvetor.android.myservices2.medicalnetwork.model.SpecialtyInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Filter form for the medical network list. Each picker shows an "all" entry at position 0,
 * followed by the items of its backing Vector. A picked position p therefore maps to Vector index
 * p - 1, and that index is what the m*Index fields store. The code getters return "*" when no
 * specific item is chosen.
 */
public class MedicalNetworkFilterFragment extends MyServices2BaseFragment {

    
    /**
     * Parallel to the array returned by getSpectialtyNames(). It is rebuilt each time the
     * specialties dialog opens, so its length always matches the list shown.
     */
    boolean[] mCheckedSpecialties;
    
    /**
     * Null until setSpecialties is called. In that case the specialties dialog shows a single
     * no-data row instead of the "all" row plus items.
     */
    private Vector<SpecialtyInfo> mSpecialties;
    
    private Vector<ServiceTypeInfo> mServiceTypes;
    
    private Vector<RegionInfo> mGovernorate;
    
    /**
     * Replaced on every city-field tap by the list for the governorate then displayed, so it
     * always belongs to the governorate chosen most recently.
     */
    private Vector<RegionInfo> mCity;
    
    /**
     * Read during onCreateView by setserviceGroupInitialData, so a value set after the view is
     * created cannot trigger the preselection.
     */
    private Vector<ServiceGroupInfo> mServiceGroups;
    
    private Button mFilterButton;
    
    private Button mCancelButton;
    
    private EditText mNameET;
    
    private LinearLayout mCityLayout;
    
    private TextView mNameTV;
    
    private TextView mSpecialityTV;
    
    private TextView mServiceTypeTV;
    
    private TextView mGovernorateTV;
    
    private TextView mServiceGroupTV;
    
    private TextView mCityTV;
    
    private EditText mSpectialtyET;
    
    private EditText mServiceTypeET;
    
    private EditText mGovernorateET;
    
    private EditText mServiceGroupET;
    
    private EditText mCityET;
    
    /**
     * Names toggled in the specialties dialog. The specialty field's touch handler clears it
     * before opening the dialog, so every dialog starts with nothing checked and the previous
     * choice is rebuilt from scratch.
     */
    private ArrayList<String> mSelectedSpecialties = new ArrayList<String>();
    
    /**
     * One slot shared by all pickers. Each show method replaces it before showing, and the item
     * and button listeners dismiss whatever dialog it holds at that moment.
     */
    private Dialog mDialog;                                      

    private MyServices2Manager mMyServices2Manager;
    
    private ThemeManager mThemeManager;
    
    private StyleTheme mListStyle;
    
    /**
     * Read from the "service_group_init_value" extra. It is compared
     * against service group names to preselect and lock a group.
     */
    private String mServiceGroupInitialValue;
    
    /**
     * -1 means no specific item was picked. Otherwise it is a 0-based index into mServiceTypes.
     */
    private int mServiceTypeIndex = -1;
    
    private int mGovernorateIndex = -1;
    
    private int mCityIndex = -1;
    
    private int mServiceGroupIndex = -1;
    
    /**
     * Set as a side effect of getServiceGroupNames() when a group name equals
     * mServiceGroupInitialValue. It stays 0 (the "all" row) otherwise.
     */
    private int mServiceGroupInitialValueIndex = 0;
    
    /**
     * Cleared by getServiceGroupNames() when the initial value matches a group. It must be read
     * only after that method has run, as setserviceGroupInitialData does.
     */
    private boolean mEnableChangeserviceGroup = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View fragmentView = inflater.inflate(R.layout.medical_network_filter, container, false);
        
        // The managers are fetched before initialize, which uses mThemeManager indirectly through
        // initializeTheme and uses mMyServices2Manager in the city touch handler.
        mMyServices2Manager = MyServices2Controller.getInstance().getMyServices2Manager();
        mThemeManager = MyServices2Controller.getInstance().getThemeManager();
        
        // May be null; initializeTheme applies fonts only when a style is present.
        mListStyle = mThemeManager.getDefaultListStyle();
        
        // Must be read before initialize, because initialize ends with setserviceGroupInitialData,
        // which compares group names against this value.
        mServiceGroupInitialValue = mAttachedActivity.getIntent().getExtras().getString("service_group_init_value");

        initialize(fragmentView);
        // Runs after initialize, because it styles the views that initialize looks up.
        initializeTheme();
        
        return fragmentView;
    }
    
    private void initialize(View view) {
        mCityLayout = (LinearLayout) view.findViewById(R.id.cityLayout);  
        // The city row stays hidden until a specific governorate is picked. The governorate dialog
        // is the only place that makes it visible.
        mCityLayout.setVisibility(View.GONE);
        
        mNameTV = (TextView) view.findViewById(R.id.nameTV);  
        mSpecialityTV = (TextView) view.findViewById(R.id.specialityTV);  
        mServiceTypeTV = (TextView) view.findViewById(R.id.serviceTypeTV);  
        mGovernorateTV = (TextView) view.findViewById(R.id.governorateTV);  
        mCityTV = (TextView) view.findViewById(R.id.cityTV);  
        mServiceGroupTV = (TextView) view.findViewById(R.id.serviceGroupTV);  
        
        // The service group label and field are invisible, yet the field still receives text from
        // setserviceGroupInitialData, and getServiceGroupCode reads that text.
        mServiceGroupTV.setVisibility(View.INVISIBLE);
        
        mNameET = (EditText) view.findViewById(R.id.nameET);   
        mNameET.setHint(R.string.name);
        
        mSpectialtyET = (EditText) view.findViewById(R.id.specialityET);   
        // Starting every picker at the "all" text makes each code getter return "*" until the user
        // picks something.
        mSpectialtyET.setText(R.string.all);
        
        mServiceTypeET = (EditText) view.findViewById(R.id.serviceTypeET);    
        mServiceTypeET.setText(R.string.all);
        
        mGovernorateET = (EditText) view.findViewById(R.id.governorateET);    
        mGovernorateET.setText(R.string.all);
        
        mCityET = (EditText) view.findViewById(R.id.cityET);    
        mCityET.setText(R.string.all);
        
        mServiceGroupET = (EditText) view.findViewById(R.id.serviceGroupET); 
        
        mServiceGroupET.setVisibility(View.INVISIBLE);
        
        mFilterButton = (Button) view.findViewById(R.id.filterButton);   
        mCancelButton = (Button) view.findViewById(R.id.cancelButton);
        
        // Returning true consumes every touch event, so the EditText's own touch handling never
        // runs and the field behaves like a button. The dialog opens only on ACTION_UP, so one tap
        // opens exactly one dialog.
        mSpectialtyET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mSpectialtyET.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clear items
                    mSelectedSpecialties.clear();
                    // Show full dialog
                    showSpecialitiesDialog();
                }
                return true;
            }
        });
        
        mServiceTypeET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mServiceTypeET.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showServiceTypesDialog();
                }
                return true;
            }
        }); 
        
        mGovernorateET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mGovernorateET.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hides the city row while the governorate is being picked again. The dialog
                    // shows the row again only if a specific governorate is chosen.
                    mCityLayout.setVisibility(View.GONE); 
                    showGovernorateDialog();
                }
                return true;
            }
        }); 
        
        mCityET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mCityET.requestFocus();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    
                    if ((mGovernorateET.getText().length() > 0) && (!mGovernorateET.getText().equals(getResources().getString(R.string.all)))) {
                        // Looks up the governorate code from the displayed name, then replaces
                        // mCity before building the dialog. The positions picked there then index
                        // the same list that getCityCode later reads.
                        MedicalNetwork medical = mMyServices2Manager.getMedicalNetworkObject(null);
                        String govCode = medical.getGovernorateCodeByName(mGovernorateET.getText().toString());
                        
                        Vector<RegionInfo> city = medical.getCityListByGovernorateCode(govCode);
                        
                        setCity(city);
                        
                        showCityDialog();
                    }
                }
                return true;
            }
        }); 
        
        // Both buttons cast mAttachedActivity to MedicalNetworkFilterActivity, so this fragment
        // must be hosted by that activity or a click throws ClassCastException.
        mFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Info", "mFilterButton pressed");
                ((MedicalNetworkFilterActivity) mAttachedActivity).handleFilterButtonPressed();
            }

        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Info", "mCancelButton pressed");
                ((MedicalNetworkFilterActivity) mAttachedActivity).handleCancelButtonPressed();
            }

        });
        
        // Must run after mServiceGroupET has been looked up, because it writes that field's text
        // and may attach its touch listener.
        setserviceGroupInitialData();
    }

    /**
     * When no group matches the initial value, index 0 writes names[0] into the field. That is the
     * "all" text, or the no-data text when mServiceGroups is null, and mServiceGroupIndex becomes
     * -1.
     */
    private void setserviceGroupInitialData() {
        // Building the names is what sets mServiceGroupInitialValueIndex and
        // mEnableChangeserviceGroup, so it must come before both checks below. If mServiceGroups
        // is still null, the index stays 0 and names[0] is the "no data" text.
        String[] names = getServiceGroupNames();
        if(mServiceGroupInitialValueIndex < names.length){
            onChangeSelectedServiceGroup(names[mServiceGroupInitialValueIndex]);
            // Converts the dialog position to a Vector index. For example, a match at names[3]
            // stores 2, so getServiceGroupCode returns the code of mServiceGroups element 2. With
            // no match, 0 - 1 gives -1, meaning no group.
            mServiceGroupIndex = mServiceGroupInitialValueIndex - 1;
        }
        // With no listener attached, touching the field opens no dialog, so a preselected group
        // cannot be changed by the user.
        if( mEnableChangeserviceGroup ){
            mServiceGroupET.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    mServiceGroupET.requestFocus();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showServiceGroupDialog();
                    }
                    return true;
                }
            });
        }
    }

    private void initializeTheme() {
        mThemeManager.setTextViewStyle(mNameTV);
        mThemeManager.setTextViewStyle(mSpecialityTV);
        mThemeManager.setTextViewStyle(mServiceTypeTV);
        mThemeManager.setTextViewStyle(mGovernorateTV);
        mThemeManager.setTextViewStyle(mCityTV);
        mThemeManager.setTextViewStyle(mServiceGroupTV);
        
        // Only the fonts depend on mListStyle. The text styles above and the field and button
        // styles below are applied regardless.
        if (mListStyle != null) {
            mThemeManager.setTextViewFont(mNameTV, mListStyle.getPrimaryFontCode());
            mThemeManager.setTextViewFont(mSpecialityTV, mListStyle.getPrimaryFontCode());
            mThemeManager.setTextViewFont(mServiceTypeTV, mListStyle.getPrimaryFontCode());
            mThemeManager.setTextViewFont(mGovernorateTV, mListStyle.getPrimaryFontCode());
            mThemeManager.setTextViewFont(mCityTV, mListStyle.getPrimaryFontCode());
            mThemeManager.setTextViewFont(mServiceGroupTV, mListStyle.getPrimaryFontCode());
        }
        
        mThemeManager.setEditTextStyle(mNameET);
        mThemeManager.setSpinnerStyle(mSpectialtyET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
        mThemeManager.setSpinnerStyle(mServiceTypeET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
        mThemeManager.setSpinnerStyle(mGovernorateET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
        mThemeManager.setSpinnerStyle(mCityET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
        mThemeManager.setSpinnerStyle(mServiceGroupET, "combo_box", "combo_box_highlighted", "combo_box_arrow");
        mThemeManager.setButtonStyle(mFilterButton);
        mThemeManager.setButtonStyle(mCancelButton);
    }
    
    /**
     * Multi-select dialog. Item taps only toggle mCheckedSpecialties and mSelectedSpecialties, and
     * the field text changes only when the select button runs onChangeSelectedSpecialties.
     */
    protected void showSpecialitiesDialog() {
        if (mCheckedSpecialties != null)
            mCheckedSpecialties = null;
        
        final String[] names = getSpectialtyNames();
        // Sized from the names just built, so positions from the dialog line up with both this
        // array and names, including row 0 ("all").
        mCheckedSpecialties = new boolean[names.length];
        
        int count = names.length;
        for(int i = 0; i < count; i++)
            mCheckedSpecialties[i] = mSelectedSpecialties.contains(names[i]);
        
        AdapterView.OnItemClickListener dialogListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each tap toggles one row. For example, tapping "all" at position 0 adds the
                // "all" text to the selection, and onChangeSelectedSpecialties then shows "all" no
                // matter what else is checked.
                if (!mCheckedSpecialties[position]) {
                    Log.i("Info", "add item " + names[position]);
                    mCheckedSpecialties[position] = true;
                    mSelectedSpecialties.add(names[position]);
                }else  {
                    Log.i("Info", "remove item " + names[position]);
                    mCheckedSpecialties[position] = false;
                    mSelectedSpecialties.remove(names[position]);
                }
            }
        };

        // The select button dismisses the dialog if it is still showing and then writes the
        // accumulated selection into the field.
        View.OnClickListener buttonListener = new View.OnClickListener()
        {
        
            @Override
            public void onClick(View v)
            {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                
                onChangeSelectedSpecialties();
            }

        };

        mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.select_specialites), names,
                getResources().getString(R.string.select),
                dialogListener, buttonListener);
        
        mDialog.show();
    }
    
    /**
     * Single-select pickers, unlike the specialties dialog, apply the choice as soon as a row is
     * tapped and dismiss the dialog.
     */
    protected void showServiceTypesDialog() {
        String[] names = getServiceTypeNames();
        AdapterView.OnItemClickListener dialogListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                
                // Position 0 is the "all" row. For example, position 3 is mServiceTypes element 2,
                // so mServiceTypeIndex is set to 2.
                if (position > 0) {
                    onChangeSelectedServiceType(mServiceTypes.elementAt(position - 1).getName().getValue());
                    mServiceTypeIndex = (position - 1);
                } else {
                    // Picking "all" leaves mServiceTypeIndex unchanged. getServiceTypeCode still
                    // returns "*" because it checks the field text before it uses the index.
                    onChangeSelectedServiceType(getResources().getString(R.string.all));
                }
            }
        };

        mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.select_service_type), names,
                dialogListener, true);
        
        mDialog.show();
    }
    
    protected void showGovernorateDialog() {
        String[] names = getGovernorateNames();
        AdapterView.OnItemClickListener dialogListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                
                if (position > 0) {
                    onChangeSelectedGovernorate(mGovernorate.elementAt(position - 1).getName().getValue());
                    // A new governorate invalidates any earlier city pick. The city text is reset
                    // to "all" and mCityIndex to -1, and the field is enabled with its row shown.
                    mGovernorateIndex = (position - 1);
                    onChangeSelectedCity(getResources().getString(R.string.all));
                    mCityIndex = -1;
                    mCityET.setEnabled(true);
                    mCityLayout.setVisibility(View.VISIBLE); 
                } else {
                    // With no governorate chosen, the city text is set to "all" and then cleared
                    // to empty. Together with mCityIndex of -1, this makes getCityCode return "*".
                    onChangeSelectedGovernorate(getResources().getString(R.string.all));
                    onChangeSelectedCity(getResources().getString(R.string.all));
                    mCityET.setEnabled(false);
                    mCityET.setText("");
                    mCityIndex = -1;
                    mCityLayout.setVisibility(View.GONE); 
                }
            }
        };

        mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.select_city), names,
                dialogListener, true);
        
        mDialog.show();
    }
    
    protected void showCityDialog() {
        // Uses the mCity that the city touch handler installed just before calling this method.
        final String[] names = getCityNames();
        AdapterView.OnItemClickListener dialogListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                
                if (position > 0) {
                    onChangeSelectedCity(mCity.elementAt(position - 1).getName().getValue());
                    mCityIndex = (position - 1);
                } else {
                    onChangeSelectedCity(getResources().getString(R.string.all));
                }
            }
        };

        mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.select_area), names,
                dialogListener, true);
        
        mDialog.show();
    }
    
    /**
     * Reachable only when setserviceGroupInitialData attached the touch listener, meaning no group
     * matched the initial value.
     */
    protected void showServiceGroupDialog() {
        final String[] names = getServiceGroupNames();
        AdapterView.OnItemClickListener dialogListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mDialog.isShowing())
                    mDialog.dismiss();
                
                if (position > 0) {
                    onChangeSelectedServiceGroup(mServiceGroups.elementAt(position - 1).getName().getValue());
                    mServiceGroupIndex = (position - 1);
                } else {
                    onChangeSelectedServiceGroup(getResources().getString(R.string.all));
                }
            }
        };

        mDialog = MyServices2Utils.getListAlertDialog(mAttachedActivity, getResources().getString(R.string.select_service_group), names,
                dialogListener, true);
        
        mDialog.show();
    }
    
    /**
     * Joins the selection with a trailing comma. For example, ["A", "B"] becomes "A,B,". An empty
     * selection, or one that contains the "all" text, shows "all" instead.
     */
    protected void onChangeSelectedSpecialties() {
        if(!mSelectedSpecialties.contains(getResources().getString(R.string.all))) {
            StringBuilder stringBuilder = new StringBuilder();
            for (CharSequence s : mSelectedSpecialties)
            {
                stringBuilder.append(s + ",");
            }
       
            String spectialities = stringBuilder.toString();
            if (spectialities.trim().length() > 0)
                mSpectialtyET.setText(stringBuilder);
            else
                mSpectialtyET.setText(R.string.all);
            
        } else {
            mSpectialtyET.setText(getResources().getString(R.string.all));
        }
    }
    
    protected void onChangeSelectedServiceType(String value) {
        mServiceTypeET.setText(value);
    }
    
    protected void onChangeSelectedGovernorate(String value) {
        mGovernorateET.setText(value);
    }
    
    protected void onChangeSelectedCity(String value) {
        mCityET.setText(value);
    }
    
    protected void onChangeSelectedServiceGroup(String value) {
        mServiceGroupET.setText(value);
    }
    
    /**
     * Returns size + 1 entries with "all" at index 0. For example, three specialties give four
     * names, and an empty Vector gives just "all". A null Vector gives a single no-data entry, and
     * no item positions follow it.
     */
    private String[] getSpectialtyNames() {
        String[] retItems;
        if (mSpecialties != null) {
            retItems = new String[mSpecialties.size() + 1];
            retItems[0] = getResources().getString(R.string.all);
            for(int i = 0; i < mSpecialties.size(); i++) {
                retItems[i + 1] = mSpecialties.elementAt(i).getName().getValue();
            }
        } else {
            retItems = new String[] {getResources().getString(R.string.no_data)};
        }
        return retItems;
    }
    
    private String[] getServiceTypeNames() {
        String[] retItems;
        
        if (mServiceTypes != null) {
            retItems = new String[mServiceTypes.size() + 1];
            retItems[0] = getResources().getString(R.string.all);
            
            for(int i = 0; i < mServiceTypes.size(); i++)
                retItems[i + 1] = mServiceTypes.elementAt(i).getName().getValue();
        } else {
            retItems = new String[] {getResources().getString(R.string.no_data)};
        }
        return retItems;
    }
    
    private String[] getGovernorateNames() {
        String[] retItems;
        
        if (mGovernorate != null) {
            retItems = new String[mGovernorate.size() + 1];
            retItems[0] = getResources().getString(R.string.all);
            
            for(int i = 0; i < mGovernorate.size(); i++)
                retItems[i + 1] = mGovernorate.elementAt(i).getName().getValue();
        } else {
            retItems = new String[] {getResources().getString(R.string.no_data)};
        }
        return retItems;
    }
    
    private String[] getCityNames() {
        String[] retItems;
        
        if (mCity != null) {
            retItems = new String[mCity.size() + 1];
            retItems[0] = getResources().getString(R.string.all);
            
            for(int i = 0; i < mCity.size(); i++)
                retItems[i + 1] = mCity.elementAt(i).getName().getValue();
        } else {
            retItems = new String[] {getResources().getString(R.string.no_data)};
        }
        return retItems;
    }
    
    /**
     * Has side effects besides building the names. If several groups match the initial value, the
     * position of the last match is kept. Neither flag is reset here, so once
     * mEnableChangeserviceGroup has been cleared it stays false.
     */
    private String[] getServiceGroupNames() {
        String[] retItems;
        
        if (mServiceGroups != null) {
            retItems = new String[mServiceGroups.size() + 1];
            retItems[0] = getResources().getString(R.string.all);
            
            for(int i = 0; i < mServiceGroups.size(); i++){
                retItems[i + 1] = mServiceGroups.elementAt(i).getName().getValue();
                // A group matching the initial value is preselected and locked
                if(retItems[i + 1].equals(mServiceGroupInitialValue)){
                    mServiceGroupInitialValueIndex = i + 1;
                    mEnableChangeserviceGroup = false;
                }

            }
                
        } else {
            retItems = new String[] {getResources().getString(R.string.no_data)};
        }
        return retItems;
    }

    public Vector<SpecialtyInfo> getSpecialties() {
        return mSpecialties;
    }

    public void setSpecialties(Vector<SpecialtyInfo> specialties) {
        this.mSpecialties = specialties;
    }

    public Vector<ServiceTypeInfo> getServiceTypes() {
        return mServiceTypes;
    }

    public void setServiceTypes(Vector<ServiceTypeInfo> serviceTypes) {
        this.mServiceTypes = serviceTypes;
    }

    public Vector<RegionInfo> getGovernorate() {
        return mGovernorate;
    }

    public void setGovernorate(Vector<RegionInfo> governorate) {
        this.mGovernorate = governorate;
    }

    public Vector<RegionInfo> getCity() {
        return mCity;
    }

    /**
     * Called by the city touch handler on every tap, so a list set from outside is overwritten the
     * next time the city field is tapped.
     */
    public void setCity(Vector<RegionInfo> city) {
        this.mCity = city;
    }
    
    public Vector<ServiceGroupInfo> getServiceGroups() {
        return mServiceGroups;
    }

    public void setServiceGroups(Vector<ServiceGroupInfo> serviceGroups) {
        this.mServiceGroups = serviceGroups;
    }
    
    /**
     * Whitespace-only or empty input gives "*". Any other input is returned as typed, untrimmed.
     */
    public String getFilterName() {
        return (mNameET.getText() != null) && (mNameET.getText().toString().trim().length() > 0) ? mNameET.getText().toString() : "*";
    }
    
    /**
     * Returns the item's code only when a non-empty list exists, the field does not show "all",
     * and an index was stored. For example, picking dialog row 2 stores index 1 and returns the
     * code of element 1. The catch returns "*" if the stored index no longer fits the current
     * list.
     */
    public String getServiceTypeCode() {
        ServiceTypeInfo info = null;
        String retObject = "*";
        
        if ((mServiceTypes != null) && (mServiceTypes.size() > 0)) {
            if (!mServiceTypeET.getText().toString().equals(getResources().getString(R.string.all))) {
                if (mServiceTypeIndex != -1) {
                    Log.i("Info", "serviceTypeId : " + mServiceTypeIndex);
                    
                    try {
                        info = mServiceTypes.elementAt(mServiceTypeIndex);
                        retObject = info.getCode();
                    } catch (IndexOutOfBoundsException e) {
                        retObject = "*";
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return retObject;
    }
    
    /**
     * When a group was preselected from the initial value, mServiceGroupIndex was already set
     * during onCreateView, so this returns that group's code without any user interaction.
     */
    public String getServiceGroupCode() {
        ServiceGroupInfo info = null;
        String retObject = "*";
        
        if ((mServiceGroups != null) && (mServiceGroups.size() > 0)) {
            if (!mServiceGroupET.getText().toString().equals(getResources().getString(R.string.all))) {
                if (mServiceGroupIndex != -1) {
                    Log.i("Info", "serviceGroupId : " + mServiceGroupIndex);
                    
                    try {
                        info = mServiceGroups.elementAt(mServiceGroupIndex);
                        retObject = info.getCode();
                    } catch (IndexOutOfBoundsException e) {
                        retObject = "*";
                        e.printStackTrace();
                    }
                }
            }
        }
       
        return retObject;
    }
    
    /**
     * Follows the same checks as getServiceTypeCode. mGovernorateIndex is only changed by a
     * specific pick in the governorate dialog.
     */
    public String getGovernorateCode() {
        RegionInfo info;
        String retObject = "*";

        if ((mGovernorate != null) && (mGovernorate.size() > 0)) {
            if (!mGovernorateET.getText().toString().equals(getResources().getString(R.string.all))) {
                if (mGovernorateIndex != -1) {
                    Log.i("Info", "governorateId : " + mGovernorateIndex);
                    
                    try {
                        info = mGovernorate.elementAt(mGovernorateIndex);
                        retObject = info.getCode();
                    } catch (IndexOutOfBoundsException e) {
                        retObject = "*";
                        e.printStackTrace();
                    }
                }
            }
        }
       
        return retObject;
    }
    
    /**
     * mCityIndex indexes the list loaded for the governorate chosen at that time. A governorate
     * change resets it to -1, so no city of another governorate is sent.
     */
    public String getCityCode() {
        RegionInfo info;
        String retObject = "*";

        if ((mCity != null) && (mCity.size() > 0)) {
            // After the governorate is reset to "all", the city text is empty rather than "all",
            // so this check passes. The -1 index still keeps the result "*".
            if (!mCityET.getText().toString().equals(getResources().getString(R.string.all))) {
                if (mCityIndex != -1) {
                    Log.i("Info", "cityId : " + mCityIndex);
                    
                    try {
                        info = mCity.elementAt(mCityIndex);
                        retObject = info.getCode();
                    } catch (IndexOutOfBoundsException e) {
                        retObject = "*";
                        e.printStackTrace();
                    }
                }
            }
        }
       
        return retObject;
    }
    
    /**
     * Parses the field text written by onChangeSelectedSpecialties. For example, "A,B," splits
     * into ["A", "B"] because split drops trailing empty strings, and each name is mapped to its
     * code. Empty text or "all" gives the single entry "*".
     */
    public ArrayList<String> getSpecialitiesCodes() {
        ArrayList<String> retList = new ArrayList<String>();

        if ((mSpectialtyET.getText().toString() != null) && (mSpectialtyET.getText().toString().trim().length() > 0)) {
            if (mSpectialtyET.getText().toString().equals(getResources().getString(R.string.all))) {
                retList.add("*");
            } else {
                String[] splitedList = mSpectialtyET.getText().toString().split(",");
                for (int i = 0; i < splitedList.length; i++) {
                    if ((splitedList[i] != null) && (splitedList[i].trim().length() > 0)) {
                        // A name that is not found in mSpecialties adds an empty string, so the
                        // list keeps one entry per displayed name.
                        retList.add(getSpecialtyCodeByName(splitedList[i]));
                    }
                }
            }
        }
        else {
            retList.add("*");
        }

        return retList;
    }
    
    /**
     * Linear scan by exact name. If names repeat, the last match's code wins. It returns "" when
     * mSpecialties is null, empty, or has no such name.
     */
    public String getSpecialtyCodeByName(String name) {
        String retObject = "";

        if ((mSpecialties != null) && (mSpecialties.size() > 0)) {
            for (int i = 0; i < mSpecialties.size(); i++) {
                if (mSpecialties.elementAt(i).getName().getValue().equals(name))
                    retObject = mSpecialties.elementAt(i).getCode();
            }
        }

        return retObject;
    }
}
