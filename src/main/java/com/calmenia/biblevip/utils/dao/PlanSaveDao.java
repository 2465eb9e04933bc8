/*
 * Stores reading-plan records (MyPlanDto) in a local xUtils database named plan_save_local_data
 * under DownloadUtils.cacheSave. The body list and records map are saved as JSON in bodyText and
 * recordTexts, and the per-user finders parse them back into objects. A record's owner is its
 * userId, where an empty string marks data saved while logged out. hasThisPlan and getFromMyPlan
 * choose between those two sets from PersonPre.getUserID(). Apart from construction, DbException
 * is caught and printed, so failures show up only as empty, null or partial results.
 */
package com.calmenia.biblevip.utils.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 计划本地存储的工具类
 *
 */
public class PlanSaveDao {

    private static String TAG = "PlanSaveDao";

    private DbManager dbManager;

    /**
     * A generic type token for Map<String,DayDto>, needed because Gson cannot recover the map's
     * value type from the raw Map class. It is reused for every records parse.
     */
    private Type type = new TypeToken<Map<String,DayDto>>(){}.getType();
    private Gson gson;

    /**
     * Creates the directory first so xUtils can place the file there. A failure to get the
     * DbManager is rethrown unchecked, so construction fails instead of leaving dbManager null.
     */
    public PlanSaveDao(){
        File dirPath = new File(DownloadUtils.cacheSave);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        //数据库配置，数据库名称，版本号
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("plan_save_local_data").setDbDir(new File(DownloadUtils.cacheSave)).setDbVersion(1);
        try {
            dbManager =x.getDb(daoConfig);
        } catch (DbException e) {
            throw new RuntimeException(e);
        }
        gson = new Gson();
    }

