/*
 * Shows the editor's debug console text and runs the JavaScript typed into its input on the shared
 * editor.
 */
package com.elravia.ritter.components.pages.Editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;

public class DebugPannel extends ViewModel {
  /**
   * Mirrors the store's console text, which Editor appends to only while the debug panel is
   * flagged as shown.
   */
  private State<String> debugConsole = mapState(StorePageEditor.debugConsole);
  private EditText input;

  public DebugPannel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMounted() {
    // Looked up on mount, so onTapEnter depends on onMounted having run first.
    input = findViewById(R.id.input);
  }

  private void onTapEnter() {
    String js = input.getText().toString();
    // Empty input is skipped; anything else goes through Editor.evaluateJavascript, which wraps it
    // in encodeReturnValue(...).
    if (js != null && js.length() > 0) {
      StoreManagerEditor.editor.evaluateJavascript(js);
    }
  }

  @Override
  protected int layoutId() {
    return R.layout.cmp__editor__debug_pannel;
  }
}
