package veltetec.eoutreach.challenges.model;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.search.manager.SearchableContentManager;
import com.selvetor.android.myservices2.core.search.model.SearchResultItem;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;
import com.selvetor.android.utils.model.DateLocalized;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;
import veltetec.eoutreach.controller.YBappUtils;

/**
 * Challenge
 */
public class Challenge extends BaseEntityImpl implements Serializable, SharableItem, SearchResultItem {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * is this challenge should schedule a notification alarms
     */
    private boolean mScheduleAlarms;

    /**
     * Number of YES (success) answer to the question.
     */
    private int mNumberOfYes = 0;

    /**
     * Number of NO (fail) answer to the question.
     */
    private int mNumberOfNo = 0;

    /**
     * Challenge title
     */
    private String mTitle;

    /**
     * Challenge description
     */
    private String mDescription;

    /**
     * Challenge question
     */
    private String mQuestion;

    /**
     * Challenge start day id
     */
    private String mStartDayId;

    /**
     * Challenge start day order
     */
    private String mStartDayOrder;

    /**
     * Number of challenge days
     */
    private int mNumberOfDays;

    /**
     * Alert time
     */
    private DateLocalized mAlertTime;

    /**
     * true if this challenge is user challenge and false otherwise
     */
    private boolean mIsUserChallenge;

    /**
     * Client reference number
     */
    private String mClientRefNumber;

    /**
     * Start date
     */
    private DateLocalized mStartDate;

    /**
     * Challenge results
     */
    private ChallengeResults mChallengeResults;

    /**
     * This flag identify if this challenge notification is enable or not
     */
    private boolean mIsAlertEnable;

    /**
     * Challenge status
     */
    private ChallengeStatus mStatus;

    /**
     * Is this challenge synchronized with the server or not
     */
    private boolean mSynchronized;

    /**
     * challenge alarm pending intent ID
     */
    private int mPendingIntentId;

    /**
     * Hashtable for metadata
     */
    private transient Hashtable metaData;

    /**
     * ChallengeStatus
     */
    public enum ChallengeStatus {
        /**
         * Order matters for persisted or compared values: status is set only by
         * updateChallengeState or setStatus, and stays null when the start date is missing.
         */
        CHALLENGE_STATUS_ACTIVE,
        CHALLENGE_STATUS_FINISHED,
        CHALLENGE_STATUS_INACTIVE
    }


    /**
     * Default constructor.
     */
    public Challenge() {
        super();

        // generate pending intent id
        UUID idOne = UUID.randomUUID();
        // A random UUID's hash gives each new instance its own alarm request code, so two
        // challenges rarely share one. It is not derived from mId, so an object rebuilt from JSON
        // gets a new value unless setPendingIntentId restores it.
        mPendingIntentId = idOne.hashCode();
    }

    /**
     * Allocates a Challenge object from the given
     * JSON object and initializes it.
     *
     * @param josnObject {@link JSONObject}.
     * @return Challenge object
     */
    public Challenge allocChallenge(JSONObject josnObject) {

        Challenge retObject = null;

        try {
            // Any JSONException from a wrongly typed field discards the whole challenge. The
            // caller then receives null, not a partly filled object.
            retObject = initChallenge(josnObject);

        } catch (JSONException e) {
            Log.i("Info", "Challenge : allocChallenge");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }

        return retObject;
    }

