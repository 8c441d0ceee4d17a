/*
 * Builds a fixed table of named sprite regions inside one packed bitmap and draws them onto a
 * Canvas. The constructor fills the name-to-AtlasFrame map once, and nothing later adds or removes
 * entries. drawFrame looks a name up and places the trimmed image at its drawRect offset plus the
 * caller's position, scaled by the caller's factors. It cuts the source region after rescaling
 * texRect from the nominal 884 by 974 layout to the bitmap's real size. getFrameWidth and
 * getFrameHeight report the untrimmed box size so callers can lay sprites out on fixed steps.
 */
package com.melvinor.appwidget.atlas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public class SpriteAtlas {
    /**
     * Packed image holding every region; if it is null, drawFrame draws nothing but still reports
     * known names as found.
     */
    private final Bitmap bitmap;
    /**
     * Raw map from sprite name to AtlasFrame; getFrame casts on the way out, so only AtlasFrame
     * values may be put here.
     */
    private final Map frames = new HashMap();
    /**
     * Nominal atlas width that texRect coordinates are written against, not the bitmap's pixel
     * width; drawFrame divides by it, so it must stay nonzero.
     */
    private int width;
    private int height;

    public SpriteAtlas(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Each texRect below must stay inside 884 by 974, because drawFrame maps that range onto
        // the whole bitmap.
        this.width = 884;
        this.height = 974;
        // Each entry pairs texRect, the location in the atlas, with drawRect, where that image
        // sits inside its fullRect box. In every entry drawRect repeats texRect's width and
        // height, so at scale 1 with a bitmap of nominal size one atlas pixel maps to one canvas
        // unit. Here the 69 by 57 image sits 3 right and 9 down inside a 75 by 75 box.
        AtlasFrame frame = new AtlasFrame();
        frame.setTexRect(559, 602, 69, 57);
        frame.setDrawRect(3, 9, 69, 57);
        frame.setFullRect(0, 0, 75, 75);
        // drawFrame reads neither rotated nor trimmed; it always copies texRect as laid out.
        frame.rotated = false;
        frame.trimmed = true;
        this.frames.put("ass_wg00_btn_reload", frame);
        AtlasFrame frame2 = new AtlasFrame();
        frame2.setTexRect(486, 675, 71, 71);
        frame2.setDrawRect(2, 2, 71, 71);
        frame2.setFullRect(0, 0, 75, 75);
        frame2.rotated = false;
        frame2.trimmed = true;
        this.frames.put("ass_wg00_btn_setting_idle", frame2);
        AtlasFrame frame3 = new AtlasFrame();
        frame3.setTexRect(486, 602, 71, 71);
        frame3.setDrawRect(2, 2, 71, 71);
        frame3.setFullRect(0, 0, 75, 75);
        frame3.rotated = false;
        frame3.trimmed = true;
        this.frames.put("ass_wg00_btn_setting_tapped", frame3);
        // Weekday labels share a 108 by 60 box, a top offset of 16 and a height of 42, so they all
        // occupy the same vertical span whatever their trimmed width (74 here, 102 for the
        // widest).
        AtlasFrame frame4 = new AtlasFrame();
        frame4.setTexRect(663, 646, 74, 42);
        frame4.setDrawRect(4, 16, 74, 42);
        frame4.setFullRect(0, 0, 108, 60);
        frame4.rotated = false;
        frame4.trimmed = true;
        this.frames.put("ass_wg00_date_Fri", frame4);
        AtlasFrame frame5 = new AtlasFrame();
        frame5.setTexRect(734, 602, 98, 42);
        frame5.setDrawRect(4, 16, 98, 42);
        frame5.setFullRect(0, 0, 108, 60);
        frame5.rotated = false;
        frame5.trimmed = true;
        this.frames.put("ass_wg00_date_Mon", frame5);
        AtlasFrame frame6 = new AtlasFrame();
        frame6.setTexRect(649, 705, 78, 42);
        frame6.setDrawRect(3, 16, 78, 42);
        frame6.setFullRect(0, 0, 108, 60);
        frame6.rotated = false;
        frame6.trimmed = true;
        this.frames.put("ass_wg00_date_Sat", frame6);
        AtlasFrame frame7 = new AtlasFrame();
        frame7.setTexRect(559, 705, 88, 42);
        frame7.setDrawRect(4, 16, 88, 42);
        frame7.setFullRect(0, 0, 108, 60);
        frame7.rotated = false;
        frame7.trimmed = true;
        this.frames.put("ass_wg00_date_Sun", frame7);
        AtlasFrame frame8 = new AtlasFrame();
        frame8.setTexRect(630, 602, 102, 42);
        frame8.setDrawRect(3, 16, 102, 42);
        frame8.setFullRect(0, 0, 108, 60);
        frame8.rotated = false;
        frame8.trimmed = true;
        this.frames.put("ass_wg00_date_Thu", frame8);
        AtlasFrame frame9 = new AtlasFrame();
        frame9.setTexRect(559, 661, 102, 42);
        frame9.setDrawRect(3, 16, 102, 42);
        frame9.setFullRect(0, 0, 108, 60);
        frame9.rotated = false;
        frame9.trimmed = true;
        this.frames.put("ass_wg00_date_Tue", frame9);
        AtlasFrame frame10 = new AtlasFrame();
        frame10.setTexRect(56, 924, 102, 42);
        frame10.setDrawRect(4, 16, 102, 42);
        frame10.setFullRect(0, 0, 108, 60);
        frame10.rotated = false;
        frame10.trimmed = true;
        this.frames.put("ass_wg00_date_Wed", frame10);
        // Date digits and the slash use a 30 by 60 box, the same height as the weekday box, so
        // getFrameWidth gives a fixed advance of 30 per character even where the image is
        // narrower.
        AtlasFrame frame11 = new AtlasFrame();
        frame11.setTexRect(767, 646, 26, 42);
        frame11.setDrawRect(2, 15, 26, 42);
        frame11.setFullRect(0, 0, 30, 60);
        frame11.rotated = false;
        frame11.trimmed = true;
        this.frames.put("ass_wg00_date_num0", frame11);
        // num1 is only 10 wide, so a left offset of 10 centres it: 10 + 10 + 10 fills the 30-unit
        // box.
        AtlasFrame frame12 = new AtlasFrame();
        frame12.setTexRect(872, 722, 10, 40);
        frame12.setDrawRect(10, 16, 10, 40);
        frame12.setFullRect(0, 0, 30, 60);
        frame12.rotated = false;
        frame12.trimmed = true;
        this.frames.put("ass_wg00_date_num1", frame12);
        AtlasFrame frame13 = new AtlasFrame();
        frame13.setTexRect(336, 724, 24, 40);
        frame13.setDrawRect(3, 16, 24, 40);
        frame13.setFullRect(0, 0, 30, 60);
        frame13.rotated = false;
        frame13.trimmed = true;
        this.frames.put("ass_wg00_date_num2", frame13);
        AtlasFrame frame14 = new AtlasFrame();
        frame14.setTexRect(757, 690, 26, 42);
        frame14.setDrawRect(2, 15, 26, 42);
        frame14.setFullRect(0, 0, 30, 60);
        frame14.rotated = false;
        frame14.trimmed = true;
        this.frames.put("ass_wg00_date_num3", frame14);
        AtlasFrame frame15 = new AtlasFrame();
        frame15.setTexRect(842, 722, 28, 42);
        frame15.setDrawRect(0, 15, 28, 42);
        frame15.setFullRect(0, 0, 30, 60);
        frame15.rotated = false;
        frame15.trimmed = true;
        this.frames.put("ass_wg00_date_num4", frame15);
        AtlasFrame frame16 = new AtlasFrame();
        frame16.setTexRect(739, 646, 26, 42);
        frame16.setDrawRect(2, 15, 26, 42);
        frame16.setFullRect(0, 0, 30, 60);
        frame16.rotated = false;
        frame16.trimmed = true;
        this.frames.put("ass_wg00_date_num5", frame16);
        AtlasFrame frame17 = new AtlasFrame();
        frame17.setTexRect(30, 924, 24, 44);
        frame17.setDrawRect(3, 13, 24, 44);
        frame17.setFullRect(0, 0, 30, 60);
        frame17.rotated = false;
        frame17.trimmed = true;
        this.frames.put("ass_wg00_date_num6", frame17);
        AtlasFrame frame18 = new AtlasFrame();
        frame18.setTexRect(795, 646, 24, 42);
        frame18.setDrawRect(3, 16, 24, 42);
        frame18.setFullRect(0, 0, 30, 60);
        frame18.rotated = false;
        frame18.trimmed = true;
        this.frames.put("ass_wg00_date_num7", frame18);
        AtlasFrame frame19 = new AtlasFrame();
        frame19.setTexRect(729, 690, 26, 42);
        frame19.setDrawRect(3, 15, 26, 42);
        frame19.setFullRect(0, 0, 30, 60);
        frame19.rotated = false;
        frame19.trimmed = true;
        this.frames.put("ass_wg00_date_num8", frame19);
        AtlasFrame frame20 = new AtlasFrame();
        frame20.setTexRect(2, 924, 26, 44);
        frame20.setDrawRect(2, 14, 26, 44);
        frame20.setFullRect(0, 0, 30, 60);
        frame20.rotated = false;
        frame20.trimmed = true;
        this.frames.put("ass_wg00_date_num9", frame20);
        AtlasFrame frame21 = new AtlasFrame();
        frame21.setTexRect(860, 890, 18, 42);
        frame21.setDrawRect(6, 15, 18, 42);
        frame21.setFullRect(0, 0, 30, 60);
        frame21.rotated = false;
        frame21.trimmed = true;
        this.frames.put("ass_wg00_date_slash", frame21);
        // The widget frame is 880 by 298 in the atlas but reports an 882 by 438 box; a top offset
        // of 56 leaves 56 units above the image and 84 below it.
        AtlasFrame frame22 = new AtlasFrame();
        frame22.setTexRect(2, 302, 880, 298);
        frame22.setDrawRect(1, 56, 880, 298);
        frame22.setFullRect(0, 0, 882, 438);
        frame22.rotated = false;
        frame22.trimmed = true;
        this.frames.put("ass_wg00_frame", frame22);
        // The colon shares the 132 height of the time digits inside a 30-wide box.
        AtlasFrame frame23 = new AtlasFrame();
        frame23.setTexRect(842, 890, 16, 70);
        frame23.setDrawRect(7, 55, 16, 70);
        frame23.setFullRect(0, 0, 30, 132);
        frame23.rotated = false;
        frame23.trimmed = true;
        this.frames.put("ass_wg00_time_colon", frame23);
        // The AM and PM marks share a 78 by 33 box and are pushed right so both end near its right
        // edge: 15 + 60 = 75 and 19 + 52 = 71.
        AtlasFrame frame24 = new AtlasFrame();
        frame24.setTexRect(362, 724, 60, 33);
        frame24.setDrawRect(15, 0, 60, 33);
        frame24.setFullRect(0, 0, 78, 33);
        frame24.rotated = false;
        frame24.trimmed = true;
        this.frames.put("ass_wg00_time_icon_am", frame24);
        AtlasFrame frame25 = new AtlasFrame();
        frame25.setTexRect(424, 724, 52, 33);
        frame25.setDrawRect(19, 0, 52, 33);
        frame25.setFullRect(0, 0, 78, 33);
        frame25.rotated = false;
        frame25.trimmed = true;
        this.frames.put("ass_wg00_time_icon_pm", frame25);
        // Time digits share a 90 by 132 box, so a clock string can be laid out by adding
        // getFrameWidth per glyph; each drawRect shifts the narrower image, for example num1 spans
        // 29 to 59 of 90.
        AtlasFrame frame26 = new AtlasFrame();
        frame26.setTexRect(566, 766, 78, 124);
        frame26.setDrawRect(6, 2, 78, 124);
        frame26.setFullRect(0, 0, 90, 132);
        frame26.rotated = false;
        frame26.trimmed = true;
        this.frames.put("ass_wg00_time_num0", frame26);
        AtlasFrame frame27 = new AtlasFrame();
        frame27.setTexRect(842, 602, 30, 118);
        frame27.setDrawRect(29, 5, 30, 118);
        frame27.setFullRect(0, 0, 90, 132);
        frame27.rotated = false;
        frame27.trimmed = true;
        this.frames.put("ass_wg00_time_num1", frame27);
        AtlasFrame frame28 = new AtlasFrame();
        frame28.setTexRect(412, 602, 72, 120);
        frame28.setDrawRect(9, 3, 72, 120);
        frame28.setFullRect(0, 0, 90, 132);
        frame28.rotated = false;
        frame28.trimmed = true;
        this.frames.put("ass_wg00_time_num2", frame28);
        AtlasFrame frame29 = new AtlasFrame();
        frame29.setTexRect(796, 766, 74, 122);
        frame29.setDrawRect(8, 3, 74, 122);
        frame29.setFullRect(0, 0, 90, 132);
        frame29.rotated = false;
        frame29.trimmed = true;
        this.frames.put("ass_wg00_time_num3", frame29);
        AtlasFrame frame30 = new AtlasFrame();
        frame30.setTexRect(486, 766, 78, 124);
        frame30.setDrawRect(5, 2, 78, 124);
        frame30.setFullRect(0, 0, 90, 132);
        frame30.rotated = false;
        frame30.trimmed = true;
        this.frames.put("ass_wg00_time_num4", frame30);
        AtlasFrame frame31 = new AtlasFrame();
        frame31.setTexRect(336, 602, 74, 120);
        frame31.setDrawRect(7, 6, 74, 120);
        frame31.setFullRect(0, 0, 90, 132);
        frame31.rotated = false;
        frame31.trimmed = true;
        this.frames.put("ass_wg00_time_num5", frame31);
        AtlasFrame frame32 = new AtlasFrame();
        frame32.setTexRect(412, 766, 72, 128);
        frame32.setDrawRect(9, 1, 72, 128);
        frame32.setFullRect(0, 0, 90, 132);
        frame32.rotated = false;
        frame32.trimmed = true;
        this.frames.put("ass_wg00_time_num6", frame32);
        AtlasFrame frame33 = new AtlasFrame();
        frame33.setTexRect(724, 766, 70, 124);
        frame33.setDrawRect(11, 5, 70, 124);
        frame33.setFullRect(0, 0, 90, 132);
        frame33.rotated = false;
        frame33.trimmed = true;
        this.frames.put("ass_wg00_time_num7", frame33);
        AtlasFrame frame34 = new AtlasFrame();
        frame34.setTexRect(646, 766, 76, 124);
        frame34.setDrawRect(7, 2, 76, 124);
        frame34.setFullRect(0, 0, 90, 132);
        frame34.rotated = false;
        frame34.trimmed = true;
        this.frames.put("ass_wg00_time_num8", frame34);
        AtlasFrame frame35 = new AtlasFrame();
        frame35.setTexRect(336, 766, 74, 128);
        frame35.setDrawRect(8, 2, 74, 128);
        frame35.setFullRect(0, 0, 90, 132);
        frame35.rotated = false;
        frame35.trimmed = true;
        this.frames.put("ass_wg00_time_num9", frame35);
        // The message box keeps the 882 width of the frame box, with its 680-wide image offset 101
        // so that 101 units remain on each side.
        AtlasFrame frame36 = new AtlasFrame();
        frame36.setTexRect(160, 896, 680, 76);
        frame36.setDrawRect(101, 0, 680, 76);
        frame36.setFullRect(0, 0, 882, 90);
        frame36.rotated = false;
        frame36.trimmed = true;
        this.frames.put("ass_wg00_window_messbox", frame36);
        AtlasFrame frame37 = new AtlasFrame();
        frame37.setTexRect(132, 602, 202, 292);
        frame37.setDrawRect(1, 14, 202, 292);
        frame37.setFullRect(0, 0, 204, 306);
        frame37.rotated = false;
        frame37.trimmed = true;
        this.frames.put("ass_wg00_woodstock", frame37);
        // Same placement and box as ass_wg00_frame, taken from the band directly above it (top 2
        // instead of 302).
        AtlasFrame frame38 = new AtlasFrame();
        frame38.setTexRect(2, 2, 880, 298);
        frame38.setDrawRect(1, 56, 880, 298);
        frame38.setFullRect(0, 0, 882, 438);
        frame38.rotated = false;
        frame38.trimmed = true;
        this.frames.put("ass_wg01_frame", frame38);
        AtlasFrame frame39 = new AtlasFrame();
        frame39.setTexRect(2, 602, 128, 320);
        frame39.setDrawRect(1, 21, 128, 320);
        frame39.setFullRect(0, 0, 130, 342);
        frame39.rotated = false;
        frame39.trimmed = true;
        this.frames.put("ass_wg01_woodstock", frame39);
        // A single texel whose box matches the widget frame; drawFrame uses drawRect, not
        // fullRect, so it fills only a 1 by 1 unit square at the given position, while
        // getFrameWidth and getFrameHeight report 882 and 438.
        AtlasFrame frame40 = new AtlasFrame();
        frame40.setTexRect(2, 970, 1, 1);
        frame40.setDrawRect(0, 0, 1, 1);
        frame40.setFullRect(0, 0, 882, 438);
        frame40.rotated = false;
        frame40.trimmed = true;
        this.frames.put("tsback", frame40);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Returns null for any name the constructor did not register.
     */
    public AtlasFrame getFrame(String name) {
        return (AtlasFrame) this.frames.get(name);
    }

    /**
     * Returns false and draws nothing for an unknown name, otherwise true whether or not the
     * bitmap exists. x and y are unscaled units added before scaling, so scaleX and scaleY scale
     * the position too.
     */
    public boolean drawFrame(Canvas canvas, String name, int x, int y, float scaleX, float scaleY, Paint paint) {
        AtlasFrame frame = getFrame(name);
        if (frame == null) {
            return false;
        }
        // For ass_wg00_btn_reload, drawRect is (3, 9, 72, 66); with x 10, y 20 and scale 2 the
        // destination is (26, 58, 164, 172). Scaling after the offset keeps the trimmed image in
        // the same place within its box at any scale.
        RectF dest = new RectF((frame.drawRect.left + x) * scaleX, (frame.drawRect.top + y) * scaleY, (frame.drawRect.right + x) * scaleX, (frame.drawRect.bottom + y) * scaleY);
        Bitmap source = getBitmap();
        if (source != null) {
            // atlas coordinates are scaled to the actual size of the loaded bitmap
            float texScaleX = (float) source.getWidth() / getWidth();
            // With a bitmap decoded at 442 by 487 both factors are 0.5, so that button's texRect
            // (559, 602, 628, 659) becomes (279.5, 301, 314, 329.5) before rounding.
            float texScaleY = (float) source.getHeight() / getHeight();
            RectF srcF = new RectF(frame.texRect.left * texScaleX, frame.texRect.top * texScaleY, frame.texRect.right * texScaleX, frame.texRect.bottom * texScaleY);
            Rect src = new Rect();
            // Rounds each edge to the nearest int so drawBitmap gets whole source pixels; in the
            // example the .5 edges round up, giving (280, 301, 314, 330).
            srcF.round(src);
            // The source region is stretched to fill dest when their sizes differ.
            canvas.drawBitmap(source, src, dest, paint);
        }
        return true;
    }

    /**
     * Nominal width used for texture scaling; the bitmap's pixel width comes from
     * getBitmap().getWidth().
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Width of the untrimmed box, transparent margins included, so every sprite of one family
     * steps by the same amount; 0 for an unknown name.
     */
    public int getFrameWidth(String name) {
        AtlasFrame frame = getFrame(name);
        if (frame == null) {
            return 0;
        }
        return frame.fullRect.width();
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Box height in the same sense, 0 for an unknown name; ass_wg00_time_colon reports 132 though
     * its image is 70 tall.
     */
    public int getFrameHeight(String name) {
        AtlasFrame frame = getFrame(name);
        if (frame == null) {
            return 0;
        }
        return frame.fullRect.height();
    }
}
