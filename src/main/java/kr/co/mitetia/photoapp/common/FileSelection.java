/*
 * Turns a content Uri, such as a gallery pick, into a plain file Uri by copying its bytes into the
 * app's cache directory.
 */
package kr.co.mitetia.photoapp.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSelection {

    /**
     * Copies the content behind uri into a file of the app's cache and returns that file's Uri.
     */
    public static Uri getFilePathFromUri(Context context, Uri uri) throws IOException {
        // The millisecond stamp gives each copy its own name in the cache.
        File file = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end. The try block closes both streams,
            // also when the copy throws.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return Uri.fromFile(file);
    }
}
