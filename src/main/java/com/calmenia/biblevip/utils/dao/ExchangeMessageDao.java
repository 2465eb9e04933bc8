/*
 * Local store of the notices shown in the message center, one row per notice id in
 * DownloadUtils.cacheSave/exchange_message.db. Types: 0 exchange and 1 comment notices, 2
 * authentication (invitation) and 3 important notices, all kept per user id; 4 and 5 system
 * notices, which belong to the device and show for every user. The notice itself is kept as JSON.
 */
package com.calmenia.biblevip.utils.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExchangeMessageDao {
    private static volatile ExchangeMessageDao INSTANCE;
    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    /** The number of unread notices of a user. */
    public static class UnRead {
        private final int unRead;

        UnRead(int unRead) {
            this.unRead = unRead;
        }

        public int getUnRead() {
            return unRead;
        }
    }

    private ExchangeMessageDao() {
        new File(DownloadUtils.cacheSave).mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(DownloadUtils.cacheSave, "exchange_message.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS exchange_message (id TEXT PRIMARY KEY, uid TEXT, type INTEGER, json TEXT)");
    }

    public static ExchangeMessageDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ExchangeMessageDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExchangeMessageDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Adds the notice, or replaces the stored one with the same id. A notice without a uid belongs
     * to the logged-in user it was fetched for.
     */
    public void saveOrUpdate(ExchangeMessageDto dto) {
        JsonObject json = gson.toJsonTree(dto).getAsJsonObject();
        ContentValues values = new ContentValues();
        values.put("id", dto.getId());
        values.put("uid", json.has("uid") ? json.get("uid").getAsString() : PersonPre.getUserID());
        values.put("type", dto.getType());
        values.put("json", json.toString());
        db.insertWithOnConflict("exchange_message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ExchangeMessageDto findData(String id) {
        List<ExchangeMessageDto> list = query("id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The user's notices together with the system notices. */
    public List<ExchangeMessageDto> findPersonAllData(String uid) {
        return query("uid = ? OR type IN (4, 5)", uid);
    }

    public void deleteMessage(String id) {
        db.delete("exchange_message", "id = ?", new String[]{id});
    }

    public void deleteAllSystem() {
        db.delete("exchange_message", "type IN (4, 5)", null);
    }

    public void deleteAllExChange(String uid) {
        db.delete("exchange_message", "uid = ? AND type IN (0, 1)", new String[]{uid});
    }

    public void deleteAllDoSystem(String uid) {
        db.delete("exchange_message", "uid = ? AND type = 2", new String[]{uid});
    }

    public void deleteAllDoImport(String uid) {
        db.delete("exchange_message", "uid = ? AND type = 3", new String[]{uid});
    }

    /**
     * Counts as the message center does: an important notice not read, an invitation not answered,
     * and any other notice newer than the user's last visit to the message center.
     */
    public UnRead getAllUnReadNum(String uid) {
        int count = 0;
        long lastRead = PersonalPre.getMessageLastReadTime();
        for (ExchangeMessageDto dto : findPersonAllData(uid)) {
            if (dto.getType() == 3 ? dto.getRead() == 0
                    : dto.getType() == 2 ? dto.getRes() == 0 : dto.getCtime() > lastRead) {
                count++;
            }
        }
        return new UnRead(count);
    }

    private List<ExchangeMessageDto> query(String where, String arg) {
        List<ExchangeMessageDto> list = new ArrayList<>();
        try (Cursor cursor = db.query("exchange_message", new String[]{"json"}, where, new String[]{arg}, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), ExchangeMessageDto.class));
            }
        }
        return list;
    }
}
