/*
 * A sign-in autocomplete row that shows one account string: $loopDataItem holds it, a reactor
 * created in onMounted copies each new value into the row's TextView, and getText returns it.
 */
package com.elravia.ritter.components.pages.SignIn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;

public class AccountAutoCompleteListItem extends ViewModel {

    private State<String> $loopDataItem = createState();

    @Override
    protected void onMounted() {

        final TextView text = findViewById(R.id.text);
        // The TextView lookup and the reactor sit in onMounted, so each later change of
        // $loopDataItem replaces the shown text.
        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String newVal, String oldVal) {
                text.setText(newVal);
            }
        }).reactTo($loopDataItem);
    }

    public AccountAutoCompleteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.cmp__sign_in__account_auto_complete_list_item;
    }

    public String getText() {
        return $loopDataItem.get();
    }
}
