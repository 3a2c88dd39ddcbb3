/*
 * Singleton over one private SharedPreferences file named "RTV"; Init must run before getInstance
 * returns anything but null. Each saveData overload writes one key with apply. The load methods
 * read a key back, either with a fixed default (empty string, false or zero) or with a default the
 * caller supplies.
 */
package com.hc.realtimevedio.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储类，使用SharedPreferences保存参数等
 * */
public class LocalStorage {
    static LocalStorage mInstance;
    SharedPreferences mSp;
    private LocalStorage(Context context) {
        mSp = context.getSharedPreferences("RTV", Context.MODE_PRIVATE);
    }

    /**
     * 初始化
     */
    public static void Init(Context context) {
        // Unlike HttpRequest.init, each call replaces the instance, though every instance opens
        // the same file.
        mInstance = new LocalStorage(context);
    }

    /**
     * 取单例
     */
    public static LocalStorage getInstance() {
        return mInstance;
    }

    /**
     * Java picks the overload from the static type of value, so saveData(k, 5) stores an int and
     * saveData(k, 5L) stores a long. Reading a key with a load method of another type throws
     * ClassCastException.
     */
    public void saveData(String field, String value) {
        SharedPreferences.Editor editor = mSp.edit();//获取编辑器
        editor.putString(field, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a load
        // right after sees the new value even before it is persisted.
        editor.apply();
    }

    public void saveData(String field, boolean value) {
        SharedPreferences.Editor editor = mSp.edit();//获取编辑器
        editor.putBoolean(field, value);
        editor.apply();
    }
    public void saveData(String field, final int value) {
        SharedPreferences.Editor editor = mSp.edit();//获取编辑器
        editor.putInt(field, value);
        editor.apply();
    }
    public void saveData(String field, final float value) {
        SharedPreferences.Editor editor = mSp.edit();//获取编辑器
        editor.putFloat(field, value);
        editor.apply();
    }
    public void saveData(String field, final long value) {
        SharedPreferences.Editor editor = mSp.edit();//获取编辑器
        editor.putLong(field, value);
        editor.apply();
    }

    /**
     * A missing key yields "", so here a stored empty string and an absent key look the same.
     */
    public String loadStringData(String field) {
        return mSp.getString(field,"");
    }
    public boolean loadBooleanData(String field) {
        return mSp.getBoolean(field,false);
    }
    public int loadIntData(String field) {
        return mSp.getInt(field,0);
    }
    public float loadFloatData(String field) {
        return mSp.getFloat(field,0f);
    }
    public long loadLongData(String field) {
        return mSp.getLong(field,0);
    }

    /**
     * defaultvalue is returned only when the key is absent, not when it is stored with another
     * value.
     */
    public String loadDefaultStringData(String field,String defaultvalue) {
        return mSp.getString(field,defaultvalue);
    }
    public boolean loadDefaultBooleanData(String field,boolean defaultvalue) {
        return mSp.getBoolean(field,defaultvalue);
    }
    public int loadDefaultIntData(String field,int defaultvalue) {
        return mSp.getInt(field,defaultvalue);
    }
    public float loadDefaultFloatData(String field,float defaultvalue) {
        return mSp.getFloat(field,defaultvalue);
    }
    public long loadDefaultLongData(String field,long defaultvalue) {
        return mSp.getLong(field,defaultvalue);
    }
}
