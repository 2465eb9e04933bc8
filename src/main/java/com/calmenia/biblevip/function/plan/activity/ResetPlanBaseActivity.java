/*
 * Lets the user edit an existing reading plan's name, introduction and cover image, then sends the
 * changes to the server. A caller opens it through start with a MyPlanDto, and initWidget copies
 * that object into the inputs. A picked image is uploaded by ImageUpLoadUtils, whose success
 * callback writes the returned URL into the same MyPlanDto. changeInfo copies the text fields into
 * that object before calling changePlan. On a non-empty server reply the updated object goes back
 * to the caller as the activity result and the screen closes.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_plan)
public class ResetPlanBaseActivity extends BaseBibleActivity {
    /**
     * Intent extra key that start writes the plan under and initWidget reads it back from.
     */
    private static String myPlanExtra="extraMyPlan";

    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    @ViewInject(R.id.new_plan_title)
    TextView newPlanTitle;
    @ViewInject(R.id.image_show)
    ImageView imageShow;
    @ViewInject(R.id.more_function)
    LinearLayout moreFunction;
    @ViewInject(R.id.show_more)
    TextView showMore;
    @ViewInject(R.id.day_container)
    LinearLayout dayContainer;
    @ViewInject(R.id.input_plan_name)
    EditText inputPlanName;
    @ViewInject(R.id.intro_input)
    EditText introInput;
    @ViewInject(R.id.next_step)
    TextView nextStep;

    /**
     * The plan being edited. The upload callback writes its cover, changeInfo writes its name and
     * intro, and it is returned to the caller on success.
     */
    private MyPlanDto myPlanDto;
    private ImageUpLoadUtils imageUpLoadUtils;

    /**
     * Opens the screen for a result, so the caller receives the edited plan in onActivityResult
     * under request code 1057. The plan travels as a Serializable extra.
     */
    public static void start(Activity context, MyPlanDto myPlanDto){
        Intent intent=new Intent(context,ResetPlanBaseActivity.class);
        intent.putExtra(myPlanExtra,myPlanDto);
        context.startActivityForResult(intent,1057);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        initPickMedia();
        // This screen hides the day list and the show-more control, shows the extra function block
        // and relabels the button as complete.
        showMore.setVisibility(View.GONE);
        dayContainer.setVisibility(View.GONE);
        moreFunction.setVisibility(View.VISIBLE);
        nextStep.setText(getString(R.string.complete));
        newPlanTitle.setText(getString(R.string.base_info));
        myPlanDto= (MyPlanDto) getIntent().getSerializableExtra(myPlanExtra);
        // Without a plan there is nothing to edit, so the screen closes before any field or
        // listener is set up. The return keeps the lines below from using a null plan.
        if(myPlanDto==null){
            finish();
            return;
        }
        // Resize mode makes the window resize when the keyboard opens. The keyboard listener below
        // then asks next_step to lay itself out again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        imageUpLoadUtils=new ImageUpLoadUtils(this);
        inputPlanName.setText(myPlanDto.getName());
        introInput.setText(myPlanDto.getIntro());
        // The placeholder image follows the dark or light theme setting. It is final so the upload
        // callback can reuse it.
        final int imgdrawable= PersonPre.getDark()?R.mipmap.plan_img_default_dark:R.mipmap.plan_img_default_light;
        GlideHelper.showCornerImg(myPlanDto.getCover(),5,imageShow,imgdrawable,imgdrawable);
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String imgUrl, String key) {
                // Only the in-memory plan changes here. The new cover reaches the server only when
                // changeInfo runs after the complete button is pressed.
                myPlanDto.setCover(imgUrl);
                GlideHelper.showCornerLocalImg(imgUrl, 5, imageShow, imgdrawable);
            }

            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {

            }
        });
        SoftKeyBroadManager softKeyBroadManager=new SoftKeyBroadManager(allBack);
        softKeyBroadManager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.e("com.biblevip.tag","onSoftKeyboardOpened: "+keyboardHeightInPx);
                nextStep.requestLayout();
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                nextStep.requestLayout();
            }
        });
    }

    @Event({R.id.next_step,R.id.select_img,R.id.activity_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            // Picks a single image with a 3:2 crop frame. Its path goes to judgeUpLoad with the
            // current user ID and 4, and the outcome arrives through the upload listener set in
            // initWidget.
            case R.id.select_img:
                PictureSelectUtils pictureSelectUtils=new PictureSelectUtils(mContext);
                pictureSelectUtils.setCropFrame(true);
                pictureSelectUtils.setSelectNum(1);
                pictureSelectUtils.withAspectRatio(3,2);
                pictureSelectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> images) {
                        imageUpLoadUtils.judgeUpLoad(chosenPhotoUrl(images), PersonPre.getUserID(), 4);
                    }
                });
                break;
            case R.id.next_step:
                changeInfo();
                break;
        }
    }

    private void changeInfo(){
        // A name that is empty after trimming is rejected with a tip and nothing is sent. An
        // accepted name is stored as typed, untrimmed.
        if(TextUtils.isEmpty(inputPlanName.getText().toString().trim())){
            showTipsId(R.string.plan_name_can_not_empty);
            return;
        }
        myPlanDto.setName(inputPlanName.getText().toString());
        // A whitespace-only intro is stored as an empty string; any other intro is kept as typed.
        if(TextUtils.isEmpty(introInput.getText().toString().trim()))
            myPlanDto.setIntro("");
        else
            myPlanDto.setIntro(introInput.getText().toString());
        UserHttpHelper.getInstace(this).changePlan(PersonPre.getUserID(),PersonPre.getUserToken(),myPlanDto.getPlanid(),myPlanDto.getName(),myPlanDto.getCover(),myPlanDto.getIntro(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this) {
            @Override
            public void onResultSuccess(Object tag, CommonStringResponse respones) {
                // Success is judged only by a non-empty data string. On an empty one the screen
                // stays open with no message. The result carries the updated plan under
                // "BIBLE_VIPplan_change_data".
                if(!TextUtils.isEmpty(respones.getData())){
                    showTipsText(getString(R.string.edit_success));
                    Intent intent=new Intent();
                    intent.putExtra("BIBLE_VIPplan_change_data",myPlanDto);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    private void initPickMedia() {

    }
}
