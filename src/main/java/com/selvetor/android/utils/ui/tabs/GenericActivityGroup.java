/*
 * Manages a stack of child activities shown one at a time inside a single activity, using its
 * LocalActivityManager. Each child has an entry in two parallel stacks, its decor view and its id;
 * every push, pop and removal touches both so that equal positions always refer to the same child.
 * startIntentInCurrentGroup pushes a screen or moves an already stacked one to the top,
 * performBack pops one, and resetScreensStack trims back to the first. Menus and activity results
 * go to the top child, and an optional listener is told the id of each new top screen and may veto
 * back presses.
 */
package com.selvetor.android.utils.ui.tabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.selvetor.android.utils.R;
import com.selvetor.android.utils.ui.UIHelper;

import java.util.Stack;

public class GenericActivityGroup extends ActivityGroup {

	/**
	 * Decor views of the stacked children; the top one is what setContentView currently shows.
	 */
	protected Stack<View> mViewsHistory = new Stack<View>();
	/**
	 * Ids matching mViewsHistory position by position; each id is the child activity's class name,
	 * so one activity class appears at most once.
	 */
	protected Stack<String> mIDsHistory = new Stack<String>();
	/**
	 * Read only in onResume; the default keeps whichever screen was open last.
	 */
	protected StartActivityPolicy mStartActivityPolicy = StartActivityPolicy.LAST_OPENED_ACTIVITY;
	
	public static final String LOG_UI_CATEGORY = "eme-utils-ui-tabs"; 

	/**
	 * Told the id of every new top screen, and asked by performBack whether a back press may
	 * proceed.
	 */
	private ViewChangedListener viewChangedListener; 
	
	public static enum StartActivityPolicy {
		ALWAYS_FIRST_ACTIVITY,
		LAST_OPENED_ACTIVITY
	}
	
	@Override
	protected void onResume() {
		// With ALWAYS_FIRST_ACTIVITY every resume returns to the root screen; this needs at least
		// one started screen, since peek on an empty Stack throws EmptyStackException.
		if(mStartActivityPolicy == StartActivityPolicy.ALWAYS_FIRST_ACTIVITY) {
			resetScreensStack();
		}
		super.onResume();
	}

	/**
	 * Destroys every child above the root, then shows the root and resumes it; for ids [A, B, C]
	 * it destroys C, then B, and shows A.
	 */
	public void resetScreensStack() {
		while (mIDsHistory.size() > 1) {
	    // The id must be read from the top before popping, so destroy comes first; finish=true
	    // fully finishes the child.
	    getLocalActivityManager().destroyActivity(mIDsHistory.peek(), true);
	    mIDsHistory.pop();
	    mViewsHistory.pop();
		}

		setContentView(mViewsHistory.peek());
		if(viewChangedListener != null) {
			viewChangedListener.currentViewChanged(mIDsHistory.peek());
		}
		dispatchOnResumeCurrentActivity();
	}
	
	/**
	 * The intent needs an explicit component, since its class name becomes the id; for [A, B, C],
	 * starting B gives [A, C, B], and C is not destroyed.
	 */
	public void startIntentInCurrentGroup(Intent intent) {
		// Makes LocalActivityManager start the child with this id fresh rather than reuse it, so
		// the returned window carries a new decor view.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String id = intent.getComponent().getClassName();
		Window w = getLocalActivityManager().startActivity(id, intent);
		View decorView = w.getDecorView();

		if (!mIDsHistory.contains(id)) {
			addView(id, decorView);
		} else {
			replaceView(id, decorView);
		}
		
		Log.d(LOG_UI_CATEGORY, intent.getComponent().getShortClassName()+" added to "
		    +getComponentName().getShortClassName());
		
		Log.d(LOG_UI_CATEGORY, getComponentName().getShortClassName()+" screen count = "
		    +mViewsHistory.size());
	}

	/**
	 * Removes only the stack entries; the activity is not destroyed and the shown view is
	 * unchanged. Returns false when the id is not stacked.
	 */
	public boolean removeActivityFromStack(String ID) {
	  int index = mIDsHistory.indexOf(ID);
	  if (index != -1) {
	    mIDsHistory.removeElement(ID);
	    mViewsHistory.remove(index);
	    return true;
	  }
	  return false;
	}
	
	/**
	 * Menu events go to the top child; like the other delegates, this requires a non-empty stack.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	  return getLocalActivityManager().getActivity(mIDsHistory.peek()).onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
	  // The menu is emptied before every display and the top child refills it in
	  // onPrepareOptionsMenu, so items added in onCreateOptionsMenu do not remain.
	  menu.clear();
	  
	  return getLocalActivityManager().getActivity(mIDsHistory.peek()).onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  return getLocalActivityManager().getActivity(mIDsHistory.peek()).onOptionsItemSelected(item);
	}

	/**
	 * Only called for ids already stacked, so the removal succeeds and the entry is pushed again
	 * on top.
	 */
	private void replaceView(String id, View v) {
	  if (removeActivityFromStack(id)){
	    addView(id, v);
	  }
	}

