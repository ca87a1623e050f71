/*
 * Keeps a local cache of the icon images listed under "images_to_cache" in the global data, stored
 * as PNG-named files in files/icons. The constructor creates the folder, and startDownload runs a
 * background task. That task downloads each missing icon in parallel through the shared OkHttp
 * client and waits for all of them to finish. It then writes the bundled minkonto drawable as a
 * PNG if absent. Back on the main thread, the task refreshes the navigation drawer and logo when
 * the user has a course.
 */
package dk.pridenex.mitforloeb.persistence.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import dk.pridenex.mitforloeb.MainActivity;
import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.navigationdrawer.NavigationDrawerFragment;
import dk.pridenex.mitforloeb.persistence.json.JSONParser;
import dk.pridenex.mitforloeb.util.FileUtil;
import dk.pridenex.mitforloeb.util.HttpClientSingleton;
import dk.pridenex.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Phaser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class IconDownloader {

    Context context;
    File iconPath;
    private JSONParser jsonParser;

    public IconDownloader(Context context) {
        this.context = context;
        jsonParser = JSONParser.get();
        iconPath = new File(context.getFilesDir() + "/icons");
        if (!iconPath.exists()) {
            iconPath.mkdirs();
        }
    }

    /**
     * Each call starts a new task, and nothing prevents two runs from overlapping.
     */
    public void startDownload() {
        new DownloadAsync().execute();
    }

    class DownloadAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            OkHttpClient client = HttpClientSingleton.client;
            // The Phaser starts with one party, this thread. Each download registers one more, so
            // the wait below returns only after every callback has deregistered, and at once when
            // nothing was enqueued.
            final Phaser pending = new Phaser(1);

            for (final String iconUrl : jsonParser.getIconUrls()) {
                // The cache key is FileUtil.cleanUrl of the URL plus ".png". An icon already on
                // disk is never fetched again.
                final File iconFile = new File(iconPath + "/" + FileUtil.cleanUrl(iconUrl) + ".png");
                if (iconFile.exists())
                    continue;
                Request.Builder builder = new Request.Builder();
                builder.url(iconUrl);
                Call downloadCall = client.newCall(builder.build());
                // enqueue returns at once, so doInBackground waits on pending below until every
                // download has finished before the drawer is refreshed.
                pending.register();
                downloadCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call request, IOException e) {
                        // Failed calls must still deregister, or arriveAndAwaitAdvance would block
                        // forever.
                        pending.arriveAndDeregister();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A successful response body is streamed into a temporary file, which
                        // becomes the icon file only once it is complete.
                        File partFile = new File(iconFile.getPath() + ".part");
                        try {
                            // A non-success status writes nothing, but the finally block still
                            // runs.
                            if (!response.isSuccessful())
                                return;
                            BufferedSink sink = Okio.buffer(Okio.sink(partFile));
                            try {
                                sink.writeAll(response.body().source());
                            } finally {
                                sink.close();
                            }
                            // If the rename succeeds, the part file no longer exists and the
                            // delete below does nothing. If it fails, the delete removes the
                            // leftover.
                            partFile.renameTo(iconFile);
                        } finally {
                            partFile.delete();
                            response.close();
                            // Deregistering last means the waiting thread resumes only after the
                            // icon file is in place and the response is closed.
                            pending.arriveAndDeregister();
                        }
                    }

                });

            }
            // Blocks the background thread until every enqueued download has called back.
            pending.arriveAndAwaitAdvance();

            try {
                File minKontoIcon = new File(iconPath + "/minkonto.png");
                if (!minKontoIcon.exists()) {
                    // The bundled drawable is stored beside the downloaded icons as minkonto.png.
                    // The quality value 100 has no effect for lossless PNG.
                    Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.minkonto);
                    OutputStream fos = new FileOutputStream(minKontoIcon);
                    image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after all downloads. A NullPointerException anywhere in the
            // logo lookup chain is logged instead of thrown.
            if (User.Factory.getCurrent().hasCourse()) {
                NavigationDrawerFragment.updateDrawer();
                try {
                    MainActivity.Companion.updateLogoDrawable(dk.pridenex.model.User.Factory.getCurrent().getCurrentPatientGroup().getLogo(context));
                } catch (NullPointerException e) {
                    Log.e("IconDownloader.java", "Was not able to fetch logo");
                }
            }
        }
    }
}
