/*
 * Checks, under Robolectric, the file helpers that NativeBridge exposes: copying bundled assets (a
 * whole folder or one file) into the app's files directory or a chosen folder, saving a PNG into
 * the media store, and reporting the SDK level. Each test first launches the host activity through
 * Host.launch. Paths are then checked against that activity's files and cache directories. Copies
 * are compared byte for byte with their asset, and failures are read from the boolean results or
 * from the log lines tagged NativeBridge.
 */
package com.renratia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Reads the asset from the APK's assets and the copy from disk, and asserts that the bytes
     * match. The asset stream is closed by try-with-resources. If the copy is absent,
     * Files.readAllBytes throws and the test fails.
     */
    private static void assertSameBytes(Activity activity, String asset, File copy) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void streamingAssetsAreCopiedToInternalStorage() throws Exception {
        Activity activity = Host.launch().get();
        // A folder name copies each file inside it. Both movies/one.mp4 and movies/two.mp4 must
        // land under filesDir with the same relative path.
        assertTrue(NativeBridge.CopyStreamingAssetToInternalStorage("movies"));
        assertSameBytes(activity, "movies/one.mp4", new File(activity.getFilesDir(), "movies/one.mp4"));
        assertSameBytes(activity, "movies/two.mp4", new File(activity.getFilesDir(), "movies/two.mp4"));

        // A single asset name copies just that file to the top of filesDir.
        assertTrue(NativeBridge.CopyStreamingAssetToInternalStorage("intro.mp4"));
        assertSameBytes(activity, "intro.mp4", new File(activity.getFilesDir(), "intro.mp4"));

        // An asset that doesn't exist yields false, and it must leave no empty file behind.
        assertFalse(NativeBridge.CopyStreamingAssetToInternalStorage("missing.mp4"));
        assertFalse(new File(activity.getFilesDir(), "missing.mp4").exists());
    }

    @Test
    public void aStreamingAssetIsCopiedToADestination() throws Exception {
        Activity activity = Host.launch().get();
        // The videos folder is not created beforehand, so the copy succeeding shows that the call
        // makes the folder itself.
        File destination = new File(activity.getCacheDir(), "videos");
        assertTrue(NativeBridge.CopyStreamingAssetToDestination("intro.mp4", destination.getPath()));
        assertSameBytes(activity, "intro.mp4", new File(destination, "intro.mp4"));

        // A plain file where a folder is expected must make the copy report false.
        File notAFolder = new File(activity.getCacheDir(), "file");
        notAFolder.createNewFile();
        assertFalse(NativeBridge.CopyStreamingAssetToDestination("intro.mp4", notAFolder.getPath()));
    }

    /**
     * NATIVE graphics mode gives real bitmap encoding, so compress writes actual PNG data for
     * SaveImage to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageInsertsIntoTheMediaStore() throws Exception {
        Activity activity = Host.launch().get();
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4 by 4 image, all transparent pixels; PNG is lossless, so the quality of 100 has
            // no effect on the output.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The shadow content resolver records every insert, so the test can read back the row that
        // SaveImage wrote.
        NativeBridge.getInstance().SaveImage(png.getPath(), activity);
        // Android 15 stores the title as the display name, and not the description.
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The display name must be the literal fdfa, not the file name shot.png.
        assertEquals("fdfa", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        // A path to a file that was never written makes SaveImage fail inside without throwing. It
        // must log the message checked below as its first NativeBridge line.
        NativeBridge.getInstance().SaveImage(new File(activity.getCacheDir(), "none.png").getPath(), activity);
        assertEquals("Exception while storing image", ShadowLog.getLogsForTag("NativeBridge").get(0).msg);

        // A media store that refuses the insert makes insertImage return null.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // This is the same valid PNG as before, so the refused insert is the only difference; it
        // must produce the second NativeBridge log line.
        NativeBridge.getInstance().SaveImage(png.getPath(), activity);
        assertEquals("Image was not stored", ShadowLog.getLogsForTag("NativeBridge").get(1).msg);
    }

    @Test
    public void sdkLevelIsTheOneTheCodeRunsOn() {
        // GetSdkLevel must match Build.VERSION.SDK_INT. The second check also pins the runner's
        // configured SDK to 35, so the test fails under any other level.
        assertEquals(Build.VERSION.SDK_INT, NativeBridge.GetSdkLevel());
        assertEquals(35, NativeBridge.GetSdkLevel());
    }
}
