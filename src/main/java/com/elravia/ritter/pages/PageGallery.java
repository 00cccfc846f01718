/*
 * Shows a fixed set of bundled image assets, split into two rows held as states. When an item is
 * tapped, it copies that asset into the app's cache directory and passes the copy's absolute path
 * to StorePageGallery.selectCallback. Both tap handlers end by going back, so the page closes
 * after a choice as well as after a back tap.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.components.pages.Gallery.GalleryImageItem;
import com.elravia.ritter.store.StorePageGallery;

import java.io.IOException;
import java.util.ArrayList;

public class PageGallery extends Page {
    /**
     * Paths are relative to the app's assets folder; row1 holds eight entries and row2 seven, each
     * built with a double-brace anonymous ArrayList.
     */
    private State<ArrayList<String>> row1 = createState(new ArrayList<String>() {{
        add("gallery/author-one-70l1tDAI6rM-unsplash.jpg");
        add("gallery/author-two-0ZPSX_mQ3xI-unsplash.jpg");
        add("gallery/author-three-fKcusttp5QU-unsplash.jpg");
        add("gallery/author-four-SMSLyc9FHl0-unsplash.jpg");
        add("gallery/author-four-gWe5Yno8RpE-unsplash.jpg");
        add("gallery/author-five-t2Sai-AqIpI-unsplash.jpg");
        add("gallery/author-six-EH9f0TI5wco-unsplash.jpg");
        add("gallery/author-seven-rMmibFe4czY-unsplash.jpg");
    }});

    private State<ArrayList<String>> row2 = createState(new ArrayList<String>() {{
        add("gallery/author-eight-TIrXot28Znc-unsplash.jpg");
        add("gallery/author-nine-H69EgivmCjE-unsplash.jpg");
        add("gallery/author-ten-mGFHA_0TWnA-unsplash.jpg");
        add("gallery/author-eleven-sLAk1guBG90-unsplash.jpg");
        add("gallery/author-twelve-8_LZ9UWTKLE-unsplash.jpg");
        add("gallery/author-thirteen-Pn6iimgM-wo-unsplash.jpg");
        add("gallery/author-fourteen-UOIdyi9SV_I-unsplash.jpg");
    }});

    public PageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The copy keeps the asset path under the cache folder, e.g. gallery/x.jpg becomes
     * <cacheDir>/assets/gallery/x.jpg. If opening or copying throws IOException, the callback is
     * skipped silently but the page still navigates back.
     */
    private void onTapItem(GalleryImageItem item, MotionEvent event) {
        String imagePath = item.getSrcPath();

        try {
            final EnhancedFile tmp = new EnhancedFile(getContext().getCacheDir(), "assets/" + imagePath);
            tmp.copyFrom(getContext().getAssets().open(imagePath));
            StorePageGallery.selectCallback.callback(tmp.getAbsolutePath());
        } catch (IOException ignored) {
        }

        getPageNavigator().goBack();
    }

    private void onTapBtnBack() {
        getPageNavigator().goBack();
    }

    @Override
    protected int layoutId() {
        return R.layout.page__gallery;
    }
}
