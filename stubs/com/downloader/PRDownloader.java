/*
 * Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves: it
 * downloads a URL into a file on a background thread and reports on the main thread.
 */
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import okio.BufferedSink;
import okio.Okio;

/**
 * Each download runs as a FutureTask on a cached thread pool and writes to a .part file that is
 * renamed on success; initialize only stores the context.
 */
public class PRDownloader {

    static Context context;
    private static final ExecutorService DOWNLOADS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Future<?>> RUNNING = new ConcurrentHashMap<>();

    public static void initialize(Context context) {
        PRDownloader.context = context;
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, new File(dirPath, fileName));
    }

    /** Stops a download; its listener hears nothing more and no file is left. */
    public static void cancel(int downloadId) {
        Future<?> download = RUNNING.remove(downloadId);
        if (download != null) download.cancel(true);
    }

    public static class DownloadRequest {

        private final String url;
        private final File file;

        DownloadRequest(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public DownloadRequest build() {
            return this;
        }

        /** The file appears under its name only when complete. */
        public int start(OnDownloadListener listener) {
            int id = IDS.incrementAndGet();
            FutureTask<Void> download = new FutureTask<>(() -> {
                File partial = new File(file.getPath() + ".part");
                try (InputStream in = new URL(url).openStream(); BufferedSink out = Okio.buffer(Okio.sink(partial))) {
                    out.writeAll(Okio.source(in));
                } catch (Exception e) {
                    partial.delete();
                    // The Error passed carries no detail, unlike PRDownloader's, which says
                    // whether the server or the connection failed.
                    if (RUNNING.remove(id) != null) MAIN.post(() -> listener.onError(new Error()));
                    return;
                }
                if (RUNNING.remove(id) != null && partial.renameTo(file)) MAIN.post(listener::onDownloadComplete);
                else partial.delete();
            }, null);
            RUNNING.put(id, download);
            DOWNLOADS.execute(download);
            return id;
        }
    }
}