	/**
	 * The covered view is captured before the push; the slide-in animation runs only when another
	 * screen lies beneath, so the first screen appears without one.
	 */
	private void addView(String id, View v) {
	  View coveredView = null;

	  if (mViewsHistory.size() != 0) {
	    coveredView = mViewsHistory.peek();
	  }
	  mViewsHistory.push(v);
	  mIDsHistory.push(id);
	  if(viewChangedListener != null) {
	    viewChangedListener.currentViewChanged(mIDsHistory.peek());
	  }
	  
	  if(mIDsHistory.size() > 1){
	    v.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
	  }
	  
	  if(coveredView != null){
	    coveredView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
	  }
	  
	  setContentView(v);
	}

	/**
	 * Above the root, one screen is popped; at the root, an exit confirmation is shown instead.
	 */
	public void performBack() {
	   // The listener may veto the back action; without a listener it always completes
	   boolean completeBackAction = viewChangedListener == null || viewChangedListener.backKeyPressed();
      if (completeBackAction) {
        if (mViewsHistory.size() > 1) {

          // Runs while the leaving child is still on top, because the dispatch reads
          // mIDsHistory.peek().
          dispatchOnPauseCurrentActivity();
          
          mViewsHistory.pop();
          setContentView(mViewsHistory.peek());
          // The id is popped only after this destroy and the log, so both refer to the leaving
          // screen.
          getLocalActivityManager().destroyActivity(mIDsHistory.peek(), true);
          
          Log.d(LOG_UI_CATEGORY, "back pressed on "+mIDsHistory.peek());
          
          mIDsHistory.pop();
          
          if(viewChangedListener != null) {
            // Now reports the screen that was revealed.
            viewChangedListener.currentViewChanged(mIDsHistory.peek());
          }
          
          dispatchOnResumeCurrentActivity();
        } else {
          // The dialog is built on the parent activity's context. OK calls UIHelper.forceCloseApp;
          // Cancel does nothing beyond dismissing.
          AlertDialog alertDialog = new AlertDialog.Builder(getParent()).create();
          alertDialog.setIcon(R.drawable.icon);
          alertDialog.setTitle(R.string.app_name);
          alertDialog.setMessage(getString(R.string.app_exit));
          alertDialog.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.forceCloseApp();
            }
          });
          alertDialog.setButton2(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          alertDialog.show();
        }
      }
        
	}

	@Override
	public void onBackPressed() {
		performBack();
	}

	/**
	 * Only GenericListActivity and GenericActivity children get the slide-out animation and
	 * processOnPause; any other child type gets nothing.
	 */
	private void dispatchOnPauseCurrentActivity() {
	  if(getLocalActivityManager().getActivity(mIDsHistory.peek()) instanceof GenericListActivity) {
	    GenericListActivity aInstance = ((GenericListActivity)getLocalActivityManager().getActivity(mIDsHistory.peek()));
	    aInstance.getWindow().getDecorView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
	    aInstance.processOnPause();
	  } else if(getLocalActivityManager().getActivity(mIDsHistory.peek()) instanceof GenericActivity) {
	    GenericActivity aInstance = ((GenericActivity)getLocalActivityManager().getActivity(mIDsHistory.peek()));
	    aInstance.getWindow().getDecorView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
	    aInstance.processOnPause();
	  }
	}
	
	/**
	 * Called after the stacks are updated, so it resumes the newly visible top screen with a
	 * slide-in animation.
	 */
	private void dispatchOnResumeCurrentActivity() {
	  if(getLocalActivityManager().getActivity(mIDsHistory.peek()) instanceof GenericListActivity) {
      GenericListActivity aInstance = ((GenericListActivity)getLocalActivityManager().getActivity(mIDsHistory.peek()));
      aInstance.getWindow().getDecorView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
      aInstance.proccessOnResume();
    } else if(getLocalActivityManager().getActivity(mIDsHistory.peek()) instanceof GenericActivity) {
      GenericActivity aInstance = ((GenericActivity)getLocalActivityManager().getActivity(mIDsHistory.peek()));
      aInstance.getWindow().getDecorView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
      aInstance.proccessOnResume();
    }
	}
	
	public String getCurrentActivityTitle() {
		// The cast requires the title to be a String instance.
		return (String) getLocalActivityManager().getActivity(mIDsHistory.peek()).getTitle();
	}
	
	public void setViewChangedListener(ViewChangedListener listener) {
		viewChangedListener = listener;
	}
	
	public ViewChangedListener getViewChangedListener() {
		return viewChangedListener;
	}
	
	/**
	 * Results go only to a GenericActivity on top; any other top child drops them.
	 */
	public void processOnActivityResult(int requestCode, int resultCode,	Intent data) {
		Activity activity = getLocalActivityManager().getActivity(mIDsHistory.peek());
		if(activity instanceof GenericActivity) {
			((GenericActivity)activity).processOnActivityResult(requestCode, resultCode, data);
		}
	}
}
