/*
 * Lets the signed-in user view and edit their profile: avatar, background image, nickname, bio,
 * sex and location. getUserInfo first shows the cached profile JSON, then replaces it with the
 * server copy and caches that. Each edit updates userDto and the view and sets isEdit, which
 * reveals the save button and makes leaving ask whether to save. saveEdit sends userDto to the
 * server and, on success, caches it, notifies listeners and closes. Images go through a picker and
 * then ImageUpLoadUtils, whose callback stores the new URL; nickname and bio come back from
 * UserInfoEditActivity, and the location from CountryCityActivity through dataM.
 */
package com.calmenia.biblevip.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.CountryCityActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_user_info)
public class UserInfoActivity extends BaseBibleActivity {
    @ViewInject(R.id.top_container)
    FrameLayout topContainer;
    @ViewInject(R.id.user_back)
    ImageView userBack;
    @ViewInject(R.id.person_avatar)
    ImageView personAvatar;
    @ViewInject(R.id.user_nick)
    TextView userNick;
    @ViewInject(R.id.user_local)
    TextView userLocal;
    @ViewInject(R.id.person_intro)
    TextView personIntro;
    @ViewInject(R.id.person_sex)
    TextView personSex;
    @ViewInject(R.id.save_edit)
    TextView saveEdit;
    private AlertDialog dialog;
    /**
     * True once anything differs from the last loaded profile. initData clears it, and every edit
     * path sets it while also showing saveEdit.
     */
    private boolean isEdit = false;
    private UserDto userDto;
    private Gson gson;
    private ImageUpLoadUtils imageUpLoadUtils;
    /**
     * Last location picked in CountryCityActivity, read from dataM when that screen returns.
     */
    String country, province, city;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Launchers from registerForActivityResult must be registered before the activity is
        // started, so this step comes first.
        initPickMedia();
        gson = new Gson();
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_me_profile");
        imageUpLoadUtils = new ImageUpLoadUtils(this);
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String loadUrl, String fileKey) {
                isEdit = true;
                saveEdit.setVisibility(View.VISIBLE);
                // The type is the one passed to judgeUpLoad: 0 for the avatar and 3 for the
                // background, matching request codes 188 and 189 in addPic.
                switch (imageUpLoadUtils.getType()) {
                    case 0:
                        // The timestamp query gives each upload a distinct URL, so image caches
                        // keyed by URL load the new picture instead of the old one.
                        String personAvatarUrl = loadUrl + "?v=" + DateStampUtils.getUnixTimeByCalendar();
                        userDto.setIcon(personAvatarUrl);
                        GlideHelper.showCircleUserAvatar(UserInfoActivity.this, personAvatarUrl, personAvatar, R.drawable.avatar_back);
                        Logger.d("test", "personAvatarUrl:" + personAvatarUrl);
                        break;
                    case 3:
                        userDto.setSocialicon(loadUrl + "?v=" + DateStampUtils.getUnixTimeByCalendar());
                        // The displayed background is reloaded from the address NumSetUtils builds
                        // from the user id, not from loadUrl.
                        GlideHelper.showChapterImg(NumSetUtils.getUserBackNew(PersonPre.getUserID()), userBack, R.drawable.idea_history_show_back);
                        break;
                }
            }

            @Override
            public void uploadFail(ClientException clientException, ServiceException serviceException) {
                // A failed upload is only logged; userDto and the view keep the previous image.
                Log.e(this.toString(), "uploadFail: " + clientException.getMessage() + "   " + serviceException.getMessage());
            }
        });
        // Any change to the location text marks the profile as edited, including the change made
        // on returning from CountryCityActivity.
        userLocal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isEdit = true;
                saveEdit.setVisibility(View.VISIBLE);
            }
        });
        getUserInfo();
    }

    /**
     * Photo-picker launcher used on API 33 and later. requestPicCode records whether the pending
     * pick is for the avatar (188) or the background (189), because the launcher's callback has no
     * other way to know.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    int requestPicCode = 0;

    private void initPickMedia() {
        // The picked image is copied into a temp file so ImageUpLoadUtils receives a file path
        // rather than a content URI. An IOException during the read or write is logged and the
        // upload is skipped.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (uri != null) {
                try {
                    byte[] bytesOfString = FileUtil.readBytesFromUri(mContext, uri);
                    File mTempFile = FileUtil.saveBytesToTempFile(mContext, bytesOfString, "upload_temp_image");
                    // Code 189 means the background, uploaded as type 3; any other code is the
                    // avatar, type 0.
                    if (189 == requestPicCode) {
                        imageUpLoadUtils.judgeUpLoad(mTempFile.getAbsolutePath(), PersonPre.getUserID(), 3);
                    } else {
                        imageUpLoadUtils.judgeUpLoad(mTempFile.getAbsolutePath(), PersonPre.getUserID(), 0);
                    }
                } catch (IOException e) {
                    Log.e("PhotoPicker", "Failed to read selected image", e);
                }
                Log.d("PhotoPicker", "Selected URI: " + uri);
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }


    /**
     * Shows the cached copy at once, or an empty UserDto when nothing is cached. That copy is
     * overwritten only when the server answers with non-null data, so a failed request leaves the
     * cached copy on screen.
     */
    private void getUserInfo() {
        if (!TextUtils.isEmpty(PersonPre.getUserInfo())) {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } else {
            userDto = new UserDto();
        }
        initData();
        UserHttpHelper.getInstace(this).getUserInfo(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, LoginResponse response) {
                if (response.getData() != null) {
                    userDto = response.getData();
                    PersonPre.saveUserInfo(gson.toJson(response.getData()));
                    initData();
                }
            }
        });
    }

    /**
     * Fills every field from userDto. isEdit is reset after userLocal.setText because that call
     * fires the text watcher, which sets isEdit. Reversing the order would leave a freshly loaded
     * profile marked as edited.
     */
    private void initData() {
        GlideHelper.showCircleUserAvatar(this, userDto.getIcon(), personAvatar, R.drawable.avatar_back);
        GlideHelper.showChapterImg(userDto.getSocialicon(), userBack, R.drawable.idea_history_show_back);
        userNick.setText(userDto.getNickName());
        userLocal.setText(userDto.getProvince());
        personIntro.setText(userDto.getSign());
        // Sex 0 shows unknown, 1 shows man, and any other value shows woman.
        personSex.setText(getString(userDto.getSex() == 0 ? R.string.unknown : (userDto.getSex() == 1 ? R.string.man : R.string.woman)));
        isEdit = false;
        saveEdit.setVisibility(View.GONE);
    }


    // Replaces blocked words with "*" and masks a long trailing number, moving it to the end
    private String getChangeText(String in) {
        String numberText = "";
        if (in == null) {
            in = "";
        }
        // Every occurrence of each string in AppConstants.ite is replaced by a single "*".
        for (String str : AppConstants.ite) {
            if (in.contains(str)) {
                in = in.replace(str, "*");
            }
        }
        // Removing everything up to the last non-digit that is followed by a digit leaves the
        // final run of digits plus whatever follows it. For example, "Tom13812345678" gives
        // "13812345678". Text with no such non-digit is left whole.
        String digitText = in.replaceAll(".*[^\\d](?=(\\d+))", "");
        // When that part starts with a digit and has seven or more characters, it is cut out and
        // appended again as its first three and last three characters around "*". For example,
        // "Tom13812345678" becomes "Tom" + "138*678". The length check keeps both substrings in range.
        if (digitText.length() >= 7 && Character.isDigit(digitText.charAt(0))) {
            String restText = "";
            try {
                // digitText is removed here as literal text. If that throws, restText stays
                // empty and only the masked number is returned.
                restText = in.replace(digitText, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            in = restText;
            numberText = digitText.substring(0, 3) + "*" + digitText.substring(digitText.length() - 3, digitText.length());
        }
        return in + numberText;
    }

    /**
     * Sends the nickname and bio through getChangeText, the other fields as held in userDto, and
     * the location as shown in userLocal. Only a response data of 1 counts as success; then the
     * profile is cached, result 2006 is returned, "user_info_change" is posted and the screen
     * closes. Any other response leaves the screen open with isEdit unchanged.
     */
    private void saveEdit() {
        UserHttpHelper.getInstace(this).changeInfo(PersonPre.getUserID(),
                PersonPre.getUserToken(), getChangeText(userDto.getNickName()),
                userDto.getIcon(), userDto.getSocialicon(),
                userDto.getSex(), getChangeText(userDto.getSign()), "", userLocal.getText().toString(), "", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse response) {
                        if (response.getData() == 1) {
                            showTipsText(getString(R.string.save_success));
                            // The location is held only in userLocal until this point, so it is
                            // copied into userDto before caching.
                            userDto.setProvince(userLocal.getText().toString());
                            userDto.setNickName(getChangeText(userDto.getNickName()));
                            userDto.setSign(getChangeText(userDto.getSign()));
                            PersonPre.saveUserInfo(gson.toJson(userDto));
                            setResult(2006);
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.doLogEvent("event_me_profile");
                            EventBus.getDefault().post(new MessageEvent("user_info_change"));
                            finish();
                        }
                    }
                });
    }

    /**
     * With unsaved edits, back asks whether to save. Choosing save calls saveEdit, which closes
     * only on success; declining closes without saving.
     */
    @Override
    public void onBackPressed() {
        if (isEdit) {
            DialogHelper.showEasyDialog(this, getString(R.string.your_edit_info_un_save), getString(R.string.save), getString(R.string.disagree_save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveEdit();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Event(value = {R.id.activity_back, R.id.nick_container, R.id.dis_container, R.id.avatar_container, R.id.sex_container, R.id.save_edit, R.id.user_back,R.id.local_container})
    private void onClick(View view) {
        int vId = view.getId();
        // Shows the same save-or-discard prompt as onBackPressed when edits are pending.
        if (vId == R.id.activity_back) {
            if (isEdit) {
                DialogHelper.showEasyDialog(this, getString(R.string.your_edit_info_un_save), getString(R.string.save), getString(R.string.disagree_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveEdit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else if (vId == R.id.save_edit) {
            saveEdit();
        } else if (vId == R.id.nick_container) {
            // Mode 0 edits the nickname and mode 1 the bio. The result comes back in
            // onActivityResult under request 1005.
            UserInfoEditActivity.start(this, 0, userDto.getNickName());
        } else if (vId == R.id.dis_container) {
            UserInfoEditActivity.start(this, 1, userDto.getSign());
        } else if (vId == R.id.avatar_container) {
            addPic(188);
        }else if (vId == R.id.local_container){
            // CountryCityActivity takes its inputs from dataM: the current text as "chosen", flag
            // "0", and cleared country, province and city. It fills these in before returning
            // under request 2032.
            dataM.putData("chosen", userLocal.getText().toString());
            dataM.putData("flag", "0");
            dataM.putData("country", "");
            dataM.putData("province", "");
            dataM.putData("city", "");
            startActivityForResult(new Intent(this, CountryCityActivity.class), 2032);
        }else if (vId == R.id.sex_container) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // getSex is used directly as the checked index, so it must be 0, 1 or 2 to match the
            // three labels.
            builder.setSingleChoiceItems(new String[]{getString(R.string.unknown), getString(R.string.man), getString(R.string.woman)}, userDto.getSex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    userDto.setSex(i);
                    personSex.setText(i == 0 ? getString(R.string.unknown) : (i == 1 ? getString(R.string.man) : getString(R.string.woman)));
                    isEdit = true;
                    saveEdit.setVisibility(View.VISIBLE);
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (vId == R.id.user_back) {
            addPic(189);
        }
    }

    /**
     * On API 33 and later the picker is given pickMedia, so its result arrives in initPickMedia's
     * callback, which relies on requestPicCode. Otherwise the picker reports through the onResult
     * listener below. Both routes use the same type mapping for the upload.
     */
    private void addPic(int requestCode) {
        requestPicCode = requestCode;
        PictureSelectUtils pictureSelectUtils;
        if (Build.VERSION.SDK_INT >= 33) {
            pictureSelectUtils = new PictureSelectUtils(mContext, pickMedia);
        } else {
            pictureSelectUtils = new PictureSelectUtils(mContext);
        }
        pictureSelectUtils.setCropFrame(true);
        pictureSelectUtils.setSelectNum(1);
        // Backgrounds are cropped to 16:9 and avatars to a 1:1 square.
        pictureSelectUtils.withAspectRatio(requestCode == 189 ? 16 : 1, requestCode == 189 ? 9 : 1);
        pictureSelectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (189 == requestCode) {
                    imageUpLoadUtils.judgeUpLoad(chosenPhotoUrl(result), PersonPre.getUserID(), 3);
                } else {
                    imageUpLoadUtils.judgeUpLoad(chosenPhotoUrl(result), PersonPre.getUserID(), 0);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // UserInfoEditActivity returns result code 2004 for a nickname; any other result code
            // that carries data is treated as the bio. A null Intent leaves everything unchanged.
            case 1005:
                if (null != data) {
                    isEdit = true;
                    saveEdit.setVisibility(View.VISIBLE);
                    String txtResult = data.getStringExtra("BIBLE_VIPEDIT_RESULT");
                    if (resultCode == 2004) {
                        userDto.setNickName(txtResult);
                        userNick.setText(txtResult);
                    } else {
                        userDto.setSign(txtResult);
                        personIntro.setText(txtResult);
                    }
                }
                break;
                case 2032:
                    if (resultCode == RESULT_OK) {
                        country = (String) dataM.getData("country");
                        province = (String) dataM.getData("province");
                        city = (String) dataM.getData("city");
                        Log.d("Coutry", country + province + city);
                        // The location reads as the country, followed by "-province" and "-city"
                        // when those are non-empty; for example, country X and province Y with no
                        // city give "X-Y". Setting and appending the text fires the watcher, which
                        // marks the profile as edited.
                        userLocal.setText(country);
                        if (!TextUtils.isEmpty(province)) {
                            userLocal.append("-" + province);

                        }
                        if (!TextUtils.isEmpty(city)) {
                            userLocal.append("-" + city);
                        }
                    }
                    break;
        }
    }
}
