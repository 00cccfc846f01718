/*
 * Extends File with helpers that create missing parent folders, copy through Pipe, list and delete
 * folder trees, and read or write the file as text or JSON. Every JSON reader and writer starts
 * from readString. That method caches its text in the object, and save replaces the cache, so a
 * JSON change saved here is seen by the next read on the same object. Dotted keys such as "a.b.c"
 * walk nested objects, and the typed readers turn missing or mismatched values into fixed
 * defaults.
 */
package com.elravia.ritter.common.utils.io;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnhancedFile extends File {

    /**
     * The first readString that finds the file fills this, and each successful save replaces it;
     * nothing else resets it, so later reads return it even after copyFrom, delete or another
     * object changes the file.
     */
    private String readStringCache;

    public EnhancedFile(@NonNull String pathname) {
        super(pathname);
    }

    public EnhancedFile(File parent, @NonNull String child) {
        super(parent, child);
    }

    public EnhancedFile(@NonNull File parent) {
        super(parent, "");
    }

    /**
     * Returns false when the path has no parent or the parent is a regular file, true when the
     * parent folder already exists, and otherwise whether mkdirs created it.
     */
    public boolean ensureParentExistence() {
        // 确保上级文件夹的存在
        File parentDir = this.getParentFile();
        if (parentDir == null) {
            return false;
        }
        if (parentDir.isFile()) {
            return false;
        }
        if (!parentDir.exists()) {
            return parentDir.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * The parent result is ignored; if the folder cannot be made, Pipe fails to open dest and
     * copies nothing.
     */
    public void copyTo(File dest) {
        // 确保上级文件夹的存在
        new EnhancedFile(dest).ensureParentExistence();
        // 开始pipe
        new Pipe()
                .pipeInFrom(this)
                .pipeOutTo(dest)
                .startPipe();
    }

    /**
     * Pipe closes dest when it finishes, so the caller cannot write to it afterwards.
     */
    public void copyTo(OutputStream dest) {
        // 开始pipe
        new Pipe()
                .pipeInFrom(this)
                .pipeOutTo(dest)
                .startPipe();
    }

    public void copyFrom(File src) {
        // 确保上级文件夹的存在
        this.ensureParentExistence();
        // 开始pipe
        new Pipe()
                .pipeInFrom(src)
                .pipeOutTo(this)
                .startPipe();
    }

    public void copyFrom(InputStream src) {
        // 确保上级文件夹的存在
        this.ensureParentExistence();
        // 开始pipe
        new Pipe()
                .pipeInFrom(src)
                .pipeOutTo(this)
                .startPipe();
    }

    /**
     * Only regular files are collected, and a path that is not a folder gives an empty list. Each
     * subfolder's files go in front of those found so far: for entries a.txt then sub holding
     * b.txt, the list is [b.txt, a.txt].
     */
    public ArrayList<File> listAllFiles() {
        ArrayList<File> result = new ArrayList<>();
        if (this.isDirectory()) {
            for (File file : this.listFiles()) {
                if (file.isFile()) {
                    result.add(file);
                } else if (file.isDirectory()) {
                    ArrayList<File> fromItem = new EnhancedFile(file).listAllFiles();
                    fromItem.addAll(result);
                    result = fromItem;
                }
            }
        }
        return result;
    }

    @Override
    public boolean delete() {
        // Children go first because a folder must be empty before File.delete removes it; their
        // results are dropped, so a failed child shows only as false from this folder.
        if (this.isDirectory()) {
            for (File file : this.listFiles()) {
                new EnhancedFile(file).delete();
            }
        }
        return super.delete();
    }

    /**
     * A missing file gives "" without filling the cache, so a later call reads again. Text is
     * decoded in the default charset in 4096-char chunks, and after an I/O error whatever was read
     * is cached and returned.
     */
    public String readString() {
        // 如果缓存内容存在就直接返回缓存
        if (this.readStringCache != null) {
            return this.readStringCache;
        }
        // 返回从file得来的String
        InputStream is = null;
        try {
            is = new FileInputStream(this);
        } catch (FileNotFoundException ignored) {}
        // 如果不存在就返回空
        if (is == null) {
            return "";
        }
        // 如果存在，就读取file的内容
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder out = new StringBuilder();
        char[] buffer = new char[4096];
        int size;
        try {
            while ((size = reader.read(buffer)) != -1) {
                out.append(buffer, 0, size);
            }
        } catch (IOException ignored) {
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {}
        }
        this.readStringCache = out.toString();
        return this.readStringCache;
    }

    /**
     * Creates parent folders and the file when missing, then overwrites all content with text in
     * the default charset. The cache changes and true is returned only after the write succeeds; a
     * failing close is ignored.
     */
    public boolean save(String text) {
        // 确保文件存在
        if (!this.exists()) {
            this.ensureParentExistence();
            try {
                this.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (os != null) {
            try {
                os.write(text.getBytes());
                this.readStringCache = text;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    os.close();
                } catch (IOException ignored) {}
            }
        }
        return false;
    }

    /**
     * Never returns null: an empty or missing file, or text that is not a JSON object, gives a new
     * empty object.
     */
    public JSONObject readJSONObject() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(readString());
        } catch (JSONException ignored) {}
        if (jsonObj == null) {
            return new JSONObject();
        } else {
            return jsonObj;
        }
    }

    /**
     * Every segment but the last must name a nested object. For "user.profile.name" the loop steps
     * into user, then profile, then reads name; a missing segment or a non-object on the path ends
     * the loop and yields null.
     */
    public Object readJSONField(String key) {
        JSONObject jsonObj = this.readJSONObject();
        if (jsonObj == null) {
            return null;
        }
        String[] subObjKeys = key.split("\\.");
        Object data = null;
        for (int i = 0; i < subObjKeys.length; i++) {
            String subObjKey = subObjKeys[i];
            try {
                if (i < subObjKeys.length - 1) {
                    jsonObj = jsonObj.getJSONObject(subObjKey);
                } else {
                    data = jsonObj.get(subObjKey);
                }
            } catch (JSONException ignored) {
                // A missing object on the path means the field is missing too.
                break;
            }
            if (jsonObj == null) {
                break;
            }
        }
        return data;
    }

    public JSONArray readJSONArrayField(String key) {
        Object obj = readJSONField(key);
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }
        return new JSONArray();
    }

    public String readJSONStringField(String key) {
        Object obj = readJSONField(key);
        if (obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    /**
     * The check is on the exact type the parser produced, so a number held as another type, such
     * as a Long, gives 0 just like a missing field.
     */
    public Integer readJSONIntegerField(String key) {
        Object obj = readJSONField(key);
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        return 0;
    }

    public Double readJSONDoubleField(String key) {
        Object obj = readJSONField(key);
        if (obj instanceof Double) {
            return (Double) obj;
        }
        return 0D;
    }

    public Long readJSONLongField(String key) {
        Object obj = readJSONField(key);
        if (obj instanceof Long) {
            return (Long) obj;
        }
        return 0L;
    }

    public Boolean readJSONBooleanField(String key) {
        Object obj = readJSONField(key);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }

    public boolean saveJSONField(String key, Object data) {
        return saveJSONField(key, data, false);
    }

    /**
     * Intermediate objects on a dotted path are not created. The result is true only when the last
     * segment was reached and the whole object was saved.
     */
    public boolean saveJSONField(String key, Object data, boolean isDelete) {
        // getJSONObject returns the nested object held inside rootObj, so changing jsonObj below
        // also changes rootObj, which is what gets saved.
        JSONObject rootObj = this.readJSONObject();
        JSONObject jsonObj = rootObj;
        String[] subObjKeys = key.split("\\.");
        boolean result = false;
        for (int i = 0; i < subObjKeys.length; i++) {
            String subObjKey = subObjKeys[i];
            try {
                if (i < subObjKeys.length - 1) {
                    jsonObj = jsonObj.getJSONObject(subObjKey);
                } else {
                    if (isDelete) {
                        // Removing an absent key throws nothing, so removeJSONField still saves
                        // and returns true for a key that was not there.
                        jsonObj.remove(subObjKey);
                    } else {
                        jsonObj.put(subObjKey, data);
                    }
                    result = this.save(rootObj.toString());
                }
            } catch (JSONException ignored) {
                // A missing object on the path: nothing is written.
                break;
            }
            if (jsonObj == null) {
                break;
            }
        }
        return result;
    }

    public boolean removeJSONField(String key) {
        return saveJSONField(key, null, true);
    }

}
