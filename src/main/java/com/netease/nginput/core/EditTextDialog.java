/*
 * Shows a transparent dialog holding a single edit field, brings up the soft keyboard, and reports
 * text and keyboard height to an InputCallback. A global-layout listener on the dialog's decor
 * view compares the visible display height against a stored baseline to detect the keyboard
 * opening or closing, while the show and dismiss listeners set and reset that baseline. Tapping
 * the layout outside the field, pressing back while the keyboard is up, or the keyboard closing
 * each dismiss the dialog, and dismissal reports a height of 0. The height fields are per-instance
 * state, and NgInput creates a fresh instance for every call.
 */
package com.netease.nginput.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.netease.nginput.InputCallback;
import com.netease.nginput.sdklib.R;

public class EditTextDialog {
    private static final String TAG = "ED";


    /**
     * Last accepted visible height; 0 means no baseline yet, which makes the next layout pass
     * record one.
     */
    private int rootViewVisibleHeight = 0;
    /**
     * Visible height before the keyboard appeared; the reported keyboard height is measured
     * against it.
     */
    private int rootViewOriginalHeight = 0;

    private Handler delayHandler;

    public void show(final Activity activity, final InputCallback callback) {

        // Main-looper handler that runs the delayed show-keyboard step and the delayed dismiss
        // step.
        delayHandler = new Handler(Looper.getMainLooper());

        final Dialog edDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.edit_text_layout, null);
        layout.setBackgroundColor(Color.TRANSPARENT);

        final SpcEditText editText = layout.findViewById(R.id.myet);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text on every change, not only the inserted part.
                callback.onCommitText(s.toString());
            }
        });

        // Back pressed while the keyboard is up is caught before the input method consumes it, so
        // the dialog closes together with the keyboard.
        editText.setOnKeyboardBackPressedListener(new SpcEditText.OnKeyboardBackPressedListener() {
            @Override
            public void onKeyboardBackPressed() {
                edDialog.dismiss();
            }
        });

        // A tap on the layout outside the edit field hides the keyboard first, then closes the
        // dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                edDialog.dismiss();
            }
        });


        final Window edWindow = edDialog.getWindow();

        // Without a window there is no decor view to observe, so nothing is shown.
        if (edWindow == null) {
            return;
        }

        final View rootView = edWindow.getDecorView();


        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                rootView.getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.height();

                L.d(TAG, "visibleHeight: " + visibleHeight);

                // First pass after a reset keeps this height as both the comparison point and the
                // original.
                if (rootViewVisibleHeight == 0) {
                    rootViewOriginalHeight = rootViewVisibleHeight = visibleHeight;
                    return;
                } else if (rootViewVisibleHeight - visibleHeight > 200) {
                    rootViewVisibleHeight = visibleHeight;
                    callback.keyboardHeightChanged(rootViewOriginalHeight - visibleHeight);
                    return;
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    // keyboard was hidden: close the dialog shortly after
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (edDialog.isShowing()) {
                                edDialog.dismiss();
                            }
                        }
                    }, 10);
                    return;
                } else if (Math.abs(visibleHeight - rootViewOriginalHeight) > 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }

            }
        };


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }else{
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener (layoutListener);
        }


        // Registered before the dialog is shown so that its first layout passes are observed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        edDialog.setContentView(layout);
        edDialog.setCancelable(true);
        edDialog.setCanceledOnTouchOutside(true);

        edDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus must be on the field before showSoftInput, which targets that view.
                editText.requestFocus();

                if (delayHandler != null) {
                    // After 20 ms, records the current visible height as the comparison point,
                    // then asks for the keyboard, so the following shrink is measured against the
                    // height without it.
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            final Rect r = new Rect();
                            rootView.getWindowVisibleDisplayFrame(r);
                            rootViewVisibleHeight = r.height();
                            L.d(TAG, "rootViewVisibleHeight: " + rootViewVisibleHeight);
                            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(editText, 0);
                            }
                        }
                    }, 20);
                }
            }
        });

        edDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                L.d(TAG, "onDismiss");
                // Resetting to 0 lets a later layout pass start a fresh baseline, and the same 0
                // is reported as the keyboard height.
                rootViewVisibleHeight = 0;
                callback.keyboardHeightChanged(rootViewVisibleHeight);
            }
        });
        edDialog.show();
    }
}
