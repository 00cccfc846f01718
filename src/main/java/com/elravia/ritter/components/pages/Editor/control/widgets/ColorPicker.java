/*
 * HSL colour picker panel that slides in while StorePageEditor.colorPickerReceiver holds a
 * receiver and slides out when that receiver is cleared. Each time it appears, it resets the
 * working Color to hue, saturation and lightness 0.5 and re-centres the three drag buttons.
 * Dragging along a bar changes one HSL component and repaints the hex text, the preview and the
 * bar tints through updateViewColor. Reading a hex code from the clipboard sets all three
 * components at once and, for members, hands the hex string to the receiver. The back button asks
 * the store to close the picker.
 */
package com.elravia.ritter.components.pages.Editor.control.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.cysatix.redroid.component.Div;
import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.Color;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerDeviceSize;
import com.elravia.ritter.store.StorePageEditor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorPicker extends ViewModel {
    public ColorPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int animDuration = 200;
    private ObjectAnimator hideAnimator;

    private View container;

    /**
     * Each drag button moves along its bar by translationX, and the bar's width gives the 0-to-1
     * scale for its component.
     */
    private CardView hueDragBtn;
    private View hueBar;

    private CardView lightnessDragBtn;
    private View lightnessBar;

    private CardView saturationDragBtn;
    private View saturationBar;

    private TextView colorHexText;
    private View colorPreviewCard;

    /**
     * Computed from StorePageEditor.colorPickerReceiver, so the panel is shown exactly while a
     * receiver is set.
     */
    private State<Boolean> show = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageEditor.colorPickerReceiver.get() != null;
        }
    });

    /**
     * Working colour as hue, saturation and lightness, fed values from 0 to 1. It is replaced on
     * every show and every clipboard read, and the drags change it in place.
     */
    private Color color = new Color(0.5f, 0.5f, 0.5f);

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__widgets__color_picker;
    }

    @Override
    protected void onMounted() {
        container = findViewById(R.id.color_picker_container);
        hueDragBtn = findViewById(R.id.hue_drag_btn);
        lightnessDragBtn = findViewById(R.id.lightness_drag_btn);
        saturationDragBtn = findViewById(R.id.saturation_drag_btn);
        hueBar = findViewById(R.id.hue_bar);
        lightnessBar = findViewById(R.id.lightness_bar);
        saturationBar = findViewById(R.id.saturation_bar);
        colorHexText = findViewById(R.id.color_hex_text);
        colorPreviewCard = findViewById(R.id.color_preview_card);

        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean value, Boolean oldValue) {
                if(value) {
                    show();
                }
                else {
                    hide();
                }
            }
        }).reactTo(show);
    }

    private void show() {
        // A running hide is cancelled first, so its end listener runs now and not over the shown
        // picker.
        if (hideAnimator != null) hideAnimator.cancel();
        container.setVisibility(View.VISIBLE);

        // The panel slides up from one container height below its place, using the same 200 ms
        // decelerating motion as the paper menu.
        int offset = container.getHeight();

        ObjectAnimator animator = ObjectAnimator.ofFloat(container, TRANSLATION_Y, offset, 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animDuration);
        animator.start();

        // 重置表盘
        color = new Color(0.5f, 0.5f, 0.5f);
        // A rate of 0.5 centres each button on its bar.
        setHueDragBtnOffset(0.5f);
        setSaturationDragBtnOffset(0.5f);
        setLightnessDragBtnOffset(0.5f);
        // Repaints from the reset colour. Nothing is sent to the receiver here.
        updateViewColor();
    }

    private void hide() {
        int offset = container.getHeight();

        ObjectAnimator animator = ObjectAnimator.ofFloat(container, TRANSLATION_Y, 0, offset);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animDuration);
        animator.start();
        hideAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the panel's height, which sets the slide distance for the next
                // show.
                container.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void updateViewColor() {
        // The label shows the six characters after the first; for example, "#3366cc" becomes
        // "3366cc".
        colorHexText.setText(color.getHexString().substring(1, 7));
        colorPreviewCard.setBackgroundColor(color.getColorIntValue());

        // The lightness bar is tinted with the current hue and saturation at lightness 0.5, so
        // even a near-black colour shows its hue there.
        Color colorFullS = new Color(color);
        colorFullS.setL(0.5f);
        lightnessBar.setBackgroundColor(colorFullS.getColorIntValue());

        Color colorFullL = new Color(color);
        // The saturation bar is tinted at full saturation with the current hue and lightness.
        colorFullL.setS(1);
        saturationBar.setBackgroundColor(colorFullL.getColorIntValue());
    }

    private void commitColor() {
        // Only members pass colours on. For others the preview changes, but the receiver is never
        // called.
        if(!StoreManagerAccount.Actions.checkIfMember()) {
            return;
        }

        // The receiver is read again at commit time. If the picker was closed in the meantime, it
        // is null and nothing is sent.
        ColorPickerReceiver callback = StorePageEditor.colorPickerReceiver.get();
        if(callback != null) {
            callback.onChange(color.getHexString());
        }
    }

    private void onTapBtnBack() {
        StorePageEditor.Actions.closeColorPicker();
    }

    private void onTapBtnReadFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager)
                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager.getPrimaryClip();

        String read = null;
        if(clip != null && clip.getItemCount() > 0) {
            // non-text clips (e.g. images or URIs) have no text
            CharSequence clipText = clip.getItemAt(0).getText();
            String text = clipText != null ? clipText.toString() : "";

            // Anchored at the start, case-insensitive, with an optional '#'. "#A1B2C3 foo" and
            // "a1b2c3ff" both give "#a1b2c3", while " #a1b2c3" with a leading space, or a
            // three-digit code, gives nothing.
            Pattern hexPattern = Pattern.compile("^#?([0-9A-F]{6})", Pattern.CASE_INSENSITIVE);
            Matcher m = hexPattern.matcher(text);
            if(m.find()) {
                String result = m.group(1);
                if(result != null) {
                    read = "#" + result.toLowerCase();
                }
            }
        }

        if(read != null) {
            // The buttons are placed from the parsed colour's own H, S and L values; then the
            // colour is shown and committed.
            color = new Color(read);
            setHueDragBtnOffset(color.getH());
            setSaturationDragBtnOffset(color.getS());
            setLightnessDragBtnOffset(color.getL());

            updateViewColor();
            commitColor();
        }
        else {
            // Empty, non-text and non-matching clips all end here with a toast.
            ToastUtil.show(R.string.color_picker_no_valid_color_string);
        }
    }

    private void onTouchMoveHueBar(Div sender, MotionEvent event) {
        int width = hueBar.getWidth();
        float x = event.getX();

        // The touch x is clamped to the bar. For example, width 400 and x 100 give h = 1 - 100/400
        // = 0.75, and a drag past the left edge gives h = 1.
        float offset = Math.max(0, Math.min(x, width));
        hueDragBtn.setTranslationX(offset);

        float h = 1 - offset / width;

        color.setH(h);

        updateViewColor();
    }

    private void setHueDragBtnOffset(float rate) {
        // Placement spans the bar width plus 18 times the rounded display density. For example, a
        // 400 px bar at density 2.75 gives 400 + 3 × 18 = 454, so rate 0.5 puts the offset at 227.
        float width = hueBar.getWidth() + Math.round(StoreManagerDeviceSize.density.get()) * 18;

        // Hue runs right to left, as in onTouchMoveHueBar.
        float offset = width * (1 - rate);
        float clampedOffset = Math.max(0, Math.min(offset, width));
        // Subtracts half of saturationDragBtn's width, using integer division, to centre the
        // button. For example, 40 px gives 20, so the button lands at 207. That same width is used
        // for all three buttons.
        hueDragBtn.setTranslationX(clampedOffset - saturationDragBtn.getWidth() / 2);
    }

    private void onTouchMoveLightnessBar(Div sender, MotionEvent event) {
        int width = lightnessBar.getWidth();
        float x = event.getX();

        float offset = Math.max(0, Math.min(x, width));
        lightnessDragBtn.setTranslationX(offset);

        // The left edge is lightness 0 and the right edge is 1; for example, x 300 on a 400 px bar
        // gives 0.75.
        float l = offset / width;

        color.setL(l);

        updateViewColor();
    }

    private void setLightnessDragBtnOffset(float rate) {
        float width = lightnessBar.getWidth() + Math.round(StoreManagerDeviceSize.density.get()) * 18;

        float offset = width * rate;
        // A rate below 0 or above 1 is clamped to the bar's ends.
        float clampedOffset = Math.max(0, Math.min(offset, width));
        lightnessDragBtn.setTranslationX(clampedOffset - saturationDragBtn.getWidth() / 2);
    }

    private void onTouchMoveSaturationBar(Div sender, MotionEvent event) {
        int width = saturationBar.getWidth();
        float x = event.getX();

        float offset = Math.max(0, Math.min(x, width));
        saturationDragBtn.setTranslationX(offset);

        // The left edge is no saturation and the right edge is full saturation.
        float s = offset / width;

        color.setS(s);

        updateViewColor();
    }

    private void setSaturationDragBtnOffset(float rate) {
        float width = saturationBar.getWidth() + Math.round(StoreManagerDeviceSize.density.get()) * 18;

        float offset = width * rate;
        float clampedOffset = Math.max(0, Math.min(offset, width));
        saturationDragBtn.setTranslationX(clampedOffset - saturationDragBtn.getWidth() / 2);
    }

    /**
     * Receiver held in StorePageEditor.colorPickerReceiver. Its onChange gets the string from
     * Color.getHexString.
     */
    public interface ColorPickerReceiver {
        void onChange(String hexColor);
    }
}
