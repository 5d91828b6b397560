/*
 * Holds one answer choice of a question, an id and a display value parsed from JSON; a key that is
 * absent or JSON null leaves its field null. allocQuestionOption wraps initQuestionOption and
 * returns null instead of throwing, and Question uses it to build its option list.
 */
package veltetec.eoutreach.myday.model;

import android.util.Log;

import com.selvetor.android.myservices2.core.model.base.BaseEntity;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines a data entity for an option in a question.
 */
public class QuestionOption extends BaseEntityImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mId;

	private String mValue;

	public static QuestionOption initQuestionOption(JSONObject jsonObject)
			throws JSONException {

		QuestionOption retObject = new QuestionOption();

		if (!jsonObject.isNull("id")) {
			retObject.mId = jsonObject.getString("id");
		}

		if (!jsonObject.isNull("value")) {
			retObject.mValue = jsonObject.getString("value");
		}

		return retObject;

	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public void setId(String mId) {
		this.mId = mId;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String mValue) {
		this.mValue = mValue;
	}

	/**
	 * Copies id and value from the argument, which must be a QuestionOption or the cast fails.
	 * Always returns true.
	 */
	@Override
	public boolean update(BaseEntity updatedEntity) {

		QuestionOption updatedObject = (QuestionOption) updatedEntity;
		this.mId = updatedObject.getId();
		this.mValue = updatedObject.getValue();

		return true;

	}

	/**
	 * Ignores the receiver's state, so callers make a new instance only to reach it. A parse
	 * failure is logged and yields null.
	 */
	public QuestionOption allocQuestionOption(JSONObject jsonObject) {

		QuestionOption retObject = null;

		try {
			retObject = QuestionOption.initQuestionOption(jsonObject);
		} catch (JSONException e) {
			Log.i("Info", "QuestionOption : allocQuestionOption");

			e.printStackTrace();
			retObject = null;
			System.gc();
		}

		return retObject;
	}
}
