/*
 * Creates a new study group or edits an existing one, depending on whether a BibleStudyGroupDto is
 * waiting in dataM under "dto" when initWidget runs. The form collects a cover image, name,
 * introduction, location, a public/private choice and a public-square toggle. The image is
 * uploaded at once, and only its returned URL is kept. Location is picked in CountryCityActivity,
 * which exchanges values through dataM. onCreateBibleStudyGroup builds NewBileStudyGroupParams
 * from the form and calls update when the dto has a gid, create otherwise. Form state survives
 * recreation as JSON in the saved bundle, and onDestroy clears the shared "dto" entry.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.NewBileStudyGroupParams;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_new_bible_study_group)
public class NewBibleStudyGroupActivity extends BaseBibleActivity {

    @ViewInject(R.id.image_show)
    ImageView image_show;
    @ViewInject(R.id.new_plan_title)
    TextView new_plan_title;
    private ImageUpLoadUtils imageUpLoadUtils;
    /**
     * URL of the uploaded cover, set by the upload listener or copied from the edited group; it is
     * what gets sent as the icon.
     */
    private String imgUrl;

    @ViewInject(R.id.line)
    View line;
    @ViewInject(R.id.line1)
    View line1;

    /**
     * isPublic drives the opened flag (public/private choice), isPublicSquare drives the opens
     * flag (public-square toggle); each is sent as 1 or 0.
     */
    private boolean isPublic = true;
    private boolean isPublicSquare = false;

    /**
     * Tick mark placed as the end drawable on whichever of public_text and private_text is
     * currently chosen; the other has none.
     */
    Drawable hook_drawable;
    @ViewInject(R.id.public_text)
    TextView public_text;
    @ViewInject(R.id.img_public_square)
    ImageView img_public_square;
    @ViewInject(R.id.input_group_name)
    EditText input_group_name;
    @ViewInject(R.id.input_group_introduction)
    EditText input_group_introduction;
    @ViewInject(R.id.layout_location)
    FrameLayout layout_location;
    @ViewInject(R.id.location_show)
    TextView location_show;

    @ViewInject(R.id.private_text)
    TextView private_text;

    /**
     * Location parts as chosen in CountryCityActivity or loaded from the edited group; any of them
     * may be empty or null.
     */
    String city, province, country;

    /**
     * The group being edited, or a fresh empty dto for a new group; its gid decides between update
     * and create.
     */
    BibleStudyGroupDto dto;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Spaces are removed everywhere in the text, not just at the ends, matching what
        // onCreateBibleStudyGroup sends.
        String title = input_group_name.getText().toString().replace(" ", "");
        String summary = input_group_introduction.getText().toString().replace(" ", "");
        int open = isPublicSquare ? 1 : 0;
        int visable = isPublic ? 1 : 0;
        //组装对象所有属性
        dto.setIcon(this.imgUrl);
        dto.setTitle(title);
        dto.setSummary(summary);
        dto.setCountry(country);
        dto.setProvince(province);
        dto.setCity(city);
        dto.setOpens(open);
        dto.setOpened(visable);
        // The whole dto is stored as a JSON string, so the bundle holds a String that
        // onRestoreInstanceState casts back.
        outState.putSerializable("dto", new Gson().toJson(dto));
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        String serializable = (String) outState.getSerializable("dto");
        // The restored dto is put back into dataM and initWidget is run again, so the form is
        // refilled through the edit-mode branch.
        dto = new Gson().fromJson(serializable, BibleStudyGroupDto.class);
        dataM.putData("dto", dto);
        initWidget(outState);
    }


    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    private void initPickMedia() {
        // Result of the system photo picker used on API 33 and above; the chosen image is copied
        // into a temp file because the upload takes a file path.
        pickMedia = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null){
                try {
                    byte[] bytes = FileUtil.readBytesFromUri(mContext,uri);
                    File file = FileUtil.saveBytesToTempFile(mContext,bytes,"upload_temp_image");
                    // The upload is keyed by the user ID, or by the device UUID when no user ID is
                    // stored.
                    imageUpLoadUtils.judgeUpLoad(file.getAbsolutePath(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(), 4);
                } catch (IOException e) {
                    // A read or write failure of the picked image is logged and the upload skipped.
                    Log.e("PhotoPicker", "Failed to read selected image", e);
                }
                Log.d("PhotoPicker", "Selected URI: " + uri);
            } else{
                Log.d("PhotoPicker", "No media selected");
            }
        });


    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        if (pickMedia == null) {
            initPickMedia();
        }
        // Dark mode picks the dark tick; the public tick is shown by default to match isPublic
        // starting as true.
        hook_drawable = ContextCompat.getDrawable(this, !PersonPre.getDark() ? R.drawable.hook_red : R.drawable.hook_dark);
        public_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, hook_drawable, null);
        line.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.line_4c_color : R.color.line_gray_light));

        imageUpLoadUtils = new ImageUpLoadUtils(this);
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String url, String key) {
                // Only a successful upload changes imgUrl; a failed upload leaves the previous
                // cover in place.
                imgUrl = url;
                GlideHelper.showCornerLocalImg(imgUrl, 4, image_show, !PersonPre.getDark() ? R.mipmap.check_img_default : R.mipmap.check_cover_default);
            }

            @Override
            public void uploadFail(ClientException clientException, ServiceException serviceException) {

            }
        });
        // A non-null value here means edit mode, filled from the existing group; null means create
        // mode.
        dto = (BibleStudyGroupDto) dataM.getData("dto");
        x.task().postDelayed(() -> Tools.getFocusAndKeyborad(input_group_name), 1000);
        image_show.setImageResource(!PersonPre.getDark() ? R.mipmap.check_img_default : R.mipmap.check_cover_default);
        if (dto != null) {
            //编辑已有小组
            new_plan_title.setText(getText(R.string.modify_information));
            imgUrl = dto.getIcon();
            GlideHelper.showCornerLocalImg(imgUrl, 5, image_show, !PersonPre.getDark() ? R.mipmap.check_img_default : R.mipmap.check_cover_default);
            input_group_name.setText(dto.getTitle());
            // The cursor is placed after the loaded name.
            input_group_name.setSelection(dto.getTitle().length());
            input_group_introduction.setText(dto.getSummary());
            country = dto.getCountry();
            province = dto.getProvince();
            city = dto.getCity();
            // Location text is the country followed by "-province" and "-city" when they are
            // non-empty; for example country X, empty province and city Y show as "X-Y".
            location_show.setText(country);
            if (!TextUtils.isEmpty(province)) {
                location_show.append("-" + province);
            }
            if (!TextUtils.isEmpty(city)) {
                location_show.append("-" + city);
            }
            // Any non-zero opens value turns the public-square toggle on.
            isPublicSquare = dto.getOpens() != 0;
            //设置公开社区
            img_public_square.setSelected(isPublicSquare);
            //设置是否公开
            if (dto.getOpened() == 0) {
                // opened 0 shows the tick on the private option; any other value shows it on the
                // public option.
                isPublic = false;
                public_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                private_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, hook_drawable, null);
            } else {
                isPublic = true;
                public_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, hook_drawable, null);
                private_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

        } else {
            //从新建界面
            dto = new BibleStudyGroupDto();
            // Only the create path logs the page-open event.
            new FirebaseUtils(mContext).doLogEvent("page_study_group_new");
        }
    }

    @Event(value = {R.id.select_img, R.id.public_text, R.id.private_text, R.id.img_public_square, R.id.layout_location, R.id.complete_set, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_img://选择图片
                PictureSelectUtils selectUtil;
                // From API 33 the selector is given the photo-picker launcher; in that case the
                // chosen image comes back through the pickMedia callback.
                if (Build.VERSION.SDK_INT >= 33){
                    selectUtil = new PictureSelectUtils(mContext, pickMedia);
                }else{
                    selectUtil = new PictureSelectUtils(mContext);
                }
                selectUtil.setCropFrame(true);
                selectUtil.setSelectNum(1);
                selectUtil.withAspectRatio(3, 2);
                selectUtil.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        //上传图片
                        imageUpLoadUtils.judgeUpLoad(chosenPhotoUrl(result), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(), 4);
                    }
                });
                break;
            case R.id.public_text://设置权限公开
                // Choosing public or private moves the single tick and updates isPublic; nothing
                // is sent until complete_set.
                public_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, hook_drawable, null);
                private_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                isPublic = true;
                break;
            case R.id.private_text://设置权限私密
                public_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                private_text.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, hook_drawable, null);
                isPublic = false;
                break;
            case R.id.img_public_square://设置公开社区
                isPublicSquare = !isPublicSquare;
                img_public_square.setSelected(isPublicSquare);
                break;
            case R.id.layout_location://选择位置
                // The current location text and flag "0" are passed on, and the three location
                // keys are emptied first, so the values read after result 2032 come only from the
                // picker.
                dataM.putData("chosen", location_show.getText().toString());
                dataM.putData("flag", "0");
                dataM.putData("country", "");
                dataM.putData("province", "");
                dataM.putData("city", "");
                startActivityForResult(new Intent(this, CountryCityActivity.class), 2032);
                break;
            case R.id.complete_set:
                onCreateBibleStudyGroup();
                break;
            case R.id.activity_back:
                finish();
                break;
        }
    }

    private void onCreateBibleStudyGroup() {
        // Example: "My Group" becomes "MyGroup"; a name made only of spaces becomes empty and is
        // rejected just below.
        String title = input_group_name.getText().toString().replace(" ", "");
        String summary = input_group_introduction.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(title)) {
            showTipsText("请填写小组名称");
            return;
        }
        int open = isPublicSquare ? 1 : 0;
        int visable = isPublic ? 1 : 0;
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Gson gson = new Gson();
        // Nickname and avatar come from the stored user-info JSON.
        UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        NewBileStudyGroupParams params = new NewBileStudyGroupParams();
        params.setUserId(PersonPre.getUserID());
        params.setToken(PersonPre.getUserToken());
        params.setIso(LanguageUtil.getNowIso(PersonPre.getSystemLanguage()));
        params.setIcon(this.imgUrl);
        params.setTitle(title);
        params.setSummary(summary);
        params.setCountry(country);
        params.setProvince(province);
        params.setCity(city);
        params.setOpens(open);
        params.setOpened(visable);
        params.setNickname(userDto.getNickName());
        params.setAvatar(userDto.getIcon());
        // A non-zero gid means the group already exists, so it is updated instead of created.
        if (dto.getGid() != 0) {
            params.setGid(dto.getGid());
            UserHttpHelper.getInstace(this).putStudyGroup(params, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {

                @Override
                public void onResultSuccess(Object o, CommonLongResponse commonLongResponse) {
                    // The update path returns RESULT_OK to the caller; the create path finishes
                    // without setting a result.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            UserHttpHelper.getInstace(this).addStudyGroup(params, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The create response is read from the raw JSON: code gives the outcome and
                    // data the new group ID.
                    JSONObject object = JSONObject.parseObject(result);
                    object.getString("msg");
                    Integer code = object.getInteger("code");
                    Integer gid = object.getInteger("data");
                    if (code == 200) {
                        // Other screens learn of the new group through an EventBus MessageEvent
                        // "studygroup_add" carrying the gid as text.
                        EventBus.getDefault().post(new MessageEvent("studygroup_add", "" + gid));
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("title",title);
                        firebaseUtils.doLogEvent("event_study_group_new");
                        finish();
                    } else if (code == 450) {
                        showTipsText(getString(R.string.new_group_12_failed));
                    }
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2032 && resultCode == RESULT_OK) {
            // CountryCityActivity hands its choice back through dataM, not through the result
            // Intent.
            country = (String) dataM.getData("country");
            province = (String) dataM.getData("province");
            city = (String) dataM.getData("city");
            Log.d("Coutry", country + province + city);
            location_show.setText(country);
            if (!TextUtils.isEmpty(province)) {
                location_show.append("-" + province);
            }
            if (!TextUtils.isEmpty(city)) {
                location_show.append("-" + city);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared dto so the next time this screen opens it starts in create mode,
        // unless a caller puts a dto in again.
        dataM.putData("dto", null);
    }
}
