/*
 * Drives the main article list screen: derived states filter the store's article list by the
 * selected tag, count it, decide whether the category button shows and shorten the tag name for
 * the header. onMounted binds reactors that dim the bulk-action buttons until something is
 * selected, swap and spin the cloud sync icon and rotate the category menu arrow. It also shrinks
 * the title bar as the list scrolls. The tap handlers fill page stores (editor, confirm dialog,
 * notebook picker, modify dialog) before navigating, and keep a local set of selected articles
 * that bulk delete and add-to-notebook consume.
 */
package com.elravia.ritter.components.pages.Main.ArticleList;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.VibrateUtil;
import com.elravia.ritter.models.CloudSynchronize.FileCloudSynchronizer;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.pages.PageEditor;
import com.elravia.ritter.pages.dialogs.PageDialogArticleModify;
import com.elravia.ritter.pages.dialogs.PageDialogConfirm;
import com.elravia.ritter.pages.dialogs.PageDialogSelectTargetNotebook;
import com.elravia.ritter.store.StoreManagerArticleTags;
import com.elravia.ritter.store.StoreManagerDeviceSize;
import com.elravia.ritter.store.StorePageDialogArticleModify;
import com.elravia.ritter.store.StorePageDialogConfirm;
import com.elravia.ritter.store.StorePageDialogSelectTargetNotebook;
import com.elravia.ritter.store.StorePageEditor;
import com.elravia.ritter.store.StorePageMain;

import java.util.ArrayList;
import java.util.HashSet;

