/*
 * Edits one profile text and either returns it to the caller or saves it to the server. Type extra
 * 0 edits the nickname in a single-line field; any other type uses a multi-line field. initWidget
 * chooses the field, loads the cached user record and then refreshes it from the server. On
 * confirm, types 0 and 1 return the masked text as an activity result. Type 2 sends the masked
 * text, together with the other cached user fields, through changeInfo.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_edit)
public class UserInfoEditActivity extends BaseBibleActivity{
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.user_edit)
    ClearableEditTextWithIcon userEdit;
    @ViewInject(R.id.dis_edit)
    EditText disEdit;

    /**
     * Intent extra keys written by start() and read by initWidget(); both sides rely on these same
     * fields.
     */
    private static String editType="editTypeExtra";
    private static String editTextExtra="extraEditText";
    //0:为nickName 1:为userIntro , 2:为userSign
    private int type;
    private String editText;

    /**
     * saveEdit resends this object's unchanged fields, so it must be non-null before any save;
     * getUserInfo ensures that by falling back to an empty UserDto.
     */
    private UserDto userDto;
    private Gson gson;

    /**
     * Launches with request code 1005; the caller gets result code 2004 for type 0, 2005 for other
     * non-2 types, and 2006 after a successful type-2 save.
     */
    public static void start(Activity activity,int editType,String editText){
        Intent intent=new Intent(activity, UserInfoEditActivity.class);
        intent.putExtra(UserInfoEditActivity.editType,editType);
        intent.putExtra(UserInfoEditActivity.editTextExtra,editText);
        activity.startActivityForResult(intent,1005);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson=new Gson();
        editText=getIntent().getStringExtra(editTextExtra);
        // A missing type extra falls back to 0, the nickname mode.
        type=getIntent().getIntExtra(editType,0);

        if(type==0) {
            userEdit.setVisibility(View.VISIBLE);
            topTitle.setText(R.string.change_nickname);
            userEdit.setText(editText);
        }else {
            disEdit.setVisibility(View.VISIBLE);
            topTitle.setText(getString(R.string.person_intro));
            disEdit.setText(editText);
        }
        userEdit.setDeleteImage(R.drawable.signin_close);
        userEdit.setIconResource(PersonPre.getDark()?R.drawable.set_nickname_dark:R.drawable.set_nickname);
        getUserInfo();
    }

    @Event(value = {R.id.activity_back,R.id.complete_info})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.complete_info:
                // Only the field matching the type is checked; empty input shows a tip and keeps
                // the screen open.
                if(type==0&&TextUtils.isEmpty((userEdit.getText()))){
                    showTipsText(getString(R.string.nickname_empty));
                    return;
                }
                if((type==1||type==2)&&TextUtils.isEmpty(disEdit.getText())){
                    showTipsText(getString(R.string.sign_empty));
                    return;
                }
                // Type 2 closes only after the server confirms; the other types close at once and
                // pass the masked text back in the BIBLE_VIPEDIT_RESULT extra.
                if(type==2){
                    saveEdit();
                }else {
                    Intent intent=new Intent();
                    intent.putExtra("BIBLE_VIPEDIT_RESULT",getChangeText((type==0)?userEdit.getText().toString():disEdit.getText().toString()));
                    setResult(type==0?2004:2005,intent);
                    finish();
                }
                break;
        }
    }

    private void getUserInfo() {
        // The cached record is read first so userDto is usable immediately, even if the network
        // refresh never succeeds.
        if (!TextUtils.isEmpty(PersonPre.getUserInfo())) {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }else {
            userDto =new UserDto();
        }
        UserHttpHelper.getInstace(this).getUserInfo(PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object objectTag, LoginResponse result) {
                        if (result.getData() != null) {
                            userDto = result.getData();
                            PersonPre.saveUserInfo(gson.toJson(result.getData()));
                        }
                    }
                });
    }

    /**
     * changeInfo takes every profile field. Nickname, icon, social icon, sex and province come
     * from userDto, the edited text is masked, and two arguments are sent as empty strings.
     */
    private void saveEdit() {
        UserHttpHelper.getInstace(this).changeInfo(PersonPre.getUserID(), PersonPre.getUserToken(),
                getChangeText(userDto.getNickName()), userDto.getIcon(), userDto.getSocialicon(),
                userDto.getSex(), getChangeText(disEdit.getText().toString()),
                "", userDto.getProvince(),"", new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object objectTag, CommonResponse result) {
                        // Only a data value of 1 counts as success; any other value leaves the
                        // screen open without a message.
                        if (result.getData() == 1) {
                            showTipsText(getString(R.string.save_success));
                            userDto.setProvince(userDto.getProvince());
                            // The cache stores the same masked text that was sent, and the
                            // user_info_change event lets other screens reload the profile.
                            userDto.setSign(getChangeText(disEdit.getText().toString()));
                            PersonPre.saveUserInfo(gson.toJson(userDto));
                            setResult(2006);
                            EventBus.getDefault().post(new MessageEvent("user_info_change"));
                            finish();
                        }
                    }
                });
    }

    /**
     * Masks text in two passes. First, every entry of AppConstants.ite found in the text becomes
     * one asterisk. Then each digit run of 7 or more digits keeps its first and last three digits
     * with a single asterisk between them. Example: "ab12345678cd" becomes "ab123*678cd", while a
     * 6-digit run is kept unchanged. An empty string returns an empty string.
     */
    private String getChangeText(String source){
        for (String ite:AppConstants.ite) {
            if(source.contains(ite)){
                source=source.replace(ite,"*");
            }
        }
        String result="";
        List<String> strings=getChagetNum(source);
        for (String value:strings) {
            if(isNumeric(value)&&value.length()>=7){
                result+=value.substring(0,3)+"*"+value.substring(value.length()-3,value.length());
            }
            else {
                result+=value;
            }
        }
        return result;
    }
    /**
     * Splits the input into alternating runs of digits and non-digits, in order, so joining the
     * list gives the input back.
     */
    private List<String> getChagetNum(String number){
        List<String> strings=new ArrayList<>();
        String s="";
        for (int i=0;i<number.length();i++){
            String add=number.charAt(i)+"";
            s+=add;
            String next="";
            if(i<number.length()-1){
                next=number.charAt(i+1)+"";
            }
            // k counts how many of the current and next characters are digits; exactly 1 means a
            // run ends after the current character.
            int k=0;
            if(isNumeric(add)){
                k++;
            }
            if(isNumeric(next)){
                k++;
            }
            if(k==1){
                strings.add(s);
                s="";
            }else if(k==0&&i==number.length()-1){
                strings.add(s);
            }
        }
        return strings;
    }
    /**
     * True only for a non-empty string whose characters all pass Character.isDigit, which also
     * accepts non-ASCII decimal digits.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
