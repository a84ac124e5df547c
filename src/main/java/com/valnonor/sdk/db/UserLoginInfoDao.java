/*
 * Keeps the accounts that logged in on this device in table userlogin of valnonor_user.db, with
 * username and password as text. getInstance keeps one helper per application context. Reads order
 * rows by _id descending, so the latest insert comes first.
 */
package com.valnonor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device (SQLite table "userlogin"), newest first.
 */
public class UserLoginInfoDao extends SQLiteOpenHelper {
    private static UserLoginInfoDao instance;
    private final Context app;

    private UserLoginInfoDao(Context ctx) {
        super(ctx.getApplicationContext(), "valnonor_user.db", null, 1);
        app = ctx.getApplicationContext();
    }

    public static synchronized UserLoginInfoDao getInstance(Context ctx) {
        // The application contexts are compared by identity, so a call that brings a different
        // application context replaces the helper.
        if (instance == null || instance.app != ctx.getApplicationContext()) {
            instance = new UserLoginInfoDao(ctx);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An autoincrement _id grows with each insert, and that gives the order of saving used by
        // the reads below.
        db.execSQL("create table userlogin (_id integer primary key autoincrement, username text, password text)");
    }

    /**
     * The helper is opened at version 1, so no upgrade step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean findUserLoginInfoByName(String username) {
        Cursor c = getReadableDatabase().rawQuery("select _id from userlogin where username = ?",
                new String[]{username});
        // moveToFirst is true when at least one row matches, and the cursor is closed before the
        // answer is returned.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    /**
     * Inserts even when the name is already stored, so a name can hold two rows unless
     * deleteUserLoginByName runs first.
     */
    public void saveUserLoginInfo(String username, String password) {
        getWritableDatabase().execSQL("insert into userlogin (username, password) values (?, ?)",
                new Object[]{username, password});
    }

    public void deleteUserLoginByName(String username) {
        getWritableDatabase().execSQL("delete from userlogin where username = ?", new Object[]{username});
    }

    public List<ValnonorUserInfo> getUserLoginInfo() {
        List<ValnonorUserInfo> list = new ArrayList<>();
        // With rows saved as a, b, c, the list comes back as c, b, a. An empty table gives an
        // empty list, not null.
        Cursor c = getReadableDatabase().rawQuery("select username, password from userlogin order by _id desc", null);
        while (c.moveToNext()) {
            ValnonorUserInfo info = new ValnonorUserInfo();
            info.username = c.getString(0);
            info.password = c.getString(1);
            list.add(info);
        }
        c.close();
        return list;
    }

    public ValnonorUserInfo getUserInfoLast() {
        List<ValnonorUserInfo> list = getUserLoginInfo();
        // Null when no account is saved, so callers must check before reading username.
        return list.isEmpty() ? null : list.get(0);
    }
}
