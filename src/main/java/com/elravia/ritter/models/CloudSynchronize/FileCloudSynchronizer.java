/*
 * Runs one cloud sync pass for the signed-in account in three chained steps: list remote objects
 * under the account prefix, add every local document, then let each FileSyncObject decide between
 * upload, download or delete. The steps share the instance's syncObjectMap, keyed by path relative
 * to the documents directory, and a null map marks a failed listing. setContext must be called
 * before synchronize, because the static context is used for the storage client and for local file
 * paths.
 */
package com.elravia.ritter.models.CloudSynchronize;

import android.content.Context;

import com.cysatix.redroid.utils.Async;
import com.cysatix.redroid.utils.Promise;
import com.cysatix.redroid.utils.Timer;
import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.models.BaseFile;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StorePageMain;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.tag.ListBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCloudSynchronizer {

    /**
     * Shared by every step and by each FileSyncObject created here; it stays null until setContext
     * is called.
     */
    private static Context context;
    public static void setContext(Context context) {
        FileCloudSynchronizer.context = context;
    }

    /**
     * Created lazily on first use and then reused, so syncObjectMap belongs to that one shared
     * instance.
     */
    private static FileCloudSynchronizer instance;
    public static FileCloudSynchronizer getInstance() {
        if (FileCloudSynchronizer.instance == null) {
            FileCloudSynchronizer.instance = new FileCloudSynchronizer();
        }
        return FileCloudSynchronizer.instance;
    }

    /**
     * Rebuilt at the start of each pass; entries from the remote listing and from local files are
     * merged under the same relative key.
     */
    private HashMap<String, FileSyncObject> syncObjectMap;


    public void synchronize(){
        // A pass is skipped while sync is disabled or another pass is still marked SYNCHRONIZING.
        if (!StorePageMain.enableCloudSynchronize.get() || StorePageMain.cloudSynchronizeStatus.get() == StorePageMain.SyncStatus.SYNCHRONIZING) {
            return;
        }
        String accountId = StoreManagerAccount.id.get();
        if (accountId == null || accountId.length() < 1) {
            return;
        }
        // Set before any work starts, so a second call made during this pass returns at the check
        // above.
        StorePageMain.Actions.setCloudSynchronizeStatus(StorePageMain.SyncStatus.SYNCHRONIZING);

        syncObjectMap = new HashMap<>();
        Async async = new Async();
        // The order matters: the local step and the decision step read the map that the remote
        // listing fills or nulls.
        async
                .await(prepareSyncObjectFromRemote())
                .await(prepareSyncObjectFromLocal())
                .await(processSynchronize())
                .execute()
        ;

    }
    public Promise prepareSyncObjectFromRemote() {
        return new Promise() {
            @Override
            protected void run(Object... args) {
                String accountId = StoreManagerAccount.id.get();
                GetBucketRequest getBucketRequest = new GetBucketRequest(FileSyncObject.bucket);
                // Only objects under "accountId/" are listed, so other accounts' files never enter
                // the map.
                getBucketRequest.setPrefix(accountId + "/");
                // The service returns at most 1000 keys a request, whatever is asked; a truncated
                // listing is continued from its next marker below.
                getBucketRequest.setMaxKeys(9999);
                CosXmlService cosXmlService = QCloudCOSHelper.getCosXmlService(FileCloudSynchronizer.context);
                cosXmlService.getBucketAsync(getBucketRequest, new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        GetBucketResult getBucketResult = (GetBucketResult) result;
                        List<ListBucket.Contents> fileList = null;
                        try{
                            fileList = getBucketResult.listBucket.contentsList;
                        } catch (Exception e) {}
                        if (fileList != null){
                            for (ListBucket.Contents syncObject : fileList) {
                                String objectKey = null;
                                try{
                                    // Drops the account prefix and its slash, e.g. "42/abc/1.txt"
                                    // becomes "abc/1.txt"; a key shorter than the prefix throws
                                    // and is skipped.
                                    objectKey = syncObject.key.substring(accountId.length() + 1);
                                } catch (Exception e) {
                                    continue;
                                }
                                // An empty remainder, such as a key that is only "42/", is not a
                                // file and is skipped.
                                if (objectKey == null || objectKey.length() < 1) {
                                    continue;
                                }
                                FileSyncObject fileSyncObject = syncObjectMap.get(objectKey);
                                if (fileSyncObject == null){
                                    fileSyncObject = new FileSyncObject(objectKey, context);
                                }
                                // Only objects seen in the listing are marked as existing
                                // remotely; others keep the default false.
                                fileSyncObject.setRemoteExistence(true);
                                fileSyncObject.setRemoteETag(syncObject.eTag);
                                syncObjectMap.put(objectKey, fileSyncObject);
                            }
                        }
                        // A truncated listing is requested again from nextMarker with this same
                        // listener, so entries keep accumulating and finish() runs once, after the
                        // last page.
                        if (getBucketResult.listBucket != null && getBucketResult.listBucket.isTruncated) {
                            getBucketRequest.setMarker(getBucketResult.listBucket.nextMarker);
                            cosXmlService.getBucketAsync(getBucketRequest, this);
                            return;
                        }
                        finish();
                    }
                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        // A null map tells the later steps that the listing failed; the
                        // OFFLINE status stays until the next run.
                        StorePageMain.Actions.setCloudSynchronizeStatus(StorePageMain.SyncStatus.OFFLINE);
                        FileCloudSynchronizer.this.syncObjectMap = null;
                        finish();
                    }
                });
            }
        };
    }

    public Promise prepareSyncObjectFromLocal() {
        return new Promise() {
            @Override
            protected void run(Object... args) {
                // Skipped when the listing failed, so no local file is treated as missing remotely
                // and deleted.
                if (syncObjectMap != null) {
                    File baseDirectory = BaseFile.getBaseDirectory(context);
                    EnhancedFile entry = new EnhancedFile(baseDirectory);
                    List<File> fileList = entry.listAllFiles();
                    for (File file : fileList) {
                        // Wrapping the file as a BaseFile gives it the same relative key as the
                        // one stripped from the remote listing.
                        BaseFile baseFile = new BaseFile(context, file);
                        String objectKey = baseFile.getFileSyncObjectKey();
                        FileSyncObject fileSyncObject = syncObjectMap.get(objectKey);
                        if (fileSyncObject == null){
                            fileSyncObject = new FileSyncObject(objectKey, context);
                        }
                        // A file found on both sides keeps the single entry that already holds its
                        // remote flag and ETag.
                        syncObjectMap.put(objectKey, fileSyncObject);
                    }
                }
                finish();
            }
        };
    }

    public Promise processSynchronize() {
        return new Promise() {
            @Override
            protected void run(Object... args) {
                // With a null map the listing failed, and its OFFLINE status is kept.
                if (syncObjectMap != null) {
                    // 同步所有文件
                    ArrayList<Promise> promiseList = new ArrayList<>();
                    for (Map.Entry<String, FileSyncObject> entry : syncObjectMap.entrySet()) {
                        FileSyncObject fileSyncObject = entry.getValue();
                        // Each entry starts its own transfer or deletion decision; this loop only
                        // collects the promises.
                        Promise promise = fileSyncObject.synchronize();
                        promiseList.add(promise);
                    }
                    Async async = new Async();
                    // Runs after every per-file promise has finished. The status shows SUCCESS for
                    // 2000 ms and then returns to DEFAULT, unless another run has started.
                    async.awaitAll(promiseList).await(new Promise() {
                        @Override
                        protected void run(Object... args) {
                            // The article and notebook lists are refreshed so downloaded or
                            // deleted files show up.
                            StorePageMain.Actions.refreshArticleList(context);
                            StorePageMain.Actions.refreshNotebookList(context);
                            StorePageMain.Actions.setCloudSynchronizeStatus(StorePageMain.SyncStatus.SUCCESS);
                            // Clears the flag that BaseFile sets on save and delete.
                            StorePageMain.Actions.setNeedCloudSynchronize(false);
                            finish();
                            Timer timer = new Timer();
                            timer.setTimeout(new Runnable() {
                                @Override
                                public void run() {
                                    // A run started since then keeps its own status.
                                    if (StorePageMain.cloudSynchronizeStatus.get() != StorePageMain.SyncStatus.SUCCESS) return;
                                    StorePageMain.Actions.setCloudSynchronizeStatus(StorePageMain.SyncStatus.DEFAULT);
                                }
                            }, 2000);
                        }
                    }).execute();
                }
                // This finish() is outside the inner chain, so the outer promise does not wait on
                // the per-file promises; status updates come from the inner chain.
                finish();
            }
        };
    }

}
