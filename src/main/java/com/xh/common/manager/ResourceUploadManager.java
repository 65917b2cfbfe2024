/*
 * Shows progress, runs ApiClient.uploadAll for all paths on a background thread, then switches to
 * the main thread to hide progress and report the result.
 */
package com.xh.common.manager;

import com.xh.common.networkapi.ApiClient;
import com.xh.common.networkapi.response.ResponseBean;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Uploads handwriting files to the backend; the listener (main thread) gets local path → URL. */
public class ResourceUploadManager {

    public interface ResourceUploadListener {
        void onSuccess(Map<String, String> map);

        void onError(Throwable e);

        void showProgress(String... args);

        void hideProgress();
    }

    public void uploadHwFiles(final List<String> paths, final ResourceUploadListener listener) {
        listener.showProgress();
        ApiClient.runInBackground(() -> {
            // A single reply covers the whole batch, so the listener gets one outcome, not one per
            // file.
            final ResponseBean<Map<String, String>> result = ApiClient.uploadAll(paths);
            ApiClient.runOnMain(() -> {
                listener.hideProgress();
                // A failed reply becomes an IOException carrying the server message, so onError
                // receives a Throwable like other failures.
                if (result.isOk()) {
                    listener.onSuccess(result.getData());
                } else {
                    listener.onError(new IOException(result.getMsg()));
                }
            });
        });
    }
}
