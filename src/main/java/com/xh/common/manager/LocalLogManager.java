package com.xh.common.manager;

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
 * Appends timestamped lines to a local log file under the app's files dir (log/question.log).
 */
public class LocalLogManager {

    private static final LocalLogManager INSTANCE = new LocalLogManager();

    public static LocalLogManager getInstance() {
        return INSTANCE;
    }

    private LocalLogManager() {
    }

    public synchronized void doQuestionLog(String msg) {
        File dir = new File(XhBaseApplication.getXhBaseApplication().getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(new File(dir, "question.log"), true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            // a lost log line is not worth failing the caller
        }
    }
}
