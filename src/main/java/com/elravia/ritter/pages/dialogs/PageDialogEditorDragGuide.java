/*
 * Plays a bundled guide video on a loop inside a surface view. A player is created and started
 * each time the surface is created and released when the surface is destroyed, so its lifetime
 * follows the surface rather than the page. The close button only leaves the dialog.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elravia.ritter.R;

public class PageDialogEditorDragGuide extends PageDialogBase implements SurfaceHolder.Callback {
    public PageDialogEditorDragGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onMounted() {
        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        // Playback waits for surfaceCreated, because the player needs a ready surface to draw
        // into.
        surfaceHolder.addCallback(this);
    }

    private void onTapBtnClose() {
        closePageDialog();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.editor_drag_guide);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Pairs with surfaceCreated: each surface lifetime creates one player and releases it
        // here.
        mediaPlayer.release();
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_editor_drag_guide;
    }
}
