package com.xh.common.manager;

import android.text.TextUtils;

import com.xh.common.networkapi.ApiSettings;
import com.zalnerex.provider.core.db.CPVDUserData;

/**
 * The signed-in student, as the host launcher's sign-in provider (CPVDUserData) hands it over.
 * Read on every call, so a change of sign-in shows at once.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private CPVDUserData user() {
        CPVDUserData user = CPVDUserData.getUser(ApiSettings.getContext());
        return user == null || TextUtils.isEmpty(user.getUserId()) ? null : user;
    }

    public boolean isEmpty() {
        return user() == null;
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /** The student's id, "" when nobody is signed in. */
    public String getUserId() {
        CPVDUserData user = user();
        return user == null ? "" : user.getUserId();
    }

    public long getLongUserId() {
        try {
            return Long.parseLong(getUserId());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getUserName() {
        CPVDUserData user = user();
        return user == null ? null : user.getUserName();
    }

    public String getSchoolName() {
        CPVDUserData user = user();
        return user == null ? null : user.getSchoolName();
    }

    /** Sent as the Authorization header of every request. */
    public String getAccessToken() {
        CPVDUserData user = user();
        return user == null ? null : user.getAccessToken();
    }
}
