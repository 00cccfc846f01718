/*
 * Maps document paths onto files under the app's internal "documents" directory and flags that a
 * cloud sync is needed whenever one is saved or deleted. Saving also clears the file's uploaded
 * mark, so the next sync no longer treats its content as matched with the remote copy. Sync object
 * keys are paths relative to that base directory.
 */
package com.elravia.ritter.models;

import android.content.Context;

import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.models.CloudSynchronize.FileSyncObject;
import com.elravia.ritter.store.StorePageMain;

import java.io.File;

public class BaseFile extends EnhancedFile {
    /**
     * Returns null for a null context, so the constructor taking a context and a child name then
     * gets no parent directory.
     */
    public static File getBaseDirectory(Context context) {
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "documents");
    }

    private Context context;


    /**
     * @param child 文件名，可带目录例：abc/1.txt
     */

    public BaseFile(Context context, String child) {
        super(BaseFile.getBaseDirectory(context), child);
        this.context = context;
    }
    public BaseFile(BaseFile parentFile, String child) {
        super(parentFile, child);
        this.context = parentFile.context;
    }

    public BaseFile(Context context, File file) {
        super(file);
        this.context = context;
    }

    /**
     * 同步到云端的key
     */
    public String getFileSyncObjectKey() {
        // Strips the base path plus its trailing slash, e.g. ".../files/documents/abc/1.txt"
        // becomes "abc/1.txt"; a file outside the base directory keeps its absolute path as the
        // key.
        String base = BaseFile.getBaseDirectory(context).getAbsolutePath() + "/";
        return this.getAbsolutePath().replace(base, "");
    }

    @Override
    public boolean save(String content) {
        FileSyncObject fileSyncObject = new FileSyncObject(this.getFileSyncObjectKey(), context);
        fileSyncObject.setUploadedMark(false);
        StorePageMain.Actions.setNeedCloudSynchronize(true);
        return super.save(content);
    }

    @Override
    public boolean delete() {
        StorePageMain.Actions.setNeedCloudSynchronize(true);
        return super.delete();
    }

}
