/*
 * Holds one user's saved state in a single Serializable object: question answers, challenges and
 * their results, per-day favourite flags and notes, and bookmarks. The constructor and setters
 * store the caller's collections by reference, and the getters return those same objects. Changes
 * made through either side therefore show up in the other.
 */
package veltetec.eoutreach.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import veltetec.eoutreach.challenges.model.Challenge;
import veltetec.eoutreach.challenges.model.ChallengeResults;
import veltetec.eoutreach.myday.model.MyDayBookmark;

public class UserData implements Serializable{
	/**
	 * Fixed version id, so Java serialization does not compute its own id from the class shape.
	 * Stored copies stay readable while the field layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	private  Vector<QuestionAnswer> mQuestionAnswers;
	private  Vector<Challenge> mUserChallenges;
	private  Vector<ChallengeResults>mChallengeResults ;
	/**
	 * Keyed by day id; Hashtable rejects null keys and null values, so a null id or status
	 * throws on put.
	 */
	private  Hashtable<String, Boolean> mFavoritStatus;//myDayId, favorite
	/**
	 * Keyed by day id, holding note text; the same null rule as the favourite table applies.
	 */
	private Hashtable<String, String> mNoteList;//myDayId, note 
	private Vector<MyDayBookmark> mBookmarks ;
		
	/**
	 * Leaves every collection null, so each getter returns null until the matching setter has been
	 * called.
	 */
	public UserData() {
	}

	public UserData(Vector<QuestionAnswer> mQuestionAnswers,
			Vector<Challenge> mUserChallenges,
			Vector<ChallengeResults> mChallengeResults,
			Hashtable<String, Boolean> mFavoritList,
			Hashtable<String, String> mNoteList,
			Vector<MyDayBookmark> bookmarksList
			) {
		// Stores references only, with no copies. The favourite table arrives as mFavoritList and
		// is kept in mFavoritStatus.
		this.mQuestionAnswers = mQuestionAnswers;
		this.mUserChallenges = mUserChallenges;
		this.mChallengeResults = mChallengeResults;
		this.mFavoritStatus  = mFavoritList;
		this.mNoteList= mNoteList;
		this.mBookmarks = bookmarksList;
	}
	

	public Hashtable<String, String> getmNoteList() {
		return mNoteList;
	}

	public void setmNoteList(Hashtable<String, String> mNoteList) {
		this.mNoteList = mNoteList;
	}

	public Hashtable<String, Boolean> getmFavoritStatus() {
		return mFavoritStatus;
	}

	public void setmFavoritStatus(Hashtable<String, Boolean> mFavoritStatus) {
		this.mFavoritStatus = mFavoritStatus;
	}


	public Vector<QuestionAnswer> getQuestionAnswers() {
		return mQuestionAnswers;
	}
	public void setQuestionAnswers(Vector<QuestionAnswer> mQuestionAnswers) {
		this.mQuestionAnswers = mQuestionAnswers;
	}
	public Vector<Challenge> getUserChallenges() {
		return mUserChallenges;
	}
	public void setUserChallenges(Vector<Challenge> mUserChallenges) {
		this.mUserChallenges = mUserChallenges;
	}
	public Vector<ChallengeResults> getChallengeResults() {
		return mChallengeResults;
	}
	public void setChallengeResults(Vector<ChallengeResults> mChallengeResults) {
		this.mChallengeResults = mChallengeResults;
	}
	
	

	public Vector<MyDayBookmark> getmBookmarksList() {
		return mBookmarks;
	}

	/**
	 * Pairs with getmBookmarksList despite the different name; both act on mBookmarks.
	 */
	public void setBookmarksList(Vector<MyDayBookmark> mBookmarksList) {
		this.mBookmarks = mBookmarksList;
	}

}
