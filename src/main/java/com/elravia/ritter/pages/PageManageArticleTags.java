/*
 * Lets the user edit the tags of the article open in the editor. Each add or remove changes
 * StorePageEditor.editingArticle directly, then asks StorePageManageArticleTags to re-read the
 * selected tags from it. That refresh feeds the selectedTags state, which both the duplicate check
 * and the empty-list placeholder read. Added tags are also registered in the global list in
 * StoreManagerArticleTags, while removals leave that list as it is.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.common.utils.keyboard.KeyboardUtil;
import com.elravia.ritter.components.pages.ManageArticleTags.ArticleTagItem;
import com.elravia.ritter.components.pages.ManageArticleTags.ArticleTagListItem;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StoreManagerArticleTags;
import com.elravia.ritter.store.StorePageEditor;
import com.elravia.ritter.store.StorePageManageArticleTags;

import java.util.ArrayList;

public class PageManageArticleTags extends Page {
    private EditText tagInput;

    public PageManageArticleTags(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        // The selected tags are refreshed on mount so the list starts from the tags of the article
        // being edited.
        tagInput = findViewById(R.id.tag_input);

        // 刷新已选标签
        StorePageManageArticleTags.Actions.refreshSelectedTagsFromEditingArticle();
    }

    /**
     * Uses an exact, case-sensitive match against the selected tags; a null list counts as having
     * no tags.
     */
    private boolean isExistTag(String tag) {
        ArrayList<String> tags = selectedTags.get();

        if (tags != null) {
            for (String t : tags) {
                if (t.equals(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null tag or no editing article makes this a no-op, and the list is then not refreshed
     * either.
     */
    private void removeTagFromEditingArticle(String tag) {
        if (tag != null) {
            Article editingArticle = StorePageEditor.editingArticle.get();

            if (editingArticle != null) {
                editingArticle.removeTag(tag);

                // 更新列表
                StorePageManageArticleTags.Actions.refreshSelectedTagsFromEditingArticle();
            }
        }
    }

    /**
     * When no article is being edited, nothing happens, and the global tag list is not updated
     * either.
     */
    private void addTagToEditingArticle(String tag) {
        Article editingArticle = StorePageEditor.editingArticle.get();

        if (editingArticle != null) {
            editingArticle.addTag(tag);

            // 更新列表
            StorePageManageArticleTags.Actions.refreshSelectedTagsFromEditingArticle();
            // 同时维护全局列表
            StoreManagerArticleTags.Actions.addTag(tag);
        }
    }

    private void onTapBtnBack() {
        KeyboardUtil.closeKeyboard(this);

        getPageNavigator().goBack();
    }

    private void onTapBtnAddTag() {
        String str = tagInput.getText().toString();

        // Empty input and tags already on the article each show a centered toast and keep the
        // typed text; only a successful add clears the field. Input is not trimmed, so " work" is
        // not treated as a duplicate of "work".
        if (str == null || str.length() < 1) {
            ToastUtil.showAtCenter(R.string.please_input_tag);
            return;
        } else if (isExistTag(str)) {
            ToastUtil.showAtCenter(R.string.tag_exist);
            return;
        } else {
            addTagToEditingArticle(str);

            tagInput.setText("");
        }
    }

    private void onDeleteTagItem(ArticleTagItem item) {
        removeTagFromEditingArticle(item.getTagStr());
    }

    private void onTapTagListItem(ArticleTagListItem item, MotionEvent motionEvent) {
        String tagStr = item.getTag();

        // Tapping a list entry toggles it: an active entry is removed from the article, and an
        // inactive one is added to it.
        if (item.isActive()) {
            removeTagFromEditingArticle(tagStr);
        } else {
            addTagToEditingArticle(tagStr);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.page__manage_article_tags;
    }

    private State<ArrayList<String>> allTags = mapState(StoreManagerArticleTags.tags);
    private State<ArrayList<String>> selectedTags = mapState(StorePageManageArticleTags.selectedTags);
    /**
     * True when selectedTags is null or empty; it is recomputed from that state.
     */
    private State<Boolean> emptyListDefaultViewShow = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            ArrayList<String> list = selectedTags.get();
            return list == null || list.size() < 1;
        }
    });
}
