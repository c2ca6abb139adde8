package net.dorlevik.etrip.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings (SharedPreferences).
 */
public class SPUtil {

    private static final String NAME = "etrip";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a flag; commit true writes at once, false in the background.
     */
    public static void putBooleanData(String key, boolean value, Context context, boolean commit) {
        SharedPreferences.Editor editor = sp(context).edit().putBoolean(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * A stored list of numbers; an empty list, never null, when there is none.
     */
    public static List<Integer> getListData(Context context, String key) {
        String json = sp(context).getString(key, null);
        List<Integer> list = json == null ? null : new Gson().<List<Integer>>fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
        return list == null ? new ArrayList<Integer>() : list;
    }
}
