/*
 * Wraps one View for tree navigation. Sibling, parent and index queries go through the view's
 * parent, while child queries read the view itself when it is a ViewGroup, and remove detaches it
 * from its parent. When the view is unset or its parent is not a ViewGroup, each query returns
 * null, -1 or an empty array instead of throwing.
 */
package com.cysatix.redroid.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * manage DOM View
 */
public class V {
    private View view;

    public V() {

    }

    public V(View view) {
        setView(view);
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Only "prev" and "next" select a neighbour; any other string returns null. With three
     * children, "prev" at index 0 and "next" at index 2 both return null, because the bounds
     * checks stop at the ends.
     */
    private View sibling(String direction) {
        if (view != null) {
            ViewParent p = view.getParent();
            if (p instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) p;
                int index = parent.indexOfChild(view);
                switch (direction) {
                    case "prev":
                        if (index > 0) {
                            return parent.getChildAt(index - 1);
                        }
                        break;
                    case "next":
                        if (index < parent.getChildCount() - 1) {
                            return parent.getChildAt(index + 1);
                        }
                        break;
                }
            }
        }
        return null;
    }

    public View prev() {
        return sibling("prev");
    }

    public View next() {
        return sibling("next");
    }

    public ViewGroup parent() {
        if (view == null) {
            return null;
        }
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            return (ViewGroup) p;
        } else {
            return null;
        }
    }

    public View[] children() {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            View[] totalChildren = new View[vg.getChildCount()];
            for (int i = 0, l = totalChildren.length; i < l; i++) {
                totalChildren[i] = vg.getChildAt(i);
            }
            return totalChildren;
        } else {
            return new View[0];
        }
    }

    /**
     * Walks the tree depth-first and adds each child before its own descendants. For a container
     * holding B, which contains C, followed by D, the result is B, C, D.
     */
    public View[] descendants() {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            ArrayList<View> list = new ArrayList<>();
            for (View v : new V(vg).children()) {
                list.add(v);
                if (v instanceof ViewGroup) {
                    View[] vv = new V(v).descendants();
                    for (View v2 : vv) {
                        list.add(v2);
                    }
                }
            }
            View[] ret = new View[list.size()];
            list.toArray(ret);
            return ret;
        } else {
            return new View[0];
        }
    }

    /**
     * Does nothing when the view has no ViewGroup parent; the wrapped view stays set after
     * removal.
     */
    public void remove() {
        ViewGroup parent = parent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public int index() {
        if (view == null) {
            return -1;
        }
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            return ((ViewGroup) p).indexOfChild(view);
        } else {
            return -1;
        }
    }
}
