package com.xh.logutils;

import android.content.Context;

import com.xh.xhcore.common.base.XhBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps logs meant for the maker's log server. That server cannot be reached, so each log is
 * appended, with its time, to files/logs/upload.log in the app's own storage.
 */
public final class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void uploadLog(String log) {
        Context context = XhBaseApplication.getXhBaseApplication();
        if (context == null || log == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "upload.log"), true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + log + "\n");
        } catch (IOException ignored) {
            // Logging must never break the caller.
        }
    }
}
