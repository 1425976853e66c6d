package com.renratia.utils;

import android.content.res.AssetManager;

import com.renratia.Logging;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies Unity's streaming assets (the app's assets), files or whole folders, out to storage.
 */
public class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    /** Copies the asset into internal storage (getFilesDir()). */
    public static boolean copyAssetToInternalStorage(String assetName) {
        return copyAssetToDestination(assetName, UnityPlayer.currentActivity.getFilesDir().getPath());
    }

    /**
     * Copies the asset into the destination folder under its own name.
     * @return true when all of it was copied; false when the asset doesn't exist or a write fails
     */
    public static boolean copyAssetToDestination(String assetName, String destination) {
        try {
            copy(UnityPlayer.currentActivity.getAssets(), assetName, new File(destination));
            return true;
        } catch (IOException e) {
            Logging.logErrorWithException(TAG, String.format("Failed to copy %s to %s", assetName, destination), e);
            return false;
        }
    }

    private static void copy(AssetManager assets, String assetName, File destination) throws IOException {
        File target = new File(destination, new File(assetName).getName());
        String[] children = assets.list(assetName);
        if (children != null && children.length > 0) {
            for (String child : children) {
                copy(assets, assetName + "/" + child, target);
            }
            return;
        }
        destination.mkdirs();
        try (InputStream in = assets.open(assetName); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
