/*
 * Builds a swipeable edit-menu pager whose five pages are created in code and kept in viewList for
 * the life of the view. The constructor makes the insert, paragraph, palette and text menus plus
 * an empty keyboard page, and tags each one. It then hands the same list to a PagerAdapter that
 * attaches and detaches those fixed instances. Selecting a page sends its tag to StorePageEditor,
 * and setCurrentPageByTag goes the other way, turning a tag back into a page index.
 */
package com.elravia.ritter.components.pages.Editor.control.editmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elravia.ritter.store.StorePageEditor;

import java.util.ArrayList;

public class EditMenuContainer extends ViewPager {
    /**
     * Page order is index order: 0 "more", 1 "paragraph", 2 "palette", 3 "text", 4 "keyboard".
     * Both the adapter and the tag lookup read positions from this list.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    public EditMenuContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        EditMenuInsert more = new EditMenuInsert(context, attrs);
        EditMenuParagraph quote = new EditMenuParagraph(context, attrs);
        EditMenuPalette palette = new EditMenuPalette(context, attrs);
        EditMenuText text = new EditMenuText(context, attrs);
        FrameLayout keyboard = new FrameLayout(context);

        more.setTag("more");
        // These views are constructed directly rather than inflated, so onFinishInflate, which
        // LayoutInflater would normally call, is invoked by hand after each view is tagged.
        more.onFinishInflate();

        quote.setTag("paragraph");
        quote.onFinishInflate();

        palette.setTag("palette");
        palette.onFinishInflate();

        text.setTag("text");
        text.onFinishInflate();

        // The keyboard page is an empty FrameLayout; it gets a tag but no onFinishInflate call.
        keyboard.setTag("keyboard");

        viewList.add(more);
        viewList.add(quote);
        viewList.add(palette);
        viewList.add(text);
        viewList.add(keyboard);

        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = viewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only String tags are forwarded, so a page without a tag could be selected
                // without updating the store.
                Object menuName = viewList.get(position).getTag();
                if (menuName instanceof String) {
                    StorePageEditor.Actions.selectControlMenu((String)menuName);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scans the list in order, comparing tags with equals. For example, "palette" stops at count 2
     * and jumps there without animation. A null or unknown tag leaves the current page unchanged.
     */
    public void setCurrentPageByTag(String tag) {
        int count = 0;
        for (View v : viewList) {
            Object viewTag = v.getTag();
            if (viewTag != null && tag instanceof String && viewTag.equals(tag)) {
                setCurrentItem(count, false);
                break;
            }
            count++;
        }
    }
}
