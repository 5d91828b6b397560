/*
 * Holds one question of a day's content, parsed from JSON: its id, title, type, option list and
 * stored answer, plus a day title and order that only the setters fill. initQuestion reads each
 * key only when it is present and not JSON null, so absent keys leave their fields null. Options
 * are built one at a time through QuestionOption.allocQuestionOption and appended with
 * addQuestionOption. getSharableContent picks one of three text builders by sharing method, and
 * each joins day title, question and answer into a SharingContent. isMatchSearchQuery does a
 * case-insensitive substring search over title, answer and option values.
 */
package veltetec.eoutreach.myday.model;

import android.content.Context;
import android.util.Log;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.manager.utils.MyServices2Utils;
import com.selvetor.android.myservices2.core.model.SharingMethod;
import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.myservices2.share.model.SharingContent;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import veltetec.eoutreach.R;

/**
 * This class defines a data entity for a question.
 */
public class Question extends BaseEntityImpl implements Serializable, SharableItem {
    private static final long serialVersionUID = 1L;

    /**
     * Numeric codes from JSON become these constants through getQuestionType, not through an
     * ordinal lookup.
     */
    public enum QuestionType {

        OPEN_ENDED, MCQ;

        /**
         * Maps 1 to MCQ and every other value, including 0, negatives and unknown codes such as 7,
         * to OPEN_ENDED, so it never returns null.
         */
        public static QuestionType getQuestionType(int questionTypeId) {

            QuestionType type;

            switch (questionTypeId) {
                case 0:
                    type = OPEN_ENDED;
                    break;
                case 1:
                    type = MCQ;
                    break;
                default:
                    type = OPEN_ENDED;
                    break;
            }

            return type;

        }
    }

    private String mId;

    private String mTitle;

    /**
     * Stays null when the JSON has no usable "type" key, because getQuestionType is only called
     * when that key is present.
     */
    private QuestionType mType;

    /**
     * Created lazily by addQuestionOption, so it stays null for a question without an options
     * array; isMatchSearchQuery checks for that.
     */
    private Vector<QuestionOption> mQuestionOption;

    private String mAnswer;

    /**
     * mDayTitle and mDayOrder are not read from JSON or copied by update; only the setters change
     * them. The day title heads every shared text and also becomes the SharingContent title.
     */
    private String mDayTitle;
    private int mDayOrder;

    /**
     * Throws JSONException when a present key has the wrong type, for example a "type" of "abc"
     * that getInt cannot convert, or an options entry that is not an object.
     */
    public static Question initQuestion(JSONObject jsonObject) throws JSONException {

        Question retObject = new Question();

        if (!jsonObject.isNull("id")) {
            retObject.mId = jsonObject.getString("id");
        }

        if (!jsonObject.isNull("title")) {
            retObject.mTitle = jsonObject.getString("title");
        }

        if (!jsonObject.isNull("type")) {

            int questionType = jsonObject.getInt("type");

            // Convert to ENUM
            retObject.mType = QuestionType.getQuestionType(questionType);
        }

        // Options are appended in array order, so entry i of the JSON array becomes element i of
        // mQuestionOption.
        if (!jsonObject.isNull("options")) {

            JSONArray list = jsonObject.getJSONArray("options");

            if (list != null) {

                for (int i = 0; i < list.length(); i++) {

                    JSONObject optionJSON = list.getJSONObject(i);

                    // allocQuestionOption is an instance method, which is why a new QuestionOption
                    // is created just to call it. It returns null when that option fails to parse,
                    // and the result is appended either way.
                    QuestionOption option = new QuestionOption().allocQuestionOption(optionJSON);

                    retObject.addQuestionOption(option);

                }

            }
        }

        // Cache any stored answer
        if (!jsonObject.isNull("answer")) {
            retObject.mAnswer = jsonObject.getString("answer");
        }

        return retObject;

    }

