/*
 * Drives the bottom tab bar from StorePageMain.activeTab. Four derived flags each mark whether one
 * tab (article, notebook, cloud or me) is the active one. Four click handlers write the chosen tab
 * back through StorePageMain.Actions.setActiveBottomTab. The bar keeps no tab state of its own, so
 * the store alone decides which tab is highlighted.
 */
package com.elravia.ritter.components.pages.Main;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StorePageMain;

public class BottomTabList extends ViewModel {
    public BottomTabList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private State<Boolean> tabArticleActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            // The constant is the receiver of equals, so a null active tab gives false here
            // instead of throwing; the other three flags compare the same way.
            return StorePageMain.BottomTabType.ARTICLE.equals(StorePageMain.activeTab.get());
        }
    });
    private State<Boolean> tabNotebookActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageMain.BottomTabType.NOTEBOOK.equals(StorePageMain.activeTab.get());
        }
    });
    private State<Boolean> tabCloudActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageMain.BottomTabType.CLOUD.equals(StorePageMain.activeTab.get());
        }
    });
    private State<Boolean> tabMeActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageMain.BottomTabType.ME.equals(StorePageMain.activeTab.get());
        }
    });

    /**
     * 点击底部栏项目
     */
    private void onClickTabArticle() {
        // Only updates the store; the active flags above are derived from activeTab rather than
        // set here.
        StorePageMain.Actions.setActiveBottomTab(StorePageMain.BottomTabType.ARTICLE);
    }

    private void onClickTabNotebook() {
        StorePageMain.Actions.setActiveBottomTab(StorePageMain.BottomTabType.NOTEBOOK);
    }

    private void onClickTabCloud() {
        StorePageMain.Actions.setActiveBottomTab(StorePageMain.BottomTabType.CLOUD);
    }

    private void onClickTabMe() {
        StorePageMain.Actions.setActiveBottomTab(StorePageMain.BottomTabType.ME);
    }

    @Override
    protected void onMounted() {

    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__bottom_tab_list;
    }
}
