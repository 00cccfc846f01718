/*
 * Wraps a single file for reading and writing one JSON object as text. Reads turn any failure into
 * a null result, and writes turn any failure into `false`, so callers never handle I/O exceptions.
 */
package com.elravia.ritter.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFile {
    private File file;

    public JSONFile(File file) {
        this.file = file;
    }

    /**
     * Returns null when the file is missing or unreadable, or when its text is not a JSON object.
     * `Article` relies on that null to start a fresh manifest.
     */
    public JSONObject readJSONObject() {
        String content = this.readFileString();
        JSONObject jsonObject = null;
        try { jsonObject = new JSONObject(content); } catch (JSONException ignored) {}
        return jsonObject;
    }

    /**
     * Returns false when the file could not be opened or written.
     */
    public boolean saveJSONObject(JSONObject jsonObject) {
        return this.saveFileString(jsonObject.toString());
    }

    private String readFileString() {
        FileInputStream jsonFileInputStream = null;
        try { jsonFileInputStream = new FileInputStream(this.file); } catch (FileNotFoundException ignored) {}
        // A missing file gives empty content, which then fails to parse, so `readJSONObject`
        // returns null.
        if (jsonFileInputStream == null) return "";

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(jsonFileInputStream));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) stringBuilder.append(line);
        } catch (IOException ignored) {
        } finally {
            try { bufferedReader.close(); } catch (IOException ignored) {}
        }

        return stringBuilder.toString();
    }

    private boolean saveFileString(String string) {
        if (!this.file.exists()) {
            // Creates missing parent folders, which is how a new article's directory first appears
            // on disk.
            this.file.getParentFile().mkdirs();
            try {this.file.createNewFile(); } catch (IOException ignored) {}
        }

        FileOutputStream outputStream = null;
        // Opening the stream truncates the existing file, so the whole object replaces the old
        // content.
        try { outputStream = new FileOutputStream(this.file); } catch (FileNotFoundException ignored) {}
        if (outputStream == null) return false;
        // `getBytes()` encodes with the platform's default charset.
        try { outputStream.write(string.getBytes()); return true; } catch (IOException ignored) {
            return false;
        } finally {
            try { outputStream.close(); } catch (IOException ignored) {}
        }
    }
}
