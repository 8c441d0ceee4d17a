/*
 * One step of a horizontal marquee scroll for the infobar text, done only while the scroll view
 * exists.
 */
package com.melvinor.snoopyJP;

class ScrollStepTask implements Runnable {
    final SnoopysStreetFairActivity activity;
    private final float distance;

    ScrollStepTask(SnoopysStreetFairActivity activity, float distance) {
        this.activity = activity;
        this.distance = distance;
    }

    @Override
    public void run() {
        if (activity.scrollView != null) {
            // Estimates the text width as one text size per character: 20 characters with 4
            // trailing spaces at size 30 give 480 pixels. Past that point the view jumps back to
            // 0.
            float widthMax = (activity.infobarConfig.text.length()
                    - activity.infobarConfig.trailingSpaces)
                    * activity.hintLabel.getTextSize();
            if (activity.scrollView.getScrollX() > widthMax) {
                activity.scrollView.scrollTo(0, 0);
            } else {
                float scrollX = distance / 16;
                // Scales to a 960-pixel base width: a distance of 160 on a 1920-wide screen moves
                // 160/16*3*2 = 60 pixels.
                float magnification = ((float) SnoopysStreetFairActivity.screenWidth / 960); // タブレット等の拡大率を求める
                scrollX = scrollX * 3 * magnification;

                activity.scrollView.smoothScrollBy(Math.round(scrollX), 0);
            }
        }
    }
}
