/*
 * Keeps the app's flags, ids and JSON-encoded lists in one private SharedPreferences file, which
 * is looked up again through the application object on every call. Writes go through putBoolean,
 * putString or putJson and use apply. Reads fall back to a fixed default (false or null) or to one
 * the caller gives when a key is absent. Objects and lists are written as JSON text by the shared
 * Gson and read back through fromJson, which turns a missing or unreadable value into null instead
 * of throwing.
 */
package com.xh.common.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xh.common.networkapi.response.LabelInfoBean;
import com.xh.xhcore.common.base.XhBaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings. MMKV's native library cannot load here, so the values live in one
 * SharedPreferences file; objects and lists are kept as JSON.
 */
public class MmkvUtils {

    /**
     * Public so callers can pass them as the key of updateLabelInfoDtoList and
     * getLabelInfoDtoList, which accept any key; the other keys are used only inside this class.
     */
    public static final String KEY_MASTERY = "KEY_MASTERY";
    public static final String KEY_WRONG_REASON = "KEY_WRONG_REASON";

    /**
     * Every key lives in this one file, so renaming the file or a key's value leaves the stored
     * values unreachable: reads then return their defaults.
     */
    private static final String FILE_NAME = "mmkv_settings";
    private static final String KEY_CLASS_PRACTICE = "KEY_CLASS_PRACTICE";
    private static final String KEY_CUOTIDA = "KEY_CUOTIDA";
    private static final String KEY_OFFLINE_RECOGNIZE = "KEY_OFFLINE_RECOGNIZE";
    private static final String KEY_RECOGNIZE_SEARCH = "KEY_RECOGNIZE_SEARCH";
    private static final String KEY_OFFLINE_QUESTION = "KEY_OFFLINE_QUESTION";
    private static final String KEY_RECOMMEND = "KEY_RECOMMEND";
    private static final String KEY_CUSTOMER = "KEY_CUSTOMER";
    private static final String KEY_KEYBOARD_TYPE = "KEY_KEYBOARD_TYPE";
    private static final String KEY_STUDENT_TAG = "KEY_STUDENT_TAG";
    private static final String KEY_RECOMMEND_CONFIG = "KEY_RECOMMEND_CONFIG";
    private static final String KEY_SEMESTER_LIST = "KEY_SEMESTER_LIST";
    private static final String KEY_SUBJECT_IDS = "KEY_SUBJECT_IDS";
    private static final String KEY_SEMESTER_TIME = "KEY_SEMESTER_TIME";
    private static final String KEY_COLLECTED_STAGGER = "KEY_COLLECTED_STAGGER";
    private static final String KEY_OFFLINE_STAGGER = "KEY_OFFLINE_STAGGER";
    /**
     * A prefix, not a whole key: putCustomOrder("123", v) stores under "KEY_CUSTOM_ORDER_123", so
     * each user and subject pair gets its own entry.
     */
    private static final String KEY_CUSTOM_ORDER = "KEY_CUSTOM_ORDER_";
    private static final String KEY_CATALOG_IDS = "KEY_CATALOG_IDS";
    private static final String KEY_STUDENT_COLOR = "KEY_STUDENT_COLOR";
    private static final String KEY_STUDENT_THICKNESS = "KEY_STUDENT_THICKNESS";
    private static final String KEY_SUBSCRIBED = "KEY_SUBSCRIBED";

