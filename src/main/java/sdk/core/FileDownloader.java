/*
 * Singleton that downloads a URL into a file on a new background thread, reporting progress,
 * success or failure through MainThreadPoster. Data goes to a temporary .part file beside the
 * target. It is renamed into place only after the whole body is read, so the target name never
 * holds a partial download.
 */
package sdk.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure(Exception e);

        void onProgress(int progress);
    }

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /** Downloads url to dir/name on a background thread; the callback runs on the main thread. */
    public void download(final String url, final String dir, final String name, final DownloadCallback callback) {
        new Thread(() -> {
            File file = new File(dir, name);
            File part = new File(dir, name + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 throws and goes to onFailure.
                if (connection.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Percent is done times 100 over total; for example, 4096 of 16384 bytes
                        // gives 25. With no known length (total -1) it stays 0. A progress post is
                        // made for every buffer read.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        MainThreadPoster.post(() -> callback.onProgress(percent));
                    }
                }
                // renameTo reports failure by returning false rather than throwing, so the result
                // is checked; on failure the catch deletes the .part file.
                if (!part.renameTo(file)) {
                    throw new java.io.IOException("cannot write " + file);
                }
                MainThreadPoster.post(() -> callback.onSuccess(file));
            } catch (Exception e) {
                // Removes the partial file on any failure, while a target file from an earlier
                // download is left untouched.
                part.delete();
                MainThreadPoster.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
