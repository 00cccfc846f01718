/*
 * Decides and performs the sync action for one document key by comparing local existence, remote
 * existence and ETag with two values kept in MMKV: the ETag last matched and an uploaded mark.
 * Uploads and downloads return promises that finish after the transfer succeeds or fails;
 * deletions run directly and are not awaited. A successful upload or download stores the result's
 * ETag and sets the mark; a deletion clears both.
 */
package com.elravia.ritter.models.CloudSynchronize;

import android.content.Context;
import android.util.Log;

import com.cysatix.redroid.utils.Promise;
import com.elravia.ritter.models.BaseFile;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerMMKV;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.mmkv.MMKV;

public class FileSyncObject {
    public static final String bucket = "ritter-user-documents-YOUR_APP_ID";

    /**
     * Path relative to the documents directory, without the account prefix; the remote key is
     * "accountId/" plus this.
     */
    private String objectKey;

    private Context context;
    public FileSyncObject(String objectKey, Context context){
        this.objectKey = objectKey;
        this.context = context;
    }

    /**
     * Defaults to false and is set only from the remote listing.
     */
    private boolean remoteExist;
    public void setRemoteExistence(boolean existence) {
        this.remoteExist = existence;
    }

    public boolean getLocalExistence() {
        BaseFile file = new BaseFile(this.context, this.objectKey);
        return file.exists();
    }

    private String remoteETag;
    public void setRemoteETag(String eTag){
        this.remoteETag = eTag;
    }

    /**
     * A null ETag removes the stored entry, so getLocalETag then returns null as for a
     * never-synced file.
     */
    public void setLocalETag(String eTag){
        if (eTag == null) {
            MMKV.defaultMMKV().remove(StoreManagerMMKV.PREFIX__FILE_SYNC__E_TAG + this.objectKey);
        } else {
            MMKV.defaultMMKV().encode(StoreManagerMMKV.PREFIX__FILE_SYNC__E_TAG + this.objectKey, eTag);
        }

    }
    public String getLocalETag() {
        return MMKV.defaultMMKV().decodeString(StoreManagerMMKV.PREFIX__FILE_SYNC__E_TAG + this.objectKey);
    }

    public void setUploadedMark(boolean uploaded) {
        if (uploaded) {
            MMKV.defaultMMKV().encode(StoreManagerMMKV.PREFIX__FILE_SYNC__UPLOADED_MARK + this.objectKey, true);
        } else {
            MMKV.defaultMMKV().remove(StoreManagerMMKV.PREFIX__FILE_SYNC__UPLOADED_MARK + this.objectKey);
        }

    }
    public boolean getUploadedMark() {
        return MMKV.defaultMMKV().decodeBool(StoreManagerMMKV.PREFIX__FILE_SYNC__UPLOADED_MARK + this.objectKey, false);
    }

    /**
     * A null return from getLocalETag means the key was never matched; a stored value with one
     * side missing means a side was deleted since the last match.
     */
    public Promise synchronize() {
        TransferManager transferManager = QCloudCOSHelper.getTransferManager(this.context);
        boolean localExistence = this.getLocalExistence();
        // 分别从以下方面考虑：
        // 本地文件存在性
        // 远端文件存在性
        // 是否曾成功匹配的云端本地标记（上传或下载）
        if (localExistence && this.remoteExist) {
            // 如果本地存在，且远端存在
            // 云端文件ETag和本地缓存的ETag都存在且相等，且存在上传标记，则不执行操作
            if (this.remoteETag == null || !this.remoteETag.equals(this.getLocalETag())) {
                if (this.getUploadedMark()){
                    // 上次没有匹配成功，但是远端文件是自己上传的，例如文件被移动到其他路径，暂时将该文件同步到本地
                    return this.download(transferManager);
                } else {
                    // 云端和本地都有相同路径且内容不一致的文件，假定该文件是另一设备上传的，且记录下这种冲突
                    Log.v("ABC","两端冲突:" + this.objectKey);
                    return this.download(transferManager);
                }
            } else if (!this.getUploadedMark()) {
                // 云端文件eTag和本地存储eTag相等，但本地存储上传标记不存在，
                // 说明是程序崩溃等原因导致的错误，将该文件和云端文件做绑定，这种情况重复上传即可修复
                return this.upload(transferManager);
            }
        } else if (localExistence) {
            if (this.getLocalETag() == null){
                // 如果本地存储ETag缓存不存在，说明该文件是从未经过匹配的新建文件，需要创建在云端
                return this.upload(transferManager);
            } else {
                //（删除检测）
                //如果本地ETag已存在，这种情况多见于远端文件被删除
                //这里先默认删除
                this.deleteLocal();
            }
        } else if (this.remoteExist) {
            if (this.getLocalETag() == null){
                // 本地存储ETag未缓存，说明是远端的新增文件，合理情况下不会存在本地上传标记，存在就属于异常情况，执行重新下载同步
                return this.download(transferManager);
            } else {
                //（删除检测）
                //本地ETag已存在，这种情况多见于本地文件被删除
                //这里先默认删除
                this.deleteRemote();
            }
        }

        // 其余情况无需传输，直接完成
        return new Promise() {
            @Override
            protected void run(Object... args) {
                finish();
            }
        };
    }

