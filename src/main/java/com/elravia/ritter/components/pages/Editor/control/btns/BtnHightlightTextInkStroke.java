/*
 * Square button that shows sample text in foreColor and, for members only, applies a named
 * ink-stroke label and that colour to the editor's text. Both foreColor and strokeName must be set
 * before a tap does anything.
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.Color;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerEditor;

public class BtnHightlightTextInkStroke extends ViewModel {

    public BtnHightlightTextInkStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        TextView text = findViewById(R.id.text);
        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                if(value == null || value.length() <= 0) return;
                // The hex digits are prefixed with "#" and converted by the app's own Color helper
                // rather than android.graphics.Color.
                text.setTextColor(new Color("#" + value).getColorIntValue());
            }
        }).reactTo(foreColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private State<String> foreColor = createState();
    private State<String> strokeName = createState();

    public void onTap() {
        // Non-members get no effect, and the membership check runs before the states are read.
        if(!StoreManagerAccount.Actions.checkIfMember()) return;
        String foreColor = this.foreColor.get();
        String strokeName = this.strokeName.get();
        if(foreColor == null || strokeName == null) return;
        // The label is applied before the colour. Example: strokeName "marker" and foreColor
        // "ff0000" send "{ textLabel: 'marker' }" and then "#ff0000".
        StoreManagerEditor.editor.formatText("{ textLabel: '" + strokeName + "' }");
        StoreManagerEditor.editor.setFontColor("#" + foreColor);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__btns__btn_highlight_text_ink_stroke;
    }
}
