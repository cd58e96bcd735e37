package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen activity does not shrink when the soft keyboard opens: this resizes the content
 * to the visible area on each layout pass and tells the listener when the keyboard goes up or down.
 */
public class AndroidBug5497Workaround {

    private final View mChild;
    private final GMWebviewActivity.KeyboardListener mListener;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, GMWebviewActivity.KeyboardListener listener) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mListener = listener;
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow == mUsableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        int fullHeight = mChild.getRootView().getHeight();
        int heightDifference = fullHeight - usableHeightNow;
        if (heightDifference > fullHeight / 4) {
            // the keyboard takes the difference
            mChild.getLayoutParams().height = fullHeight - heightDifference;
            mListener.up();
        } else if (mUsableHeightPrevious != 0) {
            mChild.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            mListener.down();
        }
        mChild.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
