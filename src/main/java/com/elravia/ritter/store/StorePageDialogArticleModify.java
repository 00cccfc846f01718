/*
 * Holds the Article being modified in a static State, plus a plain static callback that is handed
 * an Article, both set through Actions.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.models.document.Article;

public class StorePageDialogArticleModify {
    public static State<Article> articleModifying = new State<>();
    /**
     * Not a State, so it is a bare reference that stays null until setFinishCallback is called and
     * is replaced on each call.
     */
    public static FinishCallback finishCallback;

    public static class Actions {
        public static void setArticleModifying(Article article) {
            articleModifying.set(article);
        }
        public static void setFinishCallback(FinishCallback callback) {
            finishCallback = callback;
        }
    }

    public interface FinishCallback {
        void callback(Article article);
    }
}
