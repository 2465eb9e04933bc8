/*
 * Shows the summary after a prayer session: the elapsed time and a count for the prayed entries.
 * It also lets the user change the time and choose whether to record the session. start passes a
 * JSON array of PrayContentDto and a duration in seconds. initWidget parses them, counts the
 * distinct user ids and builds the hour/minute wheel popup, and the popup's confirm button
 * overwrites prayAllTime. Ending the session either returns 2027 at once when the record toggle is
 * selected, or posts the record through UserHttpHelper and returns 2026 whatever the outcome.
 */
package com.calmenia.biblevip.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.itheima.wheelpicker.WheelPicker;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PrayContentDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pray_end)
public class PrayEndActivity extends BaseBibleActivity {

    /**
     * Intent extra keys written by start and read back in initWidget.
     */
    private static final String prayContentExtra = "extraPrayContent";
    private static final String prayTimeExtra = "extraPrayTime";
    private Gson gson;
    private List<PrayContentDto> contentDtoList = new ArrayList<>();
    @ViewInject(R.id.pray_time)
    TextView prayTime;
    @ViewInject(R.id.pray_num)
    TextView prayNum;
    @ViewInject(R.id.record_pray)
    LinearLayout recordPray;
    /**
     * Session length in seconds; it is -1 if the extra is missing, and it is replaced by the popup
     * choice and sent with the record.
     */
    private long prayAllTime;
    private String prayContent;
    private PopupWindows popupWindows;
    private WheelPicker hourPicker,minutePicker;
    private TextView customText;

    public static void start(Activity activity, String prayContent, long prayTime) {
        Intent intent =  new Intent(activity, PrayEndActivity.class);
        intent.putExtra(prayContentExtra,prayContent);
        intent.putExtra(prayTimeExtra,prayTime);
        // Request code 1070; this screen returns result code 2026 or 2027.
        activity.startActivityForResult(intent, 1070);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();

        prayAllTime = getIntent().getLongExtra(prayTimeExtra,-1);
        prayContent = getIntent().getStringExtra(prayContentExtra);

        // The seconds are turned into milliseconds, and the default zone's raw offset is taken off
        // so that a local clock-time format shows the duration itself; for example, 3725 s reads
        // 01小时02分钟05秒.
        prayTime.setText(DateStampUtils.formatUnixTime1(prayAllTime*1000 - TimeZone.getDefault().getRawOffset(),"HH小时mm分钟ss秒"));
        try {
            // Missing or malformed JSON throws inside the try, so the count text stays at its
            // layout default while the rest of the screen still works.
            contentDtoList.addAll(Arrays.asList(gson.fromJson(prayContent, PrayContentDto[].class)));

            // The set removes repeated user ids; entries from users A, A and B give 2 users and 3
            // entries for pray_num_text.
            Set<String> set = new HashSet<>();
            for (int i = 0;i < contentDtoList.size();i++) {
                set.add(contentDtoList.get(i).getUserId());
            }
            prayNum.setText(getString(R.string.pray_num_text,set.size(),contentDtoList.size()));
        }catch (Exception e) {
            e.printStackTrace();
        }

        //初始化时间选择弹窗
        initPop();
    }

    /**
     * xUtils routes clicks on these four view ids to this private method.
     */
    @Event(value = {R.id.activity_back,R.id.edit_pray_time,R.id.record_pray,R.id.end_pray},type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.edit_pray_time:
                //修改代祷时间
                popupWindows.showAtLocation(view, Gravity.BOTTOM,0,0);
                break;
            case R.id.record_pray:
                //切换是否记录代祷
                if (recordPray.isSelected()) {
                    recordPray.setSelected(false);
                }else {
                    recordPray.setSelected(true);
                }
                break;
            case R.id.end_pray:
                //根据是否记录代祷，进入下一步
                if (recordPray.isSelected()) {
                    setResult(2027);
                    finish();
                }else {
                    //不记录，依旧提交记录API
                    pray();
                }
                break;
        }
    }

    /**
     * Posts the user id, token, nickname and icon, the raw content JSON and the duration as int
     * seconds. The user comes from the stored user info. Success, failure and error all set 2026
     * and finish, so the caller cannot tell them apart by result code.
     */
    private void pray() {
        //代祷
        UserDto userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        UserHttpHelper.getInstace(this)
                .postRecords(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(), userDto.getIcon(), prayContent, (int) prayAllTime, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        setResult(2026);
                        finish();
                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse response) {
                        super.onResultFail(tag, response);

                        setResult(2026);
                        finish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);

                        setResult(2026);
                        finish();
                    }
                });
    }

    /**
     * Builds the time popup once, so each later tap on edit_pray_time only shows it. The hour list
     * holds 00 to 23 and the minute list holds 00 to 59, so a picker's item position equals the
     * number it shows.
     */
    private void initPop() {

        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_read_change_time);
        // The skin is applied to the popup's views so they follow the current theme like the
        // activity does.
        SkinManager.getInstance().injectSkin(view);

        List<String> listH = new ArrayList<>();
        List<String> listI = new ArrayList<>();
        List<String> listS = new ArrayList<>();
        for (int i = 0;i < 24;i++) {
            listH.add(changeToTwo(i));
        }
        for (int i = 0;i < 60;i++) {
            listI.add(changeToTwo(i));
        }

        hourPicker = view.findViewById(R.id.start_time_choose);
        minutePicker = view.findViewById(R.id.end_time_choose);
        customText = view.findViewById(R.id.custom_text);

        //去除全角冒号
        String timeText = getString(R.string.custom_time).replace("：","");

        customText.setText(String.format("%s,%s : %s",timeText,getString(R.string.hour),getString(R.string.minute)));

        // Normal and selected items use the same color, picked by dark mode.
        hourPicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        hourPicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        minutePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        minutePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        hourPicker.setData(listH);
        minutePicker.setData(listI);

        // The confirm button is drawn in its selected state from the start.
        view.findViewById(R.id.confirm_button).setSelected(true);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });

        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Item positions are used as the values: position 1 in hours and 30 in minutes
                // give 1*3600 + 30*60 = 5400 s. Seconds are dropped, so the format below also
                // leaves them out.
                prayAllTime = (hourPicker.getCurrentItemPosition() * 3600) + (minutePicker.getCurrentItemPosition() * 60);
                prayTime.setText(DateStampUtils.formatUnixTime1(prayAllTime*1000 - TimeZone.getDefault().getRawOffset(),"HH小时mm分钟"));
                popupWindows.dismiss();
            }
        });


    }

    /**
     * Zero-pads to two digits: 7 becomes "07", and 12 stays "12".
     */
    private String changeToTwo(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

}
