/*
 * Keeps an activity's content view as tall as the window's visible area, so the view shrinks when
 * the soft keyboard covers part of the screen and grows back when the keyboard hides. A global
 * layout listener on the first child of android.R.id.content measures the visible display frame
 * after each layout pass. When the visible height differs from the last one applied, it sets the
 * child's layout height to match and requests a new layout.
 */
package com.misarel.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sdk.sdk_fc_he.R;

public class AndroidBug5497Workaround {
  private View mChildOfContent;
  /**
   * The last height that was applied; it starts at 0, so the first layout pass with a nonzero
   * height always sets it.
   */
  private int usableHeightPrevious;
  private FrameLayout.LayoutParams frameLayoutParams;
  private Activity mActivity;

  // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

  public static void assistActivity(Activity activity) {
    // The registered listener keeps the instance reachable, so callers need not hold a reference
    // to it.
    new AndroidBug5497Workaround(activity);
  }

  private AndroidBug5497Workaround(Activity activity) {
    mActivity = activity;
    FrameLayout content = activity.findViewById(android.R.id.content);
    mChildOfContent = content.getChildAt(0);
    mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        possiblyResizeChildOfContent();
      }
    });
    // The listener later changes these params in place; the cast holds because children of the
    // FrameLayout android.R.id.content carry FrameLayout.LayoutParams.
    frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
  }

  private void possiblyResizeChildOfContent() {
    int usableHeightNow = computeUsableHeight();
    if (usableHeightNow != usableHeightPrevious) {
      if (usableHeightNow / 4 < 0) {
        RelativeLayout tabBarBottom = mActivity.findViewById(R.id.tabBottom);
        frameLayoutParams.height = usableHeightNow + tabBarBottom.getHeight();
      } else {
        frameLayoutParams.height = usableHeightNow;
      }
      // A layout is requested only when the height changes, so the layout pass it triggers finds
      // equal heights and does not set off another one.
      mChildOfContent.requestLayout();
      usableHeightPrevious = usableHeightNow;
    }
  }

  private int computeUsableHeight() {
    Rect r = new Rect();
    mChildOfContent.getWindowVisibleDisplayFrame(r);
    // For a visible frame with top 0 and bottom 1200, the usable height is 1200; a shown keyboard
    // raises bottom and so shrinks the height.
    return (r.bottom - r.top);
  }

}
