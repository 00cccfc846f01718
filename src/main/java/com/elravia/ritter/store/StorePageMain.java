/*
 * Keeps the main screen's state in static State fields: the active bottom tab, sync status and
 * settings, article and notebook lists, layout mode and selected tag. The user-chosen values are
 * mirrored into MMKV. Settings come as pairs: restore methods read MMKV into the State at startup,
 * while set, toggle and switch methods update the State and write the new value back. The article
 * and notebook lists are not persisted; the refresh methods reload them through a Context.
 */
package com.elravia.ritter.store;

import android.content.Context;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.common.utils.VibrateUtil;
import com.elravia.ritter.models.document.Article;
import com.elravia.ritter.models.document.Notebook;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

public class StorePageMain {
    /**
     * Each constant's text equals its name, and that text is what setActiveBottomTab persists and
     * fromString matches.
     */
    public enum BottomTabType {
        ARTICLE("ARTICLE"),
        NOTEBOOK("NOTEBOOK"),
        CLOUD("CLOUD"),
        ME("ME");

        private String text;
        BottomTabType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }

        /**
         * Falls back to ARTICLE for unknown text and for null, since equals(null) is false; e.g.
         * "CLOUD" gives CLOUD, while "cloud" gives ARTICLE.
         */
        static BottomTabType fromString(String name) {
            for (BottomTabType tab: values()) {
                if (tab.text.equals(name)) {
                    return tab;
                }
            }
            return ARTICLE;
        }
    }

    public enum SyncStatus {
        DEFAULT,
        SYNCHRONIZING,
        OFFLINE,
        SUCCESS,
    }

    public static State<Boolean> needCloudSynchronize = new State<>(false);
    public static State<SyncStatus> cloudSynchronizeStatus = new State<>(SyncStatus.DEFAULT);
    /**
     * Starts true, but restoreCloudSynchronizeConfig replaces it with false when nothing is
     * stored.
     */
    public static State<Boolean> enableCloudSynchronize = new State<>(true);
    public static State<Boolean> enableVibrate = new State<>(true);
    public static State<BottomTabType> activeTab = new State<>(BottomTabType.ARTICLE);
    public static State<ArrayList<Article>> articleList = new State<>();
    public static State<Boolean> showListLayout = new State<>(false);
    public static State<String> selectedTag = new State<>();
    public static State<Boolean> articleListSelecting = new State<>(false);
    public static State<ArrayList<Notebook>> notebooksList = new State<>();

    public static class Actions {
        public static void restoreVibrateConfig() {
            // A missing key defaults to true, matching the initial State value.
            Boolean enable = MMKV.defaultMMKV().decodeBool(StoreManagerMMKV.KEY__CONFIG_SETTINGS__ENABLE_VIBRATE, true);
            enableVibrate.set(enable);
        }
        public static void toggleVibrateConfig() {
            setVibrateConfig(!enableVibrate.get());
        }
        /**
         * The State is set before persisting, and the device vibrates once only when the new value
         * is true.
         */
        public static void setVibrateConfig(Boolean enable) {
            enableVibrate.set(enable);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__CONFIG_SETTINGS__ENABLE_VIBRATE, enable);

            if(enable) {
                VibrateUtil.vibrate();
            }
        }
        public static void restoreCloudSynchronizeConfig() {
            // Unlike vibration, a missing key here defaults to false.
            Boolean enable = MMKV.defaultMMKV().decodeBool(StoreManagerMMKV.KEY__CONFIG_SETTINGS__ENABLE_CLOUD_SYNCHRONIZE, false);
            enableCloudSynchronize.set(enable);
        }
        public static void toggleCloudSynchronizeConfig() {
            setCloudSynchronizeConfig(!enableCloudSynchronize.get());
        }
        public static void setCloudSynchronizeConfig(Boolean enable) {
            enableCloudSynchronize.set(enable);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__CONFIG_SETTINGS__ENABLE_CLOUD_SYNCHRONIZE, enable);
        }
        public static void setCloudSynchronizeStatus(SyncStatus status) {
            cloudSynchronizeStatus.set(status);
        }
        public static void restoreActiveBottomTab() {
            // With no stored tab, or an unrecognized one, this resolves to ARTICLE, which
            // setActiveBottomTab then writes back.
            BottomTabType tab = BottomTabType.fromString(MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__BOTTOM_TAB__SELECTED_TAB));
            setActiveBottomTab(tab);
        }
        public static void setActiveBottomTab(BottomTabType tabType) {
            activeTab.set(tabType);
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__BOTTOM_TAB__SELECTED_TAB, tabType.toString());
        }

        public static void enableArticleListSelecting() {
            articleListSelecting.set(true);
        }

        public static void disableArticleListSelecting() {
            articleListSelecting.set(false);
        }

        public static void restoreLayoutMode() {
            // Uses decodeBool without an explicit default, unlike the vibrate and cloud settings.
            Boolean showListLayoutVal = MMKV.defaultMMKV().decodeBool(StoreManagerMMKV.KEY__ARTICLE_LIST__SHOW_LIST_LAYOUT);
            showListLayout.set(showListLayoutVal);
        }

        public static void switchLayoutMode() {
            // The State flips first and the new value is then persisted, e.g. false becomes true
            // and true is stored.
            showListLayout.set(!showListLayout.get());
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ARTICLE_LIST__SHOW_LIST_LAYOUT, showListLayout.get());
        }

        public static void restoreSelectedTag() {
            String selectedTagVal = MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__ARTICLE_LIST__SELECTED_TAG);
            selectedTag.set(selectedTagVal);
        }

        public static void setSelectedTag(String tag) {
            selectedTag.set(tag);
            // Persists the value just set, read back from the State.
            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__ARTICLE_LIST__SELECTED_TAG, selectedTag.get());
        }

        public static void refreshArticleList(Context context) {
            // Loads every article on the caller's thread and replaces the whole list in one set.
            ArrayList<Article> newArticles = Article.getAllArticles(context);
            articleList.set(newArticles);
        }

        public static void refreshNotebookList(Context context) {
            ArrayList<Notebook> newNotebookList = Notebook.getAllNotebooks(context);
            notebooksList.set(newNotebookList);
        }

        public static void setNeedCloudSynchronize(boolean need) {
            needCloudSynchronize.set(need);
        }
    }
}
