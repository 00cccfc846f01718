/*
 * Represents one article stored as a directory holding `manifest.json` and an `assets` folder. The
 * constructor loads the manifest into memory, and the setters change it and write it straight back
 * through `JSONFile`. Getters read from the in-memory manifest and return defaults ("", 0) when a
 * key is missing. Resources are copied into `assets` under generated names, and `cleanResource`
 * removes the ones no longer listed.
 */
package com.elravia.ritter.models;

import com.elravia.ritter.common.utils.EnhancedFile;
import com.elravia.ritter.utils.JSONFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Article {
    private File fileRoot;
    private File manifestFile;
    private File assetsDirectory;
    private JSONObject manifest;

    public Article (File fileRoot) {
        this.fileRoot = fileRoot;
        this.manifestFile = new File(fileRoot, "manifest.json");
        this.assetsDirectory = new File(fileRoot, "assets");

        // Reading in the constructor means every getter can rely on `manifest` being non-null.
        this.read();
    }

    private void read() {
        JSONFile jsonFile = new JSONFile(this.manifestFile);
        this.manifest = jsonFile.readJSONObject();

        // A missing or unparsable manifest becomes a new object stamped with the current time. It
        // is written to disk only when a setter later calls `save()`.
        if (this.manifest == null) {
            this.manifest = new JSONObject();
            this.setCreateTime();
        }
    }

    private void save() {
        JSONFile jsonFile = new JSONFile(this.manifestFile);
        jsonFile.saveJSONObject(this.manifest);
    }

    public void delete() {
        deleteDirectory(this.fileRoot);
    }

    public String getName() {
        String name = "";
        // `getString` throws when the key is absent, leaving the empty-string default.
        try { name = this.manifest.getString("name"); } catch (JSONException ignored) {}
        return name;
    }

    public void setName(String name) {
        try { this.manifest.put("name", name); } catch (JSONException ignored) {}
        this.save();
    }

    public String getCoverPath() {
        String coverPath = null;
        try { coverPath = this.manifest.getString("cover"); } catch (JSONException ignored) {}
        // When no cover is stored, `coverPath` stays null and "" is returned. Otherwise the stored
        // name is resolved under `assets`, giving for example `<root>/assets/ab12...` as an
        // absolute path.
        return coverPath == null ? "" : new File(this.assetsDirectory, coverPath).getAbsolutePath();
    }

    public String getAssetsPath() {
        return this.assetsDirectory.getAbsolutePath();
    }

    public long getCreateTime() {
        long createTime = 0L;
        // Articles without a stored time report 0.
        try { createTime = this.manifest.getLong("create_time"); } catch (JSONException ignored) {}
        return createTime;
    }

    private void setCreateTime() {
        try { this.manifest.put("create_time", new Date().getTime()); } catch (JSONException ignored) {}
    }

    public String getJSONString() {
        return this.manifest.toString();
    }

    public void setJSONString(String jsonString) {
        // If the string is not a valid JSON object, the old manifest is kept and saved again
        // unchanged.
        try { this.manifest = new JSONObject(jsonString); } catch (JSONException ignored) {}
        this.save();
    }

    public String addResource(String path) {
        // Produces a random 32-character hex name, so copied resources do not collide with
        // existing asset files.
        String resourceName = UUID.randomUUID().toString().replace("-", "");
        this.addResource(resourceName, path);
        return resourceName;
    }

    public void addResource(String resourceName, String path) {
        EnhancedFile enhancedResource = new EnhancedFile(path);
        enhancedResource.copyTo(new EnhancedFile(this.assetsDirectory, resourceName));
    }

    /**
     * Deletes every plain file directly in `assets` whose name is not in the list. Subdirectories
     * are left alone.
     */
    public void cleanResource(ArrayList<String> useResourceList) {
        if (this.assetsDirectory.exists()) {
            File[] files = this.assetsDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    if (!useResourceList.contains(files[i].getName())) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    public void changeCover(String coverPath) {
        // The previous cover file stays in `assets` until `cleanResource` drops it.
        String coverName = this.addResource(coverPath);
        try { this.manifest.put("cover", coverName); } catch (JSONException ignored) {}
        this.save();
    }

    private void deleteFile(File file) {
        if (file != null && file.isFile() && file.exists()) {
            file.delete();
        }
    }

    private void deleteDirectory(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        // Children are removed first because `File.delete()` cannot remove a directory that still
        // has entries.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                deleteFile(new File(file.getAbsolutePath()));
            } else {
                deleteDirectory(new File(file.getAbsolutePath()));
            }
        }
        dir.delete();
    }
}
