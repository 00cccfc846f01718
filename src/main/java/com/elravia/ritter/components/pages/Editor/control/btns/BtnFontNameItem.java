/*
 * List item that shows one font's display name in that font's own typeface and applies the font to
 * the editor on tap. Its data is a string map in $loopDataItem with keys "text" (label), "src"
 * (asset path of the font file) and "name" (the value sent to the editor).
 */
package com.elravia.ritter.components.pages.Editor.control.btns;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerEditor;

import java.util.HashMap;

public class BtnFontNameItem extends ViewModel {
    public BtnFontNameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView textView;
    @Override
    protected void onMounted() {
        textView = findViewById(R.id.font_item_text);

        createReactor(new Reaction<HashMap<String, String>>() {
            @Override
            public void onChange(HashMap<String, String> value, HashMap<String, String> oldValue) {
                // Until the data map is set nothing is drawn.
                if(value == null) return;
                textView.setText(value.get("text"));
                final String src = value.get("src");
                // Without a source path, the label keeps its default typeface.
                if(src != null && src.length() > 0) {
                    // The typeface is built from assets on a worker thread to keep file loading
                    // off the UI thread, and the result is then handed back through textView.post
                    // because views may only be changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Typeface font = Typeface.createFromAsset(getContext().getAssets(), src);
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setTypeface(font);
                                }
                            });
                        }
                    }).start();
                }
            }
        }).reactTo($loopDataItem);
    }

    private State<HashMap<String, String>> $loopDataItem = createState();
    private void onTap() {
        // Requires $loopDataItem to be set; a tap before that would dereference null.
        HashMap<String, String> fontNameMap = $loopDataItem.get();
        String fontName = fontNameMap.get("name");
        StoreManagerEditor.editor.setFontName(fontName);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__btns__btn_font_name_item;
    }
}
