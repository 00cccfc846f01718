/*
 * Represents one article stored as a directory under "articles" in app storage, holding a
 * manifest.json and an assets folder. Metadata such as name, creation time, cover and tags lives
 * as fields of the manifest. Each getter or setter reads or writes that file when called, so the
 * object itself keeps only the id and path handles. Static helpers scan the articles directory to
 * list articles or check that one exists. Resource methods copy outside files into assets under
 * generated names, and cleanResourceNotIn later deletes asset files that are no longer listed.
 */
package com.elravia.ritter.models.document;

import android.content.Context;

import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.models.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Article {
    private String id;
    private BaseFile manifestFile;
    private BaseFile directory;
    private BaseFile assetsDirectory;
    private Context context;

    /**
     * Builds an Article for each subdirectory of "articles", using the directory name as the id.
     * Plain files are skipped, and a missing or unlistable directory yields an empty list.
     */
    public static ArrayList<Article> getAllArticles(Context context) {
        ArrayList<Article> articles = new ArrayList<Article>();

        File file = new BaseFile(context, "articles");
        if (!file.exists()) {
            return articles;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return articles;
        }
        for (File f1 : files) {
            if (f1.isDirectory()) {
                articles.add(new Article(context, f1.getName()));
            }
        }
        // Sorts newest first because the arguments are swapped, so a time of 2000 sorts before
        // 1000; articles without create_time count as 0 and end up last.
        articles.sort(new Comparator<Article>(){
            @Override
            public int compare(Article o1, Article o2) {
                return Long.compare(o2.getCreateTime(), o1.getCreateTime());
            }
        });

        return articles;
    }

    /**
     * An id counts as existing only when its path is a directory; a regular file with that name
     * returns false.
     */
    public static boolean articleExist(Context context, String id) {
        BaseFile file = new BaseFile(context, "articles");
        File articleFile = new File(file, id);
        return articleFile.isDirectory();
    }

    /**
     * Creates a new article whose id is a random UUID with its hyphens removed (32 hex
     * characters), then stamps its creation time. The id constructor does not set the time, so
     * only brand-new articles get one here.
     */
    public Article(Context context) {
        this(context, UUID.randomUUID().toString().replace("-", ""));

        setCreateTime();
    }

    /**
     * Only builds the path handles for articles/<id>, its manifest.json and its assets folder; the
     * id is not checked against disk, so use articleExist first when that matters.
     */
    public Article(Context context, String id) {
        this.context = context;
        this.id = id;

        directory = new BaseFile(context, "articles/" + id);
        manifestFile = new BaseFile(directory, "manifest.json");
        assetsDirectory = new BaseFile(directory, "assets");
    }

    public void delete() {
        directory.delete();
    }

    /**
     * 读取配置信息和文章Markdown代码
     */
    public String readManifestFileString() {
        return manifestFile.readString();
    }

    /**
     * 保存配置信息和文章Markdown代码
     */
    public void saveManifestFileString(String manifestFileString) {
        manifestFile.save(manifestFileString);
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
        // A missing field reads as 0, which places the article last in getAllArticles.
        Long time = manifestFile.readJSONLongField("create_time");
        return time == null ? 0 : time;
    }

    /**
     * Writes the current time in milliseconds only when create_time is missing or below 1, so an
     * existing creation time is never overwritten.
     */
    private void setCreateTime() {
        Long time = manifestFile.readJSONLongField("create_time");
        if (time == null || time < 1) {
            time = new Date().getTime();
            manifestFile.saveJSONField("create_time", time);
        }
    }

    public String getDescription() {
        // Reads the key "abstract.description" exactly as it is passed to readJSONStringField;
        // this class has no setter for it.
        return manifestFile.readJSONStringField("abstract.description");
    }

    /**
     * 封面图文件的绝对路径。没有封面时则为空。
     */
    public String getCoverFilePath() {
        // Returns the path where the cover would be; the file itself is not checked for existence.
        String coverFileName = manifestFile.readJSONStringField("cover");
        if (coverFileName == null || coverFileName.length() < 1) {
            return "";
        }
        return new File(assetsDirectory, coverFileName).getAbsolutePath();
    }

    public String getAssetsPath() {
        return assetsDirectory.getAbsolutePath();
    }

    /**
     * 获取文章的关键字（标签）
     */
    public ArrayList<String> getTags() {
        // Keeps only entries that are Java Strings, so numbers or objects in the tags array are
        // skipped rather than converted. An entry whose get fails leaves tmp null and is skipped
        // as well.
        ArrayList<String> tags = new ArrayList<>();

        JSONArray oldTagsArray = manifestFile.readJSONArrayField("tags");
        for (int i = 0; i < oldTagsArray.length(); i++) {
            Object tmp = null;
            try {
                tmp = oldTagsArray.get(i);
            } catch (JSONException e) {
            }

            if (tmp instanceof String) {
                tags.add((String)tmp);
            }
        }

        return tags;
    }

    /**
     * 是否已添加某标签
     */
    public boolean hasTag(String tag) {
        ArrayList<String> tags = getTags();
        if (tags == null) {
            return false;
        }
        return tags.contains(tag);
    }

    /**
     * 添加文章关键字（标签）
     */
    public void addTag(String tag) {
        // Appends without checking for duplicates, so adding the same tag twice stores it twice;
        // call hasTag first to avoid that.
        JSONArray tags = manifestFile.readJSONArrayField("tags");
        tags.put(tag);

        manifestFile.saveJSONField("tags", tags);
    }

    /**
     * 删除文章关键字（标签）
     */
    public void removeTag(String tag) {
        if (tag == null) {
            return;
        }

        // Rebuilds the array without every entry equal to tag, so all duplicates are removed.
        // Entries that getString cannot read are also dropped from the saved array.
        JSONArray tags = manifestFile.readJSONArrayField("tags");
        JSONArray newTags = new JSONArray();
        for (int i = 0; i < tags.length(); i++) {
            try {
                String oldTag = tags.getString(i);
                if (!tag.equals(oldTag)) {
                    newTags.put(oldTag);
                }
            } catch (JSONException e) {
            }
        }

        manifestFile.saveJSONField("tags", newTags);
    }

    /**
     * 添加文章资源
     * @param originFilePath 原始文件路径
     * @return 生成的资源文件名
     */
    public String addResource(String originFilePath) {
        // The generated name has no extension, so callers must keep the returned name to find the
        // file again.
        String fileName = UUID.randomUUID().toString().replace("-", "");

        addResource(fileName, originFilePath);

        return fileName;
    }

    /**
     * 添加文章资源
     * @param originFilePath 原始文件路径
     * @param fileName 自定义资源文件名
     */
    public void addResource(String fileName, String originFilePath) {
        EnhancedFile originFile = new EnhancedFile(originFilePath);

        originFile.copyTo(new BaseFile(assetsDirectory, fileName));
    }

    /**
     * 清除部分文章资源
     * @param resourcesNeeded 需要保留的资源文件
     */
    public void cleanResourceNotIn(ArrayList<String> resourcesNeeded) {
        // Nothing to clean if the assets folder was never created.
        if (!assetsDirectory.exists()) {
            return;
        }

        File[] assetFiles = assetsDirectory.listFiles();
        for (int i = 0; i < assetFiles.length; i++) {
            File file = assetFiles[i];
            // Subdirectories are never deleted; only regular files are checked.
            if (!file.isFile()) {
                continue;
            }

            // Names must match exactly, so resourcesNeeded must hold bare file names; an entry
            // with a path prefix does not protect its file.
            if (!resourcesNeeded.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /**
     * 更换文章封面
     */
    public void changeCover(String imageFilePath) {
        // The previous cover file stays in assets until cleanResourceNotIn removes it.
        String coverFileName = addResource(imageFilePath);
        manifestFile.saveJSONField("cover", coverFileName);
    }
}
