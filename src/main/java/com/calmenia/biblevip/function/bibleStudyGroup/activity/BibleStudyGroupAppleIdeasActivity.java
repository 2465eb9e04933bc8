/*
 * Composes a member's reflection for a study group and posts it, optionally tagged with a topic
 * and a location. initWidget reads gid, tid, title and todayList from dataM, then doTodayTopic
 * refreshes todayList from the server. The topic row opens BibleAppleIdeasDialog over todayList; a
 * pick there sets tid and themeTitle, and its see-all button opens
 * BibleStudyGroupHistoryThemeSelectActivity under request 10086. The location row round-trips
 * through CountryCityActivity (request 2032) and dataM. Publishing checks the text, builds a
 * LocationDto from the label and calls doAppleIdeas, which closes with RESULT_OK on success.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleAppleIdeasDialog;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.calmenia.httplib.dto.LocationDto;
import com.calmenia.httplib.resp.BibleStudyGroupAppleIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupTodayTopicResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_bible_study_apple_ideas)
public class BibleStudyGroupAppleIdeasActivity extends BaseBibleActivity {
  @ViewInject(value = R.id.edit_idea)
  EditText edit_idea;
  @ViewInject(value = R.id.tv_local)
  TextView tv_local;
  @ViewInject(value = R.id.tv_yy_body)
  TextView tv_yy_body;
  /**
   * Topics offered in the picker dialog. The list first comes from dataM and is then replaced by
   * the doTodayTopic response, so it may be null until either one supplies it.
   */
  List<BibleStudyGroupTodayTopicDto> todayList;
  String themeTitle;
  String tid;
  long gid;
  Gson gson;
  String country;
  String province;
  String city;

  /**
   * Saves gid, tid, the draft text and the location label; themeTitle and todayList are not saved
   * here.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("gid", gid);
    outState.putSerializable("tid", tid);
    String editStr = edit_idea.getText().toString();
    String localR = tv_local.getText().toString();
    outState.putSerializable("editStr", editStr);
    outState.putSerializable("localRegion", localR);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    gid = (long) savedInstanceState.getSerializable("gid");
    tid = (String) savedInstanceState.getSerializable("tid");
    String editStr = (String) savedInstanceState.getSerializable("editStr");
    String localR = (String) savedInstanceState.getSerializable("localRegion");
    edit_idea.setText(editStr);
    tv_local.setText(localR);
  }

  @Override
  public void initWidget(Bundle savedInstanceState) {
    super.initWidget(savedInstanceState);
    gson = new Gson();
    // A missing or wrongly typed dataM value makes a cast throw. tid and themeTitle then fall back
    // to empty, and gid keeps whatever was assigned before the failure (0 if its own cast failed).
    try {
      gid = (long) dataM.getData("gid");
      tid = (String) dataM.getData("tid");
      themeTitle = (String)dataM.getData("title");
      todayList = (List) dataM.getData("todayList");
    } catch (Exception e) {
      e.printStackTrace();
      tid = "";
      themeTitle = "";
    }
    if (!TextUtils.isEmpty(themeTitle)) {
      tv_yy_body.setText(themeTitle);
    }
    // A nonempty tid blanks the hint, even when no title was found.
    if (!TextUtils.isEmpty(tid)) {
      tv_yy_body.setHint("");
    }
    // Opens the keyboard on the idea field after a one-second delay.
    x.task().postDelayed(()->Tools.getFocusAndKeyborad(edit_idea),1000);
    tv_yy_body.setHintTextColor(ContextCompat.getColor(this,PersonPre.getDark()? R.color.text_gray_dark:R.color.text_gray_light));
    // Runs after gid is read, because the request is made for that group.
    doTodayTopic();
  }

  @Event(value = {R.id.re_layout, R.id.tv_apple, R.id.activity_back, R.id.yy_layout})
  private void onClick(View view) {
    switch (view.getId()) {
      case R.id.activity_back:
        finish();
        break;
      case R.id.re_layout:
        // The location placeholder counts as no choice, so CountryCityActivity is seeded with an
        // empty selection.
        String chosen = tv_local.getText().toString();
        if (getString(R.string.location).equals(chosen)) {
          chosen = "";
        }
        dataM.putData("chosen", chosen);
        dataM.putData("flag", "0");
        dataM.putData("country", "");
        dataM.putData("province", "");
        dataM.putData("city", "");
        Intent intent = new Intent(mContext, CountryCityActivity.class);
        startActivityForResult(intent, 2032);
        break;
      case R.id.tv_apple:
        String editStr = edit_idea.getText().toString();
        if (TextUtils.isEmpty(editStr)) {
          showTipsText("请输入您的心得");
          return;
        }
        String localR = tv_local.getText().toString();
        LocationDto locationDto = new LocationDto();
        // The placeholder label leaves the region unset. Any picked label, such as "A-B-C", is
        // sent whole as the region.
        if (!getString(R.string.location).equals(localR)) {
          locationDto.setRegion(localR);
        }
        // Skips the post when Tools.isButtonDubleClick reports a repeated tap.
        if (!Tools.isButtonDubleClick()) {
          doAppleIdeas(editStr, locationDto);
        }
        break;
      case R.id.yy_layout:
        // todayList may still be null here if the topic request has not returned yet.
        BibleAppleIdeasDialog dialog = new BibleAppleIdeasDialog(this, todayList,tid);
        dialog.setListener(new BibleAppleIdeasDialog.OnIdeasClickListener() {
          @Override
          public void onClick(BibleStudyGroupTodayTopicDto todayTopicDto) {
            // A null pick clears the topic, so the post goes out with an empty tid and title.
            if (todayTopicDto != null) {
              themeTitle = todayTopicDto.getTitle();
              tid = todayTopicDto.getTid();
              tv_yy_body.setText(todayTopicDto.getTitle());
            } else {
              themeTitle = "";
              tid = "";
              tv_yy_body.setText("");
            }
          }
        });
        // Hands gid and tid to the history screen through dataM. Its pick comes back as title and
        // tid intent extras under request 10086.
        dialog.setToAllClick(v -> {
          dataM.putData("gid", gid);
          dataM.putData("tid", tid);
          Intent intent1 =
              new Intent(mContext, BibleStudyGroupHistoryThemeSelectActivity.class);
          startActivityForResult(intent1, 10086);
          dialog.dismiss();
        });
        dialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        break;
    }
  }

  private void doTodayTopic() {
    // Requests topics for this group and the day value from Tools.getNoeEpochDay.
    long noeEpochDay = Tools.getNoeEpochDay();
    UserHttpHelper.getInstace(this)
        .getBibleStudyGroupTodayTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid,
            noeEpochDay,
            new BaseHttpCallBack<BibleStudyGroupTodayTopicResponse>(BibleStudyGroupTodayTopicResponse.class,this) {
              @Override
              public void onStarted() {
                // Turns off the callback's progress display before the base start handling runs;
                // doAppleIdeas does the same.
                setShowProgress(false);
                super.onStarted();
              }

              @Override
              public void onResultSuccess(Object result,
                  BibleStudyGroupTodayTopicResponse response) {
                // Replaces whatever todayList came from dataM; a failed request leaves the earlier
                // list in place.
                todayList = response.getData();
              }
            });
  }

  /**
   * Sends the PersonPre group nickname with the text, topic and location, and tid and themeTitle
   * are empty when no topic was chosen. Any successful response closes the screen with RESULT_OK
   * without checking its data.
   */
  private void doAppleIdeas(String editStr, LocationDto locationDto) {
    UserHttpHelper.getInstace(this)
        .postBibleStudyGroupApplyIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), gid,
            PersonPre.getGroupNickname(), editStr, tid, themeTitle, locationDto,
            new BaseHttpCallBack<BibleStudyGroupAppleIdeasResponse>(BibleStudyGroupAppleIdeasResponse.class,this) {
              @Override
              public void onStarted() {
                setShowProgress(false);
                super.onStarted();
              }

              @Override
              public void onResultSuccess(Object result,
                  BibleStudyGroupAppleIdeasResponse response) {
                setResult(RESULT_OK);
                finish();
              }
            });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2032) {
      if (resultCode == RESULT_OK) {
        country = (String) dataM.getData("country");
        province = (String) dataM.getData("province");
        city = (String) dataM.getData("city");
        Log.d("Coutry",country+province+city);
        // Builds the same country-province-city label as the group screen. For example, country
        // "A", province "B" and city "" gives "A-B", and this label is later sent as the region.
        tv_local.setText(country);
        if (!TextUtils.isEmpty(province)) {
          tv_local.append("-" + province);
        }
        if (!TextUtils.isEmpty(city)) {
          tv_local.append("-" + city);
        }
      }
    }else if(requestCode == 10086) {
      if(resultCode == RESULT_OK) {
        // The history screen's choice arrives as title and tid extras and replaces any earlier
        // pick from the dialog.
        themeTitle = data.getStringExtra("title");
        tid = data.getStringExtra("tid");
        tv_yy_body.setText(themeTitle);
      }
    }
  }


}
