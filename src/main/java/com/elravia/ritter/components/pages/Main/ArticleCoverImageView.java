/*
 * Shows an article's cover image for the path held in src, falling back to a default drawable when
 * the path is null or not an existing regular file. Bitmaps are resized toward an 800 by 800
 * target on a background thread and kept in resizeCacheMap. That map is a static synchronized map
 * keyed by absolute path and shared by every instance, so a path decoded once is later set
 * directly on the UI thread with no new thread.
 */
package com.elravia.ritter.components.pages.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ImageOptimizer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表项封面图
 */
public class ArticleCoverImageView extends ViewModel {
    private State<String> src = createState("");
    private ImageView imageView;
    // 图片Path到Bitmap的缓存表
    static Map<String, Bitmap> resizeCacheMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public ArticleCoverImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The image view is created in code from this view's attribute set and added as a child
        // here, so it exists before onMounted registers the reaction.
        imageView = new AppCompatImageView(context, attributeSet);
        addView(imageView);
    }

    @Override
    protected void onMounted() {
        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                loadImage(value);
            }
        }).reactTo(src);
    }

    private void loadImage(String src) {
        File file = null;
        if (src != null) {
            file = new File(src);
        }

        if (file == null || !file.exists() || !file.isFile()) {
            // An earlier decode still running must not post its bitmap over the default.
            if (imageResizeThread != null) {
                imageResizeThread.interrupt();
            }
            imageView.setImageResource(R.drawable.bg_default_article_cover);
        } else {
            loadImageFile(file);
        }
    }

    private Thread imageResizeThread;

    private void loadImageFile(File file) {
        // Any older decode is interrupted first, even when the cache hits below, so a stale bitmap
        // cannot be posted over the one shown now.
        if (imageResizeThread != null) {
            imageResizeThread.interrupt();
        }
        String filePath = file.getAbsolutePath();

        // 首先检查缓存是否存在
        Bitmap cached = resizeCacheMap.get(filePath);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            // 如果命中缓存，则不开启二次裁剪
            return;
        }

        // 如果没有命中缓存，则开启裁剪并缓存
        imageResizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = new ImageOptimizer().read(
                        file,
                        800, 800).getBitmap();

                // 把读取到的图片写入缓存
                resizeCacheMap.put(filePath, bitmap);

                // The bitmap is cached before the interrupt check, so even a superseded decode
                // fills the cache for the next load of that path.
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
}
