/*
 * Font-size button that shows a size string scaled to a capped preview size and sends that string
 * to the editor on tap. The size state feeds both the label reactor and getFontSize.
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerEditor;

public class BtnFontSize extends ViewModel {

    public BtnFontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView textView;
    @Override
    protected void onMounted() {
        textView = findViewById(R.id.font_size_text_view);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                // The label is drawn at the chosen size but capped at 26. Example: "32" shows the
                // text "32" at size 26, while "12" shows at 12. A non-numeric string makes
                // parseFloat throw.
                if(value == null || value.length() < 1) return;
                textView.setText(value);
                float textSize = 16;
                if(value != null) {
                    float v = Float.parseFloat(value);
                    textSize = v < 26 ? v : 26;
                }
                textView.setTextSize(textSize);
            }
        }).reactTo(size);
    }

    private State<String> size = createState();
    public String getFontSize() {
        String size = this.size.get();
        // An unset size is returned as an empty string, never null, and that empty string is what
        // onTap sends to the editor.
        return size == null ? "" : size;
    }
    private void onTap() {
        StoreManagerEditor.editor.setFontSize(getFontSize());
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__btns__btn_font_size;
    }
}
