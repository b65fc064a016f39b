/*
 * Downloads in two phases as an AsyncTask. doInBackground creates the folder, fetches the link
 * with OkHttp on a worker thread, and streams the body to the file in 8 KB chunks while publishing
 * percentages. onProgressUpdate and onPostExecute then pass these to the OnFinish callback on the
 * main thread. A cancel is noticed between chunks and ends the loop with false.
 */
package telmenix.bvb.indiavpn.Online.AsynckFolder;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a link into folderName/fileName on external storage and reports the result to
 * OnFinish: true once the whole body is saved, false on an HTTP error or an IOException.
 */
public class TELMENIX_AsyncDownloadFile extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Both methods run on the main thread: finish receives the outcome with the target file, and
     * onProgressUpdate receives 0 to 100 as chunks arrive.
     */
    public interface OnFinish {
        void finish(Boolean b, File file);

        void onProgressUpdate(int progress);
    }

    String link;
    File file;
    OnFinish onFinish;

    public TELMENIX_AsyncDownloadFile(String link, String folderName, String fileName, OnFinish onFinish) {
        this.link = link;
        // The target path is fixed at construction, under the external storage root, as
        // folderName/fileName.
        this.file = new File(new File(Environment.getExternalStorageDirectory(), folderName), fileName);
        this.onFinish = onFinish;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The result of mkdirs is ignored; a folder that can't be made shows up as an IOException
        // from FileOutputStream, which returns false.
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(link).get().build();
        // try-with-resources closes the response on every return path, including the early return
        // on an HTTP error.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length, and then no progress is
            // published.
            long total = body.contentLength();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The product is computed in long, so large files don't overflow; for
                        // example, 4096 of 8192 bytes gives 50.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onFinish.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        onFinish.finish(b, file);
    }
}