    /**
     * The list is created on the first add, so questions without options keep a null list.
     */
    public void addQuestionOption(QuestionOption questionOption) {

        if (mQuestionOption == null) {
            mQuestionOption = new Vector<QuestionOption>();
        }

        mQuestionOption.add(questionOption);

    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String mId) {
        this.mId = mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public QuestionType getType() {
        return mType;
    }

    public void setType(QuestionType mType) {
        this.mType = mType;
    }

    public Vector<QuestionOption> getQuestionOption() {
        return mQuestionOption;
    }

    public void setQuestionOption(Vector<QuestionOption> mQuestionOption) {
        this.mQuestionOption = mQuestionOption;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String mAnswer) {
        this.mAnswer = mAnswer;
    }

    public String getDayTitle() {
        return mDayTitle;
    }

    public void setDayTitle(String mDayTitle) {
        this.mDayTitle = mDayTitle;
    }

    public int getDayOrder() {
        return mDayOrder;
    }

    public void setDayOrder(int mDayOrder) {
        this.mDayOrder = mDayOrder;
    }

    /**
     * Copies id, title, type, options and answer from the argument, which must be a Question or
     * the cast throws ClassCastException. The option Vector is shared by reference, not copied,
     * and day title and order keep their current values. Always returns true.
     */
    @Override
    public boolean update(BaseEntity updatedEntity) {

        Question updatedObject = (Question) updatedEntity;

        this.mId = updatedObject.getId();
        this.mTitle = updatedObject.getTitle();
        this.mType = updatedObject.getType();

        this.mQuestionOption = updatedObject.getQuestionOption();

        this.mAnswer = updatedObject.getAnswer();

        return true;

    }

    /**
     * EMAIL gets HTML line breaks and FACEBOOK gets plain newlines, both under a heading line;
     * TWITTER, SMS and DEVICE share a shorter format without a heading. Any other method yields
     * null.
     */
    @Override
    public SharingContent getSharableContent(SharingMethod.SharingMethodEnum shareOption) {

        SharingContent shareContent = null;

        switch (shareOption) {
            case EMAIL:
                shareContent = this.getShareByEmailString();
                break;
            case FACEBOOK:
                shareContent = this.getShareByFacebookString();
                break;
            case TWITTER:
            case SMS:
            case DEVICE:
                shareContent = this.getShareBySMSAndTwitterString();
                break;
            default:
                break;
        }

        return shareContent;

    }

    /**
     * Builds a short plain-text body with no heading, skipping each part that is empty. For day
     * title "D", title "T" and answer "X" the body is the quoted D and a blank line, then the q
     * string, a space, T and a newline, then the a string, a space and X.
     */
    public SharingContent getShareBySMSAndTwitterString() {

        // The controller singleton must already hold an application context, because the string
        // resources are looked up through it.
        Context context = MyServices2Controller.getInstance().getApplicationContext();

        SharingContent shareContent = new SharingContent();

        StringBuilder contentBuilder = new StringBuilder();

        // Insert the day title
        if (!MyServices2Utils.isEmpty(mDayTitle)) {
            contentBuilder.append("\"").append(mDayTitle).append("\"").append("\n\n");
        }

        // Insert the question
        if (!MyServices2Utils.isEmpty(mTitle)) {
            contentBuilder.append(String.format("%s %s", context.getString(R.string.q), mTitle))
                    .append("\n");
        }

        if (!MyServices2Utils.isEmpty(mAnswer)) {
            // Insert the answer
            contentBuilder.append(String.format("%s %s", context.getString(R.string.a), mAnswer));
        }

        shareContent.setTitle(mDayTitle);
        shareContent.setBody(contentBuilder.toString());

        return shareContent;

    }

    /**
     * Holds the same parts as the Facebook variant, separated by HTML <br /> tags, after a fixed
     * heading line that appears even when every field is empty.
     */
    public SharingContent getShareByEmailString() {

        Context context = MyServices2Controller.getInstance().getApplicationContext();

        SharingContent shareContent = new SharingContent();

        StringBuilder contentBuilder = new StringBuilder();

        contentBuilder.append(context.getString(R.string.i_answered_question_about)).append(": ")
                .append("<br />");

        // Insert the day title
        if (!MyServices2Utils.isEmpty(mDayTitle)) {
            contentBuilder.append("\"").append(mDayTitle).append("\"").append("<br /><br />");
        }

        if (!MyServices2Utils.isEmpty(mTitle)) {

            // The question_share string goes directly before the title with no separator added
            // here, unlike the space that String.format puts after the q string in the short
            // variant.
            contentBuilder.append(context.getString(R.string.question_share)).append(mTitle)
                    .append("<br />");

        }

        if (!MyServices2Utils.isEmpty(mAnswer)) {
            // Insert the answer
            contentBuilder.append(context.getString(R.string.answer_share)).append(mAnswer);

        }

        shareContent.setTitle(mDayTitle);
        shareContent.setBody(contentBuilder.toString());

        return shareContent;

    }

    /**
     * Same layout as getShareByEmailString, with newline characters in place of <br /> tags.
     */
    public SharingContent getShareByFacebookString() {

        Context context = MyServices2Controller.getInstance().getApplicationContext();

        SharingContent shareContent = new SharingContent();

        StringBuilder contentBuilder = new StringBuilder();

        contentBuilder.append(context.getString(R.string.i_answered_question_about)).append(": ")
                .append("\n");

        // Insert the day title
        if (!MyServices2Utils.isEmpty(mDayTitle)) {

            contentBuilder.append("\"").append(mDayTitle).append("\"").append("\n\n");

        }

        if (!MyServices2Utils.isEmpty(mTitle)) {

            contentBuilder.append(context.getString(R.string.question_share)).append(mTitle)
                    .append("\n");

        }

        if (!MyServices2Utils.isEmpty(mAnswer)) {
            // Insert the answer
            contentBuilder.append(context.getString(R.string.answer_share)).append(mAnswer);

        }

        shareContent.setTitle(mDayTitle);
        shareContent.setBody(contentBuilder.toString());

        return shareContent;

    }

    /**
     * Lower-cases the query once, then checks the title, then a non-empty answer, then each option
     * value in order, and returns on the first substring match. An empty query matches every
     * question because indexOf of an empty string is 0. Requires a non-null query, a non-null
     * title and non-null option values wherever they are reached, since they are lower-cased
     * without checks.
     */
    public boolean isMatchSearchQuery(String searchQuery) {

        // Apply the search ignoring case sensitive
        searchQuery = searchQuery.toLowerCase();

        // Look first in question title
        if (mTitle.toLowerCase().indexOf(searchQuery) != -1) {
            return true;
        } else {

            // Look for the query in the answer
            if (mAnswer != null && !mAnswer.equals("")
                    && mAnswer.toLowerCase().indexOf(searchQuery) != -1) {
                return true;
            } else {

                // No match is found so look through all options

                if (mQuestionOption != null) {
                    Enumeration<QuestionOption> optionEnum = mQuestionOption.elements();

                    if (optionEnum != null) {
                        QuestionOption currentOption;

                        while (optionEnum.hasMoreElements()) {
                            currentOption = optionEnum.nextElement();

                            if (currentOption.getValue().toLowerCase().indexOf(searchQuery) != -1) {
                                return true;
                            }
                        }
                    }
                }

            }

        }

        return false;
    }

    /**
     * Wraps initQuestion without throwing: on JSONException it logs, prints the stack trace and
     * returns null, so callers must check for null. The receiver's own fields are not used.
     */
    public Question allocQuestion(JSONObject jsonObject) {

        Question retObject = null;

        try {
            retObject = Question.initQuestion(jsonObject);
        } catch (JSONException e) {
            Log.i("Info", "Question : allocQuestion");

            e.printStackTrace();
            retObject = null;
            System.gc();
        }

        return retObject;
    }

}