    /**
     * Initializes a Challenge object from the given
     * JSONObject.
     *
     * @return Challenge object
     */
    public static Challenge initChallenge(JSONObject josnObject) throws JSONException {
        // Each field is read only when its key is present and not JSON null, so absent keys keep
        // Java defaults: null strings, zero days, false for is_user_challenge.
        Challenge retObject = new Challenge();

        if (!josnObject.isNull("id")) {
            retObject.mId = josnObject.getString("id");
        }

        if (!josnObject.isNull("title")) {
            retObject.mTitle = josnObject.getString("title");
        }

        if (!josnObject.isNull("description")) {
            retObject.mDescription = josnObject.getString("description");
        }

        if (!josnObject.isNull("question")) {
            retObject.mQuestion = josnObject.getString("question");
        }

        if (!josnObject.isNull("start_day_id")) {
            retObject.mStartDayId = josnObject.getString("start_day_id");
        }

        if (!josnObject.isNull("start_day_order")) {
            // The start day order goes through its setter, unlike the other fields, which are
            // assigned directly.
            retObject.setStartDayOrder(josnObject.getString("start_day_order"));
        }

        if (!josnObject.isNull("number_of_days")) {
            retObject.mNumberOfDays = josnObject.getInt("number_of_days");
        }

        if (!josnObject.isNull("alert_time")) {
            JSONObject alertTimeObject = josnObject.getJSONObject("alert_time");
            // Dates arrive as nested objects, not strings, and are parsed with a fourteen-digit
            // timestamp pattern, for example "20240101093000" for 09:30:00 on the first day.
            retObject.mAlertTime = DateLocalized.parseDateLocalized(alertTimeObject, "yyyyMMddHHmmss");
        }

        if (!josnObject.isNull("is_user_challenge")) {
            retObject.mIsUserChallenge = josnObject.getBoolean("is_user_challenge");
        }

        if (!josnObject.isNull("client_reference_number")) {
            retObject.mClientRefNumber = josnObject.getString("client_reference_number");
        }

        if (!josnObject.isNull("start_date")) {
            JSONObject startDateObject = josnObject.getJSONObject("start_date");
            retObject.mStartDate = DateLocalized.parseDateLocalized(startDateObject, "yyyyMMddHHmmss");
        }

        if (!josnObject.isNull("challenge_results")) {
            JSONObject challengeResultsObject = josnObject.getJSONObject("challenge_results");
            // allocChallengeResults returns null when the nested object is malformed, in which
            // case the counters below are not seeded.
            retObject.mChallengeResults = new ChallengeResults().allocChallengeResults(challengeResultsObject);
            // The yes and no counters are seeded from the server totals so that addYesSelection
            // and addNoSelection continue counting from them. Without results both stay zero.
            if (retObject.mChallengeResults != null) {
                retObject.mNumberOfYes = retObject.mChallengeResults.getSucceededCount();
                retObject.mNumberOfNo = retObject.mChallengeResults.getFailedCount();
            }
        }

        // by default we set the alert is enable for each challenge
        retObject.mIsAlertEnable = true;

        // by default schedule alarms
        retObject.mScheduleAlarms = true;

        // Challenges now are not synchronized.
        retObject.mSynchronized = false;

        // This must run after start_date and number_of_days are read, because status is derived
        // from both. If it ran earlier, every parsed challenge would keep a null status.
        retObject.updateChallengeState();

        return retObject;
    }

    /**
     * Sets the id
     *
     * @param id The id to set.
     */
    @Override
    public void setId(String id) {
        mId = id;
    }

    /**
     * Returns the title
     *
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the title
     *
     * @param title The title to set.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Returns the description
     *
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description
     *
     * @param description The description to set.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Returns the question
     *
     * @return question
     */
    public String getQuestion() {
        return mQuestion;
    }

    /**
     * Sets the question
     *
     * @param question The question to set.
     */
    public void setQuestion(String question) {
        mQuestion = question;
    }

    /**
     * Returns the start day id
     *
     * @return startDayId
     */
    public String getStartDayId() {
        return mStartDayId;
    }

    /**
     * Sets the start day id
     *
     * @param startDayId The startDayId to set.
     */
    public void setStartDayId(String startDayId) {
        mStartDayId = startDayId;
    }

    /**
     * Sets startDayOrder
     *
     * @param startDayOrder the startDayOrder to set
     */
    public void setStartDayOrder(String startDayOrder) {
        mStartDayOrder = startDayOrder;
    }

    /**
     * Return the startDayOrder
     *
     * @return the startDayOrder
     */
    public String getStartDayOrder() {
        return mStartDayOrder;
    }

