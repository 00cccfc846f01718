/*
 * Manages a stack of Page views inside one FrameLayout that becomes the activity's content.
 * gotoPage builds a page by reflection, pushes it and queues steps on an Async: the enter
 * animation, optionally removing the covered page, then starting the next queued navigation.
 * goBack pops the top page and animates it out. Requests made while a back transition runs are
 * held in deferredNavigation and drained one at a time, and each step calls finish() to signal
 * that it is done.
 */
package com.cysatix.redroid.page;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cysatix.redroid.utils.Async;
import com.cysatix.redroid.utils.Promise;

import java.util.ArrayList;
import java.util.Stack;

public class PageNavigator {

    private Context context;

    private FrameLayout pageContainer;

    /**
     * True from the start of goBack's leave animation until its cleanup step; gotoPage checks it
     * and queues the request instead of starting an overlapping transition.
     */
    private boolean goingBack = false;
    /**
     * First-in, first-out queue: processDeferredNavigation takes index 0, and each finished
     * navigation pulls the next, so queued pages open one after another.
     */
    private ArrayList<Navigation> deferredNavigation = new ArrayList<>();

    /**
     * A pending request: the page class to build plus whether it should replace the current top
     * page.
     */
    private class Navigation {
        private Class<? extends Page> pageClass;
        private boolean replace;

        public Navigation(Class<? extends Page> pageClass,boolean replace){
            this.pageClass = pageClass;
            this.replace = replace;
        }

        public boolean isReplace() {
            return replace;
        }

        /**
         * Needs a (Context, AttributeSet) constructor declared directly on pageClass and reachable
         * from here; the AttributeSet passed is null. Any failure is printed and returns null,
         * which gotoPage treats as a skipped navigation.
         */
        public Page generatePage(Context context){
            Page page = null;
            try {
                page = pageClass.getDeclaredConstructor(Context.class, AttributeSet.class).newInstance(context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return page;
        }
    }

    public PageNavigator(Activity context){
        this.context = context;

        pageContainer = new FrameLayout(context);
        pageContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The container replaces the activity's whole content view, so every page shown by this
        // navigator lives inside it.
        context.setContentView(pageContainer);
    }

    /**
     * Pages in push order; goBack uses the top two entries, and replace removes the covered page
     * from it.
     */
    private Stack<Page> pageStack = new Stack<>();

    //替换上一页面
    public void replacePage(Class<? extends Page> pageClass){
        gotoPage(pageClass,true);
    }

    public void gotoPage(Class<? extends Page> pageClass){
        gotoPage(pageClass,false);
    }

    public void gotoPage(Class<? extends Page> pageClass, Boolean replace){
        gotoPage(new Navigation(pageClass,replace));
    }

    public void gotoPage(Navigation navigation){

        if(goingBack) {
            deferredNavigation.add(navigation);
            return;
        }

        boolean replace = navigation.isReplace();

        Page thisPage = navigation.generatePage(context);

        if(thisPage == null) {
            // A page that can't be made still lets the queue go on.
            processDeferredNavigation();
            return;
        }

        // The last child is the page being covered; with an empty container the index is -1 and
        // getChildAt returns null, so the first page opens without animation.
        Page previousPage = (Page) pageContainer.getChildAt(pageContainer.getChildCount() - 1);

        if(previousPage != null){
            previousPage.lockTouch();
        }

        thisPage.create();

        pageStack.push(thisPage);

        pageContainer.addView(thisPage);
        thisPage.setVisibility(View.VISIBLE);

        // Steps are queued in the order they should run, and each one signals completion by
        // calling finish().
        Async async = new Async();

        if(previousPage != null) {
            async.await(new Promise() {
                @Override
                protected void run(Object... args) {
                    thisPage.animateEnter(previousPage, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });

            // The covered page is removed and destroyed only after the slide, so it stays visible
            // during the animation; for example, with A and B open, replacePage(C) leaves A and C.
            if (replace) {
                async.await(new Promise() {
                    @Override
                    protected void run(Object... args) {
                        pageStack.remove(previousPage);

                        pageContainer.removeView(previousPage);
                        previousPage.destroy();

                        finish();
                    }
                });
            }
        }

        // Queued for every navigation, including the first page, so a request deferred in the
        // meantime still gets started.
        async.await(new Promise() {
            @Override
            protected void run(Object... args) {
                processDeferredNavigation();
                finish();
            }
        });

        async.execute();


    }

    public boolean goBack(){
        // With fewer than two pages there is nothing to reveal; returning false lets the
        // activity's default back behaviour run.
        if(pageStack.size() < 2)
            return false;

        final Page thisPage = pageStack.pop();
        final Page previousPage = pageStack.peek();
        // The page being revealed was hidden with GONE by animateEnter, so it must be shown again
        // before the slide.
        previousPage.setVisibility(View.VISIBLE);

        thisPage.beforeLeave();

        new Async()
            .await(new Promise() {
                @Override
                protected void run(Object... args) {
                    // Any gotoPage call made while this is true is queued until the cleanup step
                    // below.
                    goingBack = true;
                    thisPage.animateLeave(previousPage, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            })
            .await(new Promise() {
                @Override
                protected void run(Object... args) {
                    // Input is restored and the uncovered page is notified first, then the popped
                    // page is detached and destroyed; goingBack is cleared before draining, or the
                    // queued gotoPage would just be queued again.
                    previousPage.unlockTouch();
                    previousPage.onResumed();
                    pageContainer.removeView(thisPage);
                    thisPage.destroy();
                    goingBack = false;
                    processDeferredNavigation();

                    finish();
                }
            })
            .execute();

        return true;
    }

    /**
     * Starts at most one queued navigation; that navigation's own final step calls back here for
     * the next one.
     */
    private void processDeferredNavigation(){
        if(deferredNavigation.size() > 0){
            gotoPage(deferredNavigation.remove(0));
        }
    }

    public boolean onBackPressed(){
        // The top page gets the first chance to handle back; if it returns true, nothing is
        // popped.
        Page page = pageStack.empty() ? null :  pageStack.peek();

        if(page != null){
            if(page.onBackPressed())
                return true;

            return goBack();
        }

        return false;
    }
}
