/*
 * Lists the notebooks from the main store so the user can pick where the currently selected
 * articles go. Tapping a notebook turns the selected articles into a set of IDs and asks for
 * confirmation. On confirm it adds the IDs to that notebook, clears the selection, closes the
 * dialog and shows a success toast.
 */
package com.elravia.ritter.pages.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.components.pages.Main.NotebookList.NotebookListItem;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;
import com.elravia.ritter.store.StorePageDialogConfirm;
import com.elravia.ritter.store.StorePageDialogSelectTargetNotebook;
import com.elravia.ritter.store.StorePageMain;

import java.util.ArrayList;
import java.util.HashSet;

public class PageDialogSelectTargetNotebook extends PageDialogBase {
    public PageDialogSelectTargetNotebook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mirrors the main store's notebook list for the layout.
     */
    private State<ArrayList<Notebook>> notebookList = mapState(StorePageMain.notebooksList);

    private void onTapNotebookItem(NotebookListItem view, MotionEvent me) {
        Notebook notebook = view.getNotebookModel();
        String notebookName = notebook.getName();
        HashSet<Article> selectedArticleSet = StorePageDialogSelectTargetNotebook.selectedArticleSet.get();
        // A set, so articles that share an ID are added once.
        HashSet<String> selectedArticleIds = new HashSet<>();
        if (selectedArticleSet != null) {
            for (Article article: selectedArticleSet) {
                selectedArticleIds.add(article.getId());
            }
        }
        // With no selection, or a null set, no confirm dialog is shown.
        if (selectedArticleIds.size() < 1) { return; }

        StorePageDialogConfirm.Actions.setTitle(getContext().getString(R.string.confirm_add_to_notebook_1) + notebookName + getContext().getString(R.string.confirm_add_to_notebook_2));
        StorePageDialogConfirm.Actions.setDescription(getContext().getString(R.string.confirm_add_to_notebook_3));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // Uses the IDs gathered at tap time, so later changes to the stored selection do
                // not change what is added.
                notebook.addArticleIds(selectedArticleIds);

                // Clears the stored selection so it is not reused after the add.
                StorePageDialogSelectTargetNotebook.Actions.setSelectedArticleSet(null);
                closePageDialog();
                ToastUtil.show(R.string.add_to_notebook_success);
            }
        });
        // The confirm page shows the prompt built above and runs the callback only on confirm.
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }

    private void onTapBtnCancel() {
        closePageDialog();
    }

    private void onTapBtnConfirm() {
    }

    @Override
    protected int layoutId() {
        return R.layout.page__dialog_select_target_notebook;
    }
}
