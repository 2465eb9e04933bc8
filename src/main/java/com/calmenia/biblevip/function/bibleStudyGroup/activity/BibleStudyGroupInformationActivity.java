/*
 * Shows another user's profile page: a header filled from their profile, then one list that shows
 * either their check-in ideas (tab 0) or the study groups they joined (tab 1). The profile owner's
 * id comes from the shared dataM store under "usreId" and is saved and restored across recreation.
 * Each tab switch wraps the matching inner adapter in a fresh LRecyclerViewAdapter, resets that
 * tab's paging offsets and requests the first page. Idea rows report delete, like, comment and
 * reply actions back through DesIdeasClickListener. Replies are typed in one shared bottom
 * AlertDialog whose pending editListener is set by showEditDialog and cleared after it closes.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.InformationGroupAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.MyBileStudyGroupFindUserjoinDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyGroupResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.resp.MyBileStudyGroupFindUserjoinResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_bible_study_information)
public class BibleStudyGroupInformationActivity extends BaseBibleActivity implements DesIdeasAdapter.DesIdeasClickListener{

    @ViewInject(R.id.activity_back)
    ImageView activity_back;

    @ViewInject(R.id.group_choose)
    FrameLayout group_choose;

    /**
     * The views ending in "_h" form a second set of tab headers. selectTab keeps their selected
     * state, typeface and colour in step with the first set.
     */
    @ViewInject(R.id.group_choose_h)
    FrameLayout centerText;

    @ViewInject(R.id.group_text)
    TextView group_text;

    @ViewInject(R.id.group_text_h)
    TextView group_text_h;

    @ViewInject(R.id.ground_choose)
    FrameLayout ground_choose;

    @ViewInject(R.id.ground_choose_h)
    FrameLayout groundText;

    @ViewInject(R.id.ground_text)
    TextView ground_text;

    @ViewInject(R.id.ground_text_h)
    TextView ground_text_h;

    @ViewInject(R.id.layout_main)
    FrameLayout layout_main;

    @ViewInject(R.id.page_head_back)
    ImageView page_head_back;

    @ViewInject(R.id.no_plan_in)
    LinearLayout no_plan_in;

    @ViewInject(R.id.page_list)
    LRecyclerView pageList;

    @ViewInject(R.id.title_line)
    View title_line;

    /**
     * desIdeasAdapter backs the ideas tab and informationGroupAdapter backs the groups tab. Both
     * keep their rows across tab switches until their first-page response clears them.
     */
    DesIdeasAdapter desIdeasAdapter;
    InformationGroupAdapter informationGroupAdapter;
    DividerDecoration divider;
    private AlertDialog alertDialog;
    private EditText commentEdit;
    private TextView postComment;
    /**
     * This wrapper is replaced on every tab switch, so callbacks must read this field when they
     * run rather than keep an older instance.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Receives the text posted from the comment dialog. It is null when no reply is pending, and
     * the post button then sends nothing.
     */
    BibleStudyGroupDesActivity.DialogEditListener editListener;

    @ViewInject(R.id.nested)
    NestedScrollView nested;

    @ViewInject(R.id.view_title)
    LinearLayout view_title;

    @ViewInject(R.id.top_num_container)
    LinearLayout top_num_container;

    @ViewInject(R.id.person_avatar)
    ImageView person_avatar;

    @ViewInject(R.id.top_title)
    TextView tv_title;

    @ViewInject(R.id.tv_user_name)
    TextView tv_user_name;

    @ViewInject(R.id.tv_select)
    TextView tv_select;

    @ViewInject(R.id.tv_joinday)
    TextView tv_joinday;

    @ViewInject(R.id.img_sex)
    ImageView img_sex;

    @ViewInject(R.id.tv_lastday)
    TextView tv_lastday;

    @ViewInject(R.id.tv_checkin_count)
    TextView tv_checkin_count;

    @ViewInject(R.id.tv_remarks)
    TextView tv_remarks;

    @ViewInject(R.id.no_idea_text)
    TextView no_idea_text;

    /**
     * Loaded once in initWidget and reused by the comment popup's like callback to restyle the
     * like count.
     */
    Drawable like;
    Drawable unLike;

    /**
     * Id of the profile owner, which differs from the signed-in user returned by
     * PersonPre.getUserID(). The ideas and groups requests are keyed by this id.
     */
    String userId;

    /**
     * Filled asynchronously by the profile request. It is null until that response arrives, so the
     * collapsed title and the name label stay blank until then.
     */
    String nickName;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "usreId" must match the one read in onRestoreInstanceState and initWidget, or
        // the restored page has no user id.
        outState.putSerializable("usreId", userId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved id back into dataM so that initWidget reads it the same way as on first
        // launch, then rebuilds the whole page from it.
        dataM.putData("usreId", savedInstanceState.getSerializable("usreId"));
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle rootView) {
        super.initWidget(rootView);
        // With no user id the method returns before it creates adapters, the dialog or the scroll
        // listener, so the page keeps only its bare layout.
        userId = (String) dataM.getData("usreId");
        if (TextUtils.isEmpty(userId))
            return;
        // The header and nickName are updated only when the response carries non-null user data.
        // On failure the header keeps its layout defaults.
        UserHttpHelper.getInstace(this).getUserInfo(userId, "", new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, LoginResponse loginResp) {
                if (loginResp.getData() != null) {
                    UserDto data = loginResp.getData();
                    nickName = data.getNickName();
                    initHeardView(data);
                }
            }
        });

        PersonPre.getDark();
        like = ContextCompat.getDrawable(this, R.drawable.idea_like_select_light);
        // The unliked icon follows the app's dark setting at creation time, while the liked icon
        // uses the same drawable in both modes.
        unLike = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_like_dark : R.drawable.idea_like_light);

        desIdeasAdapter = new DesIdeasAdapter(this, this);
        desIdeasAdapter.setDeleteFlag(true);

        informationGroupAdapter = new InformationGroupAdapter(BibleStudyGroupInformationActivity.this, new InformationGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MyBileStudyGroupFindUserjoinDto item) {
                // Taps for which Tools.isButtonDubleClick500 returns true are dropped, so a burst
                // of taps opens only one group request.
                if (Tools.isButtonDubleClick500())
                    return;
                getGroupDes(item.getGid());
            }
        });
        // This first wrapper only lasts until selectTab, two steps below, installs a new one for
        // the current tab. Pull-to-refresh is off, so pages load only through the start/limit
        // offsets.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(desIdeasAdapter);
        pageList.setLayoutManager(new LinearLayoutManager(this));
        pageList.setAdapter(lRecyclerViewAdapter);
        pageList.setPullRefreshEnabled(false);
        // Transparent spacer with the image_padding height. selectTab adds it for the ideas tab
        // and removes it for the groups tab.
        divider = new DividerDecoration.Builder(this).setHeight(R.dimen.image_padding).setColorResource(R.color.transparent).build();
        // chooseTab is 0 here, so the ideas tab loads its first page. initDialog must run before
        // any showEditDialog call, because it creates alertDialog and commentEdit.
        selectTab();
        initDialog();

        // Both drawables are created once and their alpha is changed on every scroll event. The
        // same instance is set again as the title background each time.
        ColorDrawable drawableWhite = new ColorDrawable(Color.WHITE);
        ColorDrawable finalTitleNight = new ColorDrawable(ContextCompat.getColor(this, R.color.main_text_light));
        PullScrollView.ScrollStateListener mScrollStateListener = new PullScrollView.ScrollStateListener() {
            @Override
            public void scrollState(float trans) {
                // Non-short-circuit OR: the title uses the dark colour if either the system or the
                // app is in dark mode.
                boolean dayNight = PersonPre.getSystemDark() | PersonPre.getDark();
                if (dayNight) {
                    // trans is only ever 0 or 1 from the scroll listener, so the alpha is either 0
                    // (fully transparent) or 255 (opaque).
                    finalTitleNight.setAlpha((int) (trans * 255));
                    view_title.setBackground(finalTitleNight);
                } else {
                    drawableWhite.setAlpha((int) (trans * 255));
                    view_title.setBackground(drawableWhite);

                }
            }

            @Override
            public void changedState(boolean isTop) {

                // At the top, the number container and the divider line are hidden, and the close
                // icon uses the light image with an empty tag. When scrolled, they are shown and
                // the dark icon is tagged "skin:idea_page_close:src" for the skin library.
                if (isTop) {
                    top_num_container.setVisibility(View.GONE);
                    title_line.setVisibility(View.GONE);
                    activity_back.setImageResource(R.drawable.idea_page_close_light);
                    activity_back.setTag("");
                } else {
                    top_num_container.setVisibility(View.VISIBLE);
                    title_line.setVisibility(View.VISIBLE);
                    activity_back.setImageResource(R.drawable.idea_page_close_dark);
                    activity_back.setTag("skin:idea_page_close:src");
                }

                // This second pass sets the icon and tag again and also swaps the title and
                // tv_select. At the top the title is cleared and tv_select is shown. When
                // scrolled, tv_select is hidden and the nickname appears in the title once it has
                // loaded.
                if (isTop) {
                    activity_back.setImageResource(R.drawable.idea_page_close_light);
                    activity_back.setTag("");
                    tv_title.setText("");
                    title_line.setVisibility(View.GONE);
                    tv_select.setVisibility(View.VISIBLE);
                } else {
                    activity_back.setImageResource(R.drawable.idea_page_close_dark);
                    activity_back.setTag("skin:idea_page_close:src");
                    // If the profile has not arrived yet, nickName is null and the title keeps
                    // whatever text it already had.
                    if (!TextUtils.isEmpty(nickName))
                        tv_title.setText(nickName);
                    title_line.setVisibility(View.VISIBLE);
                    tv_select.setVisibility(View.GONE);
                }
            }
        };

        // View.setOnScrollChangeListener exists only from API 23. On older devices no listener is
        // installed and the title bar never changes state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            nested.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    float trans;
                    // headView_height is only written to the log. It plays no part in the
                    // threshold below.
                    int headView_height = view_title.getMeasuredHeight() / 2;
                    Logger.d("test", "t:" + scrollY);
                    Logger.d("test", "headView_height:" + headView_height);
                    // Fixed cut-off with no fade in between. For example, scrollY 300 gives trans
                    // 0 (transparent title), and scrollY 316 gives trans 1 (opaque title).
                    if (scrollY <= 315) {
                        trans = 0f;
                    } else {
                        trans = 1f;
                    }

                    mScrollStateListener.scrollState(trans);

                    // isHeadShow makes changedState fire only when the threshold is crossed.
                    // Scrolling from 400 to 500 keeps trans at 1 and isHeadShow false, so only
                    // scrollState runs again.
                    if (trans > 0.5f) {
                        if (isHeadShow) {
                            mScrollStateListener.changedState(false);
                        }
                        isHeadShow = false;
                    } else {
                        if (!isHeadShow) {
                            mScrollStateListener.changedState(true);
                        }
                        isHeadShow = true;
                    }
                }
            });

        }

    }

    /**
     * Starts true, so scroll events that stay below the threshold never call changedState(true).
     */
    private boolean isHeadShow = true;

    /**
     * Fetches the tapped group's details as the signed-in user. It stores the dto and flag 2 in
     * the MyApp data store for BibleStudyGroupIntroduceActivity, opens that screen, then logs
     * "event_study_group_join" with from "1" and the group title.
     */
    private void getGroupDes(long gid) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupDes(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyGroupResponse>(
                BibleStudyGroupResponse.class, this) {
            @Override
            public void onStarted() {
                // Progress display is switched off before the base onStarted runs, so the request
                // loads without a blocking indicator. Every request in this class follows the same
                // pattern.
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, BibleStudyGroupResponse groupResponse) {
                BibleStudyGroupDto data = groupResponse.getData();
                MyApp.getDataM().putData("BibleStudyGroupDto", data);
                MyApp.getDataM().putData("flag", 2);
                startActivityClass(BibleStudyGroupIntroduceActivity.class);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.getBundle().putString("title", data.getTitle());
                firebaseUtils.doLogEvent("event_study_group_join");
            }
        });
    }


    /**
     * Paging state for the groups tab. start2 moves forward by limit2 per non-null page, and
     * selectTab resets both values to 0 and 30.
     */
    private int start2 = 0;
    private int limit2 = 30;

    private void getMyBileStudyGroups() {
        UserHttpHelper.getInstace(this).getBibleStudyGroupFindUserjoin(userId, start2, limit2,
                new BaseHttpCallBack<MyBileStudyGroupFindUserjoinResponse>(MyBileStudyGroupFindUserjoinResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, MyBileStudyGroupFindUserjoinResponse response) {
                        // Only the first page clears old rows, so returning to this tab does not
                        // append a duplicate copy of the list.
                        if (start2 == 0) {
                            informationGroupAdapter.clear();
                            if (response.getData() != null && !response.getData().isEmpty()) {
                                no_plan_in.setVisibility(View.GONE);
                            } else {
                                no_plan_in.setVisibility(View.VISIBLE);
                                no_idea_text.setText(R.string.no_bible_group_now);
                            }
                        }

                        // A non-null page is appended and start2 grows by the requested size
                        // whatever the page length: 0, then 30, then 60.
                        if (response.getData() != null) {
                            informationGroupAdapter.addAll(response.getData());
                            start2 += limit2;
                            limit2 = response.getData().size();
                        } else {
                            // A null page sets limit2 to 0, so a further request on this tab would
                            // ask for zero rows until selectTab resets it.
                            limit2 = 0;
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                        // The empty state is worked out again after merging, so it overrides the
                        // first-page check above.
                        if (informationGroupAdapter.getDataList().isEmpty()) {
                            no_plan_in.setVisibility(View.VISIBLE);
                            no_idea_text.setText(R.string.no_bible_group_now);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                        }
                    }

                    // On a server error or a network failure, paging stops (limit2 is set to 0)
                    // and the list and refresh indicator are still settled, so the view does not
                    // stay in a loading state.
                    @Override
                    public void onResultError(String error_no) {
                        super.onResultError(error_no);
                        limit2 = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        limit2 = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }
                });
    }


    /**
     * Paging state for the ideas tab. start moves forward by the number of rows actually returned,
     * and limit becomes that count. For example, a page of 30 gives start 30, then a page of 12
     * gives start 42 and the next request asks for 12.
     */
    private int start = 0;
    private int limit = 30;


    private void getIdeasData() {
        // Sends the viewer's id and token together with the profile owner's id, so the server
        // returns the owner's ideas as seen by the viewer.
        UserHttpHelper.getInstace(this).getBibleStudyGroupCheckinIdeasUserId(PersonPre.getUserID(), PersonPre.getUserToken(), userId, start, limit,
                new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, BibleStudyGroupCheckinIdeasResponse response) {
                        // The first page replaces the list instead of appending to it.
                        if (start == 0) {
                            desIdeasAdapter.clear();
                        }

                        if (response.getData() != null) {
                            desIdeasAdapter.addAll(response.getData());
                            limit = response.getData().size();
                            start += limit;
                        } else {
                            limit = 0;
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                        // The ideas tab shares the no_plan_in view with the groups tab and only
                        // changes its message to no_bible_idea.
                        if (desIdeasAdapter.getDataList().isEmpty()) {
                            no_plan_in.setVisibility(View.VISIBLE);
                            no_idea_text.setText(R.string.no_bible_idea);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                        }
                    }

                    // On failure, paging for this tab stops and the list and refresh indicator are
                    // settled as they are on success.
                    @Override
                    public void onResultError(String error_no) {
                        super.onResultError(error_no);
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        limit = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        pageList.refreshComplete(0);
                    }
                });
    }


    /**
     * The background and avatar images are loaded from addresses built from userId by NumSetUtils,
     * not from userDto. The name comes from the nickName field, which is set just before this
     * call.
     */
    private void initHeardView(UserDto userDto) {
        GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId), page_head_back, R.drawable.idea_history_show_back);
        GlideHelper.showCircleUserAvatar(this, NumSetUtils.getUserIcon(userId), person_avatar);
        tv_user_name.setText(nickName);

        // The region line is made visible only when Tools.getDiqu returns text. Otherwise
        // tv_lastday keeps its layout visibility.
        String diqu = Tools.getDiqu(userDto.getCountry(), userDto.getProvince(), userDto.getCity());
        if (!TextUtils.isEmpty(diqu)) {
            tv_lastday.setVisibility(View.VISIBLE);
            tv_lastday.setText("地区:" + diqu);
        }

        // The signature is set only when it is non-empty. Sex values 1 and 2 pick the man or woman
        // icon, and any other value leaves img_sex unchanged.
        if (!TextUtils.isEmpty(userDto.getSign())) {
            tv_remarks.setText(userDto.getSign());
        }
        if (userDto.getSex() == 1) {
            img_sex.setImageResource(R.drawable.check_man);
        } else if (userDto.getSex() == 2) {
            img_sex.setImageResource(R.drawable.check_woman);
        }
    }


    /**
     * 0 selects the ideas tab and 1 selects the groups tab. onClick sets it before calling
     * selectTab.
     */
    private int chooseTab = 0;

    /**
     * The selected tab is drawn bold, and white in dark mode. The other tab is normal weight with
     * the dark secondary colour. In light mode both use main_text_light.
     */
    private void selectTab() {
        centerText.setSelected(chooseTab == 0);
        groundText.setSelected(chooseTab == 1);
        group_choose.setSelected(chooseTab == 0);
        ground_choose.setSelected(chooseTab == 1);
        if (chooseTab == 0) {
            group_text_h.setTypeface(Typeface.create(group_text_h.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            ground_text_h.setTypeface(Typeface.create(ground_text_h.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            group_text_h.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
            ground_text_h.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // The typefaces of the plain header views are derived from the "_h" views' typefaces,
            // so both sets stay matched.
            group_text.setTypeface(Typeface.create(group_text_h.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            ground_text.setTypeface(Typeface.create(ground_text_h.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            group_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
            ground_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        } else {
            group_text_h.setTypeface(Typeface.create(group_text_h.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            ground_text_h.setTypeface(Typeface.create(ground_text_h.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            group_text_h.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            ground_text_h.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
            group_text.setTypeface(Typeface.create(group_text_h.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            ground_text.setTypeface(Typeface.create(ground_text_h.getTypeface(), Typeface.NORMAL), Typeface.BOLD);
            group_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            ground_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white : R.color.main_text_light));
        }

        // Each switch builds a new wrapper around the chosen adapter, resets that tab's offsets to
        // 0 and 30, and requests the first page. Tapping the current tab therefore reloads it.
        if (chooseTab == 0) {
            lRecyclerViewAdapter = new LRecyclerViewAdapter(desIdeasAdapter);
            pageList.setAdapter(lRecyclerViewAdapter);
            start = 0;
            limit = 30;
            getIdeasData();
            pageList.removeItemDecoration(divider);
            pageList.addItemDecoration(divider);
        } else {
            lRecyclerViewAdapter = new LRecyclerViewAdapter(informationGroupAdapter);
            pageList.setAdapter(lRecyclerViewAdapter);
            pageList.removeItemDecoration(divider);
            start2 = 0;
            limit2 = 30;
            getMyBileStudyGroups();
        }
    }

    /**
     * xUtils routes clicks on these ids here. Both header sets map to the same tab index.
     */
    @Event(value = {R.id.group_text_h, R.id.ground_text_h, R.id.group_text, R.id.ground_text, R.id.activity_back, R.id.tv_select})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.group_text_h:
            case R.id.group_text:
                chooseTab = 0;
                selectTab();
                break;
            case R.id.ground_text_h:
            case R.id.ground_text:
                chooseTab = 1;
                selectTab();
                break;
            case R.id.tv_select:
                // Opens the full person page for the profile owner, not for the signed-in user.
                PersonPageActivity.start(this, userId);
                break;
        }
    }

    /**
     * The delete request is sent only from the confirmation dialog's click listener. The ids are
     * passed through unchanged.
     */
    @Override
    public void doDeleteIdeas(long cid, int tar) {
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onHttpDeleteIdeas(cid, tar);
            }
        });
    }

    /**
     * A response value of 1 removes the idea locally by cid. Any other value keeps the row. The
     * empty state is refreshed in both cases.
     */
    private void onHttpDeleteIdeas(long cid, int tar) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, tar,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonResponse commonResponse) {
                        if (commonResponse.getData() == 1) {
                            desIdeasAdapter.delete(cid);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                        }
                        if (desIdeasAdapter.getDataList().isEmpty()) {
                            no_plan_in.setVisibility(View.VISIBLE);
                            no_idea_text.setText(R.string.no_bible_idea);
                        } else {
                            no_plan_in.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Tools.isLike is false while the request is in flight and becomes true again on success.
     * After a failure it stays false until onDestroy resets it. The label shows the count string
     * returned by the server.
     */
    @Override
    public void onLike(TextView tv_like, long cid, String type) {
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, type,
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonStringResponse commonResponse) {
                        tv_like.setText(commonResponse.getData());
                        Tools.isLike = true;
                    }
                });
    }

    /**
     * The sender's nickname is parsed from the stored user JSON; this local variable hides the
     * profile owner's nickName field. A response of 0 shows a failure toast, 1 calls
     * onRefreshListener with a null view, and any other value does nothing.
     */
    @Override
    public void doReplyComment(int position, BibleStudyGroupCheckinIdeasDto ideasDto, String fuid, String funame, String rid, String reply,
                               View.OnClickListener onRefreshListener) {
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        String nickName = userDto.getNickName();
        UserHttpHelper.getInstace(this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(),
                nickName, ideasDto.getCid(), fuid, funame, rid, reply, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonResponse commonResponse) {
                        if (commonResponse.getData() == 0) {
                            Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                        }
                        if (commonResponse.getData() == 1) {
                            onRefreshListener.onClick(null);
                        }
                    }
                });
    }

    /**
     * Stores the listener, then shows the dialog. Focus and the keyboard are requested 100 ms
     * later, after the dialog window has been shown.
     */
    @Override
    public void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener) {
        this.editListener = listener;
        alertDialog.show();
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                InputMethodUtils.show(mContext, commentEdit);
            }
        }, 100);
    }

    /**
     * Returns false for every id.
     */
    @Override
    public boolean isManager(String startId) {
        return false;
    }

    /**
     * Loads the idea's comments first and opens the comment popup only when the request succeeds.
     */
    @Override
    public void doGetComment(int i, BibleStudyGroupCheckinIdeasDto ideasDto, TextView textView) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), ideasDto.getCid(),
                new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, BibleStudyGroupIdeasCommentResponse commentResponse) {
                        initShowIdeasComment(i, ideasDto, commentResponse.getData(), textView);
                    }
                });
    }

    /**
     * Stores flag as the string "2" (getGroupDes stores an int 2 under the same key), gid as the
     * idea's cid, and tid. BibleStudyGroupTodayActivity is then opened with request code 2040.
     */
    @Override
    public void onYYClick(BibleStudyGroupCheckinIdeasDto groupIdeasDto) {
        dataM.putData("flag", "2");
        dataM.putData("gid", groupIdeasDto.getCid());
        dataM.putData("tid", groupIdeasDto.getTid());
        startActivityForResult(new Intent(mContext, BibleStudyGroupTodayActivity.class), 2040);
    }

    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto groupIdeasDto) {

    }


    /**
     * Builds the comment popup and takes its refresh listener. Successful reply and comment-delete
     * calls run that listener, so the popup reloads its own list.
     */
    private void initShowIdeasComment(int position, BibleStudyGroupCheckinIdeasDto ideasDto,
                                      List<BibleStudyGroupIdeasCommentDto> commentList, TextView textView) {
        BibleStudyGroupIdeasCommentDialog groupIdeasCommentDialog = new BibleStudyGroupIdeasCommentDialog(mContext, ideasDto, commentList);
        groupIdeasCommentDialog.setGoneDelete(false);
        View.OnClickListener onRefreshListener = groupIdeasCommentDialog.getOnRefreshListener();
        groupIdeasCommentDialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onReply(BibleStudyGroupIdeasCommentDto commentDto) {
                // Each reply builds a new listener that captures the tapped comment. A null
                // comment sends the reply with empty fuid, funame and rid.
                BibleStudyGroupDesActivity.DialogEditListener editListener = new BibleStudyGroupDesActivity.DialogEditListener() {
                    @Override
                    public void onEdit(String reply) {
                        if (commentDto != null) {
                            String fuid = commentDto.getFuid();
                            String funame = commentDto.getFuname();
                            String rid = commentDto.getRid();
                            doReplyComment(position, ideasDto, fuid, funame, rid, reply, onRefreshListener);
                        } else {
                            doReplyComment(position, ideasDto, "", "", "", reply, onRefreshListener);
                        }
                    }
                };
                showEditDialog(editListener);
            }

            @Override
            public void onDelete(BibleStudyGroupIdeasCommentDto commentDto, int tar) {
                long cid = ideasDto.getCid();
                // With a comment, only that comment is deleted by rid, and the popup refreshes
                // when the response is 1. Without one, the whole idea goes through doDeleteIdeas
                // and its confirmation dialog.
                if (commentDto != null) {
                    String rid = commentDto.getRid();
                    UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(), PersonPre.getUserToken(), cid, rid, tar,
                            new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                                @Override
                                public void onStarted() {
                                    super.setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object result, CommonResponse commonResponse) {
                                    if (commonResponse.getData() == 1) {
                                        onRefreshListener.onClick(null);
                                    }
                                }
                            });
                } else {
                    doDeleteIdeas(cid, tar);
                }
            }

            // The like colour comes from the flag that PersonalPre stores for this cid, not from
            // num. The liked state uses the red text colour and the other state the grey one.
            @Override
            public void onLike(String num) {
                textView.setText(num);
                boolean isLike = PersonalPre.getBibleStudyGroupIdeaLikeListFlag(ideasDto.getCid());
                if (isLike) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(unLike, null, null, null);
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                }
            }
        });
        // Anchored to layout_main so the popup rises from the bottom of the screen.
        groupIdeasCommentDialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Built once per initWidget call and reused for every reply. The dialog sits at the bottom,
     * spans the screen width, and its inflated view is passed to SkinManager for skinning.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        p.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(p);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(view);

        commentEdit = view.findViewById(R.id.write_comment);
        postComment = view.findViewById(R.id.post_comment);
        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // The post button turns red (or bible_color_dark in dark mode) while there is text and
        // grey while the field is empty.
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
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks block empty text. The message depends on the hint:
                // comment_word_empty when the hint is the write_comment string, reply_empty
                // otherwise.
                if (commentEdit.getHint().toString().equals(getString(R.string.write_comment)) && TextUtils.isEmpty(commentEdit.getText())) {  //如果评论为空
                    showTipsText(getString(R.string.comment_word_empty));
                    return;
                }
                if (TextUtils.isEmpty(commentEdit.getText())) {  //如果回复为空
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                // The text is handed to the pending listener before the field is cleared. Without
                // a listener the text is discarded when the dialog closes.
                if (editListener != null) {
                    editListener.onEdit(commentEdit.getText().toString());
                }
                commentEdit.setText("");
                alertDialog.dismiss();
            }
        });
        // 100 ms after the dialog closes, the keyboard is hidden and the pending listener is
        // dropped, so a later post with no new showEditDialog call sends nothing.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        editListener = null;
                    }
                }, 100);
            }
        });
        alertDialog.setView(view);
    }

    /**
     * Sets the shared like flag back to true so that a like request still pending when the page
     * closes cannot leave it false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.isLike = true;
    }

}
