/*
 * Stand-in for the host launcher's sign-in provider (com.zalnerex.provider): the signed-in
 * student's avatar. Own code, called members only; the value is the setting gqstu.student.avatar
 * (system property, else manifest meta-data; see CPVDUserData).
 */
package com.zalnerex.provider.utils;

import android.content.Context;

import com.zalnerex.provider.core.db.CPVDUserData;

public class CPVDAvatar {

    public static final String KEY_AVATAR = "gqstu.student.avatar";

    /** Path or URL of the avatar, or null when none is set. */
    public static String getAvatarPath(Context context) {
        return CPVDUserData.setting(context, KEY_AVATAR);
    }
}
