/*
 * Shows one selected day as a row of swipeable pages, one per entry of the myday_intent array, and
 * keeps the host activity's header, footer buttons and page indicator in step with the visible
 * page. Callers set the day and start index through the setters before the view is created;
 * onCreateView then builds the pager, the adapter, the indicator and the page listener, in that
 * order. The adapter builds each page fragment on demand and caches it by position in
 * mAllFragements. The public actions (bookmark, translation change, question update, share) look
 * up the current page's fragment in that cache and forward to it only when its type fits.
 */
package veltetec.eoutreach.myday.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;
import com.selvetor.android.myservices2.core.model.base.BaseEntityImpl;
import com.selvetor.android.myservices2.core.view.fragments.MyServices2BaseFragment;
import com.selvetor.android.myservices2.share.model.SharableItem;
import com.selvetor.android.utils.ui.InfoUpdateSlidingView;
import com.selvetor.android.utils.ui.pagination.pageindicator.CirclePageIndicator;

import java.util.Date;
import java.util.Hashtable;

import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.manager.MyDaysManager;
import veltetec.eoutreach.myday.model.Meditation;
import veltetec.eoutreach.myday.model.MyDay;
import veltetec.eoutreach.myday.model.MyDayBookmark;

/**
 * Pages of one day: Bible, Verse, Prayer and Saying, Meditation and Media.
 */
public class MyDayViewPagerFragment extends MyServices2BaseFragment {

    private View mFragmentView = null;
    
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * between the pages of the day.
     */
    public ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    
    private CirclePageIndicator mCircleIndicator;
    /**
     * Page count, taken from the length of the myday_intent string array in onCreateView.
     */
    private int                          mTotalItems;
    private MyDay                        mSelectedDay;
    /**
     * Page to open first; read only in initializeFragmentViewsData, so it must be set before the
     * view is created.
     */
    private int                          mIndex;
    private InfoUpdateSlidingView        mInfoUpdateSlidingView;

	/**
	 * Fragments built by getItem, keyed by pager position; changeTranslation, updateQuestion and
	 * getSharableItem can reach a page only once it is stored here.
	 */
	public Hashtable<Integer, MyServices2BaseFragment> mAllFragements;
	/**
	 * Bookmark text from the launching intent, handed to every web content and meditation fragment
	 * this class builds.
	 */
	private String mBookMarkContent;
	/**
	 * Text the user selected; bookmark() saves it, and nothing is saved while it is null or empty.
	 */
	private String mUserSelectedText;

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        
        /**
         * Forwards the View-typed signature to the ViewGroup one by casting; the container is the
         * ViewPager.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
        	return super.instantiateItem((ViewGroup)container, position);
        }

        /**
         * The state adapter calls this whenever it needs a fragment for a position, so a cache hit
         * returns the same instance again and the lookups elsewhere see the page on screen.
         */
        @Override
        public Fragment getItem(int position) {
	        Fragment fragement = null;
	        
	        if (mAllFragements.containsKey(position))
            {
                fragement = mAllFragements.get(position);
            }
            else
            {
		        fragement = getSelectedFragement(position);

		        // Hashtable rejects null values with a NullPointerException, and the BOOKMARK
		        // position yields no fragment, so only a real fragment is cached; a null position
		        // is rebuilt on every request.
		        if (fragement != null)
		        {
		        	mAllFragements.put(position, (MyServices2BaseFragment) fragement);
		        }
            }
	        return fragement;
        }

