/*
 * Edit field that reports a back-key release to a listener before the input method handles it,
 * which lets the host dialog close along with the keyboard.
 */
package com.netease.nginput.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SpcEditText extends EditText {

    private OnKeyboardBackPressedListener listener;

    public SpcEditText(Context context) {
        super(context);
    }

    public SpcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpcEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    interface OnKeyboardBackPressedListener {
        void onKeyboardBackPressed();
    }

    void setOnKeyboardBackPressedListener(OnKeyboardBackPressedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent keyEvent) {
        // Only ACTION_UP fires, so a single press notifies once; the event still goes to super, so
        // default back handling continues.
        if (listener != null && keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onKeyboardBackPressed();
        }
        return super.onKeyPreIme(keyCode, keyEvent);
    }

}
