/*
 * Holds a title, a description and a confirm Runnable in three static State fields set through
 * Actions.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;

public class StorePageDialogConfirm {
    public static State<String> title = new State<>();
    public static State<String> description = new State<String>();
    public static State<Runnable> confirmCallback = new State<>();

    public static class Actions {
        /**
         * Because this clears the description, setDescription has to be called after setTitle, or
         * the description is lost.
         */
        public static void setTitle(String title_) {
            title.set(title_);
            description.set(null); // 重置描述
        }

        public static void setDescription(String description_) {
            description.set(description_);
        }

        public static void setConfirmCallback(Runnable callback) {
            confirmCallback.set(callback);
        }
    }
}
