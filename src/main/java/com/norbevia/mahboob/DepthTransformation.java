/*
 * Pages at or left of centre slide normally, while a page on the right stays in place, shrinking
 * and fading with its distance; pages farther off are hidden.
 */
package com.norbevia.mahboob;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthTransformation implements ViewPager.PageTransformer {

    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)

            page.setAlpha(0);

        } else if (position <= 0) { // (-1,0]
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // Shifting by -position widths cancels the pager's own offset; at 0.5 the page shows
            // at half size and half opacity.
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(1 - Math.abs(position));
            page.setScaleX(1 - Math.abs(position));
            page.setScaleY(1 - Math.abs(position));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
