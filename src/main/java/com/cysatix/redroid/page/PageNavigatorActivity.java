/*
 * Activity base that installs a PageNavigator as its content in onCreate and routes the system
 * back button through it, falling back to the default behaviour when no page handles back.
 */
package com.cysatix.redroid.page;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class PageNavigatorActivity extends AppCompatActivity {

    protected PageNavigator pageNavigator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageNavigator stays null until this runs, so subclasses can use it only after calling
        // super.onCreate.
        pageNavigator = new PageNavigator(this);
    }

    public PageNavigator getPageNavigator() {
        return pageNavigator;
    }

    @Override
    public void onBackPressed() {
        if(pageNavigator.onBackPressed()){
            return;
        }

        super.onBackPressed();
    }
}
