/*
 * Stores a notebook as a directory under "notebooks" with a manifest.json and an assets folder.
 * The manifest's "articles" array holds the ordered ids of the articles the notebook contains, and
 * every accessor reads or writes the manifest on each call. The id-list methods add, remove,
 * reorder or prune ids by reading the array, building or editing a copy and saving it back.
 * Pruning asks Article.articleExist whether each id's directory still exists. Unlike Article,
 * every constructor here stamps a creation time.
 */
package com.elravia.ritter.models.document;

import android.content.Context;

import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.models.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Notebook {
    /**
     * Folder name under base storage that holds one subdirectory per notebook.
     */
    static final String FILE_DIR_NAME = "notebooks";

    private String id;
    private Context context;
    private BaseFile manifestFile;
    private BaseFile directory;
    private BaseFile assetsDirectory;

    /**
     * Each subdirectory becomes a Notebook, and the constructor calls setCreateTime, so listing
     * also writes a time into any manifest that lacks one. The list is sorted newest first, as in
     * Article.
     */
    static public ArrayList<Notebook> getAllNotebooks(Context context) {
        ArrayList<Notebook> notebooks = new ArrayList<Notebook>();

        File file = new BaseFile(context, FILE_DIR_NAME);
        if (!file.exists()) {
            return notebooks;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return notebooks;
        }
        for (File f1 : files) {
            if (f1.isDirectory()) {
                notebooks.add(new Notebook(context, f1.getName()));
            }
        }

        notebooks.sort(new Comparator<Notebook>(){
            @Override
            public int compare(Notebook o1, Notebook o2) {
                return Long.compare(o2.getCreateTime(), o1.getCreateTime());
            }
        });

        return notebooks;
    }

    /**
     * Creates a new notebook with a random 32-character hex id.
     */
    public Notebook(Context context) {
        this(context, UUID.randomUUID().toString().replace("-", ""));
    }

    public Notebook(Context context, String id) {
        this.context = context;
        this.id = id;

        directory = new BaseFile(context, FILE_DIR_NAME + "/" + id);
        manifestFile = new BaseFile(directory, "manifest.json");
        assetsDirectory = new BaseFile(directory, "assets");

        // Runs on every construction, including when an existing notebook is loaded; it writes
        // only when create_time is missing or below 1.
        setCreateTime();
    }
    
    public void delete() {
        directory.delete();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return manifestFile.readJSONStringField("name");
    }

    public void setName(String name) {
        manifestFile.saveJSONField("name", name);
    }

    /**
     * 毫秒创建时间戳
     */
    public long getCreateTime() {
        Long time = manifestFile.readJSONLongField("create_time");
        return time == null ? 0 : time;
    }

    private void setCreateTime() {
        Long time = manifestFile.readJSONLongField("create_time");
        if (time == null || time < 1) {
            time = new Date().getTime();
            manifestFile.saveJSONField("create_time", time);
        }
    }

    public String getDescription() {
        // Reads a plain top-level key here, unlike the "abstract.description" key that Article
        // reads.
        return manifestFile.readJSONStringField("description");
    }

    public void setDescription(String description) {
        manifestFile.saveJSONField("description", description);
    }

    /**
     * 封面图文件的绝对路径。没有封面时则为空。
     */
    public String getCoverFilePath() {
        String coverFileName = manifestFile.readJSONStringField("cover");
        if (coverFileName == null || coverFileName.length() < 1) {
            return "";
        }
        return new File(assetsDirectory, coverFileName).getAbsolutePath();
    }

    /**
     * 清除不存在的文章id（已被删除）
     */
    public void clearArticleIdNotExist() {
        // Keeps, in their original order, the ids whose article directory still exists; for
        // example [a, x, b] with x deleted becomes [a, b].
        JSONArray newOne = new JSONArray();
        JSONArray oldOne = manifestFile.readJSONArrayField("articles");
        for (int i = 0; i < oldOne.length(); i++) {
            String old = null;
            try {
                old = oldOne.getString(i);
            } catch(JSONException e) {
            }

            if (old != null && Article.articleExist(context, old)) {
                newOne.put(old);
            }
        }

        // Saves only when at least one entry was dropped, so an unchanged list does not rewrite
        // the manifest.
        if (newOne.length() < oldOne.length()) {
            manifestFile.saveJSONField("articles", newOne);
        }
    }

    /**
     * 获取文章id列表
     */
    public ArrayList<String> getArticleIdList() {
        // Entries that getString cannot read are skipped, so the returned list can be shorter than
        // the stored array.
        ArrayList<String> articleIds = new ArrayList<>();

        JSONArray oldArray = manifestFile.readJSONArrayField("articles");
        for (int i = 0; i < oldArray.length(); i++) {
            String tmp = null;
            try {
                tmp = oldArray.getString(i);
            } catch (JSONException e) {
            }

            if (tmp != null) {
                articleIds.add(tmp);
            }
        }

        return articleIds;
    }

    /**
     * 添加文章id
     */
    public void addArticleId(String articleId) {
        // Wraps the id in a one-element set for addArticleIds, which may empty that set.
        addArticleIds(new HashSet<String>() {{
            add(articleId);
        }});
    }

    /**
     * 添加多个文章id
     */
    public void addArticleIds(HashSet<String> articleIds) {
        // Null or empty input changes nothing.
        if (articleIds == null || articleIds.size() < 1) {
            return;
        }

        JSONArray articles = manifestFile.readJSONArrayField("articles");

        // 筛掉已添加的
        int setLength = articles.length();
        for (int i = 0; i < setLength; i++) {
            String oldArticleId = null;
            try {
                oldArticleId = articles.getString(i);
            } catch (JSONException e) {
            }

            // The caller's set is modified here: ids already in the array are removed from it. For
            // example, stored [a, b] with input {b, c} leaves the input as {c}.
            if (oldArticleId != null && articleIds.contains(oldArticleId)) {
                articleIds.remove(oldArticleId);
            }
        }
        if (articleIds.size() < 1) {
            return;
        }

        // New ids are appended in HashSet iteration order, not in the order the caller added them;
        // duplicates already in the stored array are left as they are.
        for (String id : articleIds) {
            articles.put(id);
        }

        manifestFile.saveJSONField("articles", articles);
    }

    /**
     * 移除多个文章id
     */
    public void removeArticleIds(HashSet<String> articleIds) {
        // articleIds must be non-null, because contains is called on it for each entry. Readable
        // entries not in the set keep their order, and unreadable ones are dropped.
        JSONArray articles = manifestFile.readJSONArrayField("articles");
        JSONArray newArticles = new JSONArray();
        int oldSetLength = articles.length();
        for (int i = 0; i < oldSetLength; i++) {
            String oldArticleId = null;
            try {
                oldArticleId = articles.getString(i);
            } catch (JSONException e) {
            }

            if (oldArticleId != null && !articleIds.contains(oldArticleId)) {
                newArticles.put(oldArticleId);
            }
        }

        manifestFile.saveJSONField("articles", newArticles);
    }

    /**
     * 文章排序
     * @param fromIndex 原下标
     * @param toIndex 现下标
     */
    public void sortArticleId(int fromIndex, int toIndex) {
        // Moves the id at fromIndex to toIndex and shifts the ones in between by one place. For
        // example, [a, b, c, d] moved from 0 to 2 shifts b and c left and puts a at 2, giving [b,
        // c, a, d]; moving from 3 to 1 gives [a, d, b, c].
        JSONArray articles = manifestFile.readJSONArrayField("articles");

        try {
            // An index outside the array makes get throw JSONException, which is caught before the
            // save, so the stored list is left unchanged.
            Object temp = articles.get(fromIndex);
            if (toIndex > fromIndex) {
                for (int i = fromIndex + 1; i <= toIndex; i++) {
                    articles.put(i - 1, articles.get(i));
                }
            } else if (toIndex < fromIndex) {
                for (int i = fromIndex - 1; i >= toIndex; i--) {
                    articles.put(i + 1, articles.get(i));
                }
            }
            // When the indexes are equal, both loops are skipped and the item is written back in
            // place before saving.
            articles.put(toIndex, temp);

            manifestFile.saveJSONField("articles", articles);
        } catch (JSONException e) {
        }
    }

    /**
     * 添加资源文件
     * @param originFilePath 原始文件路径
     * @return 生成的资源文件名
     */
    public String addResource(String originFilePath) {
        // Uses the same naming as Article.addResource: a random 32-character name with no
        // extension.
        String fileName = UUID.randomUUID().toString().replace("-", "");

        addResource(fileName, originFilePath);

        return fileName;
    }

    /**
     * 添加资源文件
     * @param originFilePath 原始文件路径
     * @param fileName 自定义资源文件名
     */
    public void addResource(String fileName, String originFilePath) {
        EnhancedFile originFile = new EnhancedFile(originFilePath);

        originFile.copyTo(new BaseFile(assetsDirectory, fileName));
    }

    /**
     * 更换笔记本封面
     */
    public void changeCover(String imageFilePath) {
        // The old cover file is left in assets.
        String coverFileName = addResource(imageFilePath);
        manifestFile.saveJSONField("cover", coverFileName);
    }
}
