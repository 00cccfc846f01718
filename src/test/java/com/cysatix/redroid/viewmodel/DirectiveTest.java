/*
 * Drives the real app through AppTest, as a user would, and checks the visible effects of each
 * directive the layouts use. These are if and if-not on the main tabs, for copies with databind on
 * article cards, a literal property on palette swatches, touch timing on a card, and eventbind on
 * card selection.
 */
package com.cysatix.redroid.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysatix.redroid.component.Div;
import com.elravia.ritter.AppTest;
import com.elravia.ritter.components.pages.Editor.control.btns.BtnColorItem;
import com.elravia.ritter.components.pages.Main.ArticleList.ArticleCardItem;
import com.elravia.ritter.components.pages.Main.ArticleList.ArticleListView;
import com.elravia.ritter.components.pages.Main.MainViewSwitcher;
import com.elravia.ritter.components.pages.Main.NotebookList.NotebookListView;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.store.StorePageMain;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The directives as the app's layouts use them (behavior, databind, eventbind, property, touch). */
public class DirectiveTest extends AppTest {

  /**
   * Only shown cards count, so hidden card views under the page are left out.
   */
  private List<ArticleCardItem> cards() {
    return findAll(page(0), ArticleCardItem.class).stream().filter(View::isShown).collect(Collectors.toList());
  }

  @Test
  public void ifDetachesALayoutAndHidesADivIfNotDoesTheOpposite() {
    startAgreed();
    MainViewSwitcher switcher = find(page(0), MainViewSwitcher.class);
    NotebookListView notebooks = find(switcher, NotebookListView.class);
    // The notebook list has no children until its tab is chosen, then exactly one. Choosing it
    // leaves the article list with none.
    assertEquals(0, notebooks.getChildCount());
    tap(page(0), "onClickTabNotebook");
    assertEquals(1, notebooks.getChildCount());
    assertEquals(0, find(switcher, ArticleListView.class).getChildCount());
    ViewModel tab = bound(page(0), "tap", "onClickTabNotebook");
    // The tab's second and third Div are its two state views: one visible, the other gone.
    List<Div> states = findAll(tab, Div.class).subList(1, 3);
    assertEquals(View.VISIBLE, states.get(0).getVisibility());
    assertEquals(View.GONE, states.get(1).getVisibility());
  }

  @Test
  public void forCopiesTheTemplatePerItemAndDatabindFillsThem() {
    startAgreed();
    Article first = new Article(activity);
    first.setName("甲");
    Article second = new Article(activity);
    second.setName("乙");
    StorePageMain.Actions.refreshArticleList(activity);
    // Gives the list time to rebuild after the refresh. The card order is not checked, so either
    // name is accepted on the first card.
    idle(200);
    assertEquals(2, cards().size());
    List<String> names = findAll(cards().get(0), TextView.class).stream()
        .map(text -> text.getText().toString()).collect(Collectors.toList());
    assertTrue(names.toString(), names.contains("乙") || names.contains("甲"));
    second.delete();
    StorePageMain.Actions.refreshArticleList(activity);
    idle(200);
    assertEquals(1, cards().size());
    assertTrue(findAll(cards().get(0), TextView.class).stream().anyMatch(t -> t.getText().toString().equals("甲")));
  }

  @Test
  public void propertySetsTheLiteralStrings() {
    startAgreed();
    tap(page(0), "onTapBtnCreateArticle");
    List<BtnColorItem> swatches = findAll(childOf(topPage(),
        com.elravia.ritter.components.pages.Editor.control.editmenu.EditMenuPalette.class), BtnColorItem.class);
    BtnColorItem fifth = swatches.get(4);
    // The fifth swatch, index 4, carries the literal color string from its layout.
    assertEquals("#ababab", fifth.getColor());
  }

  @Test
  public void touchEmitsDownUpAndTapWhileALongTouchSuppressesTheTap() {
    startAgreed();
    tap(page(0), "onTapBtnCreateArticle");
    // Creating an article opens the editor, and two backs return to the main list, which now holds
    // that article's card.
    back();
    back();
    ArticleCardItem card = cards().get(0);
    long now = SystemClock.uptimeMillis();
    card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    // Advancing the looper clock past the long-press timeout lets the posted longtouch fire, which
    // opens the modify dialog.
    idle(1000);
    assertTrue(topPage() instanceof com.elravia.ritter.pages.dialogs.PageDialogArticleModify);
    // That longtouch already cancelled the tap, so this up must not open the editor.
    card.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
    idle(1000);
    assertFalse(topPage() instanceof com.elravia.ritter.pages.PageEditor);
    back();
    card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    // A move from y 1 to y 300 passes the touch slop, so the following up emits no tap and the
    // main page stays on top.
    card.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 1, 300, 0));
    card.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, 300, 0));
    idle(1000);
    assertSame(com.elravia.ritter.pages.PageMain.class, topPage().getClass());
    tap(card);
    assertTrue(topPage() instanceof com.elravia.ritter.pages.PageEditor);
  }

  @Test
  public void eventbindPassesTheChildToItsHandler() {
    startAgreed();
    tap(page(0), "onTapBtnCreateArticle");
    back();
    back();
    tap(page(0), "onTapBtnEnableSelect");
    // Selects the first card through its own bound handler, which eventbind passes the card to.
    tap(bound(cards().get(0), "tap", "onTapBtnSelect"));
    tap(page(0), "onTapBtnDeleteSelectedArticle");
    assertTrue(topPage() instanceof com.elravia.ritter.pages.dialogs.PageDialogConfirm);
    // The confirm title puts the selected count, 1, between the two string resources.
    assertEquals(activity.getString(com.elravia.ritter.R.string.confirm_bulk_delete_article_1) + 1
        + activity.getString(com.elravia.ritter.R.string.confirm_bulk_delete_article_2),
        com.elravia.ritter.store.StorePageDialogConfirm.title.get());
    // Cancels and leaves selection mode, so the app ends in its normal state.
    tap(topPage(), "onTapCancel");
    tap(page(0), "onTapBtnDoneSelecting");
  }
}
