package veltetec.eoutreach.challenges.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityList;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Challenges
 */
public class Challenges extends BaseEntityList {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;


    /**
     * Allocates a new Challenges object from the given JSON object
     * and initializes it.
     *
     * @param josnObject {@link JSONObject}
     * @return UserChallenges
     */
    public static Challenges allocUserChallenges(JSONObject josnObject) {
        Challenges retObject = null;

        try {
            // A malformed list yields null rather than an empty Challenges object.
            retObject = initUserChallenges(josnObject);

        } catch (JSONException e) {
            Log.i("Info", "UserChallenges : allocUserChallenges");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }

        return retObject;
    }

    /**
     * Initializes a Challenges object from a JSON object.
     *
     * @return UserChallenges
     */
    public static Challenges initUserChallenges(JSONObject josnObject) throws JSONException {
        Challenges retObject = new Challenges();

        if (!josnObject.isNull("user_challenges")) {
            JSONArray listObject = josnObject.getJSONArray("user_challenges");

            if (listObject != null) {
                for (int i = 0; i < listObject.length(); i++) {
                    JSONObject challengeObject = listObject.getJSONObject(i);
                    // allocChallenge can return null for a malformed entry, and that null is still
                    // added to the list. removeSystemChallenges would then throw when it reads
                    // that entry.
                    Challenge currObject = new Challenge().allocChallenge(challengeObject);

                    retObject.addEntity(currObject);
                }
            }
        }

        return retObject;
    }

    /**
     * remove system (non user) challenges from the list and return them
     *
     * @return array list of removed challenges
     */
    public ArrayList<Challenge> removeSystemChallenges() {
        ArrayList<Challenge> removedSystemChallenges = new ArrayList<Challenge>();

        // iterate over current list and collect system challenges
        for (BaseEntity abstractChallenge : mEntityList) {
            // Every entry is assumed to be a Challenge, and entries are collected first and
            // removed afterwards, because removing during the for-each loop would fail. removeAll
            // uses Challenge.equals, so any other entry that equals a collected system challenge
            // by id or reference number is removed too.
            Challenge challenge = (Challenge) abstractChallenge;
            if (!challenge.isUserChallenge()) {
                removedSystemChallenges.add(challenge);
            }
        }

        // now delete the selected challenges from the list
        mEntityList.removeAll(removedSystemChallenges);

        return removedSystemChallenges;
    }

    /**
     * add system challenges to the challenges list.
     *
     * @param systemChallenges vector of system challenges
     */
    public void addSystemChallenges(Vector<Challenge> systemChallenges) {
        // The challenges are appended in the vector's order after the existing entries. A null
        // vector throws NullPointerException.
        for (Challenge systemChallenge : systemChallenges) {
            addEntity(systemChallenge);
        }
    }
}
