/*
 * Holds one shared Editor, created lazily by initEditor, and a fixed kernel version string.
 */
package com.elravia.ritter.store;

import android.content.Context;

import com.elravia.ritter.components.pages.Editor.Editor;

public class StoreManagerEditor {
    public static final String kernelVersion = "0.0.7";
    public static Editor editor;

    /**
     * Only the first call's context is used; later calls keep the existing editor.
     */
    public static void initEditor(Context context){
        if(editor == null){
            editor = new Editor(context, null);
        }
    }

    public static class Actions{

    }
}
