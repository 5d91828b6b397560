/*
 * Decides whether a pull-to-refresh gesture may start by checking whether the content view, or any
 * view nested inside it, can still scroll upward. Refresh is allowed only when none of them can.
 * checkCanDoRefresh calls checkContentCanBePulledDown, which negates canChildScrollUp, which walks
 * the view tree through checkViewAndSubViews.
 */
package com.selvetor.android.utils.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * Default implement for check can perform pull to refresh
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // The frame and header arguments are ignored, so the result depends only on the content's
        // view tree.
        return !canChildScrollUp(content);
    }

    public static boolean canChildScrollUp(View child) {
        Boolean canScrollUp = false;
        return checkViewAndSubViews(child, canScrollUp);
    }

    // Recursively checks whether the view or any of its descendants can still scroll up.
    private static boolean checkViewAndSubViews(View child, Boolean canScrollUp) {
        // A list can scroll up when it has children and either its first visible row is past
        // position 0 or that row's top sits above the top padding. For example, position 0 with
        // top -5 and padding 0 gives true. A list's own children are not visited.
        if (child instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) child;
            canScrollUp = canScrollUp || absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            if (child instanceof ViewGroup) {
                // a scrolling group (a ScrollView) counts itself as well as its descendants
                canScrollUp = canScrollUp || child.canScrollVertically(-1);
                int childrenCount = ((ViewGroup) child).getChildCount();
                if (childrenCount > 0) {
                    for (int i = 0; i < childrenCount; i++) {
                        View childView = ((ViewGroup) child).getChildAt(i);
                        // Because the flag is or'ed in first, the recursive call is skipped for
                        // later siblings once any earlier view could scroll.
                        canScrollUp = canScrollUp || checkViewAndSubViews(childView, canScrollUp);
                    }
                } else {
                    // Before API 14 a positive scroll offset stands in for canScrollVertically.
                    if (android.os.Build.VERSION.SDK_INT < 14) {
                        canScrollUp = canScrollUp || child.getScrollY() > 0;
                    } else {
                        // Only a ViewGroup with no children reaches this branch.
                        canScrollUp = canScrollUp || child.canScrollVertically(-1);
                    }
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT < 14) {
                    canScrollUp = canScrollUp || child.getScrollY() > 0;
                } else {
                    canScrollUp = canScrollUp || child.canScrollVertically(-1);
                }
            }
        }
        return canScrollUp;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
