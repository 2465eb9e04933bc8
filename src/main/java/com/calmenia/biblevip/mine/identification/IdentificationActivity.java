/*
 * Runs a multi-field church identification application and submits it to the server. On creation
 * the cached identify status picks which of three step indicators is selected and whether to load
 * a stored record through getIdentifyData. Each field is edited in a separate screen, dialog, date
 * picker or bottom popup. Edits come back through onActivityResult or dialog callbacks, which set
 * hasChange and reveal the submit button. The phone number is confirmed in a dialog: a send-code
 * call, then a check-code call, with a 60-second countdown driven by the handler. Submission
 * checks ten fields in order and posts them with idenId, which stays -1 until a stored record is
 * loaded.
 */
package com.calmenia.biblevip.mine.identification;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.CountryCodeActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.IdentifyDataDto;
import com.calmenia.httplib.dto.IdentifyUserDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdentifyResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Field views are bound by xUtils annotations before initWidget runs, so they can be used there
 * directly. Clicks reach the private onClick through the Event annotation below rather than
 * through listeners set in code.
 */
@ContentView(R.layout.activity_identification)
public class IdentificationActivity extends BaseBibleActivity {

    @ViewInject(R.id.first_step)
    TextView firstStep;
    @ViewInject(R.id.second_step)
    TextView secondStep;
    @ViewInject(R.id.third_step)
    TextView thirdStep;
    @ViewInject(R.id.real_name_text)
    TextView realName;
    @ViewInject(R.id.phone_num)
    TextView phoneNum;
    @ViewInject(R.id.wash_time_text)
    TextView washTime;
    @ViewInject(R.id.faith_history_text)
    TextView faithHistory;
    @ViewInject(R.id.church_name_text)
    TextView churchNameText;
    @ViewInject(R.id.serve_part_text)
    TextView servePartText;
    @ViewInject(R.id.church_local_text)
    TextView churchLocalText;
    @ViewInject(R.id.pastor_name_text)
    TextView pastorNameText;
    @ViewInject(R.id.pastor_phone_num)
    TextView pastorPhone;
    @ViewInject(R.id.church_back_text)
    TextView churchBack;
    @ViewInject(R.id.reference_icons)
    RecyclerView referenceIcons;
    @ViewInject(R.id.support_apply)
    TextView supportApply;
    @ViewInject(R.id.applying)
    TextView applying;
    @ViewInject(R.id.identify_text_notice)
    TextView identifyTextNotice;

    /**
     * Kept in a field so the close button's listener, created inside the HTTP callback, can
     * dismiss it.
     */
    private AlertDialog successDialog;
    /**
     * Stored because checkCode dismisses this dialog from its HTTP callback once the code has been
     * verified.
     */
    private AlertDialog phoneDialog;

    private UserDto userDto;
    private Gson gson;
    private IdentifyAvatarAdapter identifyAvatarAdapter;
    /**
     * These four views belong to the phone dialog and are reassigned each time showPhoneIdentify
     * runs. receiveCode, checkCode, the countdown handler and the 1001 result all read them, so
     * they only refer to live views after that dialog has been built.
     */
    private TextView localText;
    private EditText phoneText;
    private EditText codeText;
    private TextView getCode;
    private CommonFunctionPop commonFunctionPop;

    /**
     * Supplies the prefix that is put in front of every phone number sent, for sending a code,
     * checking it and submitting.
     */
    private AreaCodeItemDto areaCodeItemDto;
    /**
     * Seconds left on the resend countdown. The handler lowers it once per second and puts it back
     * to 60 when it reaches zero.
     */
    private int count = 60;

