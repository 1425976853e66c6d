/*
 * Checks that Tile reports whether its image is on screen and follows the host activity's
 * lifecycle. On destroy, Tile releases both its view and its activity.
 */
package com.renratia.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.renratia.Host;
import com.renratia.activity.RenraTiaNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TileTest {

    @Test
    public void followsTheLifecycleOfTheCurrentActivity() {
        ActivityController<RenraTiaNativeActivity> controller = Host.launch();
        // The fields are set directly, since the test shares Tile's package.
        Tile tile = new Tile();
        tile.activity = controller.get();
        tile.tile = new ImageView(controller.get());
        ((ViewGroup) controller.get().findViewById(android.R.id.content)).addView(tile.tile, 10, 10);
        assertTrue(tile.tileIsVisible());
        // Moved to y 470, the 10-pixel tile no longer counts as visible.
        tile.tile.setY(470);
        assertFalse(tile.tileIsVisible());

        // Pausing and resuming the activity flip activityIsAlive.
        controller.pause();
        assertFalse(tile.activityIsAlive);
        controller.resume();
        assertTrue(tile.activityIsAlive);
        tile.logState("TileTest");

        // Destroy clears both the view and the activity references.
        controller.pause().stop().destroy();
        assertFalse(tile.activityIsAlive);
        assertNull(tile.tile);
        assertNull(tile.activity);
    }
}
