/*
 * Draws a square colour swatch whose fill is taken from a fixed preset palette. colorType chooses
 * the palette ("fontColor" or "backColor") and colorIndex the position in it; colorFromPreset
 * combines the two, and a reactor repaints the rounded background. getColor exposes the chosen hex
 * string.
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerDeviceSize;

import java.util.ArrayList;
import java.util.HashMap;

public class BtnColorItem extends ViewModel {
    /**
     * Both palettes hold sixteen "#"-prefixed hex strings in the same index order, so a single
     * index picks the matching slot in either palette.
     */
    private static HashMap<String, ArrayList<String>> presetColorListMap = new HashMap<String, ArrayList<String>>(){{
        put("fontColor", new ArrayList<String>(){{
            add("#000000");
            add("#2b2b2b");
            add("#555555");
            add("#808080");
            add("#ababab");
            add("#d5d5d5");
            add("#ffffff");
            add("#D35959");
            add("#E49B54");
            add("#EEDB4C");
            add("#A7C973");
            add("#77D4E0");
            add("#77A9E0");
            add("#777CE0");
            add("#E077A3");
            add("#AC77E0");
        }});
        put("backColor", new ArrayList<String>(){{
            add("#000000");
            add("#2b2b2b");
            add("#555555");
            add("#808080");
            add("#ababab");
            add("#d5d5d5");
            add("#ffffff");
            add("#FFDFDF");
            add("#FFF3E2");
            add("#FFFAD2");
            add("#D5F2A9");
            add("#CEE5FF");
            add("#D1E3F7");
            add("#CDCFF2");
            add("#FAE6EE");
            add("#E2D4F1");
        }});
    }};

    public BtnColorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        // White fill with a 2 px border and a corner radius of 4 density-independent units. It
        // stays the fill until a preset colour is found.
        GradientDrawable radiusBg=new GradientDrawable();
        radiusBg.setShape(GradientDrawable.RECTANGLE);
        radiusBg.setColor(Color.parseColor("#FFFFFF"));
        radiusBg.setStroke(2, getContext().getColor(R.color.borderColor));
        radiusBg.setCornerRadius(4 * StoreManagerDeviceSize.density.get());
        setBackground(radiusBg);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                // A null or empty colour keeps the previous fill, so an unknown type or an index
                // past the end leaves the swatch as it was.
                if(value == null || value.length() <= 0) return;
                radiusBg.setColor(Color.parseColor(value));
                setBackground(radiusBg);
            }
        }).reactTo(colorFromPreset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the swatch as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private State<String> colorType = createState();
    private State<String> colorIndex = createState();
    /**
     * Recomputed from colorType and colorIndex. Example: type "backColor" with index "7" gives the
     * eighth backColor entry. A null index counts as "0", a non-numeric index makes parseInt
     * throw, and an unknown type or an index at or past the list size gives null.
     */
    private State<String> colorFromPreset = createState(new Computer<String>() {
        @Override
        public String compute() {
            String type = colorType.get();
            String index = colorIndex.get();
            ArrayList<String> presetColorList = presetColorListMap.get(type);
            int intIndex = Integer.parseInt(index == null ? "0" : index);
            if(presetColorList == null || presetColorList.size() <= intIndex) return null;
            return presetColorList.get(intIndex);
        }
    });
    /**
     * Returns the preset string including its "#", or null when no preset matched.
     */
    public String getColor() {
        return colorFromPreset.get();
    }
}
