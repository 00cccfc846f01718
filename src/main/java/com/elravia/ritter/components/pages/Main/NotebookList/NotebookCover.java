/*
 * Shows a notebook's cover image inside a card whose corner radius scales with the card's width.
 * Setting the src state triggers loadImage. A null path, or a path that is not an existing file,
 * shows the default cover drawable. A real file is decoded on a background thread and then posted
 * back to the ImageView. Only the latest decode thread is kept in imageResizeThread, and each new
 * load interrupts the one before it.
 */
package com.elravia.ritter.components.pages.Main.NotebookList;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ImageOptimizer;

import java.io.File;

public class NotebookCover extends ViewModel {

    private ImageView imageView;
    private Thread imageResizeThread;

    /**
     * Path of the cover file; null or a path that is not an existing file both fall back to the
     * default cover.
     */
    private State<String> src = createState();


    public NotebookCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__notebook_list__notebook_cover;
    }


    @Override
    protected void onMounted() {
        // The reactor is created only after the ImageView is found, because loadImage writes to
        // it.
        imageView = findViewById(R.id.image_view);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String newValue, String oldValue) {
                loadImage(newValue);
            }
        }).reactTo(src);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        CardView cardView = findViewById(R.id.card_view);
        // The radius is about 2.83% of the width, so a card 348 px wide gets a radius of about
        // 9.85 px.
        cardView.setRadius(getWidth() * 0.0283f);
        super.onLayout(changed, left, top, right, bottom);
    }


    private void loadImage(String fileUri) {
        File imageFile = null;
        if (fileUri != null) {
            imageFile = new File(fileUri);
        }
        if (imageFile == null || !imageFile.exists() || !imageFile.isFile()) {
            // An earlier decode still running must not post its bitmap over the default.
            if (imageResizeThread != null) {
                imageResizeThread.interrupt();
            }
            imageView.setImageResource(R.drawable.bg_default_notebook_cover);
            return;
        }
        loadImageFile(imageFile);
    }


    private void loadImageFile(File imageFile) {
        if (imageResizeThread != null) {
            imageResizeThread.interrupt();
        }
        imageResizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The decode runs off the main thread and passes 800 by 800 to
                // ImageOptimizer.read.
                Bitmap bitmap = new ImageOptimizer().read(imageFile, 800, 800).getBitmap();
                // If a newer load interrupted this thread while it was decoding, this bitmap is
                // dropped so it can't replace the newer image.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // The ImageView may only be touched on the UI thread, so the bitmap is posted to
                // it.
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

}
