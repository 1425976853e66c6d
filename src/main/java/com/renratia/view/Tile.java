/*
 * Base for an image tile shown over the Unity activity that tracks whether that activity is alive
 * through lifecycle callbacks. The constructor subscribes to the activity's lifecycle events, and
 * the callbacks update the shared activityIsAlive flag and drop the tile and activity references
 * on destroy. Visibility checks and state logging measure the tile against the content view's
 * innermost container, which needs the activity field set first.
 */
package com.renratia.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.renratia.Logging;
import com.renratia.activity.RenraTiaUnityInterface;
import com.renratia.utils.ViewUtil;
import com.unity3d.player.UnityPlayer;

public class Tile {

    /**
     * Starts true and stays true if no lifecycle listener could be registered.
     */
    protected Boolean activityIsAlive = true;
    protected ImageView tile;
    protected SpringSystem springSystem;
    protected Spring spring;
    protected Activity activity;

    public Tile() {
        RenraTiaUnityInterface unityInterface = RenraTiaUnityInterface.getInstanceFromActivity(UnityPlayer.currentActivity);

        if (unityInterface != null) {
            unityInterface.addLifecycleEventListener(new RenraTiaUnityInterface.LifecycleEventListener() {
                               @Override
                               public void onActivityResume() {
                                   activityIsAlive = true;
                               }

                               @Override
                               public void onActivityPause() {
                                   activityIsAlive = false;
                               }

                               @Override
                               public void onActivityDestroy() {
                                   // Clearing the view and activity on destroy makes tileIsVisible
                                   // return false and stops the tile holding the destroyed
                                   // activity.
                                   activityIsAlive = false;
                                   tile = null;
                                   activity = null;
                               }
                           }
            );
        } else {
            Logging.log(
                    getClass().getSimpleName(),
                    "Failed to set LifeCycleEventListener for Activity. Class name: " + UnityPlayer.currentActivity.getClass().getSimpleName()
            );
        }
    }

    /**
     * True only when the tile exists, is VISIBLE and its top edge lies above the y value
     * ViewUtil.getViewDimension reports for the root container; e.g. if that value is 1080, a tile
     * at y 1100 counts as not visible.
     */
    protected Boolean tileIsVisible() {
        return tile != null
                && tile.getVisibility() == View.VISIBLE
                && tile.getY() < ViewUtil.getViewDimension(getRootContainer()).y;
    }

    /**
     * With a null tile, tileIsVisible short-circuits before reaching the activity, so logging then
     * works even when activity is unset.
     */
    protected void logState(String tag) {
        StringBuilder s = new StringBuilder(
                String.format(
                        "Activity is alive: %s, tile: %s, isVisible: %s, ",
                        (activityIsAlive ? "true" : "false"),
                        (tile == null ? "null" : "exists"),
                        (tileIsVisible() ? "true" : "false")
                )
        );

        s.append(String.format(
                "ScreenDimension x: %s, y: %s",
                ViewUtil.getScreenDimension(UnityPlayer.currentActivity).x,
                ViewUtil.getScreenDimension(UnityPlayer.currentActivity).y
        ));

        if (tile != null) {
            s.append(
                    String.format(
                            "Tile x: %s, y: %s, h: %s, w: %s, visible: %s, alpha: %s",
                            tile.getX(),
                            tile.getY(),
                            tile.getHeight(),
                            tile.getWidth(),
                            (tile.getVisibility() == View.VISIBLE),
                            tile.getAlpha())
            );
        } else {
            s.append("Tile is null.");
        }
        Logging.log(tag, s.toString());
    }

    /**
     * Walks from the content view to the leaf that ViewUtil.getLeafView finds and returns that
     * leaf's parent; activity must be non-null here.
     */
    protected ViewGroup getRootContainer() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View topMostView = ViewUtil.getLeafView(root);

        return (ViewGroup)topMostView.getParent();
    }
}
