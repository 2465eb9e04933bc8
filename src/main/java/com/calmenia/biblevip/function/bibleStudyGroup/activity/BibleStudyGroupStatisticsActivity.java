/*
 * Shows per-day statistics for one study group over a chosen date range, and lists members by
 * check-in status for one selected day. initWidget reads the group and its leaders from the shared
 * dataM store, builds the five range tabs and two check-in fragments, then calls initTimeUi.
 * initTimeUi turns the chosen tab into a start and end day and calls upData, which loads the
 * per-day rows. Binding the highlighted row in initList sets epochday, then asks the server
 * (initCheckinCount) and both fragments for that day's counts. selectTab switches which fragment
 * is visible, and days are whole-day counts multiplied by 86400000 to get milliseconds for
 * display.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupCalendarDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupInformationDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupStatisticsFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckin;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinCountDto;
import com.calmenia.httplib.dto.BibleStudyGroupDatacountDto;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleStudyMemberDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinCountResponse;
import com.calmenia.httplib.resp.BibleStudyGroupDatacountResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_study_group_statistics)
public class BibleStudyGroupStatisticsActivity extends BaseBibleActivity {


    private FragmentManager fragmentMgr;
    private FragmentTransaction ft;
    /**
     * Fragments keyed by their transaction tags "ydk" and "wdk"; onChangeFragment hides every
     * entry except the requested one.
     */
    private Map<String, Fragment> tabMap=new HashMap<>();
    @ViewInject(R.id.fragment_container)
    FrameLayout fragmentContainer;

    /**
     * Width of each tab in pixels, one fifth of the screen width, so the five range tabs fill one
     * row.
     */
    int width;
    @ViewInject(R.id.recycler_tab)
    RecyclerView recycler_tab;
    @ViewInject(R.id.recycler_datacount)
    RecyclerView recycler_datacount;

    /**
     * Index into getTabList of the chosen range, which picks the case in initTimeUi; it starts at
     * 2, so the current week is shown first.
     */
    int select=2;
    /**
     * Position of the highlighted day row. It is not reset when a new range loads, so a new list
     * highlights the same position, or the first row when the new list is shorter.
     */
    int listSelect=0;
    /**
     * Range bounds as day counts, inclusive at both ends; they are multiplied by 86400000 before
     * formatting.
     */
    long startTime=0;
    long endTime=0;
    @ViewInject(R.id.view_line1)
    View view_line1;
    @ViewInject(R.id.view_line2)
    View view_line2;
    @ViewInject(R.id.tv_date_start)
    TextView tv_date_start;
    @ViewInject(R.id.tv_date_end)
    TextView tv_date_end;
    BibleStudyGroupDto dto;
    List<LeadersDto> leaders;
    BibleStudyGroupStatisticsFragment fragmentWdk;
    BibleStudyGroupStatisticsFragment fragmentYdk;
    /**
     * Day of the highlighted row. It is 0 until a row binds, and initCheckinCount does nothing
     * while it is 0.
     */
    long epochday;
    @ViewInject(R.id.tv_no_chick)
    TextView tv_no_chick;
    @ViewInject(R.id.tv_chick)
    TextView tv_chick;
    long gid;
    @ViewInject(R.id.group_choose)
    FrameLayout centerText;
    @ViewInject(R.id.ground_choose)
    FrameLayout groundText;
    @ViewInject(R.id.layout_body)
    LinearLayout layout_body;

    /**
     * Paging values for initCheckinCount; only a request with start 0 rewrites the label counts.
     */
    private int start=0;
    private int limit=30;
    /**
     * 0 shows the "ydk" fragment and 1 shows the "wdk" fragment; the same value is sent with the
     * check-in count request.
     */
    private int chooseTab=0;
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are stored as JSON strings, so Gson-mappable objects survive in the bundle;
        // onRestoreInstanceState must read them back with the same keys.
        savedInstanceState.putSerializable("dto",new Gson().toJson(dto));
        savedInstanceState.putSerializable("leaders",new Gson().toJson(leaders));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String dtoStr = (String) savedInstanceState.getSerializable("dto");
        BibleStudyGroupDto dtoDto=new Gson().fromJson(dtoStr,BibleStudyGroupDto.class);
        dto=dtoDto;
        // Restored objects go back into dataM under the keys initWidget reads, "dto" and
        // "Leaders", so the rebuild below sees them.
        dataM.putData("dto",dtoDto);

        String leaderStr= (String) savedInstanceState.getSerializable("leaders");
        List<LeadersDto> list= new Gson().fromJson(leaderStr, new TypeToken<List<LeadersDto>>(){}.getType());
        dataM.putData("Leaders",list);

        // Rebuilds the screen from the restored values by running initWidget again.
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        dto=(BibleStudyGroupDto) dataM.getData("dto");
        // Without a group there is no gid, so nothing is set up, and the fragments and tabs stay
        // uncreated.
        if(dto==null){
            return;
        }
        Tools.initLineColo2(this,view_line1);
        Tools.initLineColo2(this,view_line2);
        leaders=(List<LeadersDto>) dataM.getData("Leaders");
        gid=dto.getGid();
        fragmentMgr=getSupportFragmentManager();
        ft=fragmentMgr.beginTransaction();

        // The second argument follows chooseTab: the fragment built with 0 is tagged "ydk" and the
        // one built with 1 is tagged "wdk". Both are added in one transaction, unless the fragment
        // manager already holds them under these tags, and later switched with hide and show, so
        // each keeps its own state.
        fragmentYdk=(BibleStudyGroupStatisticsFragment) fragmentMgr.findFragmentByTag("ydk");
        fragmentWdk=(BibleStudyGroupStatisticsFragment) fragmentMgr.findFragmentByTag("wdk");
        if(fragmentYdk==null){
            fragmentYdk=new BibleStudyGroupStatisticsFragment(gid,0);
            ft.add(R.id.fragment_container,fragmentYdk,"ydk");
        }
        if(fragmentWdk==null){
            fragmentWdk=new BibleStudyGroupStatisticsFragment(gid,1);
            ft.add(R.id.fragment_container,fragmentWdk,"wdk");
        }
        tabMap.put("ydk",fragmentYdk);
        tabMap.put("wdk",fragmentWdk);
        ft.commit();

        List<String> tabList=getTabList();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width =( dm.widthPixels )/5;
        int p = DensityUtil.dip2px(12);
        int p2 = DensityUtil.dip2px(4);
        recycler_tab.setAdapter(new CommonRecyclerAdapter<String>(BibleStudyGroupStatisticsActivity.this,tabList,R.layout.item_table_grid){
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                FrameLayout item_back=holder.getView(R.id.item_back);
                item_back.getLayoutParams().width=width;
                TextView table_text=holder.getView(R.id.table_text);
                table_text.setText(s);
                table_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A repeat tap reported by Tools.isButtonDubleClick is ignored, so the
                        // highlighted tab and the range stay together.
                        if(Tools.isButtonDubleClick()){
                            return;
                        }
                        // Picking a range tab stores its position, redraws the tabs so only it is
                        // highlighted, and recomputes the range, which reloads the data.
                        select=position;
                        notifyDataSetChanged();
                        initTimeUi();
                    }
                });
                table_text.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark()  ?R.drawable.plan_back_select_dark: R.drawable.plan_back_select_red));
                table_text.setPadding(p,p2,p,p2);
                if(position==select){
                    table_text.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.option_select_color_dark : R.color.option_select_color_red));
                    table_text.setSelected(true);
                }else{
                    table_text.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    table_text.setSelected(false);
                }

            }
        });
        recycler_tab.setLayoutManager(new LinearLayoutManager(BibleStudyGroupStatisticsActivity.this,RecyclerView.HORIZONTAL,false));
        initTimeUi();

        // After one second, shows the "ydk" fragment and styles its label as selected. Until then
        // both added fragments sit in the container with neither hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chooseTab=0;
                selectTab();
            }
        },1000);
    }

    /**
     * Loads the member's details for this group and shows them in a bottom dialog together with
     * the group leaders. Choosing an item stores the user id under "usreId" in dataM and opens
     * BibleStudyGroupInformationActivity.
     */
    public void showInformation(BibleStudyGroupCheckin item) {
        //根据信息填充内容
        UserHttpHelper.getInstace(mContext).getBibleStudyMember(item.getUserId(),gid, new BaseHttpCallBack<BibleStudyMemberResponse>(BibleStudyMemberResponse.class,mContext){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
            @Override
            public void onResultSuccess(Object z, BibleStudyMemberResponse t) {
                BibleStudyMemberDto memberDto=t.getData();
                BibleStudyGroupInformationDialog dialog=new BibleStudyGroupInformationDialog(mContext, leaders, memberDto, new OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int type) {
                        //跳转到详情页
                        dataM.putData("usreId",item.getUserId());
                        startActivityClass(BibleStudyGroupInformationActivity.class);
                    }
                });
                dialog.showAtLocation(layout_body, Gravity.BOTTOM,0,0);
            }
        });
    }


    private void initTimeUi(){
        long noeDay= Tools.getNoeEpochDay();
        Calendar calendar=Calendar.getInstance();
        Date date=new Date();
        switch (select){
            case 0://今日
                startTime=noeDay;
                endTime=noeDay;
                break;
            case 1://昨日
                startTime=noeDay-1;
                endTime=noeDay-1;
                break;
            case 2://本周
                // Moving DAY_OF_WEEK to the first day of the week, with Sunday first, gives the
                // Sunday that starts the current week. The range runs from that Sunday to today.
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                startTime=Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                endTime=noeDay;
                break;
            case 3://上周
                // Example: if today is Wednesday N, then N-7 is last Wednesday and its week's
                // Sunday is N-10, so the range is N-10 to N-4, Sunday to Saturday.
                date.setTime((noeDay-7)*86400000L);
                calendar.setTime(date);
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());//设置为周日
                startTime=Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                endTime=startTime+6;
                break;
            case 4://本月
                date.setTime(86400000L*noeDay);
                calendar.setTime(date);
                // Moves to day 1 of the current month, so the range runs from the first of the
                // month to today.
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
                startTime=Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                calendar.roll(Calendar.DAY_OF_MONTH,-1);
                endTime=noeDay;
                break;
            default:
                break;
        }

        // Both bounds are converted back to milliseconds for the date labels.
        String startTimeStr= DateStampUtils.formatUnixTime2(startTime*86400000L);
        String endTimeStr= DateStampUtils.formatUnixTime2(endTime*86400000L);
        tv_date_start.setText(startTimeStr);
        tv_date_end.setText(endTimeStr);
        // upData only starts an asynchronous request. The fragments are therefore cleared before
        // the new rows arrive, and the row binding later gives them the new day.
        upData();
        fragmentYdk.clieanData();
        fragmentWdk.clieanData();
    }

    /**
     * Requests per-day join, quit, check-in and add counts for the whole range and hands the rows
     * to initList.
     */
    private void upData() {
        // Example: start N-61 and end N give 61, so the request is refused with a tip and the
        // previous rows stay. N-60 to N, which is 61 days inclusive, is accepted.
        if(endTime-startTime>60){
            showTipsText("只能选择60天以内");
            return;
        }
        UserHttpHelper.getInstace(this).getBibleStudyGroupDatacount(PersonPre.getUserID(), PersonPre.getUserToken(),gid,startTime,endTime, new BaseHttpCallBack<BibleStudyGroupDatacountResponse>(BibleStudyGroupDatacountResponse.class,this){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
            @Override
            public void onResultSuccess(Object z, BibleStudyGroupDatacountResponse t) {
                List<BibleStudyGroupDatacountDto> dtos=t.getData();
                initList(dtos);
            }
        });
    }
    List<BibleStudyGroupDatacountDto> data;
    /**
     * Keeps the rows and binds one line per day; the binding of the highlighted row starts the
     * check-in queries for that day.
     */
    private void initList(List<BibleStudyGroupDatacountDto> dtos) {
        data=dtos;
        if(dtos!=null&&listSelect>=dtos.size()){
            listSelect=0;
        }

        // An empty result resets both labels to their plain titles without counts.
        if(data==null||data.isEmpty()){
            tv_no_chick.setText(getString(R.string.not_punched));
            tv_chick.setText(getString(R.string.checked_in));
        }

        // With no rows, nothing binds to set epochday. It is set to 1 here, which passes the zero
        // guard in initCheckinCount, so counts are still requested for both fragments.
        if(dtos==null||dtos.isEmpty()){
            epochday=1;
            start=0;
            limit=30;
            initCheckinCount();
            fragmentYdk.initCheckinCount(epochday);
            fragmentWdk.initCheckinCount(epochday);
        }

        recycler_datacount.setAdapter(new CommonRecyclerAdapter<BibleStudyGroupDatacountDto>(BibleStudyGroupStatisticsActivity.this,dtos,R.layout.item_group_statistics){
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupDatacountDto datacountDto, int position) {
                long timeShow=datacountDto.getEpochday()*86400000L;
                holder.setText(R.id.tv_epochday, DateStampUtils.formatUnixTime3(timeShow));
                holder.setText(R.id.tv_join_count,""+datacountDto.getJoinCount() );
                holder.setText(R.id.tv_quit_count,""+datacountDto.getQuitCount());
                holder.setText(R.id.tv_checkin_count,""+datacountDto.getCheckinCount());
                holder.setText(R.id.tv_add_count,""+datacountDto.getAddCount());
                holder.setTextColor(R.id.tv_epochday,ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_color_not_dark:R.color.text_color_not_light));
                holder.setTextColor(R.id.tv_join_count,ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                holder.setTextColor(R.id.tv_quit_count,ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                holder.setTextColor(R.id.tv_checkin_count,ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
                holder.setTextColor(R.id.tv_add_count,ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));

                View view_select=holder.getView(R.id.view_select);
                // The highlighted row drives the check-in query: it sets epochday, resets paging,
                // requests counts and tells both fragments the day. This runs in convert, so every
                // rebind of that row, such as after notifyDataSetChanged, sends the requests
                // again.
                if(listSelect==position){
                    view_select.setVisibility(View.VISIBLE);
                    epochday=datacountDto.getEpochday();
                    start=0;
                    limit=30;
                    initCheckinCount();
                    fragmentYdk.initCheckinCount(epochday);
                    fragmentWdk.initCheckinCount(epochday);
                }else{
                    view_select.setVisibility(View.INVISIBLE);
                }

                // Odd rows get the alternate background and the selection marker drawable; even
                // rows keep the marker's default look.
                if(position %2==1){
                    view_select.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.select_label_dark : R.drawable.select_label_light));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?R.color.bible_bg2_color_dark: R.color.bible_bg2_color_light));
                }else{
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?R.color.bible_bg1_color_dark: R.color.bible_bg1_color_light));
                }
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A row click only records the position. The rebind it triggers does the
                        // loading through the highlighted-row branch above.
                        listSelect=position;
                        notifyDataSetChanged();
                    }
                });
            }
        });
        recycler_datacount.setLayoutManager(new LinearLayoutManager(BibleStudyGroupStatisticsActivity.this));
    }

    /**
     * Fetches the checked-in and not-checked-in totals for epochday, using the current chooseTab
     * and paging values.
     */
    private void initCheckinCount() {
        // epochday 0 means no day has been chosen yet, so no request is sent.
        if(epochday==0){
            return;
        }
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheckinCount(PersonPre.getUserID(), PersonPre.getUserToken(),gid,epochday,chooseTab,start,limit, new BaseHttpCallBack<BibleStudyGroupCheckinCountResponse>(BibleStudyGroupCheckinCountResponse.class,this){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
            @Override
            public void onResultSuccess(Object z, BibleStudyGroupCheckinCountResponse t) {
                BibleStudyGroupCheckinCountDto dto=t.getData();

                // Labels are rewritten only for the first page. For example, with 3 members not
                // checked in, the left label reads the not_punched string, then "(3)", then the
                // people string.
                if(start==0){
                    String notCheckedInText=getString(R.string.not_punched)+"("+dto.getNocheckin()+")"+getString(R.string.people);
                    String checkedInText=getString(R.string.checked_in)+"("+dto.getCheckin()+")"+getString(R.string.people);
                    tv_no_chick.setText(notCheckedInText);
                    tv_chick.setText(checkedInText);
                }
            }
        });
    }

    /**
     * Handles back, the two status labels and the two date labels, which are the views bound
     * through the annotation.
     */
    @Event(value = {R.id.tv_no_chick,R.id.activity_back,R.id.tv_chick,R.id.tv_date_start,R.id.tv_date_end})
    private void onClick(View v){
        int id=v.getId();
        if(id==R.id.activity_back){
            finish();
        }else if(id==R.id.tv_no_chick){
            chooseTab=0;
            selectTab();
        }else if(id==R.id.tv_chick){
            chooseTab=1;
            selectTab();
        }else if(id==R.id.tv_date_start){
            // The picker opens on the current start day. Choosing a day replaces startTime,
            // updates its label and reloads the rows through upData, which still enforces the
            // 60-day limit.
            BibleStudyGroupCalendarDialog dialog=new BibleStudyGroupCalendarDialog(this,startTime, new BibleStudyGroupCalendarDialog.OnClickListener() {
                @Override
                public void onClick(long timeEpochday) {
                    startTime=timeEpochday;
                    String startTimeStr=DateStampUtils.formatUnixTime2(startTime*86400000L);
                    tv_date_start.setText(startTimeStr);
                    upData();
                }
            });
            dialog.showAtLocation(v, Gravity.BOTTOM,0,0);
        }else if(id==R.id.tv_date_end){
            BibleStudyGroupCalendarDialog dialog2=new BibleStudyGroupCalendarDialog(this,endTime, new BibleStudyGroupCalendarDialog.OnClickListener() {
                @Override
                public void onClick(long timeEpochday) {
                    endTime=timeEpochday;
                    String endTimeStr=DateStampUtils.formatUnixTime2((endTime+1)*86400000L);
                    tv_date_end.setText(endTimeStr);
                    upData();
                }
            });
            dialog2.showAtLocation(v, Gravity.BOTTOM,0,0);
        }
    }
    /**
     * 0：未打卡
     * 1：已打卡
     */
    private void selectTab(){
        if(Tools.isButtonDubleClick()){
            return;
        }
        // The selected state of the two frames mirrors chooseTab, so exactly one of them is
        // selected.
        centerText.setSelected(chooseTab==0);
        groundText.setSelected(chooseTab==1);

        if(chooseTab==0){
            // The second argument of setTypeface is the style: 1 (bold) for the chosen label and 0
            // (normal) for the other. Both are built from tv_no_chick's current typeface.
            tv_no_chick.setTypeface(Typeface.create(tv_no_chick.getTypeface(), Typeface.NORMAL), 1);
            tv_chick.setTypeface(Typeface.create(tv_no_chick.getTypeface(), Typeface.NORMAL), 0);
            tv_no_chick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ?R.color.white: R.color.main_text_light));
            tv_chick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ?R.color.main_text_dark: R.color.main_text_light));
        }else{
            tv_no_chick.setTypeface(Typeface.create(tv_no_chick.getTypeface(), Typeface.NORMAL), 0);
            tv_chick.setTypeface(Typeface.create(tv_no_chick.getTypeface(), Typeface.NORMAL), 1);
            tv_no_chick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ?R.color.main_text_dark: R.color.main_text_light));
            tv_chick.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ?R.color.white: R.color.main_text_light));
        }
        if(chooseTab==0){
            onChangeFragment("ydk");
        }else{
            onChangeFragment("wdk");
        }
    }
    public void onChangeFragment(String tag) {
        // An empty tag leaves the visible fragment unchanged.
        if(!TextUtils.isEmpty(tag)){
            // A new transaction is needed each time because the one from initWidget is already
            // committed. commitAllowingStateLoss lets the switch run even after
            // onSaveInstanceState, and such a change may not be kept on restore.
            ft = fragmentMgr.beginTransaction();
            for (String fragmentTag:tabMap.keySet()){
                if(!fragmentTag.equals(tag)){
                    ft.hide(tabMap.get(fragmentTag));
                }
            }
            ft.show(tabMap.get(tag)).commitAllowingStateLoss();
        }
    }

    private List<String> getTabList(){
        // The order must match the cases in initTimeUi: today, yesterday, this week, last week,
        // this month.
        List<String> list=new ArrayList<>();
        list.add("今日");
        list.add("昨日");
        list.add("本周");
        list.add("上周");
        list.add("本月");
        return list;
    }

    /**
     * Returns the day of the highlighted row. It is 0 before any row has bound, and 1 after a
     * range with no rows.
     */
    public long getEpochday() {
        return epochday;
    }
}