public class ArticleListView extends ViewModel {
    public ArticleListView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * Scroll distance in dp over which the title bar finishes collapsing; onScrollChange
     * multiplies it by density, so at density 3 it is 180 px.
     */
    private static int titleViewHeight = 60;

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__article_list_view;
    }

    /**
     * Recomputes from StorePageMain.articleList and selectedTag: a null tag keeps every article,
     * otherwise only articles whose hasTag returns true. A null source list yields an empty list,
     * never null.
     */
    private State<ArrayList<Article>> articleList = createState(new Computer<ArrayList<Article>>() {
        @Override
        public ArrayList<Article> compute() {
            ArrayList<Article> articleList = StorePageMain.articleList.get();
            String tag = StorePageMain.selectedTag.get();

            ArrayList<Article> filtedArticleList = new ArrayList<>();

            if (articleList != null) {
                for (Article article : articleList) {
                    if (tag != null) {
                        if (!article.hasTag(tag))
                            continue;
                    }
                    filtedArticleList.add(article);
                }
            }

            return filtedArticleList;
        }
    });

    /**
     * Count of the filtered list as display text, e.g. 7 matching articles gives "7".
     */
    private State<String> articleAmount = createState(new Computer<String>() {
        @Override
        public String compute() {
            if (articleList.get() != null) {
                return Integer.toString(articleList.get().size());
            }

            return "0";
        }
    });

    /**
     * The category button shows only when the tag store holds a non-null, non-empty list.
     */
    private State<Boolean> btnCategoryShow = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StoreManagerArticleTags.tags.get() != null && StoreManagerArticleTags.tags.get().size() > 0;
        }
    });

    private State<Boolean> categoryMenuShow = createState(false);
    private State<ArrayList<String>> tags = mapState(StoreManagerArticleTags.tags);
    /**
     * Shortens the selected tag to a width budget of 16, where a char counts 2 if any bit of its
     * high byte is set (c & 0xff00, e.g. Chinese) and 1 otherwise. With no tag selected the "all
     * articles" string is shown instead.
     */
    private State<String> selectedTagText = createState(new Computer<String>() {
        @Override
        public String compute() {
            String text = StorePageMain.selectedTag.get();
            if (text != null) {
                int maxLength = 16;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < text.length(); ++i) {
                    int c = text.charAt(i);
                    // The budget is checked before appending, so the last char may overrun it. 17
                    // ASCII letters give 16 letters plus "…", exactly 16 give all 16 with no
                    // ellipsis, and 10 Chinese chars give 8 plus "…".
                    if (maxLength > 0) {
                        stringBuilder.append((char) c);
                        // 中文字宽为2
                        maxLength = maxLength - ((c & 0xff00) != 0 ? 2 : 1);

                    } else {
                        stringBuilder.append("…");
                        break;
                    }
                }
                text = stringBuilder.toString();
            }
            if (text == null) {
                text = getContext().getString(R.string.main_view_all_article);
            }

            return text;
        }
    });
    private State<Boolean> showListLayout = mapState(StorePageMain.showListLayout);
    private State<Boolean> articleListSelecting = mapState(StorePageMain.articleListSelecting);
    /**
     * Mirrors whether selectedArticleSet is non-empty; the select, unselect and enable-selecting
     * handlers keep it in step.
     */
    private State<Boolean> hasSelected = createState(false);

    private State<Boolean> enableCloudSynchronize = mapState(StorePageMain.enableCloudSynchronize);

    private View iconSyncStatus;
    private View btnBulkDelete;
    private View btnAddToNotebook;

    /**
     * Replaced with a new set rather than cleared, so a set already handed to the notebook dialog
     * store is not emptied by this class.
     */
    private HashSet<Article> selectedArticleSet = new HashSet<>();

    /**
     * Created lazily on the first sync status change and then reused, so start and cancel act on
     * the same animator.
     */
    private ObjectAnimator rotateAnimator;

    @Override
    public void onMounted() {

        // The reactors below dereference these fields, so they are assigned first.
        iconSyncStatus = findViewById(R.id.icon_sync_status);
        btnBulkDelete = findViewById(R.id.btn_bulk_delete);
        btnAddToNotebook = findViewById(R.id.btn_add_to_notebook);

        // 选中文件后按钮变为高亮
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean hasSelected, Boolean preHasSelected) {
                // 0.8 alpha marks the bulk buttons as having nothing to act on.
                btnBulkDelete.setAlpha(hasSelected ? 1F : 0.8F);
                btnAddToNotebook.setAlpha(hasSelected ? 1F : 0.8F);
            }
        }).reactTo(hasSelected);

        // 监听同步状态图标变化
        createReactor(new Reaction<StorePageMain.SyncStatus>() {
            @Override
            public void onChange(StorePageMain.SyncStatus syncStatus, StorePageMain.SyncStatus preSyncStatus) {

                // Stays 0 for any status not listed below, in which case the current icon is left
                // unchanged.
                int resicon = 0;

                switch (syncStatus) {
                    case SUCCESS:
                        resicon = R.drawable.ic_cloud_sync_success;
                        break;
                    case DEFAULT:
                        resicon = R.drawable.ic_cloud_sync_default;
                        break;
                    case OFFLINE:
                        resicon = R.drawable.ic_cloud_sync_offline;
                        break;
                    case SYNCHRONIZING:
                        resicon = R.drawable.ic_cloud_sync_refresh;
                        break;
                }

                if (resicon != 0) {
                    iconSyncStatus.setBackground(getContext().getDrawable(resicon));
                }

                // Only SYNCHRONIZING spins the icon; every other status stops it and resets the
                // angle.
                processSyncRefreshIconRotation(syncStatus == StorePageMain.SyncStatus.SYNCHRONIZING);

            }
        }).reactTo(StorePageMain.cloudSynchronizeStatus);

        View articleListTitle = findViewById(R.id.article_list_title);
        View menuDownArrow = findViewById(R.id.menu_down_arrow);
        View rightTopPannel = findViewById(R.id.right_top_pannel);
        View titleBackground = findViewById(R.id.title_background);

        // Read once at mount and captured by the scroll listener to convert dp to px.
        final float density = StoreManagerDeviceSize.density.get();
        articleListScrollView = findViewById(R.id.article_list_scroll_view);

        // 滚动布局时,标题栏随之滚动
        articleListScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Runs from 0 at the top to 1 once scrolled titleViewHeight dp. At density 2,
                // scrollY 60 gives 0.5: background alpha 0.5, title and panel moved up 12 px and
                // scaled to 0.85.
                float titleTransform = Math.min(scrollY * 1.0F / (titleViewHeight * density), 1F);

                titleBackground.setAlpha(titleTransform);

                articleListTitle.setTranslationY(-12F * titleTransform * density);
                // A top-left pivot shrinks the title toward its left edge, while the panel below
                // pivots on its right edge, so each stays anchored to its corner.
                articleListTitle.setPivotX(0);
                articleListTitle.setPivotY(0);
                articleListTitle.setScaleX(1 - 0.3F * titleTransform);
                articleListTitle.setScaleY(1 - 0.3F * titleTransform);

                rightTopPannel.setTranslationY(-12F * titleTransform * density);
                rightTopPannel.setPivotX(rightTopPannel.getWidth());
                rightTopPannel.setPivotY(0);
                rightTopPannel.setScaleX(1 - 0.3F * titleTransform);
                rightTopPannel.setScaleY(1 - 0.3F * titleTransform);
            }
        });

        // 分类菜单展开或缩回时,按钮箭头旋转
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean categoryMenuShow, Boolean preCategoryMenuShow) {
                ObjectAnimator animator;
                // Each change builds a new 150 ms animator from a fixed start angle, so the arrow
                // jumps to that angle if toggled mid-animation.
                if (categoryMenuShow) {
                    animator = ObjectAnimator.ofFloat(menuDownArrow, View.ROTATION, 0f, 180f);
                } else {
                    animator = ObjectAnimator.ofFloat(menuDownArrow, View.ROTATION, 180f, 0f);
                }
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(150);
                animator.start();
            }
        }).reactTo(categoryMenuShow);

    }

    /**
     * Assigned in onMounted; onTapBtnCreateArticle scrolls it, so it relies on the view having
     * mounted.
     */
    private ScrollView articleListScrollView;

    /**
     * One full turn every 800 ms, repeated until cancelled. When stopping, the angle is set back
     * to 0 so the icon is not left tilted.
     */
    private void processSyncRefreshIconRotation(boolean refresh) {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(iconSyncStatus, View.ROTATION, 0f, 360f);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(800);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        if (refresh) {
            rotateAnimator.start();
        } else {
            iconSyncStatus.setRotation(0);
            rotateAnimator.cancel();
        }
    }

    private void onTapBtnCreateArticle() {
        VibrateUtil.vibrate();

        // Falls back to 0 if reading the list throws (e.g. it is null); with 5 articles the
        // default name ends in "5".
        int articleCount = 0;
        try {
            articleCount = StorePageMain.articleList.get().size();
        } catch (Exception ignored) {
        }

        // The new article gets the current tag, so the tag filter in articleList accepts it. The
        // list is then refreshed and scrolled to the top before the editor opens.
        Article a = new Article(getContext());
        a.setName(getContext().getString(R.string.new_article_default_title) + articleCount);
        String tag = StorePageMain.selectedTag.get();
        if (tag != null) {
            a.addTag(tag);
        }
        StorePageMain.Actions.refreshArticleList(getContext());

        articleListScrollView.scrollTo(0, 0);

        gotoArticleEditingPage(a);
    }

    private void onTapArticleItem(ArticleCardItem cardItem, MotionEvent event) {
        gotoArticleEditingPage(cardItem.getArticleModel());
    }

    /**
     * Fills the editor store first: no notebook, the shortened tag text as catalog title and the
     * filtered list as catalog. It then navigates, so the editor sees the catalog the user was
     * looking at.
     */
    private void gotoArticleEditingPage(Article a) {
        StorePageEditor.Actions.setEditingNotebook(null);
        StorePageEditor.Actions.setCatalogTitle(selectedTagText.get());
        StorePageEditor.Actions.setCatalogList(articleList.get());
        StorePageEditor.Actions.setEditingArticle(a);
        getPageNavigator().gotoPage(PageEditor.class);
    }

    /**
     * Long press selects the article for the modify dialog, and the finish callback refreshes the
     * list once the dialog reports back.
     */
    private void onLongTouchArticleItem(ArticleCardItem cardItem, MotionEvent event) {
        VibrateUtil.vibrate();
        StorePageDialogArticleModify.Actions.setArticleModifying(cardItem.getArticleModel());
        getPageNavigator().gotoPage(PageDialogArticleModify.class);
        StorePageDialogArticleModify.Actions.setFinishCallback(new StorePageDialogArticleModify.FinishCallback() {
            @Override
            public void callback(Article article) {
                StorePageMain.Actions.refreshArticleList(getContext());
            }
        });
    }

    private void onTapBtnCategory() {
        categoryMenuShow.set(true);
    }

    private void onCloseCategoryMenu() {
        categoryMenuShow.set(false);
    }

    /**
     * Clearing the store's tag makes articleList and selectedTagText recompute to show everything,
     * then the menu closes.
     */
    private void onTapClearArticleCategoryTag() {
        StorePageMain.Actions.setSelectedTag(null);
        onCloseCategoryMenu();
    }

    /**
     * Sets the store's tag to the tapped item's tag, which re-filters the list and header text,
     * then closes the menu.
     */
    private void onTapArticleCategoryTag(ArticleListTagItem tagView, MotionEvent motionEvent) {
        StorePageMain.Actions.setSelectedTag(tagView.getTag());
        onCloseCategoryMenu();
    }

    private void onTapBtnSyncRefresh() {
        FileCloudSynchronizer.getInstance().synchronize();

    }

    /**
     * Each entry into selection mode starts with an empty set and dimmed bulk buttons.
     */
    private void onTapBtnEnableSelect() {
        selectedArticleSet = new HashSet<>();
        hasSelected.set(false);
        StorePageMain.Actions.enableArticleListSelecting();
    }

    /**
     * Leaving selection mode keeps the set; the next enable replaces it.
     */
    private void onTapBtnDoneSelecting() {
        StorePageMain.Actions.disableArticleListSelecting();
    }

    /**
     * HashSet ignores a repeated add of the same article.
     */
    private void onSelectArticleItem(ArticleCardItem cardItem) {
        selectedArticleSet.add(cardItem.getArticleModel());
        hasSelected.set(true);
    }

    private void onUnselectArticleItem(ArticleCardItem cardItem) {
        selectedArticleSet.remove(cardItem.getArticleModel());
        // Recomputed from the set size so the buttons dim again only when the last selection is
        // removed.
        hasSelected.set(selectedArticleSet.size() > 0);
    }

    /**
     * Does nothing with an empty selection. The dialog title wraps the count between two strings,
     * e.g. 3 articles gives part 1 + "3" + part 2.
     */
    private void onTapBtnDeleteSelectedArticle() {
        int amount = selectedArticleSet.size();
        if (amount < 1) {
            return;
        }
        StorePageDialogConfirm.Actions.setTitle(getContext().getString(R.string.confirm_bulk_delete_article_1)
                + amount
                + getContext().getString(R.string.confirm_bulk_delete_article_2));
        StorePageDialogConfirm.Actions.setDescription(getContext().getString(R.string.cant_recover_after_delete));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // Runs only when the user confirms: deletes each selected article, starts a fresh
                // set, leaves selection mode and reloads the list.
                for (Article article : selectedArticleSet) {
                    article.delete();
                }
                selectedArticleSet = new HashSet<>();
                StorePageMain.Actions.disableArticleListSelecting();
                StorePageMain.Actions.refreshArticleList(getContext());
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }

    /**
     * Does nothing with an empty selection; otherwise the set itself goes to the notebook dialog
     * store before navigating.
     */
    private void onTapBtnAddSelectedToNotebook() {
        if (selectedArticleSet.size() < 1) {
            return;
        }
        StorePageDialogSelectTargetNotebook.Actions.setSelectedArticleSet(selectedArticleSet);
        getPageNavigator().gotoPage(PageDialogSelectTargetNotebook.class);
    }

    /**
     * The store owns the layout mode; showListLayout mirrors it through mapState.
     */
    private void onTapBtnSwitchLayout() {
        StorePageMain.Actions.switchLayoutMode();
    }

}
