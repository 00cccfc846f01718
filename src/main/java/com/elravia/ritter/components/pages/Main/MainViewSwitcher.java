/*
 * Derives which main page to show from StorePageMain.activeTab, with one flag each for the
 * article, notebook and me views.
 */
package com.elravia.ritter.components.pages.Main;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StorePageMain;

/**
 * 展示不同的页面、Tab切换时的开关
 */
public class MainViewSwitcher extends ViewModel {
    public MainViewSwitcher(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private State<Boolean> showArticleView = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            // At most one flag is true at a time since all three compare the same value; when the
            // active tab is CLOUD or null, all three are false.
            return StorePageMain.BottomTabType.ARTICLE.equals(StorePageMain.activeTab.get());
        }
    });
    private State<Boolean> showNotebookView = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageMain.BottomTabType.NOTEBOOK.equals(StorePageMain.activeTab.get());
        }
    });
    private State<Boolean> showMeView = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return StorePageMain.BottomTabType.ME.equals(StorePageMain.activeTab.get());
        }
    });

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__main_view_switcher;
    }
}
