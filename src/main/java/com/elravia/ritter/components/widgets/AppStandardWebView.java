/*
 * A WebView that turns on JavaScript, DOM storage and an app cache in the application cache
 * directory, and can export its content as a JPEG file or pass it to the system print service.
 * Image export runs in two steps: exportContentToImage lays the view out at full content size and
 * stores captureTask, then onDraw reschedules that task on captureTimer with a delay of 500 after
 * every draw. The task draws a bitmap, writes the file, restores scroll and layout state and posts
 * the callback.
 */
package com.elravia.ritter.components.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cysatix.redroid.utils.Timer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppStandardWebView extends WebView {

    private Runnable captureTask = null;
    private Timer captureTimer = new Timer();

    public AppStandardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configSettings();
    }

    private void configSettings() {
        WebSettings ws = this.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);

        String cache = this.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCacheEnabled(true);
        ws.setAppCachePath(cache);

        this.setWebContentsDebuggingEnabled(false);
    }

    /**
     * quality goes to Bitmap.compress as JPEG quality, 0 to 100; callback may be null, and it runs
     * after the view is restored whether or not the write succeeded.
     */
    public void exportContentToImage(final File file, final int quality, final Runnable callback) {

        final int initialScrollY = this.getScrollY();
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();

        // UNSPECIFIED in both directions lets the view measure its whole content instead of the
        // size its parent allows.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        this.measure(spec, spec);
        // 最大允许打印像素
        final int width = Math.min(0x7fff, this.getMeasuredWidth());
        final int height = Math.min(0x7fff, this.getMeasuredHeight());

        this.layout(0, 0, width, height);
        // The view is shifted up by its old scroll offset, e.g. scrollY 300 gives translationY
        // -300; the task's finally block resets it to 0 and restores scrollY.
        this.setTranslationY(-initialScrollY);

        this.captureTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the draws caused by the restore steps below do not schedule
                // another capture.
                captureTask = null;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                try {
                    OutputStream os = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    setTranslationY(0);
                    setScrollY(initialScrollY);
                    setHorizontalScrollBarEnabled(true);
                    setVerticalScrollBarEnabled(true);
                    setDrawingCacheEnabled(false);
                    destroyDrawingCache();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            getParent().requestLayout();
                            if (callback != null) callback.run();
                        }
                    });
                }
            }
        };

        // The resulting onDraw is what first schedules captureTask.
        this.invalidate();
    }

    /**
     * A4, 300 dpi colour and no margins are passed as the print attributes; jobName names the
     * document, while the print job is always named "export_pdf".
     */
    public void exportContentToPDF(String jobName) {

        PrintManager printManager = (PrintManager) this.getContext().getSystemService(Context.PRINT_SERVICE);

        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("id", "print", 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        PrintDocumentAdapter printAdapter = this.createPrintDocumentAdapter(jobName);
        printManager.print("export_pdf", printAdapter, printAttributes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw while a capture is pending cancels the earlier schedule and sets a new one, so
        // the capture waits until 500 after the last draw.
        if (this.captureTask != null) {
            this.captureTimer.cancel();
            this.captureTimer.setTimeout(this.captureTask, 500);
        }
    }
}