    private Promise upload(TransferManager transferManager){
        Log.v("ABC","上传：" + this.objectKey);
        return new Promise() {
            @Override
            protected void run(Object... args) {
                String accountId = StoreManagerAccount.id.get();
                // Built inside run() so the account id is read when the upload starts.
                String objectKey = accountId + "/" + FileSyncObject.this.objectKey;
                BaseFile file = new BaseFile(FileSyncObject.this.context, FileSyncObject.this.objectKey);
                String filePath = file.getAbsolutePath();
                // Uploads the whole local file to "accountId/key".
                COSXMLUploadTask cosxmlUploadTask = transferManager.upload(FileSyncObject.bucket, objectKey, filePath, null);
                cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        String eTag = FileSyncObject.this.getCosXmlResultETag(result);
                        // If no ETag header is found, null is stored and the key looks unsynced on
                        // the next pass.
                        FileSyncObject.this.setLocalETag(eTag);
                        FileSyncObject.this.setUploadedMark(true);
                        finish();
                    }
                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        // A failed transfer finishes without touching the stored ETag or mark, so
                        // the same case is retried on the next pass.
                        finish();
                    }
                });
            }
        };

    }
    private Promise download(TransferManager transferManager){
        Log.v("ABC","下载：" + this.objectKey);
        return new Promise() {
            @Override
            protected void run(Object... args) {
                String accountId = StoreManagerAccount.id.get();
                BaseFile file = new BaseFile(FileSyncObject.this.context, FileSyncObject.this.objectKey);
                // Writes into the file's own parent directory under its own name, replacing the
                // local copy.
                COSXMLDownloadTask task = transferManager.download(FileSyncObject.this.context.getApplicationContext(), FileSyncObject.bucket, accountId + "/" + FileSyncObject.this.objectKey, file.getParent(), file.getName());
                task.setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        String eTag = FileSyncObject.this.getCosXmlResultETag(result);
                        FileSyncObject.this.setLocalETag(eTag);
                        FileSyncObject.this.setUploadedMark(true);
                        finish();
                    }
                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        finish();
                    }
                });
            }
        };
    }

    private void deleteLocal(){
        Log.v("ABC","删除本地：" + this.objectKey);
        BaseFile file = new BaseFile(this.context, this.objectKey);
        file.delete();
        // Clearing both values after deletion keeps the key from being treated as a deletion
        // again.
        this.setLocalETag(null);
        this.setUploadedMark(false);
    }

    private void deleteRemote(){
        Log.v("ABC","删除远端：" + this.objectKey);
        String accountId = StoreManagerAccount.id.get();
        CosXmlService cosXmlService = QCloudCOSHelper.getCosXmlService(this.context);
        DeleteObjectRequest request = new DeleteObjectRequest(FileSyncObject.bucket, accountId + "/" + this.objectKey);
        cosXmlService.deleteObjectAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                FileSyncObject.this.setLocalETag(null);
                FileSyncObject.this.setUploadedMark(false);
            }
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // Only the exception that is present is printed; the stored ETag and mark stay
                // set, so the next pass can try the delete again.
                if (clientException != null) {
                    clientException.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
            }
        });
    }

    private String getCosXmlResultETag(CosXmlResult result) {
        String eTag = null;
        try {
            // Takes the first "ETag" header value; a missing header or headers map throws and
            // leaves the result null.
            eTag = result.headers.get("ETag").get(0);
            Log.v("ABC", "get eTag:" + eTag);
        } catch (Exception e) {

        }
        return eTag;
    }
}
