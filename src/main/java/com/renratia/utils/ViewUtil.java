package com.renratia.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Sizes of views and of the screen, and the top-most view of a hierarchy.
 */
public class ViewUtil {

    /** x is the width, y the height, in pixels. */
    public static Point getViewDimension(View view) {
        return new Point(view.getWidth(), view.getHeight());
    }

    /** x is the width, y the height, in pixels. */
    public static Point getScreenDimension(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Follows the last (top-most) child down to a view that has no children.
     */
    public static View getLeafView(ViewGroup root) {
        View view = root;
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            view = group.getChildAt(group.getChildCount() - 1);
        }
        return view;
    }

    /** A colour from channels between 0 and 1. */
    public static int getColor(float red, float green, float blue, float alpha) {
        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    /**
     * Places a movie's view in a RelativeLayout: centred, to be fitted inside it, or stretched to
     * its edges to fill it.
     */
    public static RelativeLayout.LayoutParams getVideoLayoutParams(boolean aspectFit) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (aspectFit) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return params;
    }
}
