/*
 * Square swatch that previews a highlight style: the background colour fills a rounded rectangle
 * and the foreground colour tints a sample text. Both colours are hex strings held without the "#"
 * in backColor and foreColor, which the getters return unchanged.
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerDeviceSize;

public class BtnHighlightText extends ViewModel {

    public BtnHighlightText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        TextView foreText = findViewById(R.id.text_foreground);
        // Rounded white background with a 2 px border and a corner radius of 4 density-independent
        // units, later recoloured by the backColor reactor.
        GradientDrawable radiusBg=new GradientDrawable();
        radiusBg.setShape(GradientDrawable.RECTANGLE);
        radiusBg.setColor(Color.parseColor("#FFFFFF"));
        radiusBg.setStroke(2, getContext().getColor(R.color.borderColor));
        radiusBg.setCornerRadius(4 * StoreManagerDeviceSize.density.get());
        setBackground(radiusBg);
        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                // An empty or null background falls back to white; the "#" is added here because
                // the state holds bare hex digits.
                if(value == null || value.length() <= 0) value = "FFFFFF";
                radiusBg.setColor(Color.parseColor("#" + value));
                setBackground(radiusBg);
            }
        }).reactTo(backColor);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                // An empty foreground falls back to black. If the colour cannot be parsed, the
                // error is logged and the text keeps its current colour.
                if(value == null || value.length() <= 0) value = "000000";
                try {
                    foreText.setTextColor(Color.parseColor( "#" + value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).reactTo(foreColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced with the width spec, so the swatch is square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private State<String> backColor = createState();
    private State<String> foreColor = createState();

    public String getBackColor() {
        return backColor.get();
    }
    public String getForeColor() {
        return foreColor.get();
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__btns__btn_highlight_text;
    }
}
