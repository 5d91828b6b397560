package veltetec.eoutreach.challenges.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChallengeResults
 */
public class ChallengeResults extends BaseEntityImpl implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Challenge ID
     */
    private String mChallengeId;

    /**
     * Client reference number
     */
    private String mClientRefNumber;

    /**
     * Succeeded count
     */
    private int mSucceededCount;

    /**
     * Failed count
     */
    private int mFailedCount;


    /**
     * Default constructor.
     */
    public ChallengeResults() {
        super();
    }

    /**
     * Allocates a ChallengeResults object from the given
     * JSON object and initializes it.
     *
     * @param josnObject {@link JSONObject}.
     * @return ChallengeResults object
     */
    public ChallengeResults allocChallengeResults(JSONObject josnObject) {

        ChallengeResults retObject = null;

        try {
            // A wrongly typed field discards the whole result object and returns null.
            retObject = initChallengeResults(josnObject);

        } catch (JSONException e) {
            Log.i("Info", "ChallengeResults : allocChallengeResults");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }

        return retObject;
    }

    /**
     * Initializes a ChallengeResults object from the given
     * JSONObject.
     *
     * @return ChallengeResults object
     */
    public static ChallengeResults initChallengeResults(JSONObject josnObject) throws JSONException {
        ChallengeResults retObject = new ChallengeResults();

        // Absent or JSON-null keys leave defaults: null ids and zero counts.
        if (!josnObject.isNull("challenge_id")) {
            retObject.mChallengeId = josnObject.getString("challenge_id");
        }

        if (!josnObject.isNull("challenge_client_reference_number")) {
            retObject.mClientRefNumber = josnObject.getString("challenge_client_reference_number");
        }

        if (!josnObject.isNull("succeeded_count")) {
            retObject.mSucceededCount = josnObject.getInt("succeeded_count");
        }

        if (!josnObject.isNull("failed_count")) {
            retObject.mFailedCount = josnObject.getInt("failed_count");
        }

        return retObject;
    }

    /**
     * Returns the challenge id
     *
     * @return challengeId
     */
    public String getChallengeId() {
        return mChallengeId;
    }

    /**
     * Sets the challenge id
     *
     * @param challengeId {@link String}
     */
    public void setChallengeId(String challengeId) {
        this.mChallengeId = challengeId;
    }

    /**
     * Returns the client reference number
     *
     * @return clientRefNumber
     */
    public String getClientRefNumber() {
        return mClientRefNumber;
    }

    /**
     * Sets the client reference number
     *
     * @param clientRefNumber {@link String}
     */
    public void setClientRefNumber(String clientRefNumber) {
        this.mClientRefNumber = clientRefNumber;
    }

    /**
     * Returns the succeeded count
     *
     * @return succeededCount
     */
    public int getSucceededCount() {
        return mSucceededCount;
    }

    /**
     * Sets the succeeded count
     *
     * @param succeededCount {@link int}
     */
    public void setSucceededCount(int succeededCount) {
        this.mSucceededCount = succeededCount;
    }

    /**
     * Returns the failed count
     *
     * @return failedCount
     */
    public int getFailedCount() {
        return mFailedCount;
    }

    /**
     * Sets the failed count
     *
     * @param failedCount {@link int}
     */
    public void setFailedCount(int failedCount) {
        this.mFailedCount = failedCount;
    }


    /**
     * Updates the challenge result information with given object.
     *
     * @param updatedEntity the updated object to update this object by.
     * @return True if the object was updated successfully, False otherwise.
     */
    @Override
    public boolean update(BaseEntity updatedEntity) {
        // All four fields are overwritten, including with nulls from the argument. A
        // non-ChallengeResults argument throws ClassCastException.
        ChallengeResults updatedObject = (ChallengeResults) updatedEntity;

        mChallengeId = updatedObject.getChallengeId();
        mClientRefNumber = updatedObject.getClientRefNumber();
        mSucceededCount = updatedObject.getSucceededCount();
        mFailedCount = updatedObject.getFailedCount();

        return true;
    }

    /**
     * This method is used for checking the equality between two challenges result.
     *
     * @param object challenge result object
     * @return result || true if both objects are the same. False otherwise.
     */
    public boolean equals(Object object) {
        boolean retVal = false;

        ChallengeResults myObject = (ChallengeResults) object;

        // Equality requires identical ids, reference numbers and both counts. A null mChallengeId
        // or mClientRefNumber on this object matches only a null value, and a null argument or a
        // different type throws. hashCode is not overridden.
        if ((this.mChallengeId == null ? myObject.getChallengeId() == null
                        : this.mChallengeId.equals(myObject.getChallengeId()))
                && (this.mClientRefNumber == null ? myObject.getClientRefNumber() == null
                        : this.mClientRefNumber.equals(myObject.getClientRefNumber()))
                && (this.mSucceededCount == myObject.getSucceededCount())
                && (this.mFailedCount == myObject.getFailedCount())) {
            retVal = true;
        }

        return retVal;
    }
}
