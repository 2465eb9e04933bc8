package com.calmenia.biblevip.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id for this install, used where no user is logged in. It is made once, from the
 * device's ANDROID_ID when there is one, else at random, and kept in PersonPre (un_use_uuid).
 */
public class DeviceUuidFactory {
    private static DeviceUuidFactory instance;
    private final String uuid;

    private DeviceUuidFactory(Context context) {
        String saved = PersonPre.getUUid();
        if (TextUtils.isEmpty(saved)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            saved = (TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))).toString();
            PersonPre.saveUUid(saved);
        }
        uuid = saved;
    }

    public static synchronized DeviceUuidFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUuidFactory(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
