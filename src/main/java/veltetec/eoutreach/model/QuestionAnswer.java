/*
 * Serializable pair linking a question id to the answer text given for it. The no-argument
 * constructor leaves both fields null, and the setters fill them later.
 */
package veltetec.eoutreach.model;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {

	private String mQuestionId;
	private String mAnswer;

	public QuestionAnswer() {
	}

	public QuestionAnswer(String mQuestionId, String mAnswer) {
		this.mQuestionId = mQuestionId;
		this.mAnswer = mAnswer;
	}

	public String getQuestionId() {
		return mQuestionId;
	}

	public void setQuestionId(String mQuestionId) {
		this.mQuestionId = mQuestionId;
	}

	public String getAnswer() {
		return mAnswer;
	}

	public void setAnswer(String mAnswer) {
		this.mAnswer = mAnswer;
	}

}
