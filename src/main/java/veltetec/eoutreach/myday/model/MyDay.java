package veltetec.eoutreach.myday.model;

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
import com.selvetor.android.utils.model.ImageDetails;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;

/**
 * The Class MyDay representing the day of the daily bible reading objects.
 */
public class MyDay extends BaseEntityImpl implements Serializable, SharableItem, SearchResultItem
{
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The application context used to load the search result type names. */
    private static Context context = MyServices2Controller.getInstance().getApplicationContext();

    /** The search result type day. */
    public static final String SEARCH_RESULT_TYPE_DAY = context.getResources().getString(R.string.day_type);

    /** The search result type bible. */
    public static final String SEARCH_RESULT_TYPE_BIBLE = context.getResources().getString(R.string.bible);

    /** The search result type verse. */
    public static final String SEARCH_RESULT_TYPE_VERSE = context.getResources().getString(R.string.verse);

    /** The search result type qa. */
    public static final String SEARCH_RESULT_TYPE_QA = context.getResources().getString(R.string.question);

    /** The search result type media. */
    public static final String SEARCH_RESULT_TYPE_MEDIA = context.getResources().getString(R.string.media);

    /** The search result type prayer sayings. */
    public static final String SEARCH_RESULT_TYPE_PRAYER_SAYING = context.getResources().getString(R.string.quotes_and_prayer);

    /** The search result type meditation. */
    public static final String SEARCH_RESULT_TYPE_MEDITATION = context.getResources().getString(R.string.meditation);

    /** The search result type Notes. */
    public static final String SEARCH_RESULT_TYPE_NOTES = context.getResources().getString(R.string.notes);

    /**
     * The Class MyDayNote.
     */
    public class MyDayNote implements SharableItem
    {
        /** The m note. */
        private String  mNote;
        /** The m last modification date. */
        private Date    mLastModificationDate;

        /**
         * Instantiates a new my day note.
         *
         * @param note
         *            the note
         * @param lastModification
         *            the last modification
         */
        public MyDayNote(String note, Date lastModification)
        {
            // MyDayNote is an inner class, so each note is tied to its day and reads that day's
            // current title when shared.
            super();
            this.mNote = note;
            this.mLastModificationDate = lastModification;
        }

        /**
         * Gets the note.
         *
         * @return the note
         */
        public String getNote()
        {
            return mNote;
        }

        /**
         * Sets the note.
         *
         * @param note
         *            the new note
         */
        public void setNote(String note)
        {
            this.mNote = note;
        }

        /**
         * Gets the last modification date.
         *
         * @return the last modification date
         */
        public Date getLastModificationDate()
        {
            return mLastModificationDate;
        }

        /**
         * Sets the last modification date.
         *
         * @param lastModificationDate
         *            the new last modification date
         */
        public void setLastModificationDate(Date lastModificationDate)
        {
            this.mLastModificationDate = lastModificationDate;
        }

