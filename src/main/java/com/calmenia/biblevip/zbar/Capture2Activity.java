/*
 * The QR-code scanner. It takes the frame that the camera sees (camera.CameraFrame, the stand-in for
 * the device's lens) and decodes the QR code in it with ZXing. A desktop's login code (the JSON the
 * desktop shows: id, code, os, state) opens LoginByScanActivity for a signed-in user; for a
 * signed-out user the scanner closes with result 2022, on which MainActivity (request 1030) shows
 * its fast sign-in. A study group's invite link (PersonPre.getStudyGroupShareUrl() with gid, as
 * BibleStudyGroupShareActivity draws it) opens that group's introduction, as a group found by search
 * does. Anything else closes the screen as a cancelled scan.
 */
package com.calmenia.biblevip.zbar;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupIntroduceActivity;
import com.calmenia.biblevip.login.LoginByScanActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.loginV2.DesktopLoginDto;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import camera.CameraFrame;

public class Capture2Activity extends BaseBibleActivity {

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        setResult(RESULT_CANCELED);
        String text = decode(CameraFrame.take(this));
        if (text == null) {
            finish();
            return;
        }
        DesktopLoginDto desktop = desktopLogin(text);
        if (desktop != null) {
            //电脑端扫码登录，未登录时交给首页的快捷登录
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                setResult(2022);
            } else {
                LoginByScanActivity.start(this, desktop);
            }
            finish();
        } else if (text.startsWith(PersonPre.getStudyGroupShareUrl())
                && Uri.parse(text).getQueryParameter("gid") != null) {
            //读经小组邀请
            showGroup(Uri.parse(text).getQueryParameter("gid"));
        } else {
            finish();
        }
    }

    /** The text of the QR code in the frame, or null when the frame holds none. */
    private static String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            return new QRCodeReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The desktop login that the text shows, or null when it is not one. */
    private DesktopLoginDto desktopLogin(String text) {
        try {
            JsonObject login = JsonParser.parseString(text).getAsJsonObject();
            if (login.has("id") && login.has("code")) {
                return gson.fromJson(login, DesktopLoginDto.class);
            }
        } catch (RuntimeException e) {
            // not JSON, or not an object
        }
        return null;
    }

    /** Fetches the group and opens its introduction; the scanner closes once the answer is in. */
    private void showGroup(String gid) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyGroupResponse>(BibleStudyGroupResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, BibleStudyGroupResponse response) {
                MyApp.getDataM().putData("BibleStudyGroupDto", response.getData());
                MyApp.getDataM().putData("flag", 2);
                startActivityClass(BibleStudyGroupIntroduceActivity.class);
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                finish();
            }
        });
    }
}
