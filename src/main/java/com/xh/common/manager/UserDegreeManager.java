package com.xh.common.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.common.databaseapi.helper.UserInfoHelper;
import com.xh.common.databaseapi.table.UserInfoBean;
import com.xh.common.mmkv.MmkvUtils;
import com.xh.common.networkapi.response.ConfigResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The student's honesty ("诚拍") level and what it allows: the level configs and function codes
 * (purview) from the config reply, and today's offline-photo quota. A level without a config, or
 * with a negative photoCount, may not take offline photos.
 */
public class UserDegreeManager {

    private static final String KEY_DEGREES = "KEY_USER_DEGREES";
    private static final String KEY_PURVIEW = "KEY_PURVIEW";
    private static final String KEY_PHOTO_DAY = "KEY_PHOTO_DAY";
    private static final String KEY_PHOTO_USED = "KEY_PHOTO_USED";

    private static final UserDegreeManager INSTANCE = new UserDegreeManager();
    private final Gson gson = new Gson();

    public static UserDegreeManager get() {
        return INSTANCE;
    }

    private UserDegreeManager() {
    }

    public void savePurview(List<String> purview) {
        MmkvUtils.updateValueByKey(KEY_PURVIEW, purview == null ? null : gson.toJson(purview));
    }

    /** Stores the level configs; false when there are none. */
    public boolean saveConfig(List<ConfigResponse.UserDegree> userDegrees) {
        if (userDegrees == null || userDegrees.isEmpty()) {
            return false;
        }
        MmkvUtils.updateValueByKey(KEY_DEGREES, gson.toJson(userDegrees));
        return true;
    }

    public boolean hasFunction(String code) {
        List<String> purview = read(KEY_PURVIEW, new TypeToken<ArrayList<String>>() {
        });
        return purview != null && purview.contains(code);
    }

    /** The student's current level (1..5), 0 when unknown. */
    public int getSelfDegree() {
        UserInfoBean userInfo = UserInfoHelper.getUserInfo();
        return userInfo == null ? 0 : userInfo.getSincerityDegree();
    }

    public String getDegreeName(int degree) {
        ConfigResponse.UserDegree config = degreeConfig(degree);
        return config == null ? null : config.getDegreeName();
    }

    /** Photos left today: null when the level blocks photos, 0 when today's quota is used up. */
    public Integer getTodayPhoto() {
        ConfigResponse.UserDegree config = degreeConfig(getSelfDegree());
        if (config == null || config.getPhotoCount() < 0) {
            return null;
        }
        return Math.max(0, config.getPhotoCount() - usedToday());
    }

    /** Counts one photo recorded today. */
    public void addTodayPhoto() {
        int used = usedToday() + 1;
        MmkvUtils.updateValueByKey(KEY_PHOTO_DAY, today());
        MmkvUtils.updateValueByKey(KEY_PHOTO_USED, String.valueOf(used));
    }

    private int usedToday() {
        if (!today().equals(MmkvUtils.getValueByKey(KEY_PHOTO_DAY))) {
            return 0;
        }
        String used = MmkvUtils.getValueByKey(KEY_PHOTO_USED);
        return used == null ? 0 : Integer.parseInt(used);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private ConfigResponse.UserDegree degreeConfig(int degree) {
        List<ConfigResponse.UserDegree> degrees = read(KEY_DEGREES, new TypeToken<ArrayList<ConfigResponse.UserDegree>>() {
        });
        if (degrees != null) {
            for (ConfigResponse.UserDegree config : degrees) {
                if (config.getDegree() == degree) {
                    return config;
                }
            }
        }
        return null;
    }

    private <T> T read(String key, TypeToken<T> type) {
        String json = MmkvUtils.getValueByKey(key);
        return json == null ? null : gson.fromJson(json, type.getType());
    }
}
