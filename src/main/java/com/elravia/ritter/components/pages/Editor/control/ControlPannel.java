/*
 * Manages the editor's control panel below the text, keeping it in step with the soft keyboard
 * height, the editor mode and the active control menu type held in StorePageEditor. When the
 * keyboard opens, the reactors select the "keyboard" menu, and a change of menu shows or hides the
 * keyboard and switches the container page. The panel takes the keyboard's height only while the
 * keyboard menu or no menu is active. Each tab handler only writes the menu type, and the reactor
 * on that type does the rest.
 */
package com.elravia.ritter.components.pages.Editor.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.KeyboardHeightWatcher;
import com.elravia.ritter.components.pages.Editor.control.editmenu.EditMenuContainer;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StorePageEditor;

public class ControlPannel extends ViewModel {
    private EditMenuContainer container;

    public ControlPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMounted() {
        // The container is looked up before any reactor is created, and updatePannelHeight also
        // returns early while it is still null.
        container = findViewById(R.id.control_pannel_container);

        createReactor(new Reaction<Integer>() {
            @Override
            public void onChange(Integer value, Integer oldValue) {
                // Only a change from a closed keyboard (0 or less) to an open one selects the
                // keyboard menu, and a null previous value is skipped. The menu is set before the
                // resize so that the check in updatePannelHeight sees "keyboard" and lets the new
                // height through.
                if(oldValue != null && oldValue <= 0 && value != null && value > 0) StorePageEditor.Actions.selectControlMenu("keyboard");
                updatePannelHeight(value);
            }
        }).reactTo(KeyboardHeightWatcher.keyboardHeight);

        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String value, String oldValue) {
                // Only hides the panel here; other modes never show it again from this reactor,
                // and visibility comes back only through updatePannelHeight.
                if("view".equals(value)) setVisibility(View.GONE);
            }
        }).reactTo(StorePageEditor.editorMode);

        createReactor(new Reaction<String>() {

            @Override
            public void onChange(String value, String oldValue) {
                if(value != null && value.equals("keyboard")) {
                    showKeyboard();
                    // Opening the keyboard menu also closes the colour picker so the two do not
                    // stay open together.
                    StorePageEditor.Actions.closeColorPicker();
                }
                else {
                    // Covers every other tab and also null, which onTapBtnKeyboard writes when it
                    // toggles the keyboard off.
                    hideKeyboard();
                }
                // The container's page tags are expected to match the menu type strings used in
                // this class.
                container.setCurrentPageByTag(value);
            }
        }).reactTo(StorePageEditor.activeControlMenuType);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change, including those from updatePannelHeight and the view-mode
        // reactor, is passed on to the editor's extra-function panel flag.
        StoreManagerEditor.editor.setExtraFnPannelVisibility(visibility == View.VISIBLE);
        // Scrolling to the cursor on show keeps the caret from being hidden behind the panel that
        // just appeared.
        if(visibility == View.VISIBLE) StoreManagerEditor.editor.scrollToCursor();
    }

    private void updatePannelHeight(int height) {
        if(container == null) return;
        String activeControlMenuType = StorePageEditor.activeControlMenuType.get();
        // While a non-keyboard menu is active the last keyboard height is kept. Example: keyboard
        // open at 800 px, the user taps palette, hideKeyboard runs, the height then drops to 0,
        // this returns early, and the palette page keeps the 800 px the keyboard used.
        if(activeControlMenuType != null && !activeControlMenuType.equals("keyboard")) return;
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if(layoutParams != null) {
            // Negative heights are clamped to 0 so the layout never gets a negative size.
            layoutParams.height = height > 0 ? height : 0;
            container.setLayoutParams(layoutParams);
        }
        // A zero height hides the panel through the overridden setVisibility, which also updates
        // the editor.
        setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void showKeyboard() {
        // Assumes the context is an Activity; the keyboard is shown for whichever view holds
        // focus, and nothing happens if no view is focused.
        Activity activity = (Activity)getContext();
        View editor = activity.getCurrentFocus();
        if(editor == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editor, 0);
    }

    /**
     * Each tab flag is derived from activeControlMenuType and is true for exactly one matching
     * type string, so at most one tab reads as active at a time.
     */
    private State<Boolean> tabMoreActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return "more".equals(StorePageEditor.activeControlMenuType.get());
        }
    });
    private State<Boolean> tabParagraphActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return "paragraph".equals(StorePageEditor.activeControlMenuType.get());
        }
    });
    private State<Boolean> tabPaletteActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return "palette".equals(StorePageEditor.activeControlMenuType.get());
        }
    });
    private State<Boolean> tabTextActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return "text".equals(StorePageEditor.activeControlMenuType.get());
        }
    });
    private State<Boolean> tabKeyboardActive = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            return "keyboard".equals(StorePageEditor.activeControlMenuType.get());
        }
    });
    private void onTapBtnMore() {
        StorePageEditor.Actions.selectControlMenu("more");
    }
    private void onTapBtnParagraph() {
        StorePageEditor.Actions.selectControlMenu("paragraph");
    }
    private void onTapBtnPalette() {
        StorePageEditor.Actions.selectControlMenu("palette");
    }
    private void onTapBtnText() {
        StorePageEditor.Actions.selectControlMenu("text");
    }
    private void onTapBtnKeyboard() {
        // Tapping the keyboard tab toggles it. If it is already active, null is written, which
        // hides the keyboard through the menu reactor.
        StorePageEditor.Actions.selectControlMenu(
                "keyboard".equals(StorePageEditor.activeControlMenuType.get()) ? null : "keyboard"
        );
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__control_pannel;
    }
}