    /**
     * 保存或者修改
     *
     * @param update
     */
    public void saveOrUpdate(MyPlanDto update) {
        try {
            // The JSON text fields are rebuilt from body and records on every save, so the stored
            // text matches the objects at that moment.
            update.setBodyText(gson.toJson(update.getBody()));
            update.setRecordTexts(gson.toJson(update.getRecords()));
            dbManager.saveOrUpdate(update);
        } catch (DbException e) {
            Log.e(TAG, "saveOrUpdate: "+e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * 保存本地的存储
     *
     * @param update
     */
    public void saveOrUpdateToLocal(List<MyPlanDto> update) {
        try {
            // Items are saved one at a time. A DbException on any item ends the loop, leaving
            // earlier items saved and later ones not.
            for(MyPlanDto item:update){
                item.setBodyText(gson.toJson(item.getBody()));
                item.setRecordTexts(gson.toJson(item.getRecords()));
                dbManager.saveOrUpdate(item);
            }
        } catch (DbException e) {
            Log.e(TAG, "saveOrUpdateToLocal: "+e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * 删除全部本地的数据
     *
     */
    public void deleteAllLocal() {
        try {
            //and builder
            WhereBuilder builder= WhereBuilder.b();
            // Logged-out data means userId equal to the empty string. Rows whose userId is null do
            // not satisfy "=" in SQL, so they are kept.
            builder.and("userId","=","");
            dbManager.delete(MyPlanDto.class,builder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部数据
     *
     */
    public void deleteAll() {
        try {
            dbManager.delete(MyPlanDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部用户的数据
     *
     */
    public void deleteAllUser(String userId) {
        try {
            //and builder
            WhereBuilder builder= WhereBuilder.b();
            builder.and("userId","=",userId);

            dbManager.delete(MyPlanDto.class,builder);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看所有数据
     *
     * @return 返回数据集合
     */
    public List<MyPlanDto> findAllData() {
        try {
            // Rows from every user come back with only their stored text fields. Body and records
            // are not parsed from JSON here, unlike in the two per-user finders.
            return dbManager.findAll(MyPlanDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 获取所有未登录用户数据
     *
     * @return 返回数据集合
     */
    public List<MyPlanDto> findAllUnLoginData() {
        List<MyPlanDto> list=new ArrayList<>();
        try {
            List<MyPlanDto> temp  =  dbManager.selector(MyPlanDto.class).where("userId","=","").findAll();
            // No matching rows gives an empty list, never null.
            if(temp==null||temp.isEmpty()){
                return list;
            }
            for(MyPlanDto item:temp){
                // Arrays.asList gives a fixed-size list, so adding to or removing from the parsed
                // body throws UnsupportedOperationException.
                item.setBody(Arrays.asList(gson.fromJson(item.getBodyText(),MyPlanBodyDto[].class)));
                item.setRecords(gson.<Map<String,DayDto>>fromJson(item.getRecordTexts(),type));
                list.add(item);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取所有登录用户数据
     *
     * @return 返回数据集合
     */
    public List<MyPlanDto> findAllLoginData(String userId) {
        List<MyPlanDto> list = new ArrayList<>();
        try {
            List<MyPlanDto> temp  =  dbManager.selector(MyPlanDto.class).where("userId","=",userId).findAll();
            if(temp==null||temp.isEmpty()){
                return list;
            }
            for(MyPlanDto item:temp){
                item.setBody(Arrays.asList(gson.fromJson(item.getBodyText(),MyPlanBodyDto[].class)));
                item.setRecords(gson.<Map<String,DayDto>>fromJson(item.getRecordTexts(),type));
                list.add(item);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 是否包含了这个计划
     * @param fromId
     * @return
     */
    public boolean hasThisPlan(String fromId){
        List<MyPlanDto> allData;
        // A non-empty current user ID searches that user's rows. Otherwise the rows saved with an
        // empty userId are searched.
        if(!TextUtils.isEmpty(PersonPre.getUserID())){
            allData = findAllLoginData(PersonPre.getUserID());
        }else{
            allData = findAllUnLoginData();
        }
        if(allData==null){
            return false;
        }
        boolean has = false;
        // Only fromid is compared. The loop keeps running after a hit, but the result stays true.
        for(MyPlanDto item:allData){
            if(!TextUtils.isEmpty(item.getFromid())&&item.getFromid().equals(fromId)){
                has = true;
            }
        }
        return has;
    }

    /**
     * 从我的计划中，找到这个计划进入阅读
     *
     * @param fromId
     * @return
     */
    public MyPlanDto getFromMyPlan(String fromId){
        List<MyPlanDto> allData;
        if(!TextUtils.isEmpty(PersonPre.getUserID())){
            allData = findAllLoginData(PersonPre.getUserID());
        }else{
            allData = findAllUnLoginData();
        }
        MyPlanDto plan = null;
        for(MyPlanDto item:allData){
            // Matches either the record's own planid or its fromid against fromId, and returns the
            // first hit in stored order, or null if none matches.
            if(item.getPlanid().equals(fromId)||(!TextUtils.isEmpty(item.getFromid())&&item.getFromid().equals(fromId))){
                plan = item;
                break;
            }
        }
        return plan;
    }

    /**
     * 根据ID查找
     *
     * @param id
     * @return 返回计划记录
     */
    public MyPlanDto findData(String id){
        try {
            // Returns null when a DbException is raised.
            return dbManager.findById(MyPlanDto.class,id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据ID删除
     *
     * @param id
     */
    public void deleteData(String id){
        try {
            dbManager.deleteById(MyPlanDto.class,id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据ID更改计划ID，实现替换更新
     *
     * @param id
     */
    public void deleteAndChangeToNew(String id, MyPlanDto newPlan){
        try {
            // The delete runs before the save, so if the save fails the old record is already
            // gone. newPlan's JSON fields are not rebuilt here, so bodyText and recordTexts must
            // be set before the call.
            dbManager.deleteById(MyPlanDto.class,id);
            dbManager.saveOrUpdate(newPlan);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
