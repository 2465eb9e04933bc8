/*
 * Describes one reading plan, both as an in-memory object and as a row of the xUtils table
 * MyPlanDto. Each field is bound to a column by its annotation, and planid is the caller-assigned,
 * non-null primary key. Most members are plain accessors. getBody and getRecords add null
 * handling, and they behave differently: one hands back a throwaway list, the other stores a new
 * map. toString dumps every field, one per line.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * onCreated is left empty, so xUtils runs no extra statement after it creates this table.
 */
@Table(name = "MyPlanDto", onCreated = "")
public class MyPlanDto extends BaseDto {
    //我的ID
    @Column(name = "userId")
    private String userId;
    // 阅读计划id
    @Column(name = "planid", isId = true, autoGen = false, property = "NOT NULL")
    private String planid;
    //计划建议时间
    @Column(name = "iso")
    private String iso;
    //群id
    @Column(name = "gid")
    private int gid;
    //创建者id
    @Column(name = "cuid")
    private String cuid;
    //创建者头像
    @Column(name = "cuicon")
    private String cuicon;
    //创建者名称
    @Column(name = "cuname")
    private String cuname;
    //人数,0为没有群
    @Column(name = "ucount")
    private long ucount;
    //是否开启了群
    @Column(name = "opens")
    private int opens;
    //来源
    @Column(name = "froms")
    private int froms;
    //计划名称
    @Column(name = "name")
    private String name;
    //计划封面
    @Column(name = "cover")
    private String cover;
    //计划简介
    @Column(name = "intro")
    private String intro;
    //天数
    @Column(name = "days")
    private int days;
    //保证金
    @Column(name = "deposit")
    private int deposit;
    /**
     * body holds the plan's entries as MyPlanBodyDto items. Read it through getBody, which never
     * returns null.
     */
    @Column(name = "body")
    private List<MyPlanBodyDto> body;
    //经文记录
    @Column(name = "bodyText")
    private String bodyText;
    //本地表示更新时间
    @Column(name = "lastTime")
    private long lastTime;
    //开始时间
    @Column(name = "startTime")
    private long startTime;
    //创建时间
    @Column(name = "createTime")
    private long createTime;
    //结束时间
    @Column(name = "endTime")
    private long endTime;
    //本地计划的记录{day1,day2...dayn}
    @Column(name = "records")
    private Map<String, DayDto> records;
    //如果本地有更改则有值
    @Column(name = "recordTexts")
    private String recordTexts;
    //表单id
    @Column(name = "formid")
    private String  formid="";

    /**
     * When body is null this returns a fresh empty list but does not store it. Items added to that
     * list are lost, so call setBody to keep a list. Once body is set, the stored list itself is
     * returned, and changes made to it are shared with this object.
     */
    public List<MyPlanBodyDto> getBody() {
        if (body == null) {
            return new ArrayList<MyPlanBodyDto>();
        }
        return body;
    }

    /**
     * Unlike getBody, this creates an empty HashMap when records is null and stores it. Later
     * calls return that same map, and entries put into it stay on the object.
     */
    public Map<String, DayDto> getRecords() {
        if (records == null) {
            records = new HashMap<>();
        }
        return records;
    }

    @Override
    public String toString() {
        // Every field after planid starts on a new line because of the embedded newline, so one
        // plan spans many log lines. body and records print through their own toString.
        return "MyPlanDto{" +
                "planid='" + planid + '\'' +
                ", \niso='" + iso + '\'' +
                ", \ngid=" + gid +
                ", \ncuid='" + cuid + '\'' +
                ", \ncuicon='" + cuicon + '\'' +
                ", \ncuname='" + cuname + '\'' +
                ", \nucount=" + ucount +
                ", \nopens=" + opens +
                ", \nfroms=" + froms +
                ", \nuserId='" + userId + '\'' +
                ", \nname='" + name + '\'' +
                ", \ncover='" + cover + '\'' +
                ", \nintro='" + intro + '\'' +
                ", \ndays=" + days +
                ", \nbody=" + body +
                ", \nbodyText='" + bodyText + '\'' +
                ", \nlastTime=" + lastTime +
                ", \nstartTime=" + startTime +
                ", \ncreateTime=" + createTime +
                ", \ndeposit=" + deposit +
                ", \nrecords=" + records +
                ", \nendTime=" + endTime +
                ", \nformid='" + formid + '\'' +
                '}';
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCuicon() {
        return cuicon;
    }

    public String getCuid() {
        return cuid;
    }

    public String getCuname() {
        return cuname;
    }

    public int getDays() {
        return days;
    }

    public int getDeposit() {
        return deposit;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * getFromid and setFromid read and write the field formid despite the different spelling.
     * formid starts as an empty string, not null.
     */
    public String getFromid() {
        return formid;
    }

    public int getFroms() {
        return froms;
    }

    /**
     * gid is an int here, whereas both study-group DTOs hold gid as a long.
     */
    public int getGid() {
        return gid;
    }

    public String getIntro() {
        return intro;
    }

    public String getIso() {
        return iso;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getName() {
        return name;
    }

    public int getOpens() {
        return opens;
    }

    /**
     * planid is the primary key with autoGen false and a NOT NULL column. It must therefore be set
     * before the object is saved.
     */
    public String getPlanid() {
        return planid;
    }

    public String getRecordTexts() {
        return recordTexts;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUcount() {
        return ucount;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Storing null is allowed. getBody then keeps handing out unstored empty lists until a real
     * list is set.
     */
    public void setBody(List<MyPlanBodyDto> body) {
        this.body = body;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCuicon(String cuicon) {
        this.cuicon = cuicon;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setCuname(String cuname) {
        this.cuname = cuname;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFromid(String fromid) {
        this.formid = fromid;
    }

    public void setFroms(int froms) {
        this.froms = froms;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpens(int opens) {
        this.opens = opens;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public void setRecordTexts(String recordTexts) {
        this.recordTexts = recordTexts;
    }

    /**
     * Passing null is allowed. The next getRecords call replaces it with a new, stored, empty map.
     */
    public void setRecords(Map<String, DayDto> records) {
        this.records = records;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUcount(long ucount) {
        this.ucount = ucount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
