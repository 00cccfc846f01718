/*
 * Lists the notebooks from StorePageMain with a count, shrinks the title as the list scrolls, and
 * routes row gestures to other pages. A tap sets the tapped notebook and its first existing
 * article as the editing targets in StorePageEditor, then opens the editor. A long press or the
 * create button fills StorePageDialogNotebookModify and opens the modify dialog. Each handler
 * writes its store before calling gotoPage.
 */
package com.elravia.ritter.components.pages.Main.NotebookList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.VibrateUtil;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;
import com.elravia.ritter.pages.PageEditor;
import com.elravia.ritter.pages.dialogs.PageDialogNotebookModify;
import com.elravia.ritter.store.StoreManagerDeviceSize;
import com.elravia.ritter.store.StorePageDialogNotebookModify;
import com.elravia.ritter.store.StorePageEditor;
import com.elravia.ritter.store.StorePageMain;

import java.util.ArrayList;

public class NotebookListView extends ViewModel {

    private ScrollView scrollView;

    /**
     * Scroll distance, in dp, over which the title fully collapses; it is multiplied by density to
     * get pixels.
     */
    private static int titleViewHeight = 60;


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__notebook_list__notebook_list_view;
    }


    private State<ArrayList<Notebook>> notebookList = mapState(StorePageMain.notebooksList);

    private State<String> notebookAmount = createState(new Computer<String>() {
        @Override
        public String compute() {
            ArrayList<Notebook> notebooks = notebookList.get();
            // A missing list counts as zero notebooks.
            return notebooks == null ? "0" : Integer.toString(notebooks.size());
        }
    });



    public NotebookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMounted() {
        final float density = StoreManagerDeviceSize.density.get();
        final View listTitle = findViewById(R.id.list_title);
        final View titleBackground = findViewById(R.id.title_background);
        scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Progress runs from 0 to 1 across the first titleViewHeight dp of scroll; at
                // density 3, a scrollY of 90 gives 90/180 = 0.5.
                float backgroundAlpha = Math.min(1, scrollY * 1.0f / (titleViewHeight * density));
                // At 0.5 the title scales to 0.85 and moves up 2.5 dp (7.5 px at density 3); fully
                // scrolled it is at 0.7 and 5 dp up.
                float topBarHeightScale = 1 - 0.3f * backgroundAlpha;
                float translateY = -5 * backgroundAlpha * density;

                titleBackground.setAlpha(backgroundAlpha);
                listTitle.setTranslationY(translateY);
                // A pivot at the top-left corner keeps the shrinking title anchored to its start
                // edge instead of its center.
                listTitle.setPivotX(0);
                listTitle.setPivotY(0);
                listTitle.setScaleX(topBarHeightScale);
                listTitle.setScaleY(topBarHeightScale);
            }
        });
    }


    private void onLongTouchNotebookItem(NotebookListItem notebookListItem, MotionEvent event) {
        VibrateUtil.vibrate();
        // The long-pressed notebook is passed as the one to modify.
        StorePageDialogNotebookModify.Actions.setNotebookModifying(notebookListItem.getNotebookModel());
        getPageNavigator().gotoPage(PageDialogNotebookModify.class);
    }

    private void onTapNotebookItem(NotebookListItem notebookListItem, MotionEvent event) {
        ArrayList<Article> articles = StorePageMain.articleList.get();

        Notebook notebook = notebookListItem.getNotebookModel();
        StorePageEditor.Actions.setEditingNotebook(notebook);

        //若存在无效的articleID，将其清除
        notebook.clearArticleIdNotExist();

        ArrayList<String> articleIdOfNotebook = notebook.getArticleIdList();
        // This is read after the cleanup, so an id whose article no longer exists is not chosen;
        // an empty id list gives null.
        String firstArticleId = articleIdOfNotebook.size() > 0 ? articleIdOfNotebook.get(0) : null;
        Article firstArticle = null;
        // This is a linear search over all articles. If no id matches, or firstArticleId is null,
        // firstArticle stays null and the editor opens with no article.
        for (Article article : articles) {
            if (article.getId().equals(firstArticleId)) {
                firstArticle = article;
                break;
            }
        }
        StorePageEditor.Actions.setEditingArticle(firstArticle);
        getPageNavigator().gotoPage(PageEditor.class);
    }

    private void onTapBtnCreateNotebook() {
        VibrateUtil.vibrate();
        // Passes null as the notebook, unlike the long-press path, which passes an existing one.
        StorePageDialogNotebookModify.Actions.setNotebookModifying(null);
        getPageNavigator().gotoPage(PageDialogNotebookModify.class);
    }

}
