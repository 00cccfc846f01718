/*
 * Pads its children in proportion to its own measured size, as if on a 348 by 456 reference box,
 * and only then measures them.
 */
package com.elravia.ritter.components.pages.Main.NotebookList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NotebookCoverImageContainer extends FrameLayout {

    public NotebookCoverImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (width > 0) {
            // Left, top, right and bottom are 12/348, 4/456, 36/348 and 44/456 of the size, so a
            // 696 by 912 box gets 24, 8, 72 and 88 px. A zero width skips the update and keeps the
            // last padding.
            setPadding(
                    Math.round(width * 1.0f * 12 / 348),
                    Math.round(height * 1.0f * 4 / 456),
                    Math.round(width * 1.0f * 36 / 348),
                    Math.round(height * 1.0f * 44 / 456)
            );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
