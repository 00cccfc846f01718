/*
 * Applies colors from the palette menu to the editor through StoreManagerEditor. Three color
 * targets each have two routes: font color, font background and paragraph background. A preset
 * BtnColorItem applies its color directly, and a customize button opens the shared color picker
 * and applies each color it reports. A highlight button sets or clears a combined text label with
 * its own foreground and background colors.
 */
package com.elravia.ritter.components.pages.Editor.control.editmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.R;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnColorItem;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnHighlightText;
import com.elravia.ritter.components.pages.Editor.control.widgets.ColorPicker;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;

public class EditMenuPalette extends ViewModel {
    public EditMenuPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void onTapBtnCustomizeFontColor() {
        // The receiver applies the color on every onChange call, so the font color follows each
        // value the picker reports.
        StorePageEditor.Actions.openColorPicker(new ColorPicker.ColorPickerReceiver() {
            @Override
            public void onChange(String color) {
                StoreManagerEditor.editor.setFontColor(color);
            }
        });
    }
    /**
     * The touch event is ignored; only the tapped button's color is used, and it is passed on
     * unchanged.
     */
    private void onTapFontColor(BtnColorItem view, MotionEvent event){
        String color = view.getColor();
        StoreManagerEditor.editor.setFontColor(color);
    }

    private void onTapCustomizeColor() {
        StorePageEditor.Actions.openColorPicker(new ColorPicker.ColorPickerReceiver() {
            @Override
            public void onChange(String color) {
                StoreManagerEditor.editor.setParagraphBackColor(color);
            }
        });
    }
    private void onTapParagraphBackColor(BtnColorItem view, MotionEvent event){
        String color = view.getColor();
        StoreManagerEditor.editor.setParagraphBackColor(color);
    }

    private void onTapBtnCustomizeFontBackColor() {
        StorePageEditor.Actions.openColorPicker(new ColorPicker.ColorPickerReceiver() {
            @Override
            public void onChange(String color) {
                StoreManagerEditor.editor.setFontBackColor(color);
            }
        });
    }
    private void onTapFontBackColor(BtnColorItem view, MotionEvent event){
        String color = view.getColor();
        StoreManagerEditor.editor.setFontBackColor(color);
    }

    private void onTapBtnHighlightText(BtnHighlightText view, MotionEvent event) {
        // With a null button there are no colors to read, so the tap is ignored.
        if (view == null) return;
        String backColor = view.getBackColor();
        // 判断文本是否是高亮
        if (backColor == null) {
            // A button without a back color clears the label: textLabel is turned off and both
            // colors are set to empty strings.
            StoreManagerEditor.editor.formatText("{ textLabel: false }");
            StoreManagerEditor.editor.setFontColor("");
            StoreManagerEditor.editor.setFontBackColor("");
        }
        else {
            // 更改文本状态
            StoreManagerEditor.editor.formatText("{ textLabel: true }");
            // 获取前景背景色 并 设置
            String foreColor = view.getForeColor();
            // The button's colors are stored without a leading '#', so one is prepended here; a
            // back color "FFE08A" becomes "#FFE08A".
            StoreManagerEditor.editor.setFontColor("#" + foreColor);
            StoreManagerEditor.editor.setFontBackColor("#" + backColor);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__editmenu__edit_menu_palette;
    }
}
