/*
 * Wraps a TextView as the rendered view of a ViewModel and keeps it in step with a string state:
 * once the component is mounted, a reactor copies each new state value into the TextView.
 */
package com.cysatix.redroid.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;

public class Text extends ViewModel {

    /**
     * State watched by the reactor registered in onMounted; its values are what the TextView
     * shows.
     */
    private State<String> text = this.createState("");

    private TextView textView;

    public Text(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inner TextView receives the same XML attributes as this component, so text styling
        // declared on the element applies to the text itself.
        textView = new TextView(context, attrs);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected View render() {

        return textView;
    }

    @Override
    protected void onMounted() {
        createReactor(new Reaction<String>() {
            @Override
            public void onChange(String newValue, String oldValue) {
                textView.setText(newValue);
                // Asks the parent to re-measure, since a new string can change the text's size.
                textView.requestLayout();
            }
        }).reactTo(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