    /**
     * Returns the number of challenge days
     *
     * @return the mNumberOfDays
     */
    public int getNumberOfDays() {
        return mNumberOfDays;
    }

    /**
     * Sets the number of challenge days
     *
     * @param mNumberOfDays the mNumberOfDays to set
     */
    public void setNumberOfDays(int mNumberOfDays) {
        this.mNumberOfDays = mNumberOfDays;
    }

    /**
     * Returns the alert time
     *
     * @return alertTime
     */
    public DateLocalized getAlertTime() {
        return mAlertTime;
    }

    /**
     * Sets the alert time
     *
     * @param alertTime The alertTime to set.
     */
    public void setAlertTime(DateLocalized alertTime) {
        mAlertTime = alertTime;
    }

    /**
     * Returns the is user challenge
     *
     * @return isUserChallenge
     */
    public boolean isUserChallenge() {
        return mIsUserChallenge;
    }

    /**
     * Sets is user challenge
     *
     * @param isUserChallenge The isUserChallenge to set.
     */
    public void setIsUserChallenge(boolean isUserChallenge) {
        mIsUserChallenge = isUserChallenge;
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
     * @param clientRefNumber The clientRefNumber to set.
     */
    public void setClientRefNumber(String clientRefNumber) {
        mClientRefNumber = clientRefNumber;
    }

    /**
     * Returns the start date
     *
     * @return startDate
     */
    public DateLocalized getStartDate() {
        return mStartDate;
    }

    /**
     * Sets the start date
     *
     * @param startDate The startDate to set.
     */
    public void setStartDate(DateLocalized startDate) {
        mStartDate = startDate;
    }

    /**
     * Returns the challenge results
     *
     * @return challengeResults
     */
    public ChallengeResults getChallengeResults() {
        return mChallengeResults;
    }

    /**
     * Sets the challenge results
     *
     * @param challengeResults The challengeResults to set.
     */
    public void setChallengeResults(ChallengeResults challengeResults) {
        mChallengeResults = challengeResults;
    }

    /**
     * Get if the challenge alert is enabled
     *
     * @return mIsAlertEnable is the challenge alert is enabled or not
     */
    public boolean isAlertEnable() {
        return mIsAlertEnable;
    }

    /**
     * Set if the challenge alert is enabled
     *
     * @param isAlertEnable is the challenge alert is enabled or not
     */
    public void setIsAlertEnable(boolean isAlertEnable) {
        this.mIsAlertEnable = isAlertEnable;
    }

    /**
     * Set the challenge status
     *
     * @param status challenge status
     */
    public void setStatus(ChallengeStatus status) {
        this.mStatus = status;
    }

    /**
     * Get the challenge status
     *
     * @return the status
     */
    public ChallengeStatus getStatus() {
        return mStatus;
    }

    /**
     * set challenge is synchronized or not
     *
     * @param syncronized is this challenge was synchronized or not
     */
    public void setSynchronized(boolean syncronized) {
        this.mSynchronized = syncronized;
    }

    /**
     * get if the challenge is synchronized or not
     *
     * @return mSynchronized is is this challenge synchronized or not
     */
    public boolean isSynchronized() {
        return mSynchronized;
    }

    /**
     * Returns the challenge alarm pending intent ID
     *
     * @return mPendingIntentId
     */
    public int getPendingIntentId() {
        return mPendingIntentId;
    }

    /**
     * Sets the challenge alarm pending intent ID
     *
     * @param mPendingIntentId int
     */
    public void setPendingIntentId(int mPendingIntentId) {
        this.mPendingIntentId = mPendingIntentId;
    }

    /**
     * @return the mNumberOfYes
     */
    public Integer getNumberOfYes() {
        // The int field is autoboxed, so this never returns null.
        return mNumberOfYes;
    }

    /**
     * @param mNumberOfYes the mNumberOfYes to set
     */
    public void setNumberOfYes(int mNumberOfYes) {
        this.mNumberOfYes = mNumberOfYes;
    }

    /**
     * @param mNumberOfNo the mNumberOfNo to set
     */
    public void setNumberOfNo(int mNumberOfNo) {
        this.mNumberOfNo = mNumberOfNo;
    }

    /**
     * @return the mNumberOfNo
     */
    public Integer getNumberOfNo() {
        return mNumberOfNo;
    }

    /**
     * set if this challenge should schedule alarms
     *
     * @param scheduleAlarms should schedule alarms or not
     */
    public void setScheduleAlarms(boolean scheduleAlarms) {
        this.mScheduleAlarms = scheduleAlarms;
    }

    /**
     * get if challenge alarms should be scheduled or not
     */
    public boolean shouldScheduleAlarms() {
        return mScheduleAlarms;
    }

    /**
     * increment number of yes for the current challenge and return final value
     */
    public int addYesSelection() {
        // Pre-increment returns the updated total: a count of 4 becomes 5, and 5 is returned.
        return (++mNumberOfYes);
    }

    /**
     * increment number of no for the current challenge and return final value
     */
    public int addNoSelection() {
        return (++mNumberOfNo);
    }

    /**
     * update the state of current challenge
     */
    public void updateChallengeState() {

        // With no start date the status is left unchanged, which is null for a freshly parsed
        // challenge.
        if (mStartDate == null || mStartDate.getValue() == null) {
            return;
        }

        Date today = YBappUtils.getDateWithoutTime(new Date());
        Date startDate = YBappUtils.getDateWithoutTime(mStartDate.getValue());
        // Both dates have their time part removed, so the difference counts whole calendar days. A
        // positive value means the start lies in the future, as the branch below treats it.
        int daysDiff = YBappUtils.getDaysBetweenDates(today, startDate);

        if (daysDiff > 0) {
            mStatus = ChallengeStatus.CHALLENGE_STATUS_INACTIVE;
        } else {
            if (daysDiff == 0) {
                mStatus = ChallengeStatus.CHALLENGE_STATUS_ACTIVE;
            } else {
                daysDiff *= -1;
                // A challenge stays active through the day that is mNumberOfDays after the start,
                // and turns finished the day after. For example, with 7 days and a start 7 days
                // ago, it is still active; at 8 days ago it is finished.
                if (daysDiff > mNumberOfDays) {
                    mStatus = ChallengeStatus.CHALLENGE_STATUS_FINISHED;
                } else {
                    mStatus = ChallengeStatus.CHALLENGE_STATUS_ACTIVE;
                }
            }
        }
    }

    /**
     * get current challenge end date
     *
     * @return end date
     */
    public Date getEndDate() {

        Date retVal = null;

        // Only the wrapper is checked. A DateLocalized whose value is null is passed on to
        // Calendar.setTime.
        if (mStartDate == null) {
            return retVal;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(mStartDate.getValue());
        // The end is the start plus mNumberOfDays, keeping the start's time of day. For example, a
        // start of the 1st at 10:00 with 7 days gives the 8th at 10:00.
        c.add(Calendar.DAY_OF_YEAR, mNumberOfDays);
        retVal = c.getTime();

        return retVal;
    }


    /**
     * is current challenge active or not
     *
     * @return true if active false otherwise
     */
    public boolean isActive() {
        boolean retVal = false;

        if (mStatus == ChallengeStatus.CHALLENGE_STATUS_ACTIVE) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * is current challenge finished or not
     *
     * @return true if finished false otherwise
     */
    public boolean isFinished() {
        boolean retVal = false;

        if (mStatus == ChallengeStatus.CHALLENGE_STATUS_FINISHED) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * is current challenge inactive or not
     *
     * @return true if inactive false otherwise
     */
    public boolean isInactive() {
        boolean retVal = false;

        if (mStatus == ChallengeStatus.CHALLENGE_STATUS_INACTIVE) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Updates the challenge information with given object.
     *
     * @param updatedEntity the updated object to update this object by.
     * @return True if the object was updated successfully, False otherwise.
     */
    @Override
    public boolean update(BaseEntity updatedEntity) {
        // Only server-side content is copied. Local state such as the alert flag, sync flag,
        // status, yes and no counters, start day order and pending intent id is kept. A
        // non-Challenge argument throws ClassCastException.
        Challenge updatedObject = (Challenge) updatedEntity;

        mId = updatedObject.getId();
        mTitle = updatedObject.getTitle();
        mDescription = updatedObject.getDescription();
        mQuestion = updatedObject.getQuestion();
        mStartDayId = updatedObject.getStartDayId();
        mNumberOfDays = updatedObject.getNumberOfDays();
        mAlertTime = updatedObject.getAlertTime();
        mIsUserChallenge = updatedObject.isUserChallenge();
        mClientRefNumber = updatedObject.getClientRefNumber();
        mStartDate = updatedObject.getStartDate();
        mChallengeResults = updatedObject.getChallengeResults();

        return true;
    }

    /**
     * This method is used for checking the equality between two challenges.
     *
     * @param object challenge object
     * @return result || true if both objects are the same. False otherwise.
     */
    public boolean equals(Object object) {
        boolean retVal = false;

        // Two challenges are equal when their ids match, or failing that when their client
        // reference numbers match. This lets a locally created challenge with no server id match
        // its server copy by reference number. hashCode is constant to agree with this. A
        // non-Challenge argument or null is never equal.
        if (!(object instanceof Challenge)) {
            return false;
        }
        Challenge myObject = (Challenge) object;

        if ((this.mId != null) && (myObject.getId() != null) && (this.mId.equals(myObject.getId()))) {
            retVal = true;

        } else if (this.mClientRefNumber != null && myObject.getClientRefNumber() != null &&
                this.mClientRefNumber.equals(myObject.getClientRefNumber())) {
            retVal = true;
        }

        return retVal;
    }


    /**
     * Returns a constant, because challenges equal by id or by client reference number
     * cannot be given a finer hash that agrees with equals.
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SharingContent getSharableContent(SharingMethod.SharingMethodEnum method) {

        SharingContent sharingContent = null;

        // Pick the content builder matching the sharing method.
        switch (method) {
            case DEVICE:
            case SMS:
            case TWITTER: {
                sharingContent = getShareBySmsAndTwitterString();
                break;
            }
            case EMAIL: {
                sharingContent = getShareByEmailString();
                break;
            }
            case FACEBOOK: {
                sharingContent = getShareByFacebookString();
                break;
            }
        }

        return sharingContent;
    }

    /**
     * get the text that will be used as share content
     *
     * @return sharing content
     */
    public SharingContent getShareBySmsAndTwitterString() {
        Context context = MyServices2Controller.getInstance().getApplicationContext();

        SharingContent sharingContent = new SharingContent();
        StringBuilder builder = new StringBuilder();

        // Appending Challenge title
        if (!MyServices2Utils.isEmpty(mTitle)) {
            // The plain-text variants separate the title with blank lines, while the email variant
            // below uses HTML breaks because its body is treated as markup.
            builder.append("\"").append(mTitle).append("\"").append("\n\n");
        }

        // Appending string to share to the challenge.
        builder.append(context.getString(R.string.challenge_share_part1)).append(" ").append(mNumberOfYes)
                .append(" ").append(context.getString(R.string.challenge_share_part2)).append(" ")
                .append(mNumberOfNo).append(" ").append(context.getString(R.string.challenge_share_part3));

        sharingContent.setTitle(mTitle);
        sharingContent.setBody(builder.toString());

        return sharingContent;
    }


    /**
     * get the text that will be used as share content
     *
     * @return sharing content
     */
    public SharingContent getShareByEmailString() {
        Context context = MyServices2Controller.getInstance().getApplicationContext();

        SharingContent sharingContent = new SharingContent();
        StringBuilder builder = new StringBuilder();

        // Appending Challenge title
        if (!MyServices2Utils.isEmpty(mTitle)) {
            builder.append("\"").append(mTitle).append("\"").append("<br /><br />");
        }

        // Appending challenge description
        if (!MyServices2Utils.isEmpty(mDescription)) {
            builder.append(mDescription).append("<br />");
        }

        // Appending challenge question
        if (!MyServices2Utils.isEmpty(mQuestion)) {
            builder.append(mQuestion).append("<br />");
        }

        // Appending string to share to the challenge.
        builder.append(context.getString(R.string.challenge_share_part1)).append(" ").append(mNumberOfYes)
                .append(" ").append(context.getString(R.string.challenge_share_part2)).append(" ")
                .append(mNumberOfNo).append(" ").append(context.getString(R.string.challenge_share_part3));

        // The email subject is built even when mTitle is null, in which case StringBuilder appends
        // the text "null".
        sharingContent.setTitle(new StringBuilder(context.getString(R.string.challenge)).append("-")
                .append(mTitle).toString());
        sharingContent.setBody(builder.toString());

        return sharingContent;
    }


    /**
     * get the text that will be used as share content
     *
     * @return sharing content
     */
    public SharingContent getShareByFacebookString() {
        Context context = MyServices2Controller.getInstance().getApplicationContext();

        SharingContent sharingContent = new SharingContent();
        StringBuilder builder = new StringBuilder();

        // Appending Challenge title
        if (!MyServices2Utils.isEmpty(mTitle)) {
            builder.append("\"").append(mTitle).append("\"").append("\n\n");
        }

        // Appending challenge description
        if (!MyServices2Utils.isEmpty(mDescription)) {
            builder.append(mDescription).append('\n');
        }

        // Appending challenge question
        if (!MyServices2Utils.isEmpty(mQuestion)) {
            builder.append(mQuestion).append('\n');
        }

        // Appending string to share to the challenge.
        builder.append(context.getString(R.string.challenge_share_part1)).append(" ").append(mNumberOfYes)
                .append(" ").append(context.getString(R.string.challenge_share_part2)).append(" ")
                .append(mNumberOfNo).append(" ").append(context.getString(R.string.challenge_share_part3));

        sharingContent.setTitle(mTitle);
        sharingContent.setBody(builder.toString());

        return sharingContent;
    }

    /**
     * Returns the name of the searchable result item.
     *
     * @return entity name
     */
    @Override
    public String getSearchResultItemName() {
        return mTitle;
    }

    /**
     * Returns a description of the searchable result item.
     *
     * @return entity description
     */
    @Override
    public String getSearchResultItemDescription() {
        return mQuestion;
    }

    /**
     * Returns the data that is associated with the searchable result item.
     * E.g. providing an ID of a item in the list.
     *
     * @return metadata
     */
    @Override
    public Hashtable getSearchResultItemMetaData() {
        // metaData is transient and is recreated empty on first use after deserialization.
        if (metaData == null) {
            metaData = new Hashtable();
        }

        return metaData;
    }

    /**
     * Local search is not performed externally.
     *
     * @return false
     */
    @Override
    public boolean isSearchOnServer() {
        return false;
    }

    /**
     * This method checks if the MyServices object matches user query. Override this method to
     * implement search logic for the object.
     *
     * @param contentMgr  Instance of the searchable manager to be used for getting searchable content data
     * @param searchQuery Query the user is searching for
     * @return returns True if matching query is successful, False if not.
     */
    @Override
    public boolean isMatchingSearchQuery(SearchableContentManager contentMgr, String searchQuery) {
        // Matching is a case-insensitive substring test on title, question and description. A null
        // query throws NullPointerException.
        String finalSearchQuery = searchQuery.toLowerCase();

        return (mTitle != null && mTitle.toLowerCase().indexOf(finalSearchQuery) != -1)
                || (mQuestion != null && mQuestion.toLowerCase().indexOf(finalSearchQuery) != -1)
                || (mDescription != null && mDescription.toLowerCase().indexOf(finalSearchQuery) != -1);
    }
}
