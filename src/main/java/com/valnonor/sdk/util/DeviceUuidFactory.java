package com.valnonor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per installation and kept in the app's preferences.
 */
public class DeviceUuidFactory {
    private static DeviceUuidFactory instance;
    private final UUID uuid;
    private final Context app;

    private DeviceUuidFactory(Context ctx) {
        app = ctx.getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).commit();
        }
        uuid = UUID.fromString(id);
    }

    public static synchronized DeviceUuidFactory getInstance(Context ctx) {
        if (instance == null || instance.app != ctx.getApplicationContext()) {
            instance = new DeviceUuidFactory(ctx);
        }
        return instance;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
