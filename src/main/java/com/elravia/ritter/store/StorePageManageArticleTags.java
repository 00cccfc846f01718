/*
 * Copies the tags of the article being edited in StorePageEditor into its own selectedTags State.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.models.document.Article;

import java.util.ArrayList;

public class StorePageManageArticleTags {
    public static State<ArrayList<String>> selectedTags = new State();

    public static class Actions {
        public static void refreshSelectedTagsFromEditingArticle() {
            Article article = StorePageEditor.editingArticle.get();
            // With no article being edited, selectedTags keeps its previous value.
            if(article != null) {
                ArrayList<String> tags = article.getTags();
                selectedTags.set(tags);
            }
        }
    }
}
