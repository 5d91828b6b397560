/*
 * Hosts UserChallengesAddEditViewFragment in one of three modes read from the intent: add, edit or
 * view. Each call to initialFragmentsData builds a new fragment and sets the header and the
 * visible footer buttons for the current mode. It then passes the mode and the challenge looked up
 * by id, and attaches the fragment. The edit and cancel buttons switch modes by setting
 * mActivityMode and calling it again; saving is left to the fragment.
 */
package veltetec.eoutreach.challenges.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;

/**
 * The Class UserChallengesAddEditViewActivity.
 */
public class UserChallengesAddEditViewActivity extends MyServices2BaseActivity {

    /**
     * Int extra holding an ActivityMode value.
     */
    public static final String VIEW_MODE = "view-mode";
    /**
     * String extra with the id of an existing challenge, looked up through the challenges manager.
     */
    public static final String CHALLENGE_ID = "challenge-id";
    /**
     * Serializable Challenge extra, read only in add mode.
     */
    public static final String CHALLENGE_OBJECT = "challenge_object";

    private UserChallengesAddEditViewFragment.ActivityMode mActivityMode;
    private Challenge mChallenge;
    /**
     * Assigned only in the add branch of initialFragmentsData.
     */
    public Challenge mAttachedChallenge;
    private ChallengesManager mChallengesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enable the add button
        mIsShownAdd = true;
        super.onCreate(savedInstanceState);

        mChallengesManager = (ChallengesManager) MyServices2Controller.getInstance().getCustomManager(
                "user_challenges_manager");

        // Get activity mood from intent
        int mood = getIntent().getIntExtra(VIEW_MODE, 0);
        mActivityMode = UserChallengesAddEditViewFragment.ActivityMode.getActivityMood(mood);

        // Get the passed challenge if exists
        String challengeId = getIntent().getStringExtra(CHALLENGE_ID);
        // Without an id, mChallenge stays null.
        if (challengeId != null) {
            mChallenge = mChallengesManager.challengeById(challengeId);
        }

        initialFragmentsData();

        // Apply style for the action button
        ((ImageView) mSaveButton.findViewById(R.id.save)).setImageResource(R.drawable.save);

    }

    /**
     * Creates a new fragment and sets the header and footer buttons for the current mode.
     */
    private void initialFragmentsData() {
        // A fresh fragment is built on each call and attached at the end, so a mode switch shows a
        // new fragment set up for that mode.
        mFragmentView = new UserChallengesAddEditViewFragment();
        // Set the header title and body title

        if (mActivityMode.getValue() == UserChallengesAddEditViewFragment.ActivityMode.ADD.getValue()) {
            setHeaderNames(getResources().getString(R.string.add_challenge), "");
            mIsShownAdd = false;
            mIsShownEdit = false;
            mIsShownSave = true;
            invalidateFooter();
            mAttachedChallenge = (Challenge) getIntent().getSerializableExtra(CHALLENGE_OBJECT);
            
        } else if (mActivityMode.getValue() == UserChallengesAddEditViewFragment.ActivityMode.EDIT.getValue()) {
            setHeaderNames(getResources().getString(R.string.edit_challenge), "");
            mIsShownAdd = false;
            mIsShownEdit = false;
            mIsShownSave = true;
            invalidateFooter();

        } else if (mActivityMode.getValue() == UserChallengesAddEditViewFragment.ActivityMode.VIEW.getValue()) {
            setHeaderNames(getResources().getString(R.string.challenge_details), "");
            mIsShownAdd = false;
            mIsShownEdit = true;
            mIsShownSave = false;
            invalidateFooter();

        }

        ((UserChallengesAddEditViewFragment) mFragmentView).setActivityMode(mActivityMode);
        ((UserChallengesAddEditViewFragment) mFragmentView).setChallenge(mChallenge);
        addFragmentToView();
    }

    @Override
    public void save(View v) {
        ((UserChallengesAddEditViewFragment) mFragmentView).saveChallenge();
    }

    @Override
    public void edit(View v) {
        // Switches the same challenge to edit mode by rebuilding the fragment.
        mActivityMode = UserChallengesAddEditViewFragment.ActivityMode.EDIT;
        initialFragmentsData();
    }

    @Override
    public void cancelEdit(View v) {
        // With an existing challenge, cancelling returns to view mode; without one, as when
        // adding, the screen is left through back navigation.
        if (mChallenge != null) {
            mActivityMode = UserChallengesAddEditViewFragment.ActivityMode.VIEW;
            initialFragmentsData();
        } else {
            onBackPressed();
        }
    }
}
