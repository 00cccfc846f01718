/*
 * Shows one gallery image whose asset path arrives through $loopDataItem. A reaction registered in
 * onMounted passes each new path to loadImageFile. That method opens the asset and decodes it on a
 * background thread through ImageOptimizer with an 800 by 800 target, then posts the bitmap back
 * to the image view. Only the newest decode thread is kept, and each new load interrupts the
 * previous one so its result is dropped.
 */
package com.elravia.ritter.components.pages.Gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ImageOptimizer;

import java.io.InputStream;

public class GalleryImageItem extends ViewModel {
    private ImageView imageView;
    /**
     * Holds this item's asset path; the reaction in onMounted reloads the image each time it
     * changes.
     */
    private State<String> $loopDataItem = createState();

    public GalleryImageItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMounted() {
        imageView = findViewById(R.id.image_view);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                loadImageFile(value);
            }
        }).reactTo($loopDataItem);
    }

    public String getSrcPath() {
        return $loopDataItem.get();
    }

    private Thread imageResizeThread;

    private void loadImageFile(String path) {
        InputStream boundsStream = null;
        InputStream bitmapStream = null;
        try {
            // The same asset is opened twice because read() takes one stream for the bounds and one
            // for the bitmap. If either open fails, that stream stays null.
            boundsStream = getContext().getAssets().open(path);
            bitmapStream = getContext().getAssets().open(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (boundsStream == null) {
            return;
        }

        // The interrupt only marks the old decode as stale: it still finishes read, then returns
        // at the check after it without posting.
        if (imageResizeThread != null) {
            imageResizeThread.interrupt();
        }

        // Both streams are reassigned inside the try, so they are not effectively final and must
        // be copied before the anonymous Runnable can capture them.
        InputStream finalBoundsStream = boundsStream;
        InputStream finalBitmapStream = bitmapStream;
        imageResizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = new ImageOptimizer().read(finalBoundsStream,
                        finalBitmapStream, 800, 800).getBitmap();

                // The flag is checked only after read returns, so a superseded thread still spends
                // the decode time but never overwrites the newer image.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                // 通知UI线程更新图片
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
        imageResizeThread.start();
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__gallery__gallery_image_item;
    }
}
