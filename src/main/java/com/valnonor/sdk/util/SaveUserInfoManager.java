/*
 * Stores string pairs in a SharedPreferences file named "data", passing every key and value
 * through Encrypt.encode before writing and Encrypt.decode after reading. getInstance must run
 * before any other method: it binds the static preferences and editor that save, remove, get and
 * getAll all share. While binding, it briefly points the framework's preferences directory at a
 * "data" folder inside the app's files directory through reflection. If that redirect fails on the
 * first call, the default preferences directory is used instead.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 将加密后的键值数据保存到应用私有目录下的SharedPreferences文件中
 */
public class SaveUserInfoManager {
    /**
     * Created once; the preferences and editor below are rebound on every getInstance call, not
     * just the first.
     */
    private static SaveUserInfoManager saveUserInfoUtil;
    private static SharedPreferences mySharedPreferences;
    private static SharedPreferences.Editor editor;
    private static Context context;

    private SaveUserInfoManager() {
    }

    public static SaveUserInfoManager getInstance(Context myContext) {

        context = myContext.getApplicationContext();

        if (saveUserInfoUtil == null) {
            saveUserInfoUtil = new SaveUserInfoManager();
        }
        // Runs on each call and uses the caller's context as passed, not the application context
        // stored above.
        initSharedPreferences(myContext);
        return saveUserInfoUtil;
    }

    /**
     * Precondition: context must be a ContextWrapper (an Activity or Application is), because its
     * mBase field is read reflectively.
     */
    private static void initSharedPreferences(Context context) {
        Logger.msg("初始化私有目录");
        //反射把偏好设置目录临时替换为应用私有目录下的 包名/data 目录
        try {

            Field field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);
            Object obj = field.get(context);
            // The base context's class must declare mPreferencesDir; if it does not,
            // NoSuchFieldException skips straight to the fallback below.
            field = obj.getClass().getDeclaredField("mPreferencesDir");
            field.setAccessible(true);
            Object defaultDir = field.get(obj);

            File f = new File(context.getFilesDir().getPath()
                    + File.separator
                    + getPackageName(context)
                    + File.separator
                    + "data");
            if (!f.exists()) {
                //生成目录
                f.mkdirs();
            }
            // While this points at the new folder, getSharedPreferences resolves "data" there,
            // giving a file like <filesDir>/<package>/data/data.xml.
            field.set(obj, f);

            //获取SharedPreferences实例
            mySharedPreferences = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
            editor = mySharedPreferences.edit();

            //恢复默认的偏好设置目录
            field.set(obj, defaultDir);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // True only when reflection failed and no earlier call bound a file, so a later failure
        // keeps the previously bound file.
        if (mySharedPreferences == null) {
            //无法替换目录时使用默认的私有偏好设置目录
            mySharedPreferences = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
            editor = mySharedPreferences.edit();
        }
    }

    /**
     * 保存数据
     *
     * @param key  键
     * @param json json数据
     */
    public void save(String key, String json) {
        //先删除本地旧数据
        editor.remove(Encrypt.encode(key)).commit();
        // Keys encode identically on each call, so get and remove find this entry; commit writes
        // synchronously and blocks the calling thread.
        editor.putString(Encrypt.encode(key), Encrypt.encode(json)).commit();
    }

    /**
     * 由相对应的key来删除数据
     *
     * @param key 键
     */
    public void remove(String key) {
        editor.remove(Encrypt.encode(key)).commit();
    }

    /**
     * 由相对应的key来获取数据
     *
     * @param key 键
     * @return json数据
     */
    public String get(String key) {
        String json = mySharedPreferences.getString(Encrypt.encode(key), "");
        // An absent key yields the "" default, which is returned without decoding.
        if (json.equals("")) {
            return "";
        } else {
            return Encrypt.decode(json);
        }
    }

    /**
     * 获取所有的值和键
     *
     * @return 值和键集合
     */
    public Map<String, String> getAll() {
        // The cast assumes every stored value is a String, as save writes them.
        Map<String, String> data = (Map<String, String>) mySharedPreferences.getAll();
        Map<String, String> temp = new HashMap<>();
        //有可能出现空指针异常(data!=null && data.size()>0)
        if (data != null && data.size() > 0) {
            for (String backData : data.keySet()) {
                //加密后的key，value
                String key = backData;
                String value = data.get(key);
                //解密后的key，value
                String decDeskey = Encrypt.decode(key);
                String decDesValue = Encrypt.decode(value);
                temp.put(decDeskey, decDesValue);
            }
        }
        // Empty when the file holds no entries.
        return temp;
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Should not be null");
        }
        return context.getPackageName();
    }
}
