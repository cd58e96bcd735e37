package com.netease.mpay.oversea.widget.cutout;

import android.graphics.Rect;

/**
 * Describes one cutout rectangle and which side of the screen it sits on. The flags only
 * accumulate through setCutout and are never cleared.
 */
public class CutoutInfo {
    public Rect rect = new Rect(0, 0, 0, 0);
    public int height = -1;

    static final int FLAG_LEFT = 1 << 0;
    static final int FLAG_TOP = 1 << 1;
    private static final int FLAG_RIGHT = 1 << 2;
    private static final int FLAG_BOTTOM = 1 << 3;

    private static final int FLAG_CENTER_H = 1 << 4;
    private static final int FLAG_CENTER_V = 1 << 5;

    private int flags = 0;
    private int centerX = -1;
    private int centerY = -1;

    /**
     * Must run before setCutout. Otherwise centerX and centerY stay -1 and calcFlags classifies
     * against that, so nothing is marked centered.
     */
    public void setScreenSize(int width, int height) {
        centerX = width / 2;
        centerY = height / 2;
    }

    public boolean isLeftSide() {
        return (flags & FLAG_LEFT) == FLAG_LEFT;
    }

    public boolean isTopSide() {
        return (flags & FLAG_TOP) == FLAG_TOP;
    }

    public void setCutout(int height, int side, Rect r) {
        rect = r;
        this.height = height;
        updateFlags(r, side);
    }

    private void updateFlags(Rect cutoutRect, int side) {
        // An empty rect leaves the flags untouched, so even the given side bit is not recorded.
        if (!cutoutRect.isEmpty()) {
            flags |= side;
            flags |= calcFlags(cutoutRect);
        }
    }

    private int calcFlags(Rect r) {
        int flags = 0;
        int midX = (r.right + r.left) / 2;
        int midY = (r.bottom + r.top) / 2;
        // A midpoint of 0 on an axis means no extent there and is skipped. Example: Rect(0,0,0,80)
        // gives midX 0 and midY 40, so only the vertical axis is classified.
        if (midX > 0) {
            int delta = Math.abs(centerX - midX);
            // Within 100 px of the screen center counts as centered. With width 1080, centerX is
            // 540, so midX from 441 to 639 sets CENTER_H.
            if (delta < 100) {
                flags |= FLAG_CENTER_H;
            } else if (midX < centerX) {
                flags |= FLAG_LEFT;
            } else {
                flags |= FLAG_RIGHT;
            }
        }
        if (midY > 0) {
            int delta = Math.abs(centerY - midY);
            if (delta < 100) {
                flags |= FLAG_CENTER_V;
            } else if (midY < centerY) {
                flags |= FLAG_TOP;
            } else {
                flags |= FLAG_BOTTOM;
            }
        }

        // no side detected: treat as centered on both axes
        if (flags == 0) {
            flags = FLAG_CENTER_H | FLAG_CENTER_V;
        }

        return flags;
    }

    public boolean isCenterHorizontal() {
        return (flags & FLAG_CENTER_H) == FLAG_CENTER_H;
    }
}