    /**
     * One Gson serves every JSON read and write; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Context.getSharedPreferences hands back the same cached instance for a given name within the
     * process, so calling this on every access does not reopen the file.
     */
    private static SharedPreferences prefs() {
        return XhBaseApplication.getXhBaseApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory map at once, so a get right after sees the new value, while the
     * write to disk happens later in the background.
     */
    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A null value becomes putString(key, null), which SharedPreferences treats as removing the
     * key, so the matching getter returns its null default again.
     */
    private static void putJson(String key, Object value) {
        putString(key, value == null ? null : GSON.toJson(value));
    }

    // ---- plain values ----

    public static void updateValueByKey(String key, String value) {
        // The key shares the file with the fixed keys above, so a caller-supplied key equal to one
        // of them overwrites that setting.
        putString(key, value);
    }

    public static String getValueByKey(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Each boolean getter in this class returns false until its setter has run once.
     */
    public static void updateClassPracticeConfig(boolean value) {
        putBoolean(KEY_CLASS_PRACTICE, value);
    }

    public static boolean getClassPracticeConfig() {
        return prefs().getBoolean(KEY_CLASS_PRACTICE, false);
    }

    public static void updateCuotida(boolean value) {
        putBoolean(KEY_CUOTIDA, value);
    }

    public static void setOfflineRecognizePermission(boolean value) {
        putBoolean(KEY_OFFLINE_RECOGNIZE, value);
    }

    public static boolean getOfflineRecognizePermission() {
        return prefs().getBoolean(KEY_OFFLINE_RECOGNIZE, false);
    }

    public static void setRecognizeSearch(boolean value) {
        putBoolean(KEY_RECOGNIZE_SEARCH, value);
    }

    public static boolean getRecognizeSearch() {
        return prefs().getBoolean(KEY_RECOGNIZE_SEARCH, false);
    }

    public static void setOfflineQuestion(boolean value) {
        putBoolean(KEY_OFFLINE_QUESTION, value);
    }

    public static boolean isOfflineQuestion() {
        return prefs().getBoolean(KEY_OFFLINE_QUESTION, false);
    }

    public static void setRecommend(boolean value) {
        putBoolean(KEY_RECOMMEND, value);
    }

    public static boolean getRecommend() {
        return prefs().getBoolean(KEY_RECOMMEND, false);
    }

    public static void updateCustomer(boolean value) {
        putBoolean(KEY_CUSTOMER, value);
    }

    public static boolean getCustomer() {
        return prefs().getBoolean(KEY_CUSTOMER, false);
    }

    /** The student's subscription as the backend last reported it (SubscribeStatusUtil). */
    public static void setSubscribed(boolean subscribed) {
        putBoolean(KEY_SUBSCRIBED, subscribed);
    }

    public static boolean isSubscribed() {
        return prefs().getBoolean(KEY_SUBSCRIBED, false);
    }

    /** A null type clears the stored one. */
    public static void updateKeyboardInputType(Integer type) {
        // Removing instead of storing a placeholder lets getKeyboardInputType tell "nothing
        // stored" apart from a stored 0.
        if (type == null) {
            prefs().edit().remove(KEY_KEYBOARD_TYPE).apply();
        } else {
            prefs().edit().putInt(KEY_KEYBOARD_TYPE, type).apply();
        }
    }

    /** Null when none is stored. */
    public static Integer getKeyboardInputType() {
        SharedPreferences prefs = prefs();
        // getInt needs a default, so contains is checked first: a stored 0 comes back as 0, an
        // absent key as null.
        return prefs.contains(KEY_KEYBOARD_TYPE) ? prefs.getInt(KEY_KEYBOARD_TYPE, 0) : null;
    }

    /** JSON of the current semester's TimeRange. */
    public static void setSemesterTime(String timeRangeJson) {
        // Stored as given and never parsed here, so malformed JSON is not noticed until the reader
        // parses it.
        putString(KEY_SEMESTER_TIME, timeRangeJson);
    }

    public static String getSemesterTime() {
        return prefs().getString(KEY_SEMESTER_TIME, null);
    }

    public static void setCollectedQuestionInStaggerMode(boolean staggerMode) {
        putBoolean(KEY_COLLECTED_STAGGER, staggerMode);
    }

    public static boolean isCollectedQuestionsDisplayInStaggerMode() {
        return prefs().getBoolean(KEY_COLLECTED_STAGGER, false);
    }

    public static void setOfflineQuestionInStaggerMode(boolean staggerMode) {
        putBoolean(KEY_OFFLINE_STAGGER, staggerMode);
    }

    public static boolean isOfflineQuestionsDisplayInStaggerMode() {
        return prefs().getBoolean(KEY_OFFLINE_STAGGER, false);
    }

    /** Comma-joined category ids in the student's order; key is userId + subjectId. */
    public static void putCustomOrder(String key, String value) {
        // A null value removes that user and subject's entry.
        putString(KEY_CUSTOM_ORDER + key, value);
    }

    public static String getCustomOrder(String key) {
        return prefs().getString(KEY_CUSTOM_ORDER + key, null);
    }

    public static void putChooseTextbookCatalogIds(List<String> catalogIds) {
        // Written as a JSON array, for example ["7","9"]; a null list clears the key.
        putJson(KEY_CATALOG_IDS, catalogIds);
    }

    public static List<String> getChooseTextbookCatalogIds() {
        // The anonymous TypeToken subclass keeps the ArrayList<String> element type available at
        // runtime; the result is null when the key is absent or its text does not parse.
        return fromJson(prefs().getString(KEY_CATALOG_IDS, null), new TypeToken<ArrayList<String>>() {
        });
    }

    /** Pen colour of the student's notes, a colour resource id. */
    public static void setStudentColor(int colorRes) {
        // The resource id itself is stored, so getStudentColor returns exactly the id saved here
        // or the caller's default when none was saved.
        prefs().edit().putInt(KEY_STUDENT_COLOR, colorRes).apply();
    }

    public static int getStudentColor(int defaultColorRes) {
        return prefs().getInt(KEY_STUDENT_COLOR, defaultColorRes);
    }

    /** Pen thickness of the student's notes, a dimension resource id. */
    public static void setStudentThickness(int dimenRes) {
        prefs().edit().putInt(KEY_STUDENT_THICKNESS, dimenRes).apply();
    }

    public static int getStudentThickness(int defaultDimenRes) {
        return prefs().getInt(KEY_STUDENT_THICKNESS, defaultDimenRes);
    }

    // ---- lists and objects from the config reply ----

    /** Stores a label group (mastery or wrong reasons) under key. */
    public static void updateLabelInfoDtoList(String key, LabelInfoBean labelInfo) {
        // A null labelInfo clears the key; otherwise the bean is stored as a JSON object.
        putJson(key, labelInfo);
    }

    /** The label group stored under key, null when none. */
    public static LabelInfoBean getLabelInfoDtoList(String key) {
        // A corrupt or missing entry gives null rather than an exception, so callers must handle
        // null.
        return fromJson(prefs().getString(key, null), new TypeToken<LabelInfoBean>() {
        });
    }

    /**
     * Takes any object Gson can serialise; this class has no typed getter for this key or for the
     * next two.
     */
    public static void updateStudentTagDtoList(Object list) {
        putJson(KEY_STUDENT_TAG, list);
    }

    public static void updateRecommendConfigList(Object list) {
        putJson(KEY_RECOMMEND_CONFIG, list);
    }

    public static void updateSemesterList(Object list) {
        putJson(KEY_SEMESTER_LIST, list);
    }

    public static void updateSubjectIdList(List<Integer> subjectIds) {
        putJson(KEY_SUBJECT_IDS, subjectIds);
    }

    /** Null when none are stored. */
    public static List<Integer> getSubjectIdList() {
        // For example stored "[2,5]" reads back as a list of the Integers 2 and 5.
        return fromJson(prefs().getString(KEY_SUBJECT_IDS, null), new TypeToken<ArrayList<Integer>>() {
        });
    }

    /**
     * The wildcard lets a TypeToken of ArrayList serve a List return type; catching
     * RuntimeException covers Gson's JsonSyntaxException, so a bad value reads as null.
     */
    private static <T> T fromJson(String json, TypeToken<? extends T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
