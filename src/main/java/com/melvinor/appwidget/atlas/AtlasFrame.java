/*
 * Records where one sprite sits in the packed atlas, where its trimmed image lies inside its
 * untrimmed box, and that box.
 */
package com.melvinor.appwidget.atlas;

import android.graphics.Rect;

public class AtlasFrame {
    public Rect texRect = new Rect();
    public Rect drawRect = new Rect();
    public Rect fullRect = new Rect();
    public boolean rotated = false;
    public boolean trimmed = false;

    /**
     * Each setter takes a width and height and stores the right and bottom edges as x + w and y +
     * h.
     */
    void setTexRect(int x, int y, int w, int h) {
        texRect.set(x, y, x + w, y + h);
    }

    void setDrawRect(int x, int y, int w, int h) {
        drawRect.set(x, y, x + w, y + h);
    }

    void setFullRect(int x, int y, int w, int h) {
        fullRect.set(x, y, x + w, y + h);
    }
}
