/*
 * Holds one tag string for a list item and reports it through getTag.
 */
package com.elravia.ritter.components.pages.Main.ArticleList;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;

public class ArticleListTagItem extends ViewModel {
    private State<String> $loopDataItem = createState("");

    public ArticleListTagItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public String getTag() {
        return $loopDataItem.get();
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__article_list__article_list_tag_item;
    }
}
