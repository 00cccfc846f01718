/*
 * Binds one Article to a card showing its name, description, creation date and cover path, each
 * derived from $loopDataItem with an empty string or time 0 when no article is set. Layout mode
 * and multi-select mode come from StorePageMain through mapped states. In grid mode onMeasure
 * forces a fixed size per card, and in list mode it keeps the parent's specs. Selection is local:
 * onTapBtnSelect toggles selected and emits an event, and any change of the store's selecting flag
 * clears it.
 */
package com.elravia.ritter.components.pages.Main.ArticleList;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexboxLayout;
import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StorePageMain;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArticleCardItem extends ViewModel {
    private State<Boolean> showListLayout = mapState(StorePageMain.showListLayout);

    /**
     * 当前卡片所对应的数据源
     */
    private State<Article> $loopDataItem = createState();

    private State<String> name = createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article = $loopDataItem.get();
            return article != null ? article.getName() : "";
        }
    });
    private State<String> description = createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article = $loopDataItem.get();
            return article != null ? article.getDescription() : "";
        }
    });
    private State<String> createDate = createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article = $loopDataItem.get();
            // With no article the time is 0, the epoch, which SimpleDateFormat shows in the
            // device's default time zone, so it can read as 1970 / 01 / 01 or the day before.
            long time = article != null ? article.getCreateTime() : 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy / MM / dd");
            return format.format(new Date(time));
        }
    });
    private State<String> coverPath = createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article = $loopDataItem.get();
            return article != null ? article.getCoverFilePath() : "";
        }
    });

    // 是否在多选状态，根据StorePageMain中的articleListSelecting，是否进入选择模式
    private State<Boolean> selecting = mapState(StorePageMain.articleListSelecting);
    // 点击后切换选择状态
    private State<Boolean> selected = createState(false);

    public ArticleCardItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutParams(new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.MATCH_PARENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMounted() {
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean value, Boolean oldValue) {
                // Runs on every change of selecting, both entering and leaving select mode, so a
                // card does not carry its tick into the next round.
                selected.set(false);
            }
        }).reactTo(selecting);
    }

    /**
     * 非列表模式（网格）时，按目标宽度计算每行项目数，并重写宽高
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean isListMode = showListLayout.get();
        if (!isListMode) {
            int width = MeasureSpec.getSize(widthSpec);
            // A zero width skips the grid sizing and measures with the specs as given.
            if (width > 0) {
                int targetItemWidth = 340;
                // Items per row is the width over 340 rounded to nearest, at least 1: 1080 gives
                // round(3.18) = 3 items 360 wide and round(360 × 1.35) = 486 high; 200 gives
                // round(0.59) = 1; 100 gives round(0.29) = 0, raised to 1.
                int lineItemCount = Math.max(1, Math.round(width * 1f / targetItemWidth));
                int itemWidth = width / lineItemCount;
                int itemHeight = Math.round(itemWidth * 1.35f);

                // 设置项目宽高
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                return;
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public Article getArticleModel() {
        return $loopDataItem.get();
    }

    private void onTapBtnSelect() {
        selected.set(!selected.get());
        // The event is chosen from the value after toggling, so a tap on an already selected card
        // emits unselect.
        if (selected.get()) {
            // 选择时触发选择事件
            emitEvent("select");
        } else {
            // 反选时触发反选事件
            emitEvent("unselect");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__main__article_list__article_card_item;
    }
}
