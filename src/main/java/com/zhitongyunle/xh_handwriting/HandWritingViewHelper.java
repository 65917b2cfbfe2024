package com.zhitongyunle.xh_handwriting;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the stroke text of {@link HandWritingView#getStrokes(boolean)}: JSON
 * {"width":..,"height":..,"strokes":[{"color":..,"size":..,"points":[x0,y0,x1,y1,..]}]}, sizes in px
 * (width and height only in the saved form).
 */
public final class HandWritingViewHelper {
    static final Gson GSON = new Gson();

    private HandWritingViewHelper() {
    }

    /** Keys "width" and "height" (the pad's size, when stored) and "stroke_height" (lowest ink); null if there is no stroke text. */
    public static Map<String, Integer> getWidthAndHeight(String strokes) {
        PadData data = parse(strokes);
        if (data == null) {
            return null;
        }
        Map<String, Integer> map = new HashMap<>();
        if (data.width != null) {
            map.put("width", data.width);
        }
        if (data.height != null) {
            map.put("height", data.height);
        }
        map.put("stroke_height", inkBottom(data));
        return map;
    }

    /** [0] the stored pad height (0 if none), [1] the height the ink needs: lowest ink plus {@link HWGlobalConfig#DEF_OTHER_LENGTH}. */
    public static int[] getHeights(String strokes) {
        PadData data = parse(strokes);
        int height = data == null || data.height == null ? 0 : data.height;
        return new int[]{height, (data == null ? 0 : inkBottom(data)) + HWGlobalConfig.DEF_OTHER_LENGTH};
    }

    static PadData parse(String strokes) {
        if (TextUtils.isEmpty(strokes)) {
            return null;
        }
        try {
            PadData data = GSON.fromJson(strokes, PadData.class);
            if (data != null && data.strokes == null) {
                data.strokes = new ArrayList<>();
            }
            return data;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static int inkBottom(PadData data) {
        float bottom = 0;
        for (StrokeData stroke : data.strokes) {
            if (stroke.points == null) {
                continue;
            }
            for (int i = 1; i < stroke.points.length; i += 2) {
                bottom = Math.max(bottom, stroke.points[i] + stroke.size / 2);
            }
        }
        return (int) Math.ceil(bottom);
    }

    static class PadData {
        Integer width;
        Integer height;
        List<StrokeData> strokes;
    }

    static class StrokeData {
        int color;
        float size;
        float[] points;
    }
}
