/*
 * A draggable card for one article in the notebook catalog, whose reactive states derive a title,
 * description, formatted creation date and cover path from the article held in $loopDataItem, plus
 * an active flag for whether it is the article now being edited. Once mounted, reactors repaint
 * background and text colours when active changes, draw or clear the selection border, and reset
 * the selection when the shared selecting mode turns on. Drag handling is passed to the
 * DragSortable base, while sort, swap, select and unselect are emitted as events for the parent
 * catalog to act on.
 */
package com.elravia.ritter.components.pages.Editor.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cysatix.redroid.component.Div;
import com.cysatix.redroid.component.Text;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.components.widgets.DragSortable;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StorePageEditor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CatalogArticleItem extends DragSortable {
    //vm
    private State<Article> $loopDataItem=createState();
    /**
     * Mirrors the store's catalog-wide selecting flag, so all cards switch mode together.
     */
    private State<Boolean> selecting=mapState(StorePageEditor.catalogSelecting);
    private State<Boolean> dragSorting=mapState(StorePageEditor.catalogDragSortable);
    private State<Boolean> selected=createState(false);
    private State<Boolean> active=createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            Article editingArticle=StorePageEditor.editingArticle.get();
            Article loopItem=$loopDataItem.get();
            String editingId=editingArticle!=null?editingArticle.getId():null;
            String loopItemId=loopItem!=null?loopItem.getId():null;
            // Compares ids, not object references, so a different Article instance with the same
            // id as the editing article still marks this card active; a null id on either side
            // always yields false.
            return loopItemId!=null&&loopItemId.equals(editingId);
        }
    });
    private State<String> title=createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article=$loopDataItem.get();
            if (article==null) return "";
            else return article.getName();
        }
    });
    private State<String> description=createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article=$loopDataItem.get();
            if (article==null) return "";
            else return article.getDescription();
        }
    });
    private State<String> createDate=createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article=$loopDataItem.get();
            long time=article!=null?article.getCreateTime():0;
            // A null article formats time 0, which is the epoch day in the device time zone, for
            // example "1970 / 01 / 01" under UTC.
            return new SimpleDateFormat("yyyy / MM / dd").format(new Date(time));
        }
    });
    private State<String> cover=createState(new Computer<String>() {
        @Override
        public String compute() {
            Article article=$loopDataItem.get();
            if (article==null) return "";
            else return article.getCoverFilePath();
        }
    });

    public CatalogArticleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        lockAxisX=true;
    }

    @Override
    protected void onMounted() {
        View cardBorderFrame=findViewById(R.id.card_border_frame);
        View background=findViewById(R.id.background);
        Text title=findViewById(R.id.title);
        Text createDate=findViewById(R.id.create_date);
        Text description=findViewById(R.id.description);
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean isActive, Boolean former) {
                // Active cards invert the scheme: a light primary background with white and
                // translucent-white text, against a white background with primary and regular font
                // colours otherwise.
                background.setBackgroundColor(getContext().getColor(isActive?R.color.colorPrimaryLight:R.color.white));
                title.setTextColor(getContext().getColor(!isActive?R.color.colorPrimary:R.color.white));
                createDate.setTextColor(getContext().getColor(isActive?R.color.whiteTransLight:R.color.fontColorDeepLight));
                description.setTextColor(getContext().getColor(!isActive?R.color.fontColor:R.color.whiteTransLight));
            }
        }).reactTo(this.active);
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean isSelected, Boolean former) {
                // Colour 0 is fully transparent, so an unselected card shows no border.
                cardBorderFrame.setBackgroundColor(isSelected?getContext().getColor(R.color.colorContrastDark):0);
            }
        }).reactTo(this.selected);
        createReactor(new Reaction<Boolean>() {
            @Override
            public void onChange(Boolean isSelecting, Boolean former) {
                // Entering selecting mode clears any earlier selection, and the selected reactor
                // then clears the border; leaving the mode only clears the border, so selected
                // stays stale until the next entry resets it.
                if (isSelecting) selected.set(false);
                else cardBorderFrame.setBackgroundColor(0);
            }
        }).reactTo(this.selecting);
    }

    //tools
    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__catalog__catalog_article_item;
    }
    //drag sort
    public static class SortResult{
        public Integer oldIndex;
        public Integer newIndex;
        /**
         * Payload of the "sort" event, carrying the item's old and new positions to the parent.
         */
        public SortResult(Integer oldIndex,Integer newIndex){
            this.oldIndex=oldIndex;
            this.newIndex=newIndex;
        }
    }
    @Override
    protected void onSort(int oldIndex, int newIndex) {
        emitEvent("sort",new SortResult(oldIndex,newIndex));
    }
    protected void onSwap(DragSortable sortable) {
        emitEvent("swap",sortable);
    }
    /**
     * The Div argument is unused; these handlers adapt view-bound touch callbacks to the base
     * class drag methods.
     */
    private void onDragStart(Div div,MotionEvent e){super.onDragStart(e);}
    private void onDragMove(Div div,MotionEvent e){
        super.onDragMove(e);
    }
    private void onDragEnd(Div div,MotionEvent e){super.onDragEnd();}
    //global methods
    private void onTapBtnSelect(){
        // Toggles first and then emits the event matching the new value, so the parent's set of
        // selected ids follows this card.
        selected.set(!selected.get());
        if (selected.get()){
            emitEvent("select");
        }
        else {
            emitEvent("unselect");
        }
    }
    //outside methods
    public Article getArticleModel(){
        // Exposes the bound article so the parent can resolve ids for tap, select and unselect.
        return $loopDataItem.get();
    }
}
