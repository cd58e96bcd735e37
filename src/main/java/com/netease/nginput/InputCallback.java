/*
 * Receives text edits and keyboard height changes from the input dialog.
 */
package com.netease.nginput;

public interface InputCallback {
    public void onCommitText(String text);
    public void keyboardHeightChanged(int height);
}
