/*
 * Stand-in for the host launcher's sign-in provider (com.zalnerex.provider), which is another app
 * and cannot be had. Own code, called members only: it hands over the student named by a setting
 * instead of a signed-in account. Settings (a Java system property first, else the application
 * manifest's <meta-data> of the same name):
 *   gqstu.student.id      the student's id (no id = nobody signed in)
 *   gqstu.student.name    display name
 *   gqstu.student.school  school name
 *   gqstu.student.token   access token (sent as "Authorization: Bearer <token>")
 *   gqstu.student.avatar  avatar path or URL (CPVDAvatar)
 */
package com.zalnerex.provider.core.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CPVDUserData {

    public static final String KEY_ID = "gqstu.student.id";
    public static final String KEY_NAME = "gqstu.student.name";
    public static final String KEY_SCHOOL = "gqstu.student.school";
    public static final String KEY_TOKEN = "gqstu.student.token";

    private final String userId;
    private final String userName;
    private final String schoolName;
    private final String accessToken;

    private CPVDUserData(String userId, String userName, String schoolName, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.schoolName = schoolName;
        this.accessToken = accessToken;
    }

    /** The signed-in student, or null when the setting names none. context may be null. */
    public static CPVDUserData getUser(Context context) {
        String id = setting(context, KEY_ID);
        if (id == null || id.isEmpty()) {
            return null;
        }
        return new CPVDUserData(id, setting(context, KEY_NAME), setting(context, KEY_SCHOOL), setting(context, KEY_TOKEN));
    }

    /** The system property, else the manifest meta-data of that name, else null. */
    public static String setting(Context context, String key) {
        String value = System.getProperty(key);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        if (context == null) {
            return null;
        }
        try {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object meta = info.metaData == null ? null : info.metaData.get(key);
            return meta == null ? null : String.valueOf(meta);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
