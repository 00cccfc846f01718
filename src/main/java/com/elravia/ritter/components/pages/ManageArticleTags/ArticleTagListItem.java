/*
 * A selectable tag row: $loopDataItem holds the tag, and the computed active state is true when
 * that tag appears in StorePageManageArticleTags.selectedTags. Two reactors set up in onMounted
 * write the tag into the row's TextView and colour it by active. isActive and getTag expose both
 * values to callers.
 */
package com.elravia.ritter.components.pages.ManageArticleTags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StorePageManageArticleTags;

import java.util.ArrayList;

public class ArticleTagListItem extends ViewModel {

    private State<String> $loopDataItem = createState();

    private State<Boolean> active = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            ArrayList<String> selectedTags = StorePageManageArticleTags.selectedTags.get();
            String currentTag = $loopDataItem.get();

            // A null selection list counts as empty, so the row is inactive; matching calls equals
            // on each selected tag, so a null current tag matches nothing.
            if (selectedTags != null) {
                for (String tag : selectedTags) {
                    if (tag.equals(currentTag)) return true;
                }
            }

            return false;
        }
    });

    public ArticleTagListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__manager_article_tags__article_tag_list_item;
    }

    @Override
    protected void onMounted() {

        final TextView text = findViewById(R.id.text_view);
        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String newVal, String oldVal) {
                text.setText(newVal);
            }
        }).reactTo($loopDataItem);

        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean newVal, Boolean oldVal) {
                int color;
                // A null value is treated as inactive; getColor turns the colour resource id into
                // the colour value that setTextColor needs.
                if (newVal != null && newVal) {
                    color = R.color.colorPrimary;
                } else {
                    color = R.color.fontColor;
                }

                text.setTextColor(getContext().getColor(color));
            }
        }).reactTo(active);
    }

    /**
     * Reads the same computed value that picks the text colour.
     */
    public boolean isActive() {
        return active.get();
    }

    public String getTag() {
        return $loopDataItem.get();
    }
}