        @Override
        public int getCount() {
            return mTotalItems;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {

    	// The pager, indicator and sliding view are all found inside this layout, so it must be
    	// inflated before any init step runs.
    	mFragmentView = inflater.inflate(R.layout.viewpager_layout, container, false);
        mTotalItems = getResources().getStringArray(R.array.myday_intent).length;
        // Created before the adapter so getItem always finds a map to read and fill.
        mAllFragements = new Hashtable<Integer, MyServices2BaseFragment>();
        //get bookmark content if any
        mBookMarkContent = mAttachedActivity.getIntent().getStringExtra("bookmark_content");
    	// Instantiate the PagerAdapter.
        mPagerAdapter = new ScreenSlidePagerAdapter(mAttachedActivity.getSupportFragmentManager());
        mPagerAdapter = new ScreenSlidePagerAdapter(mAttachedActivity.getSupportFragmentManager());

        // The four steps depend on order: the views must exist before data is bound, the indicator
        // needs the pager set first, and the listener is attached last.
        // initializeFragmentViewsData reaches setFooterIcons, which reads the selected day without
        // a null check, so setSelectedDay must already have been called.
        initializeFragmentViews();
        initializeFragmentViewsData();
        initializeFragmentViewsTheme();
        initializeFragmentViewsAction();
        return mFragmentView;
    }

    public void initializeFragmentViews() {
        mPager = (ViewPager) mFragmentView.findViewById(R.id.pager);
        mInfoUpdateSlidingView = (InfoUpdateSlidingView) mFragmentView.findViewById(R.id.info_notification_tip);
        mCircleIndicator = (CirclePageIndicator) mFragmentView.findViewById(R.id.indicator);
        // The adapter has to exist here; it was created in onCreateView just before this call.
        mPager.setAdapter(mPagerAdapter);
        
    }

    public void initializeFragmentViewsData() {
    	mPagerAdapter.notifyDataSetChanged();
    	// Opens the start page, builds its fragment at once, then sets the header, footer and
    	// indicator for that page, because onPageSelected is not relied on for the first page.
    	mPager.setCurrentItem(mIndex);
    	mPagerAdapter.instantiateItem(mPager, mIndex);
    	setHeaderAndFooter(mIndex);
    	setFooterIcons(mIndex);
    	// The indicator is attached to the pager first, then moved to the start index.
    	mCircleIndicator.setViewPager(mPager);
    	mCircleIndicator.setCurrentItem(mIndex);
    }

    public void initializeFragmentViewsTheme() {
        mCircleIndicator.setBackgroundColor(Color.TRANSPARENT);
        mCircleIndicator.setPageColor(getResources().getColor(R.color.pager_indicator_others));
        mCircleIndicator.setFillColor(getResources().getColor(R.color.pager_indicator_current));
        // Radius of each indicator dot, in the units the indicator widget uses.
        mCircleIndicator.setRadius(5);
    }

    public void initializeFragmentViewsAction() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
		    public void onPageSelected(int arg0) {
		    	setHeaderAndFooter(arg0);
		    	setFooterIcons(arg0);
	            mCircleIndicator.setCurrentItem(arg0);

	            // Show notification on item changed
	            if (mInfoUpdateSlidingView != null && mSelectedDay != null) {
	                mInfoUpdateSlidingView.setStatus(mSelectedDay.getTitle(), "");
	                mInfoUpdateSlidingView.show();
	            }

            }
	
            @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
	
            @Override
		    public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /*
     * Save the user Selected Text as bookmark, get Soure ID and Source Type 
     */
    public void saveBookMark(String userSelectedText) {
    	 MyDayBookmark newBookmark = new MyDayBookmark();

    	 // Null or empty text does nothing: no bookmark is stored and no toast is shown.
    	 if(userSelectedText != null && userSelectedText.length() > 0 )
	     {
	         newBookmark.setContent(userSelectedText);
	         newBookmark.setMyDayID(mSelectedDay.getId());
	         newBookmark.setOperation(BaseEntityImpl.OperationType.UPDATE);
	         // Source ID and type both come from the current page. On a page outside the four text
	         // pages both are null, and on the meditation page the ID is taken from the first
	         // meditation of the day.
	         String sourceID = getSourceIdForTab(mSelectedDay, mPager.getCurrentItem());
	         newBookmark.setSourceContentID(sourceID);
	         newBookmark.setType(getBookmarkTypeForTab(mSelectedDay, mPager.getCurrentItem()));
	         newBookmark.setCreationDate(new Date());

	         
	         	// add the new bookmark
	         MyDaysManager myDaysManager = (MyDaysManager) MyServices2Controller.getInstance().getCustomManager("mydays_manager");
	         myDaysManager.addBookmark(newBookmark);
	         
	         //Show toast message after successful bookmarking
	         Toast.makeText(mAttachedActivity, getResources().getString(R.string.bookmark_saved_successfully), Toast.LENGTH_LONG).show();
	         
	         // Asks the pager to refresh its pages once the bookmark has been added.
	         mPagerAdapter.notifyDataSetChanged();
	     } 
    
    }

    /*
     * Return fragment based on the tab clicked 
     * @param position
     */
    public Fragment getSelectedFragement(int position)
    {
        Fragment retFragement = null;

        // The MyDaysManager tab constants double as pager positions. The three text tabs share one
        // builder that receives the position, meditation and media get their own builders, and
        // BOOKMARK or any unmatched position returns null.
        switch (position)
        {
            case MyDaysManager.BIBLE:
            {
            	retFragement = initBibleVersePrayersAndSayingFragement(position);
            }
            break;
            case MyDaysManager.VERSE:
            {
            	retFragement = initBibleVersePrayersAndSayingFragement(position);
            }
            break;
            case MyDaysManager.PRAYER_SAYING:
            {
            	retFragement = initBibleVersePrayersAndSayingFragement(position);
            }
            break;
            case MyDaysManager.MEDITATION:
            {
            	retFragement = initMeditationFragement();
            }
            break;
            case MyDaysManager.MEDIA:
            {
            	retFragement = initMediaFragement();
            }
            break;
            case MyDaysManager.BOOKMARK:
            {
            	retFragement = null;
            }
            break;
        }

        return retFragement;
    }

    /*
     * set header for this activity 
     * @param position
     */
    public void setHeaderAndFooter(int position)
    {
	    // With day order 3 on the verse page, the title reads "<day string> (3) - <entry of
	    // myday_list at that position>"; the second header argument is always empty. Nothing
	    // changes while no day is set.
	    if(mSelectedDay!= null)
	    {
			// Header title
	        ((MyDayViewPagerActivity) mAttachedActivity).setHeaderNames(String.format("%s (%s) - %s",getResources().getString(R.string.day), mSelectedDay.getOrder(), getResources().getStringArray(R.array.myday_list)[position]),"");

	    }
    }

    private MyServices2BaseFragment initBibleVersePrayersAndSayingFragement(int i)
    {
        // Each call makes a new fragment. Day and index are passed only when a day is set, so the
        // fragment learns which text tab it shows from the index.
        MyServices2BaseFragment retFrag = new MyDayWebContentFragment(mBookMarkContent);

        if(mSelectedDay != null)
        {
            ((MyDayWebContentFragment) retFrag).setSelectedDay(mSelectedDay);
        	((MyDayWebContentFragment) retFrag).setIndex(i);
        }

        return retFrag;
    }

    private MyServices2BaseFragment initMediaFragement()
    {
        MyServices2BaseFragment retFrag = new MyDayMediaFragment();

        if(mSelectedDay != null)
        {
            ((MyDayMediaFragment) retFrag).setMedias(mSelectedDay.getMedias());
        }

        return retFrag;
    }
    
    private MyServices2BaseFragment initMeditationFragement()
    {
        MyServices2BaseFragment retFrag = new MyDayMeditationFragment(mBookMarkContent);

        if(mSelectedDay != null)
        {
            ((MyDayMeditationFragment) retFrag).setMeditation(mSelectedDay.getMeditations());
        }

        return retFrag;
    }

    public MyDay getSelectedDay()
    {
        return mSelectedDay;
    }


    public void setSelectedDay(MyDay selectedDay)
    {
        this.mSelectedDay = selectedDay;
    }

    
    public int getIndex()
    {
        return mIndex;
    }


    public void setIndex(int index)
    {
        this.mIndex = index;
    }

    
    public ViewPager getPager()
    {
        return mPager;
    }
    
    public void setPager(ViewPager mPager) {
        this.mPager = mPager;
    }
    
    public void bookmark() {
    	saveBookMark(mUserSelectedText);
    }

    /*
     * return the source content ID of the given tab or null if no ID available
     */
    private static String getSourceIdForTab(MyDay day, int tabNumber) {
        String sourceId;
        switch (tabNumber) {
        case MyDaysManager.BIBLE:
            sourceId = day.getBible().getId();
            break;
        case MyDaysManager.VERSE:
            sourceId = day.getVerse().getId();
            break;
        case MyDaysManager.PRAYER_SAYING:
            sourceId = day.getPrayerAndSaying().getId();
            break;
        case MyDaysManager.MEDITATION:
            sourceId = day.getMeditations().get(0).getId();
            break;
        default:
            sourceId = null;
        }
        return sourceId;
    }

    /*
     * return bookmark type of the given tab or null if none match the 4 types
     */
    private static MyDayBookmark.MyDayBookmarkType getBookmarkTypeForTab(MyDay day, int tabNumber) {
        MyDayBookmark.MyDayBookmarkType type;
        switch (tabNumber) {
        case MyDaysManager.BIBLE:
            type = MyDayBookmark.MyDayBookmarkType.BIBLE;
            break;
        case MyDaysManager.VERSE:
            type = MyDayBookmark.MyDayBookmarkType.VERSE;
            break;
        case MyDaysManager.PRAYER_SAYING:
            type = MyDayBookmark.MyDayBookmarkType.PRAYER_AND_SAYING;
            break;
        case MyDaysManager.MEDITATION:
            type = MyDayBookmark.MyDayBookmarkType.MEDITATION;
            break;
        default:
            type = null;
        }
        return type;
    }


	public void changeTranslation(int newTranslationIndex) {
		// A no-op unless the current page is already cached and is a web content fragment.
		MyServices2BaseFragment fragement = mAllFragements.get(mPager.getCurrentItem());

        if (fragement != null && fragement instanceof MyDayWebContentFragment) {
            ((MyDayWebContentFragment) fragement).changeTranslation(newTranslationIndex);
        }
	}

	public void updateQuestion(String answer, int currentQuestionIndex) {
		// Forwards only when the current page's cached fragment is a question fragment, otherwise
		// nothing happens.
		MyServices2BaseFragment fragement = mAllFragements.get(mPager.getCurrentItem());

        if (fragement != null && fragement instanceof MyDayQuestionFragment) {
            ((MyDayQuestionFragment) fragement).updateQuestion(answer, currentQuestionIndex);
        }
	}

	public SharableItem getSharableItem() {
		SharableItem retObject = null;
		// Returns null unless the current page's cached fragment is a web content fragment, which
		// then supplies the item.
		MyServices2BaseFragment fragement = mAllFragements.get(mPager.getCurrentItem());

        if (fragement != null && fragement instanceof MyDayWebContentFragment) {
            retObject = ((MyDayWebContentFragment) fragement).getSharableItem();
        }
        
        return retObject;
	}
	
	@SuppressLint("NewApi")
	public void setFooterIcons(int position)
	{
			// Sets the favourite and note buttons from the day's server-search flag; each tab case
			// repeats this, so a position matching no case still gets these two set.
			if(mSelectedDay.isSearchOnServer())
			{
				mAttachedActivity.mIsShownFav = false;
				mAttachedActivity.mIsShownNote = false;
			}
			else
			{
				mAttachedActivity.mIsShownFav = true;
				mAttachedActivity.mIsShownNote = true;
			}

			// Every tab hides favourite, note and bookmark when the day comes from a server
			// search. Share is on for the three text tabs and off for meditation and media, and
			// translate is shown only on the Bible tab.
			switch (position)
	        {
	            case MyDaysManager.BIBLE: //bible
	            {
	            	if(mSelectedDay.isSearchOnServer())
	    			{
	    				mAttachedActivity.mIsShownFav = false;
	    				mAttachedActivity.mIsShownNote = false;
	    				showBookmark(false);
	    			}
	    			else
	    			{
	    				mAttachedActivity.mIsShownFav = true;
	    				mAttachedActivity.mIsShownNote = true;
	    				showBookmark(true);
	    			}
	            	mAttachedActivity.setIsShownShare(true);
	    			mAttachedActivity.mShareEnabled = true;
	    			mAttachedActivity.mIsShownTranslate = true;
	    			// Translation is enabled only when the Bible has at least two scriptures to
	    			// switch between, so 2 enables it while 1 or none disables it.
	    			if (mSelectedDay.getBible()!= null && mSelectedDay.getBible().getScriptures() != null && mSelectedDay.getBible().getScriptures().size() > 1)
	    			{
	    				mAttachedActivity.mTranslateEnabled=true;
	    			}
	    			else
	    			{
	    				mAttachedActivity.mTranslateEnabled=false;
	    			}
	            }
	            break;
	            case MyDaysManager.VERSE: //verse
	            {
	            	mAttachedActivity.setIsShownShare(true);
	    			mAttachedActivity.mShareEnabled = true;
	    			mAttachedActivity.mIsShownTranslate = false;
	    			if(mSelectedDay.isSearchOnServer())
	    			{
	    				mAttachedActivity.mIsShownFav = false;
	    				mAttachedActivity.mIsShownNote = false;
	    				showBookmark(false);
	    			}
	    			else
	    			{
	    				mAttachedActivity.mIsShownFav = true;
	    				mAttachedActivity.mIsShownNote = true;
	    				showBookmark(true);
	    			}
	            }
	            break;
	            case MyDaysManager.PRAYER_SAYING: //prayer
	            {
	            	mAttachedActivity.setIsShownShare(true);
	    			mAttachedActivity.mShareEnabled = true;
	    			mAttachedActivity.mIsShownTranslate = false;
	    			if(mSelectedDay.isSearchOnServer())
	    			{
	    				mAttachedActivity.mIsShownFav = false;
	    				mAttachedActivity.mIsShownNote = false;
	    				showBookmark(false);
	    			}
	    			else
	    			{
	    				mAttachedActivity.mIsShownFav = true;
	    				mAttachedActivity.mIsShownNote = true;
	    				showBookmark(true);
	    			}
	    			
	            }
	            break;
	            case MyDaysManager.MEDITATION: //meditation
	            {
	            	mAttachedActivity.setIsShownShare(false);
	    			mAttachedActivity.mShareEnabled = false;
	    			mAttachedActivity.mIsShownTranslate = false;
	    			if(mSelectedDay.isSearchOnServer())
	    			{
	    				mAttachedActivity.mIsShownFav = false;
	    				mAttachedActivity.mIsShownNote = false;
	    				showBookmark(false);
	    			}
	    			else
	    			{
	    				mAttachedActivity.mIsShownFav = true;
	    				mAttachedActivity.mIsShownNote = true;
	    				showBookmark(true);
	    			}
	            }
	            break;
	            case MyDaysManager.MEDIA: //media
	            {
	            	mAttachedActivity.setIsShownShare(false);
					mAttachedActivity.mShareEnabled = false;
					mAttachedActivity.mIsShownTranslate = false;
					// Media never shows the bookmark button, whatever the search flag.
					showBookmark(false);
					if(mSelectedDay.isSearchOnServer())
					{
						mAttachedActivity.mIsShownFav = false;
						mAttachedActivity.mIsShownNote = false;
					}
					else
					{
						mAttachedActivity.mIsShownFav = true;
						mAttachedActivity.mIsShownNote = true;
					}
                }
	            break;
	        }
			// Redraws the footer from the flags set above, so every flag must be set before this
			// call.
			mAttachedActivity.invalidateFooter();
	}

	public String getUserSelectedText()
	{
		return mUserSelectedText;
	}

	public void setUserSelectedText(String mUserSelectedText)
	{
		this.mUserSelectedText = mUserSelectedText;
	}

	@SuppressLint("NewApi")
	private void showBookmark(boolean show) {
		// API level 11 is the cutoff; on older devices the bookmark button stays hidden whatever
		// is asked.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
	        mAttachedActivity.mIsShownBookmark = show;
		} else {
	        mAttachedActivity.mIsShownBookmark = false;
		}
	}
	
}