        @Override
        public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption)
        {
            // Titled the share content with the day title
            SharingContent sharingContent = new SharingContent();
            // Unlisted share options yield empty content, not null. The outer getSharableContent
            // returns null instead.
            switch (shareOption)
            {
            case SMS:
            case TWITTER:
            case DEVICE:
                sharingContent.setBody(mNote);
                break;
            case EMAIL:
                // Only email sharing carries the day title as the subject; every other option
                // shares just the note body.
                sharingContent.setTitle(mTitle);
                sharingContent.setBody(mNote);
                break;
            case FACEBOOK:
                sharingContent.setBody(mNote);
                break;
            default:
                break;
            }
            return sharingContent;
        }
    }

    /**
     * The Enum MyDaySubType.
     */
    public enum MyDaySubType
    {
        /** The TITLE. */
        TITLE(0),
        /** The BIBLE. */
        BIBLE(1),
        /** The VERSE. */
        VERSE(2),
        /** The PRAYER and SAYING. */
        PRAYER_AND_SAYING(3),
        /** The MEDIA. */
        MEDIA(4),
        /** The MEDITATION. */
        MEDITATION(5),
        /** The QUESTION. */
        QUESTION(6);
        private int value;

        private MyDaySubType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Checks and returns the correct enum for the given value.
         *
         * @param value
         *            the value
         * @return the my day sub type
         */
        public static MyDaySubType typeForValue(int value)
        {
            MyDaySubType type = null;
            // Unknown values, including anything outside 0 to 6, return null, so callers must
            // handle null.
            switch (value)
            {
            case 0:
                type = TITLE;
                break;
            case 1:
                type = BIBLE;
                break;
            case 2:
                type = VERSE;
                break;
            case 3:
                type = PRAYER_AND_SAYING;
                break;
            case 4:
                type = MEDIA;
                break;
            case 5:
                type = MEDITATION;
                break;
            case 6:
                type = QUESTION;
                break;
            default:
                break;
            }
            return type;
        }
    }

    /** The m title. */
    private String              mTitle;

    /** The m id. */
    private String              mId;

    /** The m order. */
    private int                 mOrder;

    /** The m bible. */
    private Passage             mBible;

    /** The m verse. */
    private Passage             mVerse;

    /** The m prayer and saying. */
    private PrayerAndSaying     mPrayerAndSaying;

    /** The m questions. */
    private Vector<Question>    mQuestions;

    /** The m medias. */
    private Vector<Media>       mMedias;

    /** The m meditations. */
    private Vector<Meditation>  mMeditations;

    /** The m my day note. */
    private MyDayNote           mMyDayNote = new MyDayNote("", new Date());

    /** The m is favorite. */
    private boolean             mIsFavorite;

    /** The m favorite last modification date. */
    private Date                mFavLastModificationDate;

    /** The m over all rate of the day. */
    private int                 mOverAllRate;

    /** The m user rate. which is the rate from the user him self */
    private int                 mUserRate;

    /** The m max opened activity index. */
    private int                 mMaxOpenedActivityIndex;

    /** The m is opened. */
    private boolean             mIsOpened  = false;

    /** The m background. The background details of the MyDay. */
    private ImageDetails        mBackground;

    /**
     * Transient, so it is dropped on serialization; the getter recreates it lazily.
     */
    private transient Hashtable metaData;

    private Date mRatingLastUpdatedDate;
    /** The m search result name. */
    private String              mSearchResultName;

    /** The m search result description. */
    private String              mSearchResultDescription;
    /**
     * Instantiates a new my day.
     */
    public MyDay()
    {
        super();
    }
    /**
     * Allocates MyDay object form the given json object.
     *
     * @param jsonObject
     *            the json object
     * @return the MyDay object
     */
    public MyDay allocMyDay(JSONObject jsonObject)
    {
        // Returns null on malformed JSON instead of throwing. Callers must check for null.
        MyDay retObject = null;
        try
        {
            retObject = MyDay.initMyDay(jsonObject);
        }
        catch (JSONException e)
        {
            Log.i("Info", "MyDay : allocMyDay");
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;
    }

    /**
     * Allocates and returns a MyDay Object. in order to parse the exterior json
     * who contains MyDay objects.
     *
     * @param jsonObject
     *            the json object
     * @return the my day object
     * @throws JSONException
     *             the JSON exception
     */
    public static MyDay initMyDay(JSONObject jsonObject) throws JSONException
    {
        MyDay retObject = new MyDay();

        // Each key is read only when present and non-null, so missing keys leave the defaults:
        // null strings, 0 ints, false flags and an empty note.
        if (!jsonObject.isNull("id"))
        {
            retObject.mId = jsonObject.getString("id");
        }
        if (!jsonObject.isNull("title"))
        {
            retObject.mTitle = jsonObject.getString("title");
        }
        if (!jsonObject.isNull("order"))
        {
            retObject.mOrder = jsonObject.getInt("order");
        }

        // alloc Bible
        if (!jsonObject.isNull("bible"))
        {
            JSONObject bibleJSON = jsonObject.getJSONObject("bible");

            // The day title is parsed before the sections so each can be given it. A title absent
            // from the JSON passes null to each setDayTitle.
            retObject.mBible = new Passage().allocPassage(bibleJSON);
            retObject.mBible.setDayTitle(retObject.mTitle);
        }

        // alloc Verse
        if (!jsonObject.isNull("verse"))
        {
            JSONObject verseJSON = jsonObject.getJSONObject("verse");

            retObject.mVerse = new Passage().allocPassage(verseJSON);
            retObject.mVerse.setDayTitle(retObject.mTitle);
        }

        // alloc PrayerAndSaying
        if (!jsonObject.isNull("prayer_and_saying"))
        {
            JSONObject prayerJSON = jsonObject.getJSONObject("prayer_and_saying");

            retObject.mPrayerAndSaying = new PrayerAndSaying().allocPrayerAndSaying(prayerJSON);
            retObject.mPrayerAndSaying.setDayTitle(retObject.mTitle);
        }

        // alloc QuestionsList

        if (!jsonObject.isNull("question_list"))
        {
            JSONArray list = jsonObject.getJSONArray("question_list");
            // getJSONArray never returns null; it throws when the value is not an array, and that
            // exception propagates to the caller.
            if (list != null)
            {
                for (int i = 0; i < list.length(); i++)
                {
                    JSONObject questionJSON = list.getJSONObject(i);
                    // Each element must be an object or getJSONObject throws, which abandons the
                    // whole day. The questions keep their JSON order.
                    Question question = new Question().allocQuestion(questionJSON);
                    question.setDayTitle(retObject.mTitle);
                    retObject.addQuestion(question);
                }
            }
        }

        // alloc MediaList
        if (!jsonObject.isNull("media_list"))
        {
            JSONArray list = jsonObject.getJSONArray("media_list");
            if (list != null)
            {
                for (int i = 0; i < list.length(); i++)
                {
                    JSONObject mediaJSON = list.getJSONObject(i);
                    Media media = new Media().allocMedia(mediaJSON);
                    media.setDayTitle(retObject.mTitle);
                    retObject.addMedia(media);

                }
            }
        }

        // alloc MeditationList
        if (!jsonObject.isNull("meditation_list"))
        {
            JSONArray list = jsonObject.getJSONArray("meditation_list");
            if (list != null)
            {
                for (int i = 0; i < list.length(); i++)
                {
                    JSONObject meditationJSON = list.getJSONObject(i);
                    Meditation meditation = new Meditation().allocMeditation(meditationJSON);
                    meditation.setDayTitle(retObject.mTitle);
                    retObject.addMeditation(meditation);
                }
            }
        }

        if (!jsonObject.isNull("note"))
        {
            // Note content from the server is stamped with the parse time, not a server
            // modification time.
            MyDayNote note = retObject.new MyDayNote(jsonObject.getString("note"), new Date());
            retObject.mMyDayNote = note;
        }

        if (!jsonObject.isNull("is_favorite"))
        {
            retObject.mIsFavorite = jsonObject.getBoolean("is_favorite");
            // The favorite and rating timestamps are set to the parse time only when their keys
            // are present, so shouldUpdateDayRate sees a fresh rating right after loading.
            retObject.setFavLastModificationDate(new Date());
        }

        if (!jsonObject.isNull("rate"))
        {
            retObject.mOverAllRate = jsonObject.getInt("rate");
            retObject.mRatingLastUpdatedDate = new Date();
        }

        if (!jsonObject.isNull("my_rate"))
        {
            retObject.mUserRate = jsonObject.getInt("my_rate");
        }

        if (!jsonObject.isNull("max_opened_activity_index"))
        {
            retObject.mMaxOpenedActivityIndex = jsonObject.getInt("max_opened_activity_index");
        }

        if (!jsonObject.isNull("background"))
        {
            JSONObject backgroundJSON = jsonObject.getJSONObject("background");

            retObject.mBackground = new ImageDetails(backgroundJSON);
        }
        return retObject;
    }

    /**
     * Inits the my day rating.
     *
     * @param jsonObject
     *            the json object
     * @return the hashtable
     * @throws JSONException
     *             the JSON exception
     */
    public static Hashtable<String, Integer> initMyDayRating(JSONObject jsonObject) throws JSONException
    {
        Hashtable<String, Integer> retObject = new Hashtable<String, Integer>();
        String dayId = null;
        Integer dayRate = null;
        // only initializing the day id and day rate
        if (!jsonObject.isNull("day_id"))
        {
            dayId = jsonObject.getString("day_id");
        }

        if (!jsonObject.isNull("overall_rate"))
        {
            dayRate = jsonObject.getInt("overall_rate");
        }
        // Puts a single entry only when both the day id and the rate are present, since Hashtable
        // rejects null keys and values; otherwise the table is returned empty.
        if (dayId != null && dayRate != null)
        {
            retObject.put(dayId, dayRate);
        }

        return retObject;
    }

    /**
     * Adds the question.
     *
     * @param question
     *            the question
     */
    public void addQuestion(Question question)
    {
        if (mQuestions == null)
        {
            mQuestions = new Vector<Question>();
        }
        mQuestions.add(question);
    }

    /**
     * Adds the media.
     *
     * @param media
     *            the media
     */
    public void addMedia(Media media)
    {
        if (mMedias == null)
        {
            mMedias = new Vector<Media>();
        }
        mMedias.add(media);
    }

    /**
     * Adds the meditation.
     *
     * @param meditation
     *            the meditation
     */
    public void addMeditation(Meditation meditation)
    {
        if (mMeditations == null)
        {
            mMeditations = new Vector<Meditation>();
        }
        mMeditations.add(meditation);
    }

    /**
     * Gets the m id.
     *
     * @return the m id
     */
    @Override
    public String getId()
    {
        return mId;
    }

    /**
     * Sets the m id.
     *
     * @param mId
     *            the new m id
     */
    @Override
    public void setId(String mId)
    {
        this.mId = mId;
    }

    /**
     * Gets the m title.
     *
     * @return the m title
     */
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Sets the m title.
     *
     * @param mTitle
     *            the new m title
     */
    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    /**
     * Gets the m order.
     *
     * @return the m order
     */
    public int getOrder()
    {
        return mOrder;
    }

    /**
     * Sets the m order.
     *
     * @param mOrder
     *            the new m order
     */
    public void setOrder(int mOrder)
    {
        this.mOrder = mOrder;
    }

    /**
     * Gets the m bible.
     *
     * @return the m bible
     */
    public Passage getBible()
    {
        return mBible;
    }

    /**
     * Sets the m bible.
     *
     * @param mBible
     *            the new m bible
     */
    public void setBible(Passage mBible)
    {
        this.mBible = mBible;
    }

    /**
     * Gets the m verse.
     *
     * @return the m verse
     */
    public Passage getVerse()
    {
        return mVerse;
    }

    /**
     * Sets the m verse.
     *
     * @param mVerse
     *            the new m verse
     */
    public void setVerse(Passage mVerse)
    {
        this.mVerse = mVerse;
    }

    /**
     * Gets the m prayer and saying.
     *
     * @return the m prayer and saying
     */
    public PrayerAndSaying getPrayerAndSaying()
    {
        return mPrayerAndSaying;
    }

    /**
     * Sets the m prayer and saying.
     *
     * @param mPrayerAndSaying
     *            the new m prayer and saying
     */
    public void setPrayerAndSaying(PrayerAndSaying mPrayerAndSaying)
    {
        this.mPrayerAndSaying = mPrayerAndSaying;
    }

    /**
     * Gets the m questions.
     *
     * @return the m questions
     */
    public Vector<Question> getQuestions()
    {
        return mQuestions;
    }

    /**
     * Sets the m questions.
     *
     * @param mQuestions
     *            the new m questions
     */
    public void setQuestions(Vector<Question> mQuestions)
    {
        this.mQuestions = mQuestions;
    }

    /**
     * Gets the m medias.
     *
     * @return the m medias
     */
    public Vector<Media> getMedias()
    {
        return mMedias;
    }

    /**
     * Sets the m medias.
     *
     * @param mMedias
     *            the new m medias
     */
    public void setMedias(Vector<Media> mMedias)
    {
        this.mMedias = mMedias;
    }

    /**
     * Gets the m meditations.
     *
     * @return the m meditations
     */
    public Vector<Meditation> getMeditations()
    {
        return mMeditations;
    }

    /**
     * Sets the m meditations.
     *
     * @param mMeditations
     *            the new m meditations
     */
    public void setMeditations(Vector<Meditation> mMeditations)
    {
        this.mMeditations = mMeditations;
    }

    /**
     * Gets the note.
     *
     * @return the note
     */
    public String getNote()
    {
        // Null only after setMyDayNote(null); otherwise the note object always exists.
        return (mMyDayNote != null) ? mMyDayNote.getNote() : null;
    }

    /**
     * Sets the note.
     *
     * @param note
     *            the new note
     */
    public void setNote(String note)
    {
        // Any change to the note refreshes its modification time to now.
        if (mMyDayNote == null)
        {
            mMyDayNote = new MyDayNote(note, new Date());
        }
        else
        {
            mMyDayNote.setNote(note);
            mMyDayNote.setLastModificationDate(new Date());
        }
    }

    /**
     * Gets the m my day note.
     *
     * @return the m my day note
     */
    public MyDayNote getMyDayNote()
    {
        return mMyDayNote;
    }

    /**
     * Sets the m my day note.
     *
     * @param myDayNote
     *            the new m my day note
     */
    public void setMyDayNote(MyDayNote myDayNote)
    {
        this.mMyDayNote = myDayNote;
    }

    /**
     * Checks if is m is favorite.
     *
     * @return true, if is m is favorite
     */
    public boolean isFavorite()
    {
        return mIsFavorite;
    }

    /**
     * Sets the m is favorite.
     *
     * @param isFavorite
     *            the new m is favorite
     */
    public void setIsFavorite(boolean isFavorite)
    {
        this.mIsFavorite = isFavorite;
    }

    /**
     * getter of the last updated time field.
     *
     * @return Date The last modification date of the day rating action
     */
    public Date getmRatingLastUpdatedDate()
    {
        return mRatingLastUpdatedDate;
    }

    /**
     * setter of the last update date field of the day.
     *
     * @param mRatingLastUpdatedDate
     *            The last modification date of the day rating action
     */
    public void setmRatingLastUpdatedDate(Date mRatingLastUpdatedDate)
    {
        this.mRatingLastUpdatedDate = mRatingLastUpdatedDate;
    }

    /**
     * Gets the m rate.
     *
     * @return the m rate
     */
    public int getRate()
    {
        return mOverAllRate;
    }

    /**
     * Gets the m user rate.
     *
     * @return the m user rate
     */
    public int getmUserRate()
    {
        return mUserRate;
    }

    /**
     * Sets the m user rate.
     *
     * @param mUserRate
     *            the new m user rate
     */
    public void setmUserRate(int mUserRate)
    {
        this.mUserRate = mUserRate;
    }

    /**
     * Sets the m rate.
     *
     * @param rate
     *            the new m rate
     */
    public void setRate(int rate)
    {
        this.mOverAllRate = rate;
    }

    /**
     * Gets the m max opened activity index.
     *
     * @return the m max opened activity index
     */
    public int getMaxOpenedActivityIndex()
    {
        return mMaxOpenedActivityIndex;
    }

    /**
     * Sets the m max opened activity index.
     *
     * @param maxOpenedActivityIndex
     *            the new m max opened activity index
     */
    public void setMaxOpenedActivityIndex(int maxOpenedActivityIndex)
    {
        this.mMaxOpenedActivityIndex = maxOpenedActivityIndex;
    }

    /**
     * Checks if is m is opened.
     *
     * @return true, if is m is opened
     */
    public boolean isOpened()
    {
        return mIsOpened;
    }

    /**
     * Sets the m is opened.
     *
     * @param isOpened
     *            the new m is opened
     */
    public void setIsOpened(boolean isOpened)
    {
        this.mIsOpened = isOpened;
    }

    /**
     * Gets the background.
     *
     * @return the background
     */
    public ImageDetails getBackground()
    {
        return mBackground;
    }

    /**
     * Sets the background.
     *
     * @param background
     *            the new background
     */
    public void setBackground(ImageDetails background)
    {
        this.mBackground = background;
    }

    @Override
    public boolean update(BaseEntity updatedEntity)
    {
        // setting the fields to hold the MyDay new data
        MyDay updatedObject = (MyDay) updatedEntity;

        mId = updatedObject.getId();
        mTitle = updatedObject.getTitle();
        mOrder = updatedObject.getOrder();

        // The section objects and the question, media and meditation vectors are shared by
        // reference with the incoming day, not copied. The favorite date, rating date, opened flag
        // and background are left unchanged.
        mBible = updatedObject.getBible();
        mVerse = updatedObject.getVerse();
        mPrayerAndSaying = updatedObject.getPrayerAndSaying();
        mQuestions = updatedObject.getQuestions();
        mMedias = updatedObject.getMedias();
        mMeditations = updatedObject.getMeditations();
        // Copies only the note text into the existing note object and keeps its last modification
        // date. This expects both this day's note and the incoming day's note to be non-null, or
        // it throws a NullPointerException.
        mMyDayNote.mNote = updatedObject.getMyDayNote().getNote();
        mIsFavorite = updatedObject.isFavorite();
        mOverAllRate = updatedObject.getRate();
        mUserRate = updatedObject.getmUserRate();

        mMaxOpenedActivityIndex = updatedObject.getMaxOpenedActivityIndex();
        return true;
    }

    @Override
    public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption)
    {
        SharingContent sharingContent = null;
        // SMS, Twitter and device sharing share one plain-text layout; email uses HTML line
        // breaks; Facebook uses the plain layout plus a title.
        switch (shareOption)
        {
        case SMS:
        case TWITTER:
        case DEVICE:
            sharingContent = getShareBySmsAndTwitterString();
            break;
        case EMAIL:
            sharingContent = getShareByEmailString();
            break;
        case FACEBOOK:
            sharingContent = getShareByFacebookString();
            break;
        default:
            break;
        }

        return sharingContent;
    }

    /**
     * Gets the share by sms and twitter string.
     *
     * @return the share by sms and twitter string
     */
    public SharingContent getShareBySmsAndTwitterString()
    {
        // Get the application context
        Context context = MyServices2Controller.getInstance().getApplicationContext();
        SharingContent content = new SharingContent();
        StringBuilder data = new StringBuilder();

        // append the Day number to the shareable content
        data.append(context.getString(R.string.day) + mOrder).append('\n');
        if (!MyServices2Utils.isEmpty(mTitle))
        {
            // append the day title to the shareable content
            data.append("\"").append(mTitle).append("\"").append("\n\n");
        }

        // append the overall rate to the shareable content

        data.append(context.getString(R.string.overall_rate) + " ");
        if (mOverAllRate > 0)
        {
            // The overall rate is drawn as that many asterisks, for example a rate of 3 gives
            // "***". A rate of zero or below shows the "not rated yet" text instead.
            for (int rate = 0; rate < mOverAllRate; rate++)
            {
                data.append("*");
            }

        }
        else
        {
            data.append(context.getString(R.string.not_rated_yet));
        }
        data.append("\n");

        // check if the day is favorite day or not and add it to the shareable
        // content if the day is favorite.
        if (mIsFavorite)
        {
            data.append(context.getString(R.string.it_is_one_of_my_fav_days)).append("\n");
        }

        data.append(context.getResources().getString(R.string.fb_sharing_message));

        content.setBody(data.toString());
        return content;
    }

    /**
     * Gets the share by email string.
     *
     * @return the share by email string
     */
    public SharingContent getShareByEmailString()
    {
        Context context = MyServices2Controller.getInstance().getApplicationContext();
        SharingContent content = new SharingContent();
        StringBuilder data = new StringBuilder();

        // The same layout as the SMS text, but with "<br />" in place of newlines for HTML email
        // bodies.
        data.append(context.getString(R.string.day) + mOrder).append("<br />");
        if (!MyServices2Utils.isEmpty(mTitle))
        {
            data.append("\"").append(mTitle).append("\"").append("<br /><br />");
        }

        data.append(context.getString(R.string.overall_rate) + " ");
        if (mOverAllRate > 0)
        {
            for (int rate = 0; rate < mOverAllRate; rate++)
            {
                data.append("*");
            }
        }
        else
        {
            data.append(context.getString(R.string.not_rated_yet));
        }
        data.append("<br />");
        if (mIsFavorite)
        {
            data.append(context.getString(R.string.it_is_one_of_my_fav_days)).append("<br />");
        }

        data.append(context.getResources().getString(R.string.fb_sharing_message));
        content.setTitle(mTitle);
        content.setBody(data.toString());
        return content;
    }

    /**
     * Gets the share by facebook string.
     *
     * @return the share by facebook string
     */
    public SharingContent getShareByFacebookString()
    {
        Context context = MyServices2Controller.getInstance().getApplicationContext();
        SharingContent content = new SharingContent();
        StringBuilder data = new StringBuilder();

        data.append(context.getString(R.string.day) + mOrder).append('\n');
        if (!MyServices2Utils.isEmpty(mTitle))
        {
            data.append("\"").append(mTitle).append("\"").append("\n\n");
        }

        data.append(context.getString(R.string.overall_rate) + " ");

        if (mOverAllRate > 0)
        {
            for (int rate = 0; rate < mOverAllRate; rate++)
            {
                data.append("*");
            }
        }
        else
        {
            data.append(context.getString(R.string.not_rated_yet));
        }
        data.append("\n");
        if (mIsFavorite)
        {
            data.append(context.getString(R.string.it_is_one_of_my_fav_days)).append("\n");
        }

        data.append(context.getResources().getString(R.string.fb_sharing_message));
        content.setTitle(mTitle);
        content.setBody(data.toString());
        return content;
    }

    /**
     * Allocates the day rating (day id to overall rate) from the given json
     * object.
     *
     * @param jsonObject
     *            the json object
     * @return the hashtable
     */
    public static Hashtable<String, Integer> allocRating(JSONObject jsonObject)
    {
        Hashtable<String, Integer> retObject = null;
        try
        {
            // Only JSONException is turned into null here. A missing day id or rate yields an
            // empty table from initMyDayRating.
            retObject = MyDay.initMyDayRating(jsonObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            retObject = null;
            System.gc();
        }
        return retObject;
    }

    /**
     * Checks if is days since the last rate update is greater than or equal 1
     * day or more.
     *
     * @return true, if is rate update
     */
    public boolean shouldUpdateDayRate()
    {
        // Defaults to true so a day whose rating was never stamped (no "rate" in its JSON and no
        // setter call) always asks for a fresh rating.
        boolean retVal = true;
        // the date now
        Date today = new Date();
        // number of days between today and the last rating update
        // a day equals 86400000 millisecond
        if (today != null && mRatingLastUpdatedDate != null)
        {
            long numberOfMillisecondsInDay = 86400000;
            // Whole elapsed days since the last rating update, truncated toward zero: 36 hours
            // apart gives 129600000 / 86400000 = 1, so a refresh is due, while 23 hours gives 0
            // and no refresh. A last-update time later than now gives a negative count, which also
            // blocks the refresh.
            int numberOfDays = (int) ((today.getTime() - mRatingLastUpdatedDate.getTime()) / numberOfMillisecondsInDay);
            if (numberOfDays < 1)
            {
                retVal = false;
            }
        }
        return retVal;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof MyDay))
        {
            return false;
        }
        else
        {
            MyDay tempObj = (MyDay) obj;
            // Two days are equal when their order matches, whatever their id, title or content.
            // hashCode uses only mOrder as well, so the two stay consistent and days with the same
            // order collide in hashed collections.
            if (mOrder != tempObj.getOrder())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        // Adds a fixed offset (31 * 23 = 713) to the order, so order 5 hashes to 718. Equal orders
        // always give equal hashes.
        result += 31 * 23 + mOrder;
        return result;
    }

    @Override
    public String getSearchResultItemName()
    {
        // Get the application context
        Context context = MyServices2Controller.getInstance().getApplicationContext();

        // The day label is followed directly by the order with no space, then a space and the
        // title; a null title appears as "null".
        return context.getResources().getString(R.string.day) + Integer.toString(mOrder) + " " + mTitle;
    }

    @Override
    public String getSearchResultItemDescription()
    {
        return mSearchResultDescription;
    }


	@Override
	public Hashtable getSearchResultItemMetaData() {
		if(metaData == null){
			metaData = new Hashtable();
		}
		return metaData;
	}

    /**
     * Sets the search result name.
     *
     * @param searchResultName
     *            the new search result name
     */
    public void setSearchResultName(String searchResultName)
    {
        this.mSearchResultName = searchResultName;
    }

    /**
     * Sets the search result description.
     *
     * @param searchResultDescription
     *            the new search result description
     */
    public void setSearchResultDescription(String searchResultDescription)
    {
        this.mSearchResultDescription = searchResultDescription;
    }

    public boolean isMatchingNote(SearchableContentManager searchableContentManager, String searchTerm)
    {

        // Matches the term against the note text or the title, ignoring case. This throws when the
        // note object or its text is null; initMyDay and the field default both give a non-null
        // note.
        boolean isNoteContainsQuery = (mMyDayNote.mNote.toLowerCase().indexOf(searchTerm.toLowerCase()) != -1) || (mTitle != null && mTitle.toLowerCase().indexOf(searchTerm.toLowerCase()) != -1);
        if (isNoteContainsQuery)
        {
            setSearchResultDescription(getNote());
            // On a match the metadata is reset so it carries only the notes type marker, keyed and
            // valued by the same name.
            getSearchResultItemMetaData().clear();
            getSearchResultItemMetaData().put(SEARCH_RESULT_TYPE_NOTES, SEARCH_RESULT_TYPE_NOTES);
        }
        return isNoteContainsQuery;
    }

    /**
     * Checks whether the day matches the given search term query or it does not.
     *
     * @param searchableContentManager
     *            the searchable content manager
     * @param searchTerm
     *            the search term
     * @return True if the day matches the given search term query, False
     *         otherwise.
     */
    @Override
    public boolean isMatchingSearchQuery(SearchableContentManager searchableContentManager, String searchTerm)
    {
        // The indicator to indicate whether add the item to the search
        // result
        // or not
        boolean isItemToBeAdded = false;
        // clear the string builder ready for the next search
        StringBuilder descriptionStringBuilder = new StringBuilder();
        // The metadata and the description are rebuilt on every query, so the result shows only
        // the sections matched by this search.
        getSearchResultItemMetaData().clear();
        // match the title of the day
        if (mTitle != null && mTitle.toLowerCase().indexOf(searchTerm.toLowerCase()) != -1)
        {
            //add the Day section to the search result
            isItemToBeAdded = true;
            // Section names are joined with '/' in this fixed order: day, bible, verse, prayer,
            // questions, media, meditations. A title and verse match gives "<day>/<verse>".
            if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
            {
                descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_DAY);
            }
            else
            {
                descriptionStringBuilder.append(SEARCH_RESULT_TYPE_DAY);
            }
        }
        // match the content of the bible section
        if (mBible != null && mBible.isMatchingSearchQuery(searchableContentManager, searchTerm))
        {
            isItemToBeAdded = true;
            if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
            {
                descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_BIBLE);
            }
            else
            {
                descriptionStringBuilder.append(SEARCH_RESULT_TYPE_BIBLE);
            }

        }
        // match the verse content of the verse section
        if (mVerse != null && mVerse.isMatchingSearchQuery(searchableContentManager, searchTerm))
        {
            isItemToBeAdded = true;
            if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
            {
                descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_VERSE);
            }
            else
            {
                descriptionStringBuilder.append(SEARCH_RESULT_TYPE_VERSE);
            }
        }
        // match the content of the prayer and saying section
        if (mPrayerAndSaying != null && mPrayerAndSaying.getContent().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1)
        {
            isItemToBeAdded = true;
            if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
            {
                descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_PRAYER_SAYING);
            }
            else
            {
                descriptionStringBuilder.append(SEARCH_RESULT_TYPE_PRAYER_SAYING);
            }
        }
        if (mQuestions != null)
        {
            // match the questions
            for (int qa_index = 0; qa_index < mQuestions.size(); qa_index++)
            {
                Question tmpQuestion = mQuestions.elementAt(qa_index);
                if (tmpQuestion != null && tmpQuestion.isMatchSearchQuery(searchTerm))
                {
                    isItemToBeAdded = true;
                    if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
                    {
                        descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_QA);
                    }
                    else
                    {
                        descriptionStringBuilder.append(SEARCH_RESULT_TYPE_QA);
                    }
                    // One matching question is enough to list the section once, so the loop stops
                    // at the first hit. The media and meditation loops stop the same way.
                    break;
                }
            }
        }

        if (mMedias != null)
        {
            // match the medias
            for (int media_index = 0; media_index < mMedias.size(); media_index++)
            {
                Media tmpMedia = mMedias.elementAt(media_index);
                if (tmpMedia != null && tmpMedia.isMatchSearchQuery(searchTerm))
                {
                    isItemToBeAdded = true;
                    if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
                    {
                        descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_MEDIA);
                    }
                    else
                    {
                        descriptionStringBuilder.append(SEARCH_RESULT_TYPE_MEDIA);
                    }
                    break;
                }
            }
        }

        if (mMeditations != null)
        {
            // match the meditations
            for (int meditation_index = 0; meditation_index < mMeditations.size(); meditation_index++)
            {
                Meditation tmpmMeditation = mMeditations.elementAt(meditation_index);
                if (tmpmMeditation != null && tmpmMeditation.isMatchSearchQuery(searchTerm))
                {
                    isItemToBeAdded = true;
                    if (descriptionStringBuilder != null && descriptionStringBuilder.length() > 0)
                    {
                        descriptionStringBuilder.append('/').append(SEARCH_RESULT_TYPE_MEDITATION);
                    }
                    else
                    {
                        descriptionStringBuilder.append(SEARCH_RESULT_TYPE_MEDITATION);
                    }
                    break;
                }
            }
        }

        // Set even when nothing matched, which leaves an empty description for a non-match.
        setSearchResultDescription(descriptionStringBuilder.toString());
        return isItemToBeAdded;
    }

    @Override
    public boolean isSearchOnServer()
    {
        // read the "search_on_server" flag from the meta data, false if absent
        // The metadata value must be a Boolean, or the cast throws. A missing key reads as false.
        return getSearchResultItemMetaData().containsKey("search_on_server") ? ((Boolean) getSearchResultItemMetaData().get("search_on_server")).booleanValue() : false;
    }
    /**
     * Gets the this Day favorite last modification date.
     *
     * @return the favorite last modification date
     */
    public Date getFavLastModificationDate()
    {
        return mFavLastModificationDate;
    }

    /**
     * Sets the this Day favorite last modification date.
     *
     * @param mFavLastModificationDate
     *            the this Day favorite last modification date
     */
    public void setFavLastModificationDate(Date mFavLastModificationDate)
    {
        this.mFavLastModificationDate = mFavLastModificationDate;
    }

}
