/*
 * Shows a study group's announcement and lets a group leader edit and publish it. initWidget takes
 * the group from the "dto" entry in dataM, fills in the text and optional timestamp, and picks a
 * mode from PersonPre.getGroupLeaders(). Zero makes the text read-only; otherwise an existing
 * notice starts locked behind an edit button and an empty one is editable at once. tv_apple serves
 * as that button: a click either unlocks editing or calls doApple, which posts the text and closes
 * with RESULT_OK when the server answers "1". gid and the draft survive recreation through the
 * saved-state bundle.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bible_study_announcemen)
public class BibleStudyGroupAnnouncementActivity extends BaseBibleActivity {
  @ViewInject(value = R.id.edit_idea)
  EditText edit_idea;
  @ViewInject(value = R.id.tv_apple)
  TextView tv_apple;
  @ViewInject(value = R.id.line_time)
  View line_time;
  @ViewInject(value = R.id.tv_time)
  TextView tv_time;
  @ViewInject(value = R.id.line1)
  View line1;
  @ViewInject(value = R.id.layout_main)
  LinearLayout layout_main;
  /**
   * Group id taken from the dto and 0 if none was passed. It is restored from the bundle after
   * recreation, when initWidget no longer finds a dto because onDestroy cleared it.
   */
  long gid;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("gid", gid);
    outState.putSerializable("notice", edit_idea.getText().toString());
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Runs after initWidget, so the saved draft replaces whatever text initWidget set.
    gid = (long) savedInstanceState.getSerializable("gid");
    String notice = (String) savedInstanceState.getSerializable("notice");
    edit_idea.setText(notice);
  }

  @Override
  public void initWidget(Bundle savedInstanceState) {
    super.initWidget(savedInstanceState);
    int groupLeaders = PersonPre.getGroupLeaders();

    layout_main.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.layout_11_bg_dark:R.color.layout_ff_bg_light));
    line_time.setBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.line_gray_30:R.color.line_gray_light));

    BibleStudyGroupDto dto = (BibleStudyGroupDto) dataM.getData("dto");
    String notice = "";
    // The timestamp row starts hidden. It is shown only for a dto with a nonzero noticeTime,
    // formatted as yyyy-MM-dd HH:mm.
    line_time.setVisibility(View.GONE);
    tv_time.setVisibility(View.GONE);
    if (dto != null) {
      gid = dto.getGid();
      notice = dto.getNotice();
      edit_idea.setText(notice);
      tv_apple.setVisibility(View.GONE);
      long noticeTime = dto.getNoticeTime();
      if (noticeTime != 0) {
        tv_time.setText(
            DateStampUtils.formatUnixTime1(noticeTime, "yyyy-MM-dd HH:mm"));
        tv_time.setVisibility(View.VISIBLE);
        line_time.setVisibility(View.VISIBLE);
      } else {
        tv_time.setVisibility(View.GONE);
        line_time.setVisibility(View.GONE);
      }
    }
    // Non-leaders (groupLeaders 0) get read-only text and no button. An empty notice is replaced
    // by the no-announcement string, set as real text rather than a hint.
    if (groupLeaders == 0) {
      tv_apple.setVisibility(View.GONE);
      edit_idea.setEnabled(false);
      if (TextUtils.isEmpty(notice)) {
        edit_idea.setText(R.string.no_announcement_yet);
      }
    } else {
      edit_idea.setEnabled(true);
      // A leader with an existing notice sees it locked behind an edit button. With no notice the
      // field stays enabled, and the watcher shows the button once typing starts.
      if (!TextUtils.isEmpty(notice)) {
        tv_apple.setText(R.string.edit);
        edit_idea.setEnabled(false);
        tv_apple.setVisibility(View.VISIBLE);
      }
    }
    BibleStudyGroupDto finalDto = dto;
    edit_idea.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (groupLeaders == 0) {
          return;
        }
        String editStr = edit_idea.getText().toString();
        String finalNotice = finalDto != null ? finalDto.getNotice() : null;
        // Relabels the button to release only when the text differs from a nonempty original
        // notice. The button is visible whenever the field has text, so clearing the field hides
        // it.
        if (!TextUtils.isEmpty(finalNotice) && !finalNotice.equals(editStr)) {
          tv_apple.setText(R.string.release);
          tv_apple.setEnabled(true);
        }
        if (!TextUtils.isEmpty(editStr)) {
          tv_apple.setVisibility(View.VISIBLE);
        } else {
          tv_apple.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  @Event(value = {R.id.tv_apple, R.id.activity_back})
  private void onClick(View view) {
    switch (view.getId()) {
      case R.id.activity_back:
        finish();
        break;
      case R.id.tv_apple:
        // When the label matches this literal, the click unlocks the field, moves the cursor to
        // the end and hides the timestamp row. Any other label sends the text through doApple.
        if ("编辑".equals(tv_apple.getText().toString())) {
          tv_apple.setText("发布");
          edit_idea.setEnabled(true);
          Tools.getFocusAndKeyborad(edit_idea);
          edit_idea.setSelection(edit_idea.getText().toString().length());
          tv_time.setVisibility(View.GONE);
          line_time.setVisibility(View.GONE);
        } else {
          doApple();
        }
        break;
    }
  }

  private void doApple() {
    String editStr = edit_idea.getText().toString();
    // Empty text is rejected with a tip before any request is made.
    if (TextUtils.isEmpty(editStr)) {
      showTipsText("请输入公告内容");
      return;
    }
    UserHttpHelper.getInstace(this)
        .postMemberNotice(PersonPre.getUserID(), PersonPre.getUserToken(), gid, editStr,
            new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
              @Override
              public void onResultSuccess(Object result,
                  CommonStringResponse response) {
                String data = response.getData();
                // Only a data value of "1" closes the screen with RESULT_OK. Any other successful
                // response leaves the editor open.
                if ("1".equals(data)) {
                  setResult(RESULT_OK);
                  finish();
                }
              }
            });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the shared dto so a later launch does not find this group's entry.
    dataM.putData("dto", null);
  }
}
