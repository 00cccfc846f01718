/*
 * Backs the text-formatting menu. Four states expose font, font color, background color and font
 * size lists taken from StoreManagerEditorConfig. Tap handlers toggle inline formats or step the
 * font size through StoreManagerEditor.editor. Bold is open to everyone; every other format and
 * both size steps first check membership and do nothing for non-members.
 */
package com.elravia.ritter.components.pages.Editor.control.editmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerEditorConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class EditMenuText extends ViewModel {
    public EditMenuText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each list state is built from a Computer that reads the matching StoreManagerEditorConfig
     * value with get(); the list contents are defined there, not in this class.
     */
    private State<ArrayList<HashMap<String, String>>> fontList = createState(new Computer<ArrayList<HashMap<String, String>>>() {
        @Override
        public ArrayList<HashMap<String, String>> compute() {
            return StoreManagerEditorConfig.fontList.get();
        }
    });

    private State<ArrayList<String>> fontColorList = createState(new Computer<ArrayList<String>>() {
        @Override
        public ArrayList<String> compute() {
            return StoreManagerEditorConfig.fontColorList.get();
        }
    });

    private State<ArrayList<String>> backColorList = createState(new Computer<ArrayList<String>>() {
        @Override
        public ArrayList<String> compute() {
            return StoreManagerEditorConfig.backColorList.get();
        }
    });

    private State<ArrayList<String>> fontSizeList = createState(new Computer<ArrayList<String>>() {
        @Override
        public ArrayList<String> compute() {
            return StoreManagerEditorConfig.fontSizeList.get();
        }
    });

    /**
     * Bold is the only format here without a membership check; formats are named by plain strings
     * such as "bold" or "textSup".
     */
    private void onTapBold() {
        StoreManagerEditor.editor.toggleTextFormat("bold");
    }
    private void onTapUnderline() {
        // The membership check comes first, so a non-member tap sends nothing to the editor and
        // shows no message.
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleTextFormat("underline");
    }
    private void onTapOverline() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleTextFormat("overline");
    }
    private void onTapItalic() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleTextFormat("italic");
    }
    private void onTapStrikethrough() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleTextFormat("strikethrough");
    }
    private void onTapTextSup() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleTextFormat("textSup");
    }
    private void onTapTextSub() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleTextFormat("textSub");
    }

    /**
     * The font size is changed by a signed relative string, "+1" here and "-1" for decrease, not
     * by an absolute size.
     */
    private void onTapBtnIncreaseFontSize(){
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.setFontSize("+1");
    }
    private void onTapBtnDecreaseFontSize(){
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.setFontSize("-1");
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__editmenu__edit_menu_text;
    }
}
