/*
 * Holds a set of selected articles in one static State, which setSelectedArticleSet sets to the
 * HashSet it is given.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.models.document.Article;

import java.util.HashSet;

public class StorePageDialogSelectTargetNotebook {
    public static State<HashSet<Article>> selectedArticleSet = new State<>();

    public static class Actions {
        public static void setSelectedArticleSet(HashSet<Article> set) {
            selectedArticleSet.set(set);
        }
    }
}
