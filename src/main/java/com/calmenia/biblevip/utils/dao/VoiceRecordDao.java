/*
 * Stores VoiceRecordSaveDto rows in a local xUtils database kept in the DownloadUtils.cacheSave
 * directory, behind one shared instance. Writes through saveOrUpdate run on the app executor,
 * while reads and deletes run on the caller's thread, so a read made right after a save may not
 * see it yet. Every database failure is caught and logged, then turned into an empty list, null or
 * nothing. The two history lookups fall back to the voice id stored in PersonPre.
 */
package com.calmenia.biblevip.utils.dao;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VoiceRecordDao {

    private static volatile VoiceRecordDao INSTANCE = null;

    private static String TAG = "VoiceRecordDao";
    private DbManager dbManager;
    private Context mContext;
    private Gson gson;

    private Type type = new TypeToken<Map<String, DayDto>>() {
    }.getType();


    /**
     * Creates the directory first because the DaoConfig places the database file there. A
     * DbException from opening is rethrown unchecked, so the first getInstance call fails instead
     * of returning an instance with no database.
     */
    private VoiceRecordDao(Context context) {
        File file = new File(DownloadUtils.cacheSave);
        if (!file.exists()) {
            file.mkdirs();
        }
        DbManager.DaoConfig debug = new DbManager.DaoConfig()
                .setDbName("voice_record_data")
                .setDbDir(new File(DownloadUtils.cacheSave))
                .setDbVersion(3);

        try {
            this.dbManager = x.getDb(debug);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
        this.gson = new Gson();
        this.mContext = context;

    }

    /**
     * Builds the instance on the first call and returns the same one afterwards, so the context
     * passed on later calls is ignored.
     */
    public static VoiceRecordDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (VoiceRecordDao.class) {
                INSTANCE = new VoiceRecordDao(context);
            }
        }
        return INSTANCE;
    }


    /**
     * Queues the write on MyApp's executor and returns at once. xUtils inserts the row, or updates
     * the row with the same id, and a failure is only logged.
     */
    public void saveOrUpdate(final VoiceRecordSaveDto VoiceRecordSaveDto) {
        MyApp.getEs().execute(new Runnable() {
            @Override

            public void run() {
                try {
                    VoiceRecordDao.this.dbManager.saveOrUpdate(VoiceRecordSaveDto);
                } catch (Exception e) {
                    LogUtils.showLog(VoiceRecordDao.TAG, "saveOrUpdate: ", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    public void deleteRecord(String id) {
        try {
            dbManager.deleteById(VoiceRecordSaveDto.class, id);
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "deleteRecord: ", e.getMessage());
        }

    }


    /**
     * Returns a new empty list instead of propagating the exception when the query throws.
     */
    public List<VoiceRecordSaveDto> findAllData() {
        try {
            return this.dbManager.findAll(VoiceRecordSaveDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "findAllData: ", e.getMessage());
        }
        return new ArrayList();
    }


    /**
     * Returns null when the lookup throws, after logging the message.
     */
    public VoiceRecordSaveDto findData(String vid) {
        try {
            return this.dbManager.findById(VoiceRecordSaveDto.class, vid);
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "findData: ", e.getMessage());
            return null;
        }
    }


    public void deleteAll() {
        try {
            this.dbManager.delete(VoiceRecordSaveDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches column v against the voice id saved in PersonPre. It returns the first matching row,
     * or null when that id is empty, when nothing matches or when the query fails.
     */
    public VoiceRecordSaveDto hasReadingHistory() {
        try {
            String readingVoiceId = PersonPre.getReadingVoiceId();
            List findAll;
            if (!TextUtils.isEmpty(readingVoiceId) && (findAll = this.dbManager.selector(VoiceRecordSaveDto.class).where("v", "=", readingVoiceId).findAll()) != null && !findAll.isEmpty()) {
                return (VoiceRecordSaveDto) findAll.get(0);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "hasTidRecord: ", e.getMessage());
            return null;
        }
    }

    /**
     * First matches column hId against str, and only when that finds nothing retries with the
     * saved voice id on column v. If both give nothing, get(0) throws (or findAll is null) and the
     * catch returns null, so callers get a row or null.
     */
    public VoiceRecordSaveDto hasTidRecord(String str) {
        try {
            List findAll = this.dbManager.selector(VoiceRecordSaveDto.class).where("hId", "=", str).findAll();
            if (findAll == null || findAll.isEmpty()) {
                String readingVoiceId = PersonPre.getReadingVoiceId();
                if (!TextUtils.isEmpty(readingVoiceId)) {
                    findAll = this.dbManager.selector(VoiceRecordSaveDto.class).where("v", "=", readingVoiceId).findAll();
                }
            }
            return (VoiceRecordSaveDto) findAll.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLog(TAG, "hasTidRecord: ", e.getMessage());
            return null;
        }
    }


}
