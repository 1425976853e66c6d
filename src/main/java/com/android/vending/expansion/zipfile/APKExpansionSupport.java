package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.renratia.utils.ResourceUtil;

import java.io.File;
import java.io.IOException;

/**
 * Finds the expansion file that the app names in its custom_expansion_locations resource.
 */
public class APKExpansionSupport {

    /**
     * Returns the first listed path that names an existing file, or null when none does.
     */
    public static String getFirstCustomExpansionFile(Context ctx) throws IOException {
        for (String path : ResourceUtil.getCustomExpansionFilePaths(ctx)) {
            if (new File(path).isFile()) {
                return path;
            }
        }
        return null;
    }
}
