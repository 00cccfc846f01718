/*
 * Builds the list of articles kept in the public Documents folder, sorted newest first. `read()`
 * fills the list once, in the constructor.
 */
package com.elravia.ritter.models;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

/**
 * Loads every directory under Documents/com.elravia.ritter/articles as an article when constructed.
 */
public class ArticleList extends ArrayList<Article> {
    private File fileRoot;
    private File articlesDirectory;

    public ArticleList () {
        // Every article directory lives under this fixed root, so all instances see the same
        // articles.
        this.fileRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "com.elravia.ritter");
        this.articlesDirectory = new File(this.fileRoot, "articles");

        this.read();
    }

    private void read() {
        // Clearing first keeps a repeated read from duplicating entries.
        this.clear();
        if (this.articlesDirectory.exists()) {
            File[] articleDirectories = this.articlesDirectory.listFiles();
            if (articleDirectories != null) {
                for (File dir : articleDirectories) {
                    if (dir.isDirectory()) {
                        this.add(new Article(dir));
                    }
                }
                // Newest articles first
                this.sort(new Comparator<Article>() {
                    @Override
                    public int compare(Article a1, Article a2) {
                        // Reversed arguments give descending order. Articles without a stored time
                        // read 0 and sort last.
                        return Long.compare(a2.getCreateTime(), a1.getCreateTime());
                    }
                });
            }
        }
    }

    /**
     * Returns an article under a new random directory name without adding it to this list. Nothing
     * is written to disk until the article first saves its manifest, which creates the directory.
     */
    public Article createArticle() {
        String name = UUID.randomUUID().toString().replace("-", "");
        File root = new File(this.articlesDirectory, name);
        return new Article(root);
    }
}
