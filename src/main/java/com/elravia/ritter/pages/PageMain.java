/*
 * Handles the main page's start-up and back button. On mount it restores saved settings and lists
 * through StorePageMain actions, rebuilds the global tag list from the articles and restores the
 * account. It also starts a cloud sync, then fetches account info in a task chain and opens the
 * verification dialog if the server reports the account unverified. A reactor turns cloud sync off
 * when membership becomes false, and the terms dialog opens half a second after mount if MMKV
 * holds no agreement. Back presses first leave multi-select mode; otherwise a second press within
 * two seconds is needed to exit.
 */
package com.elravia.ritter.pages;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.page.Page;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.Axios.Response;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.models.CloudSynchronize.FileCloudSynchronizer;
import com.elravia.ritter.pages.dialogs.PageDialogAccountVerifyPannel;
import com.elravia.ritter.pages.dialogs.PageDialogTermsAgree;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerArticleTags;
import com.elravia.ritter.store.StoreManagerMMKV;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageMain;
import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

public class PageMain extends Page {
    private long exitTime = 0L;

    public PageMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        StorePageMain.Actions.restoreCloudSynchronizeConfig();
        StorePageMain.Actions.restoreVibrateConfig();
        StorePageMain.Actions.restoreActiveBottomTab();
        StorePageMain.Actions.restoreLayoutMode();
        StorePageMain.Actions.restoreSelectedTag();
        StorePageMain.Actions.refreshArticleList(getContext());
        StorePageMain.Actions.refreshNotebookList(getContext());
        // This reads articleList right after refreshArticleList, so the refresh has to stay before
        // this line for the tags to come from the current articles.
        StoreManagerArticleTags.Actions.syncTagsFromAllArticles(StorePageMain.articleList.get());

        // 恢复登录信息
        StoreManagerAccount.Actions.restoreAccountInfo();

        // 同步默认笔记本
        FileCloudSynchronizer.getInstance().synchronize();

        // 校验 account 状态
        new TaskChain()
                .then(StoreManagerServerAPI.Actions.fetchAccountInfo())
                .then(new Task() {
                    @Override
                    protected Object run(Object input) {
                        // Input that is not a Response skips the verification check entirely.
                        if (input instanceof Response) {
                            Response res = (Response) input;

                            // verified defaults to true, so a body that is not valid JSON or lacks
                            // payload.verified never opens the verification dialog.
                            boolean verified = true;
                            try {
                                verified = new JSONObject(res.getBodyString()).getJSONObject("payload").getBoolean("verified");
                            } catch (JSONException ex) {
                                // 不处理
                            }

                            if (!verified) {
                                // Navigation is posted onto this view's message queue instead of
                                // being called directly from inside the task.
                                PageMain.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PageMain.this.getPageNavigator().gotoPage(PageDialogAccountVerifyPannel.class);
                                    }
                                });
                            }
                        }

                        return null;
                    }
                })
                .run();

        // 注册监听
        createReactor(new Reaction<Boolean>() {
                    @Override
                    public void onChange(Boolean isMember, Boolean oldIsMember) {
                        // 非会员时关闭云同步
                        if (!isMember) {
                            // Only a false value acts here; becoming a member leaves the cloud
                            // sync setting as it was.
                            StorePageMain.Actions.setCloudSynchronizeConfig(false);
                        }
                    }
                }).reactTo(StoreManagerAccount.isMember);

        // 还没有同意协议
        MMKV mmkv = MMKV.defaultMMKV();
        // A missing key reads as false, so the terms dialog shows until agreement has been stored
        // under this key.
        boolean hasAgree = mmkv.decodeBool(StoreManagerMMKV.KEY__TERMS__AGREED, false);

        if (!hasAgree) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPageNavigator().gotoPage(PageDialogTermsAgree.class);
                }
            }, 500L);
        }
    }

    @Override
    protected void onResumed() {
        // 尝试同步笔记本
        if (StorePageMain.needCloudSynchronize.get()) {
            FileCloudSynchronizer.getInstance().synchronize();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 多选删除状态
        if (StorePageMain.articleListSelecting.get()) {
            StorePageMain.Actions.disableArticleListSelecting();
            return true;
        }

        // 再次点击，才真正退出
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.show(R.string.tap_again_to_exit);
            exitTime = System.currentTimeMillis();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.page__main;
    }

    /**
     * Recomputed from the selecting state, so the bottom tabs are hidden while article
     * multi-select is active.
     */
    private State<Boolean> bottomTabShow = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return !StorePageMain.articleListSelecting.get();
        }
    });
}
