/*
 * Shows a study group's introduction page and lets the user join it. The group record is read from
 * the shared data map that the previous screen fills. It drives a header that fades on scroll, the
 * group details, a list of leaders, and a join button whose label and action follow a server
 * membership check. The check result is kept in httpdata, which the click handler and doApplyJoin
 * read to choose between a direct join, an application dialog, or opening the group. The group
 * record is kept in preferences across state loss and rebuilt through initWidget.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.blurTrans.BlurTransformation;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is bound through the ContentView annotation, and each ViewInject field is filled from
 * that layout before initWidget runs.
 */
@ContentView(R.layout.activity_bible_study_group_introduce)
public class BibleStudyGroupIntroduceActivity extends BaseBibleActivity {

    @ViewInject(R.id.view_title)
    LinearLayout view_title;

    @ViewInject(R.id.pull_scroll)
    NestedScrollView pull_scroll;

    @ViewInject(R.id.img_head)
    ImageView img_head;

    @ViewInject(R.id.img_head_bg)
    ImageView img_head_bg;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_introduce)
    TextView tv_introduce;

    @ViewInject(R.id.tv_member)
    TextView tv_member;

    @ViewInject(R.id.tv_body)
    TextView tv_body;

    @ViewInject(R.id.btn_join)
    TextView btn_join;

    @ViewInject(R.id.recycler_leadersDto)
    RecyclerView recycler_leadersDto;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.tv_location)
    TextView tv_location;

    /**
     * Holds the header state from the last scroll event, so changedState fires only when the state
     * flips, not on every scroll tick.
     */
    private boolean isHeadShow = true;

    /**
     * Every later step reads this group record; when it is null, initWidget stops before any view
     * is filled.
     */
    BibleStudyGroupDto dto;

    long gid;

    /**
     * A value of 1 hides the join button and skips the membership request; any other value,
     * including the default 0, runs the check.
     */
    int flag;

    /**
     * The group record is saved to preferences as JSON rather than to the Bundle; only flag goes
     * into the Bundle. With Gson, a null dto is written as "null" and reads back as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        PersonPre.saveBibleStudyGroupDto(new Gson().toJson(dto));
        outState.putSerializable("flag",flag);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String bibleStudyGroupDto = PersonPre.getBibleStudyGroupDto();

        // Puts the saved values back into dataM under the same keys initWidget reads, so the same
        // path can rebuild the screen.
        dataM.putData("BibleStudyGroupDto",new Gson().fromJson(bibleStudyGroupDto,BibleStudyGroupDto.class));

        dataM.putData("flag",savedInstanceState.getSerializable("flag"));

        // Runs the whole setup again, including a fresh membership request when flag is not 1.
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);

        dto = (BibleStudyGroupDto) dataM.getData("BibleStudyGroupDto");

        if(dto == null){
            return;
        }

        try {
            // If no flag was stored, unboxing null throws; the catch keeps flag at its earlier
            // value, which is 0 on a first run.
            flag = (int) dataM.getData("flag");
        } catch (Exception e) {
            e.printStackTrace();
        }

        gid = dto.getGid();

        if(flag == 1){
            btn_join.setVisibility(View.GONE);
        }else{
            doCheckUserJoin(gid);
        }

        // Writes -1 each time the widget is set up, before any leader data is shown.
        PersonPre.saveGroupLeaders(-1);

        btn_join.setTextColor(ContextCompat.getColor(this,PersonPre.getDark()? R.color.read_main_dark:R.color.read_main_red));

        // A single drawable is shared by every scroll event; only its alpha changes, from 0
        // (clear) to 255 (opaque white).
        ColorDrawable mColorDrawable = new ColorDrawable(Color.WHITE);

        PullScrollView.ScrollStateListener mScrollStateListener = new PullScrollView.ScrollStateListener() {
            @Override
            public void scrollState(float scrollRate) {
                // scrollRate is 0 or 1, so the title bar is either fully clear or fully white,
                // with nothing in between.
                mColorDrawable.setAlpha((int) (scrollRate * 255));
                view_title.setBackground(mColorDrawable);
            }

            @Override
            public void changedState(boolean headIsShow) {
                // While the header is shown, the bar title is blank because the group name is
                // already visible in the header.
                if (headIsShow){
                    tv_title.setText("");
                }else{
                    tv_title.setText(dto.getTitle());
                }
            }
        };

        // View.setOnScrollChangeListener needs API 23, so on older devices the title bar never
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pull_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    float scrollRate = 0;
                    int headHalfHeight = view_title.getMeasuredHeight()/2;
                    Logger.d("test","t:"+scrollY);
                    Logger.d("test","headView_height:"+headHalfHeight);
                    // The threshold is 100 px of scroll. For example, scrollY 150 gives rate 1, an
                    // opaque bar and the group title; scrolling back to 80 gives rate 0 and clears
                    // the title.
                    if (scrollY<=100){
                        scrollRate = 0;
                    }else {
                        scrollRate = 1;
                    }
                    mScrollStateListener.scrollState(scrollRate);
                    // The 0.5 cut only splits the two possible rates; combined with isHeadShow, it
                    // makes each transition fire exactly once.
                    if(scrollRate > 0.5){
                        if(isHeadShow){
                            mScrollStateListener.changedState(false);
                        }

                        isHeadShow = false;
                    }else{
                        if(!isHeadShow){
                            mScrollStateListener.changedState(true);
                        }

                        isHeadShow = true;
                    }
                }
            });
        }

        // The placeholder follows the dark-mode setting read at setup time; switching the theme
        // later does not swap it.
        int defaultId;
        if(PersonPre.getDark()){
            defaultId = R.mipmap.check_cover_default;
        }else{
            defaultId = R.mipmap.check_img_default;
        }

        initDialog();

        GlideHelper.showCornerImg(dto.getIcon(),5,img_head,defaultId,defaultId);

        // Blurred copy of the group icon as header background
        int blurDefaultId = PersonPre.getDark()?R.mipmap.blurry_bg_dark:R.mipmap.blurry_bg_light;
        // A blurred copy of the same icon fills the header background. The theme-specific image
        // covers loading, load errors and a null URL.
        Glide.with(this).load(dto.getIcon())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(55))
                        .error(blurDefaultId).placeholder(blurDefaultId).fallback(blurDefaultId))
                .into(img_head_bg);

        tv_name.setText(dto.getTitle());

        // Shows the member count with a fixed suffix; the topic count goes into tv_member, which
        // also opens the topic history when tapped.
        tv_introduce.setText(dto.getUserCount()+"人已参加");

        tv_member.setText(" | "+getString(R.string.check_in_theme)+dto.getTopicCount());

        String country = dto.getCountry();
        String province = dto.getProvince();
        String city = dto.getCity();

        String location = "";
        // Location needs both country and province. For example, A, B, C gives "A-B-C" and A, B
        // with no city gives "A-B", but a missing province gives an empty string even when a city
        // is present.
        if(!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province)){
            location += (country +"-"+ province);

            if(!TextUtils.isEmpty(city)){
                location += ("-"+city);
            }
        }

        // With an empty location, tv_location keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(location)){
            tv_location.setText(location);
        }


        tv_body.setText(dto.getSummary());

        Tools.initTitleColor(this,tv_body);

        List<LeadersDto> leadersDtos = dto.getLeaders();

        // Only leaders whose roles value is 2 are listed. Inside the loop, the loop variable hides
        // the dto field.
        List<LeadersDto> leadersDtos1 = new ArrayList<>();

        for (LeadersDto dto:leadersDtos){
            if(dto.getRoles() == 2){
                leadersDtos1.add(dto);
            }
        }

        recycler_leadersDto.setAdapter(new CommonRecyclerAdapter<LeadersDto>(this,leadersDtos1,R.layout.item_bible_introduce_leader) {
            @Override
            public void convert(ViewHolder holder, LeadersDto item, int position) {

                GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(item.getUserId()), (ImageView) holder.getView(R.id.person_avatar));

                holder.setText(R.id.tv_user_name,item.getNickname());
                // Here dto is the activity's group field, so every row shows the group's ctime,
                // not a value from the leader.
                holder.setText(R.id.tv_user_message, DateStampUtils.formatUnixTime1(dto.getCtime()));

                holder.setTextColor(R.id.tv_user_name, ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark:R.color.main_text_light));
                holder.setTextColor(R.id.tv_user_message, ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_color_not_dark:R.color.text_color_not_light));

            }
        });
        recycler_leadersDto.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The membership status from the last check. It starts at 0, so a tap on the join button
     * before the reply arrives takes the apply path.
     */
    private int httpdata;
    private void doCheckUserJoin(long gid) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheck(PersonPre.getUserID(),PersonPre.getUserToken(),
                gid,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object data,CommonResponse response) {
                        // 0 means the user can apply, 1 means already a member (the button opens
                        // the group), and 2 means the application is pending. Any other value
                        // leaves the button as the layout sets it.
                        int status = response.getData();

                        httpdata = status;

                        switch (status){
                            case 0:{
                                btn_join.setVisibility(View.VISIBLE);
                            }
                            break;

                            case 1:{
                                btn_join.setVisibility(View.VISIBLE);
                                btn_join.setText("进入读经组");
                            }
                            break;

                            case 2:{
                                btn_join.setVisibility(View.VISIBLE);
                                btn_join.setText("审核中");
                            }
                            break;
                        }
                    }
                });
    }

    @Event(value = { R.id.activity_back, R.id.btn_join,R.id.tv_member})
    private void onClick(View view) {

        // Drops a second tap that the helper reports within its interval, so one tap cannot send
        // two apply requests or start two screens.
        if(Tools.isButtonDubleClick500())
            return;

        int viewId = view.getId();

        if (viewId == R.id.activity_back) {
            finish();
        }else if(viewId == R.id.btn_join){
            // Status 2 matches no branch here, so a pending application makes the button do
            // nothing.
            if(httpdata == 0){
                // An open group (opened == 1) is joined at once with empty text; any other value
                // asks for a message first.
                if(dto.getOpened() == 1){
                    doApplyJoin("");
                }else{
                    alertDialog.show();

                    // The 100 ms delay lets the dialog's window attach before the EditText takes
                    // focus, so the soft keyboard can open for it.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentEdit.setFocusable(true);
                            commentEdit.setFocusableInTouchMode(true);
                            commentEdit.requestFocus();

                            InputMethodUtils.show(mContext, commentEdit);
                        }
                    },100);
                }

            }else if(httpdata == 1){

                // The target screen reads gid from the app-wide data map, so it must be stored
                // before the screen starts.
                MyApp.getDataM().putData("gid",gid);
                startActivityClass(BibleStudyGroupDesActivity.class);
            }
        }else if(viewId == R.id.tv_member){

            dataM.putData("gid",gid);
            startActivityClass(BibleStudyGroupHistoryThemeActivity.class);
        }

    }

    private AlertDialog alertDialog;
    private EditText commentEdit;
    private TextView postComment;
    private int writeType;

    /**
     * Builds the apply dialog once per setup. The click handler only shows it, and the submit
     * button sends its text through doApplyJoin.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this,
                R.style.MyMinDialogWidth)
                .create();

        // Anchors the dialog at the bottom and stretches it to the full screen width, like a
        // bottom sheet.
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(layoutParams);

        View sheetView = LayoutInflater.from(this).inflate(
                R.layout.pop_group_apply, null);
        SkinManager.getInstance().injectSkin(sheetView);
        commentEdit = (EditText) sheetView.findViewById(R.id.write_comment);
        postComment = (TextView) sheetView.findViewById(R.id.post_comment);
        View img_close = sheetView.findViewById(R.id.img_close);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        commentEdit.setHint("请输入2-255字申请内容");
        postComment.setText("提交");

        commentEdit.setHintTextColor(ContextCompat.getColor(this,PersonPre.getDark()? R.color.text_gray_dark:R.color.text_gray_light));

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(s)) {
                    // The submit color only hints whether there is text; a one-character entry
                    // still looks active but is refused on tap.
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));

                } else {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });

        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = commentEdit.getText().toString();

                // At least two characters are needed. With "a", nothing is sent and the dialog
                // stays open; with "ab", the request goes out and the dialog closes.
                if (!TextUtils.isEmpty(content) && content.length() >= 2) {
                    doApplyJoin(content);
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                // The keyboard is hidden after a 100 ms delay, whether the dialog closed by the
                // close icon, a submit, or a touch outside.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                    }
                },100);

            }
        });

        alertDialog.setView(sheetView);
    }

    /**
     * Sends a join request for the current gid with the user's nickname and the given text. An
     * empty text is used for open groups.
     */
    private void doApplyJoin(String content) {

        // The nickname comes from the cached user JSON in preferences, parsed on each call.
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(),UserDto.class);
        UserHttpHelper.getInstace(this).postBibleStudyGroupApply(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid,userDto.getNickName(),content,new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class,this){


                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object data,CommonStringResponse response) {
                        String result = response.getData();

                        // The result comes as a string: "0" means the join failed, "1" means the
                        // request waits for an admin, and "2" means the user joined. Any other
                        // value shows nothing.
                        if("0".equals(result)){
                            DialogHelper.showConfirmDialog(mContext,
                                    "加入失败", "关闭");
                        }

                        if("1".equals(result)){
                            DialogHelper.showConfirmDialog(mContext,
                                    "请求发送成功，等待管理员审核", "关闭");
                        }

                        if("2".equals(result)){
                            DialogHelper.showEasyDialog(mContext, "加入读经组成功", "进入该读经组", "关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MyApp.getDataM().putData("gid",gid);
                                    startActivityClass(BibleStudyGroupDesActivity.class);

                                    // This activity finishes one second after the group screen
                                    // starts, so Back does not return to an introduction that
                                    // still offers to join.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 1000);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, false);
                        }


                    }
                });

    }


}