    /**
     * Baptism time sent on submit. It comes from the date picker as Calendar milliseconds, or from
     * the server record when one is loaded.
     */
    private long washTimeStamp;
    /**
     * -1 means no stored record has been loaded. getIdentifyData replaces it with the record's
     * cerId, and supportApply's success branch tests it.
     */
    private long idenId = -1;
    private boolean hasDialogShow = false;//用来标记dialog是不是正在显示
    /**
     * Set by every edit path. The back button and the back arrow use it to ask before leaving with
     * unsaved changes.
     */
    private boolean hasChange = false;
    /**
     * Holds the faith history value that is both submitted and handed to the edit screen, instead
     * of reading it back from the TextView.
     */
    private String faithHistoryText = "";
    /**
     * Time of the last accepted tap that opens the suggestion screen. The reference list and the
     * suggest_person row share it.
     */
    private long clickTime = 0;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // The saved area is JSON. If parsing fails, the exception is only printed and the default
        // below takes over.
        if (!TextUtils.isEmpty(PersonPre.getArea())){
            try {
                areaCodeItemDto = gson.fromJson(PersonPre.getArea(), AreaCodeItemDto.class);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Falls back to the 0086 entry when nothing was saved or the saved value could not be
        // parsed, so areaCodeItemDto is never null after this point.
        if (areaCodeItemDto == null){
            areaCodeItemDto = new AreaCodeItemDto();
            areaCodeItemDto.setCode("0086");
            areaCodeItemDto.setForName("China");
            areaCodeItemDto.setZhName("中国大陆");
        }
        // userDto stays null when the stored user info is missing or unparsable. supportApply then
        // returns without posting anything.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        identifyAvatarAdapter = new IdentifyAvatarAdapter(referenceIcons);
        referenceIcons.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        referenceIcons.setAdapter(identifyAvatarAdapter);
        identifyAvatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Taps less than 1500 ms apart are dropped. For example, a tap at 0 ms opens the
                // screen, a tap at 1200 ms is ignored, and a tap at 1600 ms opens it again.
                if (System.currentTimeMillis() - clickTime < 1500){
                    return;
                }
                clickTime = System.currentTimeMillis();
                // Every avatar tap opens the suggestion screen whatever the position. The chosen
                // list comes back under request code 1069.
                startActivityResult(SuggestActivity.class,1069);
            }
        });

        // The cached status picks the selected step indicator and the button state. Every value
        // except 0 also loads the stored record. A status not listed here leaves the views as laid
        // out.
        switch (PersonalPre.getIdentifyStatus()){
            case 0:
                firstStep.setSelected(true);
                secondStep.setSelected(false);
                thirdStep.setSelected(false);
                supportApply.setText(getString(R.string.support_apply));
                applying.setVisibility(View.GONE);
                identifyTextNotice.setText("");
                // Only status 0 opens the intro dialog automatically. It can be reopened later
                // through detail_intro.
                showIntroDialog();
                break;
            case 1:
            case 4:
                firstStep.setSelected(false);
                secondStep.setSelected(true);
                thirdStep.setSelected(false);
                // For statuses 1 and 4 the submit button is hidden. It comes back only when an
                // edit path makes it visible again.
                supportApply.setVisibility(View.GONE);
                identifyTextNotice.setText("");
                applying.setVisibility(View.VISIBLE);
                getIdentifyData();
                break;
            case 2:
            case 5:
                firstStep.setSelected(false);
                secondStep.setSelected(false);
                thirdStep.setSelected(true);
                supportApply.setVisibility(View.VISIBLE);
                supportApply.setText(R.string.re_submit);
                applying.setVisibility(View.GONE);
                getIdentifyData();
                break;
            case 3:
                firstStep.setSelected(false);
                secondStep.setSelected(false);
                thirdStep.setSelected(true);
                supportApply.setText(R.string.submit_edit);
                applying.setVisibility(View.GONE);
                identifyTextNotice.setText(R.string.identify_submit_success);
                getIdentifyData();
                break;
        }

        // Runs after the status switch. Because the record arrives later through a callback, the
        // serve text is normally still empty here, so the popup starts with no selected position.
        initPop();
    }

    private void initPop(){
        commonFunctionPop = new CommonFunctionPop(this, Arrays.asList(getResources().getStringArray(R.array.serve_part_name)));
        if (!TextUtils.isEmpty(servePartText.getText())){
            // indexOf returns -1 when the shown text is not one of the array entries.
            commonFunctionPop.setSelectPosition(Arrays.asList(getResources().getStringArray(R.array.serve_part_name)).indexOf(servePartText.getText().toString()));
        }
        commonFunctionPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                commonFunctionPop.setSelectPosition(position);
                // The chosen entry is written into the serve field, which supportApply later sends
                // as text rather than as an index.
                servePartText.setText(getResources().getStringArray(R.array.serve_part_name)[position]);
                commonFunctionPop.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The unsaved-changes prompt is skipped while the serve popup is showing. In that case, or
        // when nothing changed, default back handling runs.
        if (!commonFunctionPop.isShowing() && hasChange){
            DialogHelper.showEasyDialog(this, getString(R.string.you_have_not_save_and_quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Event({R.id.activity_back,R.id.real_name,R.id.communicate_way,R.id.wash_time,R.id.faith_history,R.id.church_name,R.id.serve_part,R.id.church_local,
            R.id.pastor_name,R.id.pastor_phone,R.id.church_back,R.id.suggest_person,R.id.support_apply,R.id.detail_intro})
    private void onClick(View v){
        // A 500 ms guard shared by all the views listed above, so a quick double tap opens only
        // one screen or dialog.
        if (Tools.isButtonDubleClick500()){
            return;
        }

        switch (v.getId()){
            case R.id.activity_back:
                if (hasChange){
                    DialogHelper.showEasyDialog(IdentificationActivity.this, getString(R.string.you_have_not_save_and_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.detail_intro:
                showIntroDialog();
                break;
            case R.id.real_name:
                // The integer passed to IdentifyEditActivity.start is the same type value that
                // onActivityResult reads back under 1067 to decide which field to fill.
                IdentifyEditActivity.start(this,0,realName.getText().toString());
                break;
            case R.id.communicate_way:
                showPhoneIdentify();
                break;
            case R.id.wash_time:
                showTimeDialog();
                break;
            case R.id.faith_history:
                // Passes the stored faithHistoryText rather than the TextView content, matching
                // what is later submitted.
                IdentifyEditActivity.start(this,1,faithHistoryText);
                break;
            case R.id.church_name:
                IdentifyEditActivity.start(this,2,churchNameText.getText().toString());
                break;
            case R.id.serve_part:
                commonFunctionPop.showAtLocation(v, Gravity.BOTTOM,0,0);
                break;
            case R.id.church_local:
                showLocalDialog();
                break;
            case R.id.pastor_name:
                IdentifyEditActivity.start(this,3,pastorNameText.getText().toString());
                break;
            case R.id.pastor_phone:
                IdentifyEditActivity.start(this,4,pastorPhone.getText().toString());
                break;
            case R.id.church_back:
                IdentifyEditActivity.start(this,5,churchBack.getText().toString());
                break;
            case R.id.suggest_person:
                // Uses the same 1500 ms window as the reference list, on top of the 500 ms guard
                // above.
                if (System.currentTimeMillis() - clickTime < 1500){
                    return;
                }
                clickTime = System.currentTimeMillis();
                startActivityResult(SuggestActivity.class,1069);
                break;
            // Fields are checked in display order. The first empty one shows its tip and stops the
            // submit. The reference list is not required.
            case R.id.support_apply:
                if (TextUtils.isEmpty(realName.getText())){
                    showTipsText(getString(R.string.please_input_your_real_name));
                    return;
                }
                if (TextUtils.isEmpty(phoneNum.getText())){
                    showTipsText(getString(R.string.please_input_phone));
                    return;
                }
                if (TextUtils.isEmpty(washTime.getText())){
                    showTipsText(getString(R.string.please_choose_your_wash_time));
                    return;
                }
                if (TextUtils.isEmpty(faithHistory.getText())){
                    showTipsText(getString(R.string.please_input_your_faith_history));
                    return;
                }
                if (TextUtils.isEmpty(churchNameText.getText())){
                    showTipsText(getString(R.string.please_input_your_church_name));
                    return;
                }
                if (TextUtils.isEmpty(servePartText.getText())){
                    showTipsText(getString(R.string.please_choose_your_serve));
                    return;
                }
                if (TextUtils.isEmpty(churchLocalText.getText())){
                    showTipsText(getString(R.string.please_input_your_church_local));
                    return;
                }
                if (TextUtils.isEmpty(pastorNameText.getText())){
                    showTipsText(getString(R.string.please_input_your_pastor_name));
                    return;
                }
                if (TextUtils.isEmpty(pastorPhone.getText())){
                    showTipsText(getString(R.string.please_input_your_pastor_phone));
                    return;
                }
                if (TextUtils.isEmpty(churchBack.getText())){
                    showTipsText(getString(R.string.please_input_your_church_back));
                    return;
                }

                supportApply();
                break;
        }


    }

    //申请认证
    private void supportApply() {
        // With no cached user there is no nickname or icon to send, so nothing is posted.
        if (userDto == null){
            return;
        }
        // The phone is sent as area code followed by the local number, for example "0086" +
        // "12345" becomes "008612345". References are sent as a JSON array, or null when the list
        // is empty. idenId is passed as is, including -1.
        UserHttpHelper.getInstace(this).identifyPost(PersonPre.getUserID(),PersonPre.getUserToken(),idenId,userDto.getNickName(),userDto.getIcon(),realName.getText().toString(),
                areaCodeItemDto.getCode()+phoneNum.getText().toString(),washTimeStamp,this.faithHistoryText,
                churchNameText.getText().toString(),servePartText.getText().toString(),churchLocalText.getText().toString(),pastorNameText.getText().toString()
        ,pastorPhone.getText().toString(),churchBack.getText().toString(),identifyAvatarAdapter.getData().isEmpty()?null:gson.toJson(identifyAvatarAdapter.getData()),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
           @Override
           public void onResultSuccess(Object tag, CommonResponse response) {
               // When a stored record was loaded, the status is saved as 1 and the screen closes
               // at once. Otherwise a dialog that cannot be cancelled is shown, its close button
               // finishes the activity, and the status is also saved as 1.
               if (idenId != -1){
                   PersonalPre.saveIdentifyStatus(1);
                   finish();
               } else {
                   successDialog = new AlertDialog.Builder(IdentificationActivity.this,R.style.pay_success_dialog).create();
                   successDialog.setCanceledOnTouchOutside(false);
                   successDialog.setCancelable(false);
                   View dialogView = LayoutInflater.from(IdentificationActivity.this).inflate(R.layout.dialog_identify_success,null);
                   SkinManager.getInstance().injectSkin(dialogView);
                   successDialog.setView(dialogView);
                   dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           successDialog.dismiss();
                           finish();
                       }
                   });
                   successDialog.show();
                   PersonalPre.saveIdentifyStatus(1);
               }

           }
       });
    }

    //推荐人头像列表适配器
    private class IdentifyAvatarAdapter extends BGARecyclerViewAdapter<IdentifyUserDto> {
        public IdentifyAvatarAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_only_avatar);
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            helper.setItemChildClickListener(R.id.all_back);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, IdentifyUserDto model) {
            ImageView imageView = helper.getImageView(R.id.avatar_img);
            GlideHelper.showCircleUserAvatar(model.getAvatar(),imageView);
        }
    }

    //显示洗礼时间
    private void showTimeDialog(){
        // The picker opens on today's date. Its theme follows the dark-mode preference.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(this,
                PersonPre.getDark() ? DatePickerDialog.THEME_HOLO_DARK : DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // set changes only the date fields, so the timestamp keeps the current time of
                // day. Picking today therefore gives a value no later than now and is accepted,
                // while any later day is rejected with a tip.
                cal.set(year,month,dayOfMonth);
                if (cal.getTimeInMillis() > System.currentTimeMillis()){
                    showTipsText("受洗时间大于当前时间");
                }else {
                    washTimeStamp = cal.getTimeInMillis();
                    // DatePicker months start at zero, hence +1. Month index 0 shows as "1", and
                    // neither month nor day is zero-padded.
                    washTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    hasChange = true;
                    supportApply.setVisibility(View.VISIBLE);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();


    }

    //显示关于提交认证的介绍
    private void showIntroDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_identify_intro,null);
        SkinManager.getInstance().injectSkin(dialogView);
        TextView local = dialogView.findViewById(R.id.identify_local);
        // The intro's text view is filled with the church name and serve part labels joined by a
        // space.
        local.setText(String.format("%s %s", getString(R.string.church_name), getString(R.string.serve_part)));
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // hasDialogShow is cleared by dismissal in any way, not only by the confirm button.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hasDialogShow = false;
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
        hasDialogShow = true;

    }

    /**
     * Kept in a field so the confirm listener and the delayed focus task both reach the input of
     * the latest dialog.
     */
    private EditText localInput;
    //显示教会所在地区的输入
    private void showLocalDialog(){
        final AlertDialog alertDialog =  new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_church_local,null);
        SkinManager.getInstance().injectSkin(dialogView);
        localInput = dialogView.findViewById(R.id.local_input);
        // Prefills the current location and puts the cursor at its end so typing continues after
        // the existing text.
        if (!TextUtils.isEmpty(churchLocalText.getText())){
            localInput.setText(churchLocalText.getText());
            localInput.setSelection(localInput.getText().length());
        }
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty input is ignored and the dialog stays open. Only a non-empty value
                // marks the form changed.
                if (TextUtils.isEmpty(localInput.getText())){
                    return;
                }
                churchLocalText.setText(localInput.getText().toString());
                hasChange = true;
                supportApply.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hasDialogShow = false;
            }
        });
        hasDialogShow = true;
        alertDialog.setView(dialogView);
        alertDialog.show();
        // The focus request and keyboard are posted 200 ms after show, so they run once the dialog
        // is on screen rather than during its creation.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                localInput.setFocusable(true);
                localInput.requestFocus();
                InputMethodUtils.show(IdentificationActivity.this,localInput);
            }
        },200);

    }

    //显示手机验证的对话框
    private void showPhoneIdentify(){
        phoneDialog = new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_phone_identify,null);
        SkinManager.getInstance().injectSkin(dialogView);
        localText = dialogView.findViewById(R.id.local_text);
        phoneText = dialogView.findViewById(R.id.phone_input);
        codeText = dialogView.findViewById(R.id.code_input);
        getCode = dialogView.findViewById(R.id.get_code);
        getCode.setEnabled(!handler.hasMessages(0));
        // Shows the current area code. Tapping it opens the country picker, whose result under
        // 1001 replaces areaCodeItemDto and this label.
        localText.setText(areaCodeItemDto.getCode());
        localText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityResult(CountryCodeActivity.class,1001);
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a phone number no code request is made, and nothing is shown.
                if (TextUtils.isEmpty(phoneText.getText())){
                    return;
                }
                receiveCode();
            }
        });

        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode();
            }
        });

        phoneDialog.setView(dialogView);
        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hasDialogShow = false;
            }
        });
        hasDialogShow = true;
        phoneDialog.show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneText.setFocusable(true);
                phoneText.requestFocus();
                InputMethodUtils.show(IdentificationActivity.this,phoneText);
            }
        },200);
    }

    //点击领取验证码
    private void receiveCode() {
        // Requests a code for the area code plus typed number. Only a data value of 1 disables the
        // button, moves focus to the code input, records the send time and starts the countdown
        // with the first tick one second later.
        UserHttpHelper.getInstace(this).getCode(areaCodeItemDto.getCode()+phoneText.getText().toString(),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                if (response.getData() == 1){
                    showTipsText(getString(R.string.send_success));
                    getCode.setEnabled(false);
                    codeText.setFocusable(true);
                    codeText.setFocusableInTouchMode(true);
                    codeText.requestFocus();
                    PersonPre.saveCodeGetTime(System.currentTimeMillis());
                    InputMethodUtils.show(IdentificationActivity.this,codeText);
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }
        });
    }

    //验证验证码
    private void checkCode() {
        // An empty code shows a tip and makes no request.
        if (TextUtils.isEmpty(codeText.getText())){
            showTipsText(getString(R.string.code_not_empty));
            return;
        }
        UserHttpHelper.getInstace(this).checkCode(areaCodeItemDto.getCode()+phoneText.getText().toString(),codeText.getText().toString(),1,new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // On success only the local number, without area code, goes into phoneNum. The
                // area code stays in areaCodeItemDto and is prefixed again on submit.
                if (response.getData() == 1){
                    phoneNum.setText(phoneText.getText().toString());
                    supportApply.setVisibility(View.VISIBLE);
                    hasChange = true;
                    phoneDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each message 0 lowers count, shows the seconds left and schedules the next tick. After 60
     * ticks, about 60 seconds, count reaches 0, the button is re-enabled with the resend label,
     * and count goes back to 60 for the next send.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                count--;
                getCode.setText(getString(R.string.find_pwd_time,count));
                if (count <= 0){
                    getCode.setEnabled(true);
                    getCode.setText(getString(R.string.get_code_again));
                    count = 60;
                } else {
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Results from the country picker carry the chosen entry as a serializable extra.
            // localText is the phone dialog's label, which opened the picker.
            case 1001:
                if (data != null){
                    areaCodeItemDto = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                    localText.setText(areaCodeItemDto.getCode());
                }
                break;
            // Any result with data marks the form changed and shows submit, even if the type is
            // unknown. The type is the integer passed to IdentifyEditActivity.start in onClick: 0
            // real name, 1 faith history, 2 church name, 3 pastor name, 4 pastor phone, 5 church
            // background.
            case 1067:
                if (data != null){
                    supportApply.setVisibility(View.VISIBLE);
                    hasChange = true;
                    int type = data.getIntExtra("BIBLE_VIPidentify_type_result",-1);
                    String content = data.getStringExtra("BIBLE_VIPidentify_content_result");
                    switch (type){
                        case 0:
                            realName.setText(content);
                            break;
                        case 1:
                            // Faith history is written to both the field and the TextView, because
                            // submit and the edit screen read the field.
                            this.faithHistoryText = content;
                            faithHistory.setText(content);
                            break;
                        case 2:
                            churchNameText.setText(content);
                            break;
                        case 3:
                            pastorNameText.setText(content);
                            break;
                        case 4:
                            pastorPhone.setText(content);
                            break;
                        case 5:
                            churchBack.setText(content);
                            break;
                    }
                }
                break;
            // The suggestion screen returns the nominated users as a JSON array. On a parse error
            // the error is logged and the current list is kept. Arrays.asList gives a fixed-size
            // list backed by the parsed array.
            case 1069:
                //提名信息
                if (data != null){
                    supportApply.setVisibility(View.VISIBLE);
                    hasChange = true;
                    String suggestList = data.getStringExtra("BIBLE_VIPidentify_user_result");
                    try {
                        IdentifyUserDto[] identifyUserDtos = gson.fromJson(suggestList,IdentifyUserDto[].class);
                        List<IdentifyUserDto> identifyUserDtoList = Arrays.asList(identifyUserDtos);
                        identifyAvatarAdapter.setData(identifyUserDtoList);
                    } catch (Exception e) {
                        Log.e("com.biblevip.tag", "onActivityResult: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    private IdentifyDataDto identifyDataDto;
    //拉取认证资料
    private void getIdentifyData() {
        UserHttpHelper.getInstace(this).getIdentify(PersonPre.getUserID(),PersonPre.getUserToken(),
                new BaseHttpCallBack<IdentifyResponse>(IdentifyResponse.class,this){
                    @Override
                    public void onResultSuccess(Object tag, IdentifyResponse response) {
                        //拉去资料成功
                        if (response.getData() != null){
                            identifyDataDto = response.getData();
                            // Storing the record's cerId switches supportApply to its
                            // existing-record branch.
                            idenId = response.getData().getCerId();
                            realName.setText(response.getData().getUserName());
                            phoneNum.setText(response.getData().getPhone());
                            // The raw timestamp is kept for resubmission. Only the formatted
                            // yyyy-MM-dd text is shown.
                            washTimeStamp = response.getData().getBaptismTime();
                            washTime.setText(DateStampUtils.formatUnixTime1(washTimeStamp,"yyyy-MM-dd"));
                            faithHistoryText = response.getData().getBeliefProcess();
                            faithHistory.setText(response.getData().getBeliefProcess());
                            churchNameText.setText(response.getData().getChurchName());
                            servePartText.setText(response.getData().getServeName());
                            churchLocalText.setText(response.getData().getAddress());
                            pastorNameText.setText(response.getData().getShepherdName());
                            pastorPhone.setText(response.getData().getShepherdPhone());
                            churchBack.setText(response.getData().getChurchBgDesc());
                            identifyAvatarAdapter.setData(response.getData().getReferences());
                            // The server status replaces the cached one. The step indicators and
                            // buttons set in initWidget are not recomputed here.
                            PersonalPre.saveIdentifyStatus(response.getData().getStatus());
                            // For statuses 2 and 5 the notice shows the server's message inside
                            // the failure text.
                            if (response.getData().getStatus() == 2 || response.getData().getStatus() == 5){
                                identifyTextNotice.setText(getString(R.string.identify_submit_fail,response.getData().getMsg()));
                            }
                            if (userDto != null){
                                userDto.setChurchName(response.getData().getChurchName());
                                userDto.setServeName(response.getData().getServeName());
                                // authvip becomes 1 for any status above 2, so 3, 4 and 5 give 1 while
                                // 0, 1 and 2 give 0.
                                userDto.setAuthvip(response.getData().getStatus()>2 ? 1 : 0);
                            }
                        }
                    }

                });
    }


}
