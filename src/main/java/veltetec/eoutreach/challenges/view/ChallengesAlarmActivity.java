/*
 * Screen that lists the challenges still waiting for an answer. It reads the not-answered map from
 * the shared challenges manager and hands it to a single ChallengesAlarmFragment. The fragment is
 * created and attached on the first call, and later calls only refresh its views.
 */
package veltetec.eoutreach.challenges.view;

import android.os.Bundle;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.view.MyServices2BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import veltetec.eoutreach.R;
import veltetec.eoutreach.challenges.manager.ChallengesManager;
import veltetec.eoutreach.challenges.model.Challenge;

public class ChallengesAlarmActivity extends MyServices2BaseActivity {

    private ChallengesManager mChallengesManager;
    private Hashtable<Date, ArrayList<Challenge>> mPendingChallenges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set on the intent before super.onCreate, so the extra is already present while the base
        // activity creates itself.
        getIntent().putExtra("set_content_view", true);
        super.onCreate(savedInstanceState);

        mChallengesManager = (ChallengesManager) MyServices2Controller.getInstance()
                .getCustomManager("user_challenges_manager");
        initialFragmentsData();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs on every resume, so the list is rebuilt from the manager's current map each time
        // the screen returns to the front. The fragment already exists by then, so this takes the
        // refresh branch.
        initialFragmentsData();
    }

    /**
     * Creates the fragment on first use and passes it the not answered challenges.
     */
    private void initialFragmentsData() {
        boolean shoudAddFragment = false;
        if (mFragmentView == null) {
            mFragmentView = new ChallengesAlarmFragment();
            shoudAddFragment = true;
        }

        mPendingChallenges = mChallengesManager.getNotAnsweredChallenges();
        ((ChallengesAlarmFragment) mFragmentView).setPendingChallenges(mPendingChallenges);
        setHeaderNames(getResources().getString(R.string.challenge), "");

        if (shoudAddFragment) {
            addFragmentToView();
        } else {
            ((ChallengesAlarmFragment) mFragmentView).initializeFragmentViewsData();
        }
    }

}
