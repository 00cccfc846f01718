/*
 * Checks the file-backed Article and Notebook models under Robolectric. Each test writes through
 * one instance, then builds a second instance from the id, so the assertions see what was
 * persisted rather than in-memory state.
 */
package com.elravia.ritter.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void articleManifestKeepsNameCreateTimeAndTags() throws Exception {
    Article article = new Article(context);
    article.setName("草稿");
    article.addTag("诗");
    article.addTag("旅行");
    article.removeTag("诗");
    // Built from the id, so name, tags and create_time here come from the manifest written by the
    // calls above.
    Article reread = new Article(context, article.getId());
    JSONObject manifest = new JSONObject(reread.readManifestFileString());
    assertEquals("草稿", manifest.getString("name"));
    assertTrue(manifest.getLong("create_time") > 0);
    assertEquals(List.of("旅行"), reread.getTags());
    assertFalse(reread.hasTag("诗"));
    // This count relies on no other article existing in this test's files directory.
    assertEquals(1, Article.getAllArticles(context).size());
    article.delete();
    assertFalse(Article.articleExist(context, article.getId()));
  }

  @Test
  public void notebookArticleIdsAddWithoutDuplicatesRemoveAndSort() {
    Notebook notebook = new Notebook(context);
    notebook.setName("旅行");
    notebook.setDescription("路上");
    notebook.addArticleIds(new HashSet<>(List.of("a")));
    notebook.addArticleId("b");
    notebook.addArticleId("c");
    // Adding "a" again changes nothing: ids stay unique and keep their order.
    notebook.addArticleId("a");
    notebook.addArticleId("d");
    assertEquals(List.of("a", "b", "c", "d"), notebook.getArticleIdList());
    // Worked example: move index 1 to 3. [a,b,c,d] minus b is [a,c,d], and inserting b at 3 gives
    // [a,c,d,b]. The next call, move 3 to 0, takes b back out and inserts it first: [b,a,c,d].
    notebook.sortArticleId(1, 3);
    assertEquals(List.of("a", "c", "d", "b"), notebook.getArticleIdList());
    notebook.sortArticleId(3, 0);
    assertEquals(List.of("b", "a", "c", "d"), notebook.getArticleIdList());
    // Removing a and d leaves [b,c], which the re-read instance confirms on disk.
    notebook.removeArticleIds(new HashSet<>(List.of("a", "d")));
    Notebook reread = new Notebook(context, notebook.getId());
    assertEquals(List.of("b", "c"), reread.getArticleIdList());
    assertEquals("旅行", reread.getName());
    assertEquals("路上", reread.getDescription());
  }

  @Test
  public void coverAndResourcesAreCopiedAndUnlinkedOnesCleaned() throws Exception {
    File image = new File(context.getCacheDir(), "picked.png");
    try (FileWriter out = new FileWriter(image)) {
      out.write("image");
    }
    Article article = new Article(context);
    article.changeCover(image.getPath());
    // The same source is added twice and gives two names. Only the first, together with the
    // cover's name, is passed to cleanResourceNotIn, so only the second is removed.
    String kept = article.addResource(image.getPath());
    String dropped = article.addResource(image.getPath());
    File cover = new File(article.getCoverFilePath());
    assertTrue(cover.isFile());
    article.cleanResourceNotIn(new ArrayList<>(List.of(cover.getName(), kept)));
    assertTrue(new File(article.getAssetsPath(), kept).isFile());
    assertFalse(new File(article.getAssetsPath(), dropped).exists());
    assertTrue(cover.isFile());
  }
}
