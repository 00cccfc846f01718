/*
 * A list item for one article tag: $loopDataItem holds the full tag, the computed text state turns
 * it into a short label, and onTapBtnDelete emits a "delete" event.
 */
package com.elravia.ritter.components.pages.ManageArticleTags;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;

public class ArticleTagItem extends ViewModel {

    private State<String> $loopDataItem = createState();

    private State<String> text = createState(new Computer<String>() {

        @Override
        public String compute() {
            String tag = $loopDataItem.get();
            if (tag != null) {
                // Labels over 10 characters keep the first 10 plus an ellipsis, so
                // "programming-tips" becomes "programmin…"; a null tag becomes an empty label.
                if (tag.length() > 10) tag = tag.substring(0, 10) + "…";
            } else {
                tag = "";
            }
            return tag;
        }
    });

    /**
     * Returns the full tag, not the shortened label.
     */
    public String getTagStr() {
        return $loopDataItem.get();
    }

    public ArticleTagItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__manage_article_tags__article_tag_item;
    }

    private void onTapBtnDelete() {
        this.emitEvent("delete");
    }
}
