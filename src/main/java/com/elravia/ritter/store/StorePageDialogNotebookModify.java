/*
 * Holds the Notebook being modified in one static State, changed only through setNotebookModifying
 * here.
 */
package com.elravia.ritter.store;

import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.models.document.Notebook;

public class StorePageDialogNotebookModify {
    public static State<Notebook> notebookModifying = new State<>();

    public static class Actions {
        public static void setNotebookModifying(Notebook notebook) {
            notebookModifying.set(notebook);
        }
    }
}
