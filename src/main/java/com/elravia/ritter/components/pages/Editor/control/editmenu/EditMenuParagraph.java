/*
 * Holds the paragraph menu's handlers, each of which forwards one fixed command to
 * StoreManagerEditor.editor. They cover block type, quote style, alignment, indent, vertical and
 * horizontal paragraph margins, letter spacing and line height, plus a reset for paragraph
 * spacing. Most quote styles are limited to members, and for non-members those handlers return
 * without any message. colorList exposes the configured background colors to the menu.
 */
package com.elravia.ritter.components.pages.Editor.control.editmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerEditor;
import com.elravia.ritter.store.StoreManagerEditorConfig;

import java.util.ArrayList;

public class EditMenuParagraph extends ViewModel {
    /**
     * Takes its value from StoreManagerEditorConfig.backColorList through mapState, rather than
     * from a list built here.
     */
    private State<ArrayList<String>> colorList = mapState(StoreManagerEditorConfig.backColorList);

    public EditMenuParagraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onTapParagraph() {
        StoreManagerEditor.editor.formatParagraphByType("p");
    }
    private void onTapH1() {
        StoreManagerEditor.editor.formatParagraphByType("h1");
    }
    private void onTapH2() {
        StoreManagerEditor.editor.formatParagraphByType("h2");
    }
    private void onTapH3() {
        StoreManagerEditor.editor.formatParagraphByType("h3");
    }
    private void onTapH4() {
        StoreManagerEditor.editor.formatParagraphByType("h4");
    }

    private void onTapUL() {
        StoreManagerEditor.editor.formatParagraphByType("ul");
    }
    private void onTapOL() {
        StoreManagerEditor.editor.formatParagraphByType("ol");
    }
    private void onTapTodoList() {
        StoreManagerEditor.editor.formatParagraphByType("todo");
    }

    /**
     * Quote styles are toggled with a string written as an object literal with unquoted keys and
     * single quotes, not strict JSON. Only the quote-type value differs between the handlers, and
     * book mark is the only style open to everyone.
     */
    private void onTapQuoteBookMark() {
        StoreManagerEditor.editor.toggleParagraphFormat("{ attrs: { 'quote-type': 'book_mark' } }");
    }
    private void onTapQuoteRoundBoard() {
        // Non-members leave here silently; unlike image insertion, no toast explains the refusal.
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleParagraphFormat("{ attrs: { 'quote-type': 'round_board' } }");
    }
    private void onTapQuoteDashedFrame() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleParagraphFormat("{ attrs: { 'quote-type': 'dashed_frame' } }");
    }
    private void onTapQuoteEnvelope() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleParagraphFormat("{ attrs: { 'quote-type': 'envelope' } }");
    }
    private void onTapQuoteDoubleCardYellow() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleParagraphFormat("{ attrs: { 'quote-type': 'double_card_yellow' } }");
    }
    private void onTapQuoteVerticalLineSolid() {
        if (!StoreManagerAccount.Actions.checkIfMember()) return;
        StoreManagerEditor.editor.toggleParagraphFormat("{ attrs: { 'quote-type': 'vertical_line_solid' } }");
    }

    /**
     * Alignment values are passed as the plain names "left", "center", "right" and "justify".
     */
    private void onTapAlignLeft() {
        StoreManagerEditor.editor.setTextAlign("left");
    }
    private void onTapAlignCenter() {
        StoreManagerEditor.editor.setTextAlign("center");
    }
    private void onTapAlignRight() {
        StoreManagerEditor.editor.setTextAlign("right");
    }
    private void onTapAlignJustify() {
        StoreManagerEditor.editor.setTextAlign("justify");
    }

    /**
     * Indent is given as a signed relative string, "+2" here and "-2" for the back indent, rather
     * than as an absolute level.
     */
    private void onTapTextIndent() {
        StoreManagerEditor.editor.textIndent("+2");
    }
    private void onTapTextBackIndent() {
        StoreManagerEditor.editor.textIndent("-2");
    }

    /**
     * Each spacing property has an increase, decrease and reset handler. No step size is passed,
     * so the amount of each step is set in the editor, not here.
     */
    private void onTapIncreaseParagraphMarginVertical() {
        StoreManagerEditor.editor.increaseParagraphMarginVertical();
    }
    private void onTapDecreaseParagraphMarginVertical() {
        StoreManagerEditor.editor.decreaseParagraphMarginVertical();
    }
    private void onTapResetParagraphMarginVertical() {
        StoreManagerEditor.editor.resetParagraphMarginVertical();
    }

    private void onTapIncreaseParagraphMarginHorizontal() {
        StoreManagerEditor.editor.increaseParagraphMarginHorizontal();
    }
    private void onTapDecreaseParagraphMarginHorizontal() {
        StoreManagerEditor.editor.decreaseParagraphMarginHorizontal();
    }
    private void onTapResetParagraphMarginHorizontal() {
        StoreManagerEditor.editor.resetParagraphMarginHorizontal();
    }

    private void onTapIncreaseLetterSpacing() {
        StoreManagerEditor.editor.increaseLetterSpacing();
    }
    private void onTapDecreaseLetterSpacing() {
        StoreManagerEditor.editor.decreaseLetterSpacing();
    }
    private void onTapResetLetterSpacing() {
        StoreManagerEditor.editor.resetLetterSpacing();
    }

    private void onTapIncreaseLineHeight() {
        StoreManagerEditor.editor.increaseLineHeight();
    }
    private void onTapDecreaseLineHeight() {
        StoreManagerEditor.editor.decreaseLineHeight();
    }
    private void onTapResetLineHeight() { StoreManagerEditor.editor.resetLineHeight(); }

    /**
     * Paragraph spacing has only a reset in this menu, with no increase or decrease handler.
     */
    private void onTapResetParagraphSpacing() {
        StoreManagerEditor.editor.resetParagraphSpacing();
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__editor__control__editmenu__edit_menu_paragraph;
    }
}
