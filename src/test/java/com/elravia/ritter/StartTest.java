/*
 * On a fresh install, starting the app puts the main page at the bottom of the page stack with its
 * article list shown, and the terms-agreement dialog on top.
 */
package com.elravia.ritter;

import static org.junit.Assert.assertTrue;

import com.elravia.ritter.components.pages.Main.ArticleList.ArticleListView;
import com.elravia.ritter.pages.PageMain;
import com.elravia.ritter.pages.dialogs.PageDialogTermsAgree;

import org.junit.Test;

public class StartTest extends AppTest {
  @Test
  public void startShowsArticleListAndTermsOnFreshInstall() {
    start();
    assertTrue(page(0) instanceof PageMain);
    assertTrue(find(page(0), ArticleListView.class).isShown());
    assertTrue(topPage() instanceof PageDialogTermsAgree);
  }
}
