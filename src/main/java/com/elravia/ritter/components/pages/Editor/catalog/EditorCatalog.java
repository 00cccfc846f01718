/*
 * A slide-in editor panel that lists the articles of the notebook being edited, or the store's
 * catalogList when no notebook is open, together with the notebook's cover, title, date,
 * description and article count. Visibility follows StorePageEditor.catalogShow: showing slides
 * the panel in from the left, and hiding slides it out after turning off drag-sort and selecting
 * modes. Child card events drive the rest: a tap opens an article, sort events reorder the
 * notebook's article ids, and select and unselect fill a set of ids that a confirm dialog removes
 * from the notebook. After notebook edits, refreshArticleList is called so the list is recomputed
 * from StorePageMain.articleList.
 */
package com.elravia.ritter.components.pages.Editor.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.VibrateUtil;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;
import com.elravia.ritter.pages.dialogs.PageDialogArticleModify;
import com.elravia.ritter.pages.dialogs.PageDialogConfirm;
import com.elravia.ritter.store.StorePageDialogArticleModify;
import com.elravia.ritter.store.StorePageDialogConfirm;
import com.elravia.ritter.store.StorePageEditor;
import com.elravia.ritter.store.StorePageMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class EditorCatalog extends ViewModel {
    /**
     * Slide animation length in milliseconds, used for both show and hide.
     */
    static final int duration=150;
    //refs
    private View container;
    /**
     * Ids picked in the current selecting session; it is replaced with a new set, not cleared,
     * when selecting starts and after a confirmed removal.
     */
    private HashSet<String> selectedArticleIdSet=new HashSet<>();
    //vm
    private State<Boolean> hasSelected=createState(false);
    private State<Boolean> selecting=mapState(StorePageEditor.catalogSelecting);
    private State<Boolean> dragSorting=mapState(StorePageEditor.catalogDragSortable);
    private State<Boolean> hasEditingNotebook=createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageEditor.editingNotebook.get()!=null;
        }
    });
    /**
     * The operate panel is hidden when no notebook is open, and also while drag-sort or selecting
     * is active.
     */
    private State<Boolean> hideOperatePannel=createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return !hasEditingNotebook.get()||
                    StorePageEditor.catalogDragSortable.get()||
                    StorePageEditor.catalogSelecting.get();
        }
    });
    private State<String> cover=createState(new Computer<String>() {
        @Override
        public String compute() {
            try {
                // The catch also covers a null editing notebook, giving an empty cover path.
                return StorePageEditor.editingNotebook.get().getCoverFilePath();
            } catch (Exception e) {
                return "";
            }
        }
    });
    private State<String> catalogTitle=createState(new Computer<String>() {
        @Override
        public String compute() {
            String rst;
            try {
                rst=StorePageEditor.editingNotebook.get().getName();
            } catch (Exception e) {
                rst="";
            }
            // An empty or missing notebook name falls back to the store's catalogTitle, and then
            // to an empty string; for example, a notebook named "" shows catalogTitle.
            if (rst==null||rst.length()<1) rst=StorePageEditor.catalogTitle.get();
            if (rst==null||rst.length()<1) rst="";
            return rst;
        }
    });
    private State<String> createDate=createState(new Computer<String>() {
        @Override
        public String compute() {
            Notebook notebook=StorePageEditor.editingNotebook.get();
            if (notebook!=null)
                return
                    new SimpleDateFormat("yyyy / MM / dd").format(
                        new Date(notebook.getCreateTime()));
            else
                return "";
        }
    });
    private State<String> description=createState(new Computer<String>() {
        @Override
        public String compute() {
            Notebook notebook=StorePageEditor.editingNotebook.get();
            if (notebook!=null)
                return notebook.getDescription();
            else
                return "";
        }
    });
    private State<ArrayList<Article>> catalogList=createState(new Computer<ArrayList<Article>>() {
        @Override
        public ArrayList<Article> compute() {
            // The result follows the notebook's id order, not the main list order, and ids not
            // found in the main list are skipped; for ids [b, a] and a main list [a, b, c] the
            // result is [b, a], and a null main list gives an empty list.
            Notebook notebook=StorePageEditor.editingNotebook.get();
            if (notebook!=null){
                ArrayList<Article> rst=new ArrayList<>();
                ArrayList<String> ids=notebook.getArticleIdList();
                ArrayList<Article> mainList=StorePageMain.articleList.get();
                if (mainList!=null)
                    for (String id:ids) {
                        for (Article mainItem:mainList) {
                            if (id.equals(mainItem.getId()))
                                rst.add(mainItem);
                        }
                    }
                return rst;
            }
            else
                return StorePageEditor.catalogList.get();
        }
    });
    private State<Boolean> hasArticle=createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return catalogList.get().size()>0;
        }
    });
    private State<String> articleAmount=createState(new Computer<String>() {
        @Override
        public String compute() {
            String rst="0";
            try {
                // Any failure while reading the size, such as a null list, leaves the count at
                // "0".
                rst=String.valueOf(catalogList.get().size());
            } catch (Exception e) {}
            return rst;
        }
    });

    public EditorCatalog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        //r refs
        btnRemoveOut=findViewById(R.id.btn_remove_out);
        container=findViewById(R.id.container);
        // The container starts gone, and the store's catalog flag is reset to hidden, so the panel
        // opens only through a later catalogShow change.
        container.setVisibility(GONE);
        //r store
        StorePageEditor.Actions.hideCatalog();
        //r reactor
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean isShown, Boolean former) {
                if (isShown)
                    show();
                else
                    hide();
            }
        }).reactTo(StorePageEditor.catalogShow);
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean anySelected, Boolean former) {
                // The remove button stays dimmed at 0.8 alpha until at least one article is
                // selected.
                btnRemoveOut.setAlpha(anySelected?1f:0.8f);
            }
        }).reactTo(hasSelected);
    }

    //util
    private void show(){
        // The container must be made visible here because it starts gone; hide only sets this view
        // gone and leaves the container visible.
        container.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // Starts one full own width to the left and slides to its resting place, with no vertical
        // movement.
        TranslateAnimation anim=new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,
            Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        startAnimation(anim);
    }
    private void hide(){
        // Modes are switched off before sliding out, so the next opening starts in normal browsing
        // mode.
        StorePageEditor.Actions.disableCatalogDragSort();
        StorePageEditor.Actions.disableCatalogSelecting();
        TranslateAnimation anim=new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,
            Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) { setVisibility(GONE); }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(anim);
    }
    //global
    private void onTapBtnClose(){
        StorePageEditor.Actions.hideCatalog();
    }
    private void onTapArticleItem(CatalogArticleItem item,MotionEvent e){
        // Taps on a card do nothing while selecting, so they don't open an article in that mode.
        if (selecting.get()) return;
        StorePageEditor.Actions.setEditingArticle(item.getArticleModel());
        StorePageEditor.Actions.hideCatalog();
    }
    private void onTapBtnCreateNew(){
        VibrateUtil.vibrate();
        // Passing null starts the modify dialog in create mode.
        StorePageDialogArticleModify.Actions.setArticleModifying(null);
        getPageNavigator().gotoPage(PageDialogArticleModify.class);
        StorePageDialogArticleModify.Actions.setFinishCallback(new StorePageDialogArticleModify.FinishCallback() {
            @Override
            public void callback(Article article) {
                // An article that is null or has no id is ignored; a created article is added to
                // the notebook only when one is being edited, and the main list is then refreshed
                // so catalogList picks it up.
                String id=article!=null?article.getId():null;
                if (id!=null){
                    Notebook notebook=StorePageEditor.editingNotebook.get();
                    if (notebook!=null){
                        notebook.addArticleId(id);
                        StorePageMain.Actions.refreshArticleList(getContext());
                    }
                }
            }
        });
    }
    //drag sort
    private void onSortArticleItem(CatalogArticleItem item,CatalogArticleItem.SortResult e){
        // The indices come from the card's SortResult and are applied to the notebook's id list,
        // the same order that catalogList shows.
        int oldIndex=e.oldIndex;
        int newIndex=e.newIndex;
        Notebook notebook=StorePageEditor.editingNotebook.get();
        if (notebook!=null){
            notebook.sortArticleId(oldIndex,newIndex);
        }
    }
    private void onTapBtnEnableDragSort(){
        StorePageEditor.Actions.enableCatalogDragSort();
    }
    private void onTapBtnFinishDragSort(){
        StorePageEditor.Actions.disableCatalogDragSort();
    }
    //select
    private View btnRemoveOut;
    private void onTapBtnEnableSelecting(){
        // A fresh set and a false hasSelected match the cards, which clear their own selection
        // when selecting turns on.
        selectedArticleIdSet=new HashSet<>();
        hasSelected.set(false);
        StorePageEditor.Actions.enableCatalogSelecting();
    }
    private void onTapBtnFinishSelecting(){ StorePageEditor.Actions.disableCatalogSelecting();}
    private void onSelectArticleItem(CatalogArticleItem item){
        Article article=item.getArticleModel();
        if (article!=null){
            selectedArticleIdSet.add(article.getId());
            // A set ignores duplicates, so selecting the same article twice still counts once.
            hasSelected.set(true);
        }
    }
    private void onUnselectArticleItem(CatalogArticleItem item){
        Article article=item.getArticleModel();
        if (article!=null){
            selectedArticleIdSet.remove(article.getId());
            // hasSelected is recomputed from the set, so it turns false only when the last
            // selected id is removed.
            hasSelected.set(selectedArticleIdSet.size()>0);
        }
    }
    private void onTapBtnRemoveSelected(){
        int amount=selectedArticleIdSet.size();
        // Does nothing when nothing is selected or no notebook is open.
        if (amount<1) return;
        Notebook notebook=StorePageEditor.editingNotebook.get();
        if (notebook==null) return;
        // The dialog title is the count placed between two string resources; with three articles
        // selected it reads the first string, then 3, then the second string.
        StorePageDialogConfirm.Actions.setTitle(
                getContext().getString(R.string.confirm_delete_notebook_article_1)+
                amount+
                getContext().getString(R.string.confirm_delete_notebook_article_2));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // Removal runs only on confirmation and reads the selected set as it stands at
                // that moment; the set is then reset, selecting ends, and the list is refreshed to
                // drop the removed articles.
                notebook.removeArticleIds(selectedArticleIdSet);
                selectedArticleIdSet=new HashSet<>();
                StorePageEditor.Actions.disableCatalogSelecting();
                StorePageMain.Actions.refreshArticleList(getContext());
            }
        });
        // The callback is set before navigating, so the confirm dialog already holds it when it
        // opens.
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }
    //tools
    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__catalog__editor_catalog;
    }
}
