/*
 * Hosts the article editor page and ties the shared editor view to the StorePageEditor store. On
 * mount, two reactors follow the store: mode changes are pushed to the editor, and a change of
 * editing article reloads its manifest into the editor behind a fading loading mask. Read position
 * is saved to MMKV per article id when leaving and restored on mount. Leaving also cleans unused
 * article resources and refreshes the main list. Back presses first drop to view mode, then close
 * open overlays one at a time before the page itself may close.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ValueCallback;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerMMKV;
import com.elravia.ritter.store.StorePageEditor;
import com.elravia.ritter.store.StorePageMain;
import com.tencent.mmkv.MMKV;

public class PageEditor extends Page {
    public PageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.page__editor;
    }

    @Override
    protected void onMounted() {
        StorePageEditor.Actions.setSwipeOffset(0);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String newValue, String oldValue) {
                // Leaving edit mode saves the article, so any switch away from edit persists
                // changes, including the one onBackPressed makes.
                StoreManagerEditor.editor.setMode(newValue);
                if (oldValue == "edit") {
                    StorePageEditor.Actions.saveEditingArticle();
                }
            }
        }).reactTo(StorePageEditor.editorMode);

        createReactor(new Reaction<Article>() {
            @Override
            public void onChange(Article newValue, Article oldValue) {
                // The mask is shown fully opaque before loading so the reload is covered. After
                // 150 ms it fades out over another 150 ms and is set GONE when the fade ends,
                // since the animation alone does not keep it hidden.
                final View mask = findViewById(R.id.loading_mask);
                mask.setVisibility(View.VISIBLE);
                mask.setAlpha(1f);

                loadEditingArticle(newValue);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setDuration(150L);
                        mask.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mask.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }, 150L);
            }
        }).reactTo(StorePageEditor.editingArticle);

        // Runs once per mount, using whichever article is current at that moment.
        recoverReadPosition();
    }

    @Override
    protected void onResumed() {
        // Reloads on every resume so the editor shows the manifest as it is currently saved.
        loadEditingArticle(StorePageEditor.editingArticle.get());
    }

    @Override
    protected void beforeLeave() {
        // Backs up the position first, while the editor still holds the article; the scroll value
        // arrives later through a JS callback.
        backupReadPosition();

        StorePageEditor.Actions.cleanArticleResource();
        StorePageMain.Actions.refreshArticleList(getContext());
    }

    @Override
    public boolean onBackPressed() {
        String oldEditorMode = StorePageEditor.editorMode.get();

        // Set before any check, so every back press leaves edit mode, and the mode reactor then
        // saves the article.
        StorePageEditor.Actions.setEditorMode("view");

        // Overlays close one per press in this order: catalog, word count menu, share menu, color
        // picker. Each one consumes the press.
        if (StorePageEditor.catalogShow.get()) {
            StorePageEditor.Actions.hideCatalog();
            return true;
        }

        if (this.wordCountMenuShow.get()) {
            this.closeWordCountMenu();
            return true;
        }

        if (this.shareMenuShow.get()) {
            this.closeShareMenu();
            return true;
        }

        if (StorePageEditor.colorPickerReceiver.get() != null) {
            StorePageEditor.Actions.closeColorPicker();
            return true;
        }

        // A press that only switched the mode is consumed too. For example, in edit mode with
        // nothing open, the first press changes to view and the second reaches super, which may
        // leave the page.
        if (!"view".equals(oldEditorMode)) {
            return true;
        }

        return super.onBackPressed();
    }

    private State<Boolean> showDebugPannel = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageEditor.debugPannelShow.get();
        }
    });

    private State<Boolean> noArticleLoaded = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageEditor.editingArticle.get() == null;
        }
    });

    private State<Boolean> shareMenuShow = mapState(StorePageEditor.showShareMenu);

    private State<Boolean> wordCountMenuShow = mapState(StorePageEditor.wordCountMenuShow);

    /**
     * 加载编辑文章
     */
    private void loadEditingArticle(Article article) {
        if (article == null) {
            return;
        }

        StoreManagerEditor.editor.setAssetsBasePath("file://" + article.getAssetsPath());
        StoreManagerEditor.editor.loadData(
                article.readManifestFileString()
        );

        // The word count is refreshed after each load so it matches the new content.
        StorePageEditor.Actions.updateWordCount();
    }

    /**
     * 备份文章阅读位置
     */
    private void backupReadPosition() {
        Article article = StorePageEditor.editingArticle.get();
        if (article == null) {
            return;
        }

        // The id is captured now because the callback runs later, when editingArticle may already
        // point to another article.
        final String articleId = article.getId();

        StoreManagerEditor.editor.getScrollYByJS(new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer scrollY) {
                // Stored under the fixed prefix plus the article id, giving one entry per article.
                MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__EDITOR__ARTICLE_READ_SCROLL_Y_PREFIX + articleId, scrollY.intValue());
            }
        });
    }

    /**
     * 恢复文章阅读位置
     */
    private void recoverReadPosition() {
        Article article = StorePageEditor.editingArticle.get();
        if (article == null) {
            return;
        }

        final String articleId = article.getId();
        // An article with no saved entry gets MMKV's default of 0, which scrolls to the top.
        int oldScrollY = MMKV.defaultMMKV().decodeInt(
                StoreManagerMMKV.KEY__EDITOR__ARTICLE_READ_SCROLL_Y_PREFIX + articleId);

        StoreManagerEditor.editor.scrollToByJS(0, oldScrollY);
    }

    private void closeWordCountMenu() {
        StorePageEditor.Actions.closeWordCountMenu();
    }

    private void closeShareMenu() {
        StorePageEditor.Actions.closeShareMenu();
    }

    /**
     * （点击）打开导航栏后点击创建新文章
     */
    private void onTapBtnOpenCatalogToCreate() {
        StorePageEditor.Actions.showCatalog();
    }
}
