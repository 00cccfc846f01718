/*
 * A ViewModel subclass that adds no behaviour, passing its context and attributes straight to the
 * base constructor.
 */
package com.cysatix.redroid.component;

import android.content.Context;
import android.util.AttributeSet;

import com.cysatix.redroid.viewmodel.ViewModel;

public class Div extends ViewModel {

    public Div(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
