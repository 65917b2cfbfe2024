package com.xh.common.manager;

import android.text.TextUtils;

import com.xh.common.networkapi.ApiClient;
import com.xh.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Downloads files named by URLs in server data (listening audio, answer and annotation files) into
 * the student's file cache, at {@link #getLocalPath(String)}. A file already there is not fetched
 * again. The listener is called on the main thread.
 */
public class ResourceDownloadManager {

    public interface ResourceDownloadListener {
        void showProgress(String... args);

        void hideProgress();

        /** The local path of the file (for several files, of the last one). */
        void onSuccess(String path);

        void onError(Throwable e);
    }

    /** Where the file of url is kept: the user file cache's "download" folder, named by the URL's MD5. */
    public static String getLocalPath(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        String ext = dot > name.lastIndexOf('/') && dot >= 0 ? name.substring(dot) : "";
        return FileUtils.getUserFileCachePath() + File.separator + "download" + File.separator + md5(url) + ext;
    }

    public void downloadListenerFile(String url, ResourceDownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onError(new IllegalArgumentException("听力文件地址为空"));
            return;
        }
        download(java.util.Collections.singletonList(url), listener);
    }

    /** Downloads every non-empty URL, then reports once. */
    public void downloadAnswerFiles(List<String> urls, ResourceDownloadListener listener) {
        download(urls, listener);
    }

    private void download(final List<String> urls, final ResourceDownloadListener listener) {
        listener.showProgress();
        ApiClient.runInBackground(() -> {
            String last = FileUtils.getUserFileCachePath() + File.separator + "download";
            Throwable error = null;
            for (String url : urls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                File file = new File(getLocalPath(url));
                try {
                    if (!file.exists()) {
                        ApiClient.download(url, file);
                    }
                    last = file.getPath();
                } catch (IOException | RuntimeException e) {
                    error = e;
                    break;
                }
            }
            final String path = last;
            final Throwable failure = error;
            ApiClient.runOnMain(() -> {
                listener.hideProgress();
                if (failure == null) {
                    listener.onSuccess(path);
                } else {
                    listener.onError(failure);
                }
            });
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
