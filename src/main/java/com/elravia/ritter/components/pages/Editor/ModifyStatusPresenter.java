/*
 * Drives the show flag of a modified-status indicator from the editor store's modified flag and
 * mode.
 */
package com.elravia.ritter.components.pages.Editor;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StorePageEditor;

public class ModifyStatusPresenter extends ViewModel {
  private State<Boolean> modified = mapState(StorePageEditor.editorModified);
  private State<Boolean> show = createState(false);

  public ModifyStatusPresenter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMounted() {
    createReactor(new Reaction<Boolean>() {
      @Override
      public void onChange(Boolean now, Boolean previous) {
        // Any change of the modified flag, in either direction, sets show to whether the mode is
        // edit, so a change back to unmodified in edit mode still leaves show true.
        show.set("edit".equals(StorePageEditor.editorMode.get()));
      }
    }).reactTo(StorePageEditor.editorModified);

    createReactor(new Reaction<String>() {
      @Override
      public void onChange(String now, String previous) {
        // Leaving edit mode hides the indicator at once; entering edit mode does not show it until
        // the modified flag next changes.
        if (!"edit".equals(now)) {
          show.set(false);
        }
      }
    }).reactTo(StorePageEditor.editorMode);
  }

  @Override
  protected int layoutId() {
    return R.layout.cmp__editor__modify_status_presenter;
  }
}
