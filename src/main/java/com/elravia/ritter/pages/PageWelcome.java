/*
 * Welcome page that, when mounted, takes the editor view held by the editor store and adds it as
 * this page's first child.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.utils.V;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerEditor;

public class PageWelcome extends Page {
    public PageWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__welcome;
    }

    @Override
    protected void onMounted() {
        V editor = new V(StoreManagerEditor.editor);
        editor.remove();
        // Index 0 places the editor first in drawing order, so the layout's own views draw above
        // it.
        addView(StoreManagerEditor.editor, 0);
    }
}
