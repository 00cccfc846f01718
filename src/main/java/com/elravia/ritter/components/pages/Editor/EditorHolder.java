/*
 * Places the single editor WebView held in StoreManagerEditor into this component, detaching it
 * from any previous parent first, because a view can have only one parent.
 */
package com.elravia.ritter.components.pages.Editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cysatix.redroid.utils.V;
import com.cysatix.redroid.viewmodel.ViewModel;
import com.elravia.ritter.store.StoreManagerEditor;

public class EditorHolder extends ViewModel {

  public EditorHolder(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected View render() {
    new V(StoreManagerEditor.editor).remove();
    return StoreManagerEditor.editor;
  }
}
