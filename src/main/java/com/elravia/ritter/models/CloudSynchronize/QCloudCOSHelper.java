/*
 * Builds and caches the storage client and a transfer manager on top of it, both for the
 * ap-guangzhou region over HTTPS. Temporary credentials come from the app's server API and their
 * lifetime sets serviceExpireTime, which both getters check before reusing their cached objects.
 */
package com.elravia.ritter.models.CloudSynchronize;

import android.content.Context;

import com.elravia.ritter.store.StoreManagerServerAPI;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.util.Date;

import org.json.JSONObject;

public class QCloudCOSHelper {

    /**
     * Zero until fetchNewCredentials first runs, so until then each call builds a new service.
     */
    static long serviceExpireTime;
    private static CosXmlService cosXmlService;
    public static CosXmlService getCosXmlService(Context context){
        long nowTimestamp = new Date().getTime();
        // The cached service is reused only while the expiry time computed from the last
        // credentials is in the future.
        if (cosXmlService != null && serviceExpireTime > nowTimestamp) {
            return cosXmlService;
        }
        BasicLifecycleCredentialProvider credentialProvider = new
                BasicLifecycleCredentialProvider() {
            @Override
            protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
                SessionQCloudCredentials credentials = null;
                JSONObject json = StoreManagerServerAPI.Actions.fetchAccountFileSyncToken();
                String sessionToken = null;
                try {
                    sessionToken = json.getJSONObject("credentials").getString("sessionToken");
                    String tmpSecretId = json.getJSONObject("credentials").getString("tmpSecretId");
                    String tmpSecretKey = json.getJSONObject("credentials").getString("tmpSecretKey");
                    long startTime = json.getLong("startTime");
                    long expiredTime = json.getLong("expiredTime");
                    //缓存密钥过期时间
                    serviceExpireTime = (new Date().getTime() + ((expiredTime - startTime) * 1000));
                    credentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
                    return credentials;

                } catch (Exception e) {

                }
                // Reached only when the response cannot be parsed, so null is returned instead of
                // credentials.
                return credentials;
            }
        };
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion("ap-guangzhou")
                .isHttps(true)
                .builder();
        cosXmlService = new CosXmlService(context, config, credentialProvider);
        return cosXmlService;
    }

    private static TransferManager transferManager;
    public static TransferManager getTransferManager(Context context){
        long nowTimestamp = new Date().getTime();
        if (transferManager != null && serviceExpireTime > nowTimestamp) {
            return transferManager;
        }
        // Makes sure a service exists; the transfer manager is always built on the current cached
        // service.
        if (cosXmlService == null){
            QCloudCOSHelper.getCosXmlService(context);
        }
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        transferManager = new TransferManager(QCloudCOSHelper.cosXmlService, transferConfig);
        return transferManager;
    }
}
