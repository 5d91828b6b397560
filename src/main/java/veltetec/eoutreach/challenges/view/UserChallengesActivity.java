/*
 * Lists the user's challenges in a UserChallengesFragment, either for browsing or, when started
 * with the PICK_CHALLENGE extra, for choosing one challenge to return to the caller. Challenges
 * come from the shared challenges manager. A cached set is used when the manager reports it
 * retrieved; otherwise a server request is started, and requestCompleted fills the fragment when
 * it finishes. The footer's watch-challenges button opens the pending-alarm screen.
 */
package veltetec.eoutreach.challenges.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;
import com.selvetor.android.serverproxy.EMERequestMethodID;
import com.selvetor.android.serverproxy.EMEServerErrorInfo;

import java.util.ArrayList;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;

public class UserChallengesActivity extends MyServices2BaseActivity {

    /**
     * Boolean intent extra that switches the screen into pick mode.
     */
    public static final String PICK_CHALLENGE = "pick-challenge";
    /**
     * Result extra that carries the chosen challenge back to the caller.
     */
    public static final String PICKED_CHALLANGE = "picked-chalenge";

    private boolean mPickChallengeMode;
    private ArrayList<Challenge> mMergedChallenges;
    private ChallengesManager mUserChallengesManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The manager is fetched and the flags below are set before super.onCreate. Both are then
        // ready when the base activity sets itself up and when loadData runs right after.
        mUserChallengesManager = (ChallengesManager) MyServices2Controller.getInstance()
                .getCustomManager("user_challenges_manager");
        
        // Enable the add button
        mIsShownAdd = true;
        setIsShownShare(false);
        mShareEnabled = false;
        mSearchEnabled = true;
        mPickChallengeMode = (getIntent().getBooleanExtra(PICK_CHALLENGE, false));
        super.onCreate(savedInstanceState);
        loadData();

        ((ImageView) mAddButton.findViewById(R.id.add)).setImageResource(R.drawable.add_challenge);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The watch button shows only when the manager asks for it and the screen is not picking;
        // the footer is then redrawn to match.
        if (mUserChallengesManager.shouldShowChallengeAlarm() && !mPickChallengeMode) {
            mIsShownWatchChallenges = true;
        } else {
            mIsShownWatchChallenges = false;
        }
        invalidateFooter();
        // Refreshes the fragment's challenges only when it is attached to the activity.
        if (mFragmentView != null && mFragmentView.isAdded()) {
            initialFragmentsData();
            ((UserChallengesFragment) mFragmentView).notifyDataUpdated();
        }
    }

    public void handlePickedChallenge(Challenge challenge) {
        Intent intent = new Intent();
        // Puts the challenge as an extra, sets RESULT_OK and closes, handing the challenge to the
        // activity that started this one for a result.
        intent.putExtra(PICKED_CHALLANGE, challenge);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    public void loadData() {
        mFragmentView = new UserChallengesFragment();
        ((UserChallengesFragment)mFragmentView).setPickChallenge(mPickChallengeMode);
        addFragmentToView();
        // When the manager is missing or has no default proxy, no challenges are set on the
        // fragment here.
        if (mUserChallengesManager != null && mUserChallengesManager.isUserChallengesRetrieved()) {
            initialFragmentsData();
        } else if (mUserChallengesManager != null && mUserChallengesManager.getDefaultProxy() != null) {
            // Passes this activity as the callback, so requestCompleted sets the challenges once
            // the reply arrives.
            mUserChallengesManager.getUserChallenges(null, null, this);
        }
    }
    
    private void initialFragmentsData() {
        mMergedChallenges = mUserChallengesManager.getChallenges();
        ((UserChallengesFragment) mFragmentView).setChallenges(mMergedChallenges);
    }
    
    @Override
    public void requestCompleted(EMERequestMethodID methodID, Object response, EMEServerErrorInfo errorInfo) {
        super.requestCompleted(methodID, response, errorInfo);
        // Refreshes from the manager after every completed request, whatever the method or error.
        initialFragmentsData();
    }

    @Override
    public void add(View v) {
        Intent intent = new Intent(this, UserChallengesAddEditViewActivity.class);
        intent.putExtra(UserChallengesAddEditViewActivity.VIEW_MODE,
        		UserChallengesAddEditViewFragment.ActivityMode.ADD.getValue());
        startActivity(intent);
    }
    
    @Override
    public void share(View v) {
        super.share(v);
        MyServices2Controller.getInstance().getSharingManager().sharingOptions(
                ((UserChallengesFragment) mFragmentView).getSharableItem(), this);
    }
    
    @Override
    public void watchChallenges(View v){
        Intent newIntent = new Intent(this, ChallengesAlarmActivity.class);
        // Copies this activity's extras, including any pick flag, onto the new intent.
        newIntent.putExtras(getIntent());
        startActivity(newIntent);
    }
}
