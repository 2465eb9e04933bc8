/*
 * Shows a study group's member lists in a ViewPager, one fragment per member status, and sends the
 * leader's member and application actions to the server. initWidget reads gid, chooseTab and the
 * leader list from dataM, then builds either one tab (when levelFlag is 0) or four tabs (passed 0,
 * history 1, review 2, rejected 3). chooseTab is kept in step with the pager and the tab
 * highlights. Every action (rename, remark, admin toggle, removal, review) runs through
 * UserHttpHelper with the stored user ID, token and gid. On success each action refreshes only the
 * fragment at chooseTab, so chooseTab must always be a valid index into fragments.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupMemberMenuDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DialogChangeName;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.ReviewMemberDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupTeamMemberFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupMembersDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 团队成员列表
@ContentView(R.layout.activity_bible_member)
public class BibleStudyGroupMemberActivity extends BaseBibleActivity {

    /**
     * One fragment per visible tab, indexed by tab position; the adapter, upFragmentUi and every
     * success callback index this array with chooseTab.
     */
    private BibleStudyGroupTeamMemberFragment[] fragments;
    long gid;
    /**
     * Handed unchanged to every fragment, and written to the saved state as a Gson JSON string.
     */
    List<LeadersDto> leaders;
    /**
     * Read from PersonPre in initWidget; 0 limits the screen to the single passed-member tab, and
     * any other value shows all four tabs and sets therole to 1 in doChangeName.
     */
    int levelFlag;

    PagerAdapter pagerAdapter;
    //tab
    @ViewInject(R.id.pager_container)
    ViewPager pagerContainer;
    //全部
    @ViewInject(R.id.layout_team_member)
    FrameLayout layout_team_member;
    //历史
    @ViewInject(R.id.layout_historical_member)
    FrameLayout layout_historical_member;
    //待审核
    @ViewInject(R.id.layout_pending_review)
    FrameLayout layout_pending_review;
    //已拒绝
    @ViewInject(R.id.layout_rejected)
    FrameLayout layout_rejected;

    @ViewInject(R.id.layout_main)
    LinearLayout layout_main;

    /**
     * Index of the tab currently shown, updated by tab clicks and by page swipes.
     */
    private int chooseTab = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", gid);
        // The list goes in as a JSON String so it can pass through putSerializable;
        // onRestoreInstanceState parses it back with a TypeToken for List<LeadersDto>.
        outState.putSerializable("leaders", new Gson().toJson(leaders));
        outState.putSerializable("chooseTab", chooseTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value is read back under the same key it was saved with, then unboxed by the cast.
        gid = (long) savedInstanceState.getSerializable("gid");
        chooseTab = (int) savedInstanceState.getSerializable("chooseTab");
        String leaders1 = (String) savedInstanceState.getSerializable("leaders");
        List<LeadersDto> groupsDtos = new Gson().fromJson(leaders1, new TypeToken<List<LeadersDto>>() {
        }.getType());

        final List<LeadersDto> finalGroupsDtos = groupsDtos;
        // After 100 ms the values are put back into dataM under the keys initWidget reads (note
        // "Leaders" with a capital L), a new instance of this activity is started and this one
        // finishes, so the screen is rebuilt through initWidget.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("gid", gid);
                dataM.putData("Leaders", finalGroupsDtos);
                dataM.putData("chooseTab", chooseTab);
                startActivityClass(BibleStudyGroupMemberActivity.class);
                finish();
            }
        }, 100);

    }

    /**
     * Public so other code can ask for a reload; only the fragment of the current tab is told to
     * upData.
     */
    public void upFragmentUi() {
        fragments[chooseTab].upData();
    }


    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        try {
            // If gid is absent or not a Long the cast throws, and initWidget returns before
            // levelFlag, the fragments or the pager are set up.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // A missing or non-int chooseTab falls back to the first tab.
            chooseTab = (int) dataM.getData("chooseTab");
        } catch (Exception e) {
            e.printStackTrace();
            chooseTab = 0;
        }

        // May be null when no list was put under "Leaders"; the value is passed to the fragments
        // as is.
        leaders = (List<LeadersDto>) dataM.getData("Leaders");

        levelFlag = PersonPre.getGroupLeaders();

        // Runs before the fragments exist because it only touches the four tab views.
        selectTab();

        // With levelFlag 0 only status 0 is loaded, and the three other tab views are hidden so
        // they can't be clicked.
        if (levelFlag == 0) {
            fragments = new BibleStudyGroupTeamMemberFragment[]{
                    new BibleStudyGroupTeamMemberFragment(gid, 0, leaders)
            };
            layout_historical_member.setVisibility(View.GONE);
            layout_pending_review.setVisibility(View.GONE);
            layout_rejected.setVisibility(View.GONE);
        } else {
            // 通过0，历史1，审核2，不通过3
            fragments = new BibleStudyGroupTeamMemberFragment[]{
                    new BibleStudyGroupTeamMemberFragment(gid, 0, leaders),
                    new BibleStudyGroupTeamMemberFragment(gid, 1, leaders),
                    new BibleStudyGroupTeamMemberFragment(gid, 2, leaders),
                    new BibleStudyGroupTeamMemberFragment(gid, 3, leaders)
            };
        }

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        pagerContainer.setCurrentItem(3);
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping updates chooseTab, so later refreshes reach the fragment the user is
                // looking at.
                chooseTab = position;
                selectTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens the tab taken from dataM; for a fresh start that is 0 and for a restart it is the
        // saved tab.
        pagerContainer.setCurrentItem(chooseTab);
    }

    /**
     * Menu used for the history list; it offers the same four actions as showMoreMenu, but a
     * removal here goes through doDeleteMember.
     */
    public void showHistoryMoreMenu(BibleStudyGroupMembersDto item) {//显示右键
        BibleStudyGroupMemberMenuDialog dialog = new BibleStudyGroupMemberMenuDialog(this, item, new OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions map to actions: 0 rename title, 1 toggle admin, 2 set remark, 3 remove
                // after confirmation.
                if (position == 0) {//修改等级名称
                    new DialogChangeName(mContext, getString(R.string.my_title), new DialogChangeName.ChangeNameListener() {
                        @Override
                        public void onChangeName(String name) {
                            doChangeName(name, item);
                        }
                    }).show();
                } else if (position == 1) {//设置\取消 临时管理员
                    // A member whose roles value is 1 is sent type 0; any other value sends 1, so
                    // the request flips the current state.
                    int type = item.getRoles() == 1 ? 0 : 1;
                    doSetLeader(item, type);
                } else if (position == 2) {//修改备注名称
                    new DialogChangeName(mContext, getString(R.string.set_note_information), new DialogChangeName.ChangeNameListener() {
                        @Override
                        public void onChangeName(String name) {
                            doRemarksName(name, item);
                        }
                    }).show();
                } else if (position == 3) {//删除
                    // Removal happens only after the user confirms; the confirm dialog is then
                    // dismissed.
                    DialogHelper.showEasyDialog(mContext, "确定删除吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDeleteMember(item);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        // dialog.goneType4() is called only in this menu, before the dialog is shown.
        dialog.goneType4();
        dialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Success is only when the response data is the string "1"; any other value gives no message
     * and no refresh.
     */
    private void doDeleteMember(BibleStudyGroupMembersDto item) {
        UserHttpHelper.getInstace(this).postMemberRemove(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, item.getUserId(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object url, CommonStringResponse data) {
                        if ("1".equals(data.getData())) {
                            showTipsText(getString(R.string.success));
                            fragments[chooseTab].upData();
                        }
                    }
                });
    }


    //显示右键
    public void showMoreMenu(BibleStudyGroupMembersDto item) {
        // Menu for the member lists; the title dialog uses R.string.modify_title, and the remove
        // confirmation uses the are_you_sure_to_remove string.
        BibleStudyGroupMemberMenuDialog dialog = new BibleStudyGroupMemberMenuDialog(this, item, new OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    //修改等级名称
                    new DialogChangeName(mContext, getString(R.string.modify_title), new DialogChangeName.ChangeNameListener() {
                        @Override
                        public void onChangeName(String name) {
                            doChangeName(name, item);
                        }
                    }).show();
                } else if (position == 1) {
                    //设置\取消 临时管理员
                    int type = item.getRoles() == 1 ? 0 : 1;
                    doSetLeader(item, type);
                } else if (position == 2) {
                    //修改备注名称
                    new DialogChangeName(mContext, getString(R.string.set_note_information), new DialogChangeName.ChangeNameListener() {
                        @Override
                        public void onChangeName(String name) {
                            doRemarksName(name, item);
                        }
                    }).show();
                } else if (position == 3) {
                    //删除
                    DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_to_remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doOutMember(item);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
        dialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
    }

    //剔除成员
    private void doOutMember(BibleStudyGroupMembersDto item) {
        // Uses the same postMemberRemove call and the same "1" success check as doDeleteMember.
        UserHttpHelper.getInstace(this).postMemberRemove(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, item.getUserId(), new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object url, CommonStringResponse data) {
                        if ("1".equals(data.getData())) {
                            showTipsText(getString(R.string.success));
                            fragments[chooseTab].upData();
                        }
                    }
                });
    }

    //修改备注名
    private void doRemarksName(String name, BibleStudyGroupMembersDto item) {
        // Unlike doChangeName there is no empty check, so an empty remark is sent as given.
        UserHttpHelper.getInstace(this).postMemberRemarks(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, item.getUserId(), name, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object url, CommonResponse data) {
                        if (data.getData() == 1) {
                            showTipsText(getString(R.string.edit_success));
                            fragments[chooseTab].upData();
                        }
                    }
                });
    }

    //设置小组管理员
    private void doSetLeader(BibleStudyGroupMembersDto item, int msgType) {
        // msgType comes from the toggle in the menus: 0 or 1 depending on the member's current
        // roles value.
        UserHttpHelper.getInstace(this).postmembertodgl(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, item.getUserId(), msgType, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object url, CommonResponse data) {
                        if (data.getData() == 1) {//1设置成功，0设置失败
                            showTipsText(getString(R.string.edit_success));
                            fragments[chooseTab].upData();
                        }
                    }
                });
    }

    //修改名称
    private void doChangeName(String name, BibleStudyGroupMembersDto item) {
        // An empty or null title is dropped before any request is made.
        if (TextUtils.isEmpty(name)) return;
        // The role sent depends only on the viewer's levelFlag; for example levelFlag 2 gives
        // therole 1 and levelFlag 0 gives 0.
        int therole = levelFlag == 0 ? 0 : 1;
        UserHttpHelper.getInstace(this).postMemberName(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, item.getUserId(), name, therole,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object url, CommonResponse data) {
                        if (data.getData() == 1) {//1设置成功，0设置失败
                            showTipsText(getString(R.string.edit_success));
                            fragments[chooseTab].upData();
                        }
                    }
                });
    }

    private void selectTab() {
        // With a single tab there is nothing to highlight.
        if (levelFlag == 0) return;

        // Exactly one of the four tab views is selected, the one matching chooseTab.
        layout_team_member.setSelected(chooseTab == 0);
        layout_historical_member.setSelected(chooseTab == 1);
        layout_pending_review.setSelected(chooseTab == 2);
        layout_rejected.setSelected(chooseTab == 3);
    }

    @Event(value = {R.id.activity_back, R.id.layout_team_member, R.id.layout_historical_member,
            R.id.layout_pending_review, R.id.layout_rejected})
    private void onClick(View v) {
        // Each tab click sets chooseTab before moving the pager. onPageSelected does the same
        // work, but it doesn't fire when that page is already current, so selectTab is also called
        // here.
        switch (v.getId()) {
            case R.id.activity_back://返回
                finish();
                break;
            // 团队成员
            case R.id.layout_team_member:
                chooseTab = 0;
                pagerContainer.setCurrentItem(0);
                selectTab();
                break;
            // 历史成员
            case R.id.layout_historical_member:
                chooseTab = 1;
                pagerContainer.setCurrentItem(1);
                selectTab();
                break;
            // 待审核
            case R.id.layout_pending_review:
                chooseTab = 2;
                pagerContainer.setCurrentItem(2);
                selectTab();
                break;
            // 未通过
            case R.id.layout_rejected:
                chooseTab = 3;
                pagerContainer.setCurrentItem(3);
                selectTab();
                break;
        }
    }


    /**
     * Serves fragments straight from the fragments array, so the page count is 1 or 4 depending on
     * levelFlag.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }


    /**
     * 显示复核
     */
    public void showReviewDialog(final int type, final BibleStudyGroupMembersDto item) {
        // For type 3 (the rejected tab) the negative button reads "删除" and removes the
        // application; for other types it rejects the application.
        ReviewMemberDialog dialog = new ReviewMemberDialog(this, item);
        if (type == 3) {
            dialog.setCancelString("删除");
        }
        dialog.setOnReviewNoClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 3) {
                    // The application is identified by its rid, not by user ID.
                    reviewDelete(item.getRid());
                } else {
                    reviewNo(item.getRid());
                }
            }
        });
        dialog.setOnReviewAgreeClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reviewAgree(item.getRid());
            }
        });
        dialog.show();
    }

    /**
     * 删除已经拒绝了的
     */
    private void reviewDelete(String rid) {
        // Shows the progress indicator while the delete runs, then after the base success handling
        // reloads the current tab.
        UserHttpHelper.getInstace(this).getBibleStudyGroupMemberapplyDelete(PersonPre.getUserID(),
                PersonPre.getUserToken(),
                rid, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(true);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object url, CommonStringResponse data) {
                        // The base handler runs first and the refresh follows. This callback
                        // checks no response value, so the reload happens for any successful
                        // reply.
                        super.onResultSuccess(url, data);
                        upFragmentUi();
                    }
                });
    }

    /**
     * 拒绝申请
     */
    private void reviewNo(String rid) {
        // Same flow as reviewDelete, but calls the no-pass endpoint for the application.
        UserHttpHelper.getInstace(this).getBibleStudyGroupMemberapplynopass(PersonPre.getUserID(),
                PersonPre.getUserToken(),
                rid, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(true);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object url, CommonStringResponse data) {
                        super.onResultSuccess(url, data);
                        upFragmentUi();
                    }
                });
    }

    /**
     * 同意申请
     */
    private void reviewAgree(String rid) {
        // Approval runs with the progress indicator off, and the current tab is reloaded whether
        // the call succeeds, fails or errors.
        UserHttpHelper.getInstace(this).getBibleStudyGroupMemberapplypass(PersonPre.getUserID(),
                PersonPre.getUserToken(),
                rid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object url, CommonResponse data) {
                        upFragmentUi();
                    }

                    @Override
                    public void onResultFail(Object url, CommonResponse data) {
                        upFragmentUi();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        upFragmentUi();
                    }
                });
    }

}
