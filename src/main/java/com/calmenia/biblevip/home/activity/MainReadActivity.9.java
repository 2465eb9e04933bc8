/*
 * Shows a Bible text list in a RecyclerView and lets the reader jump to a book, chapter and verse,
 * page with the volume keys, and post ideas on selected verses. scrollToLocal finds the list
 * position through BibleReadDao and stores that position's VersesDto in positionData. It scrolls
 * there and then loads either the chapter's idea avatars (getUserIdea) or only their count
 * (getIdeaNum). After a 200 ms delay, getGoalXY fine-scrolls to the verse itself. Both idea
 * loaders share ideaBible and the cached positions, so a repeat call for the same Bible and
 * position skips the request. initIdeaPop must run before submitIdea, because submitIdea reads the
 * dialog that initIdeaPop creates.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.util.ArrayList;
import java.util.List;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_read)
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback{
    /**
     * Used as the context for FirebaseUtils when submitIdea logs an idea-creation event.
     */
    BaseBibleActivity mActivity;

    @ViewInject(R.id.read_main_list)
    RecyclerView readMainList;
    private LinearLayoutManager linearLayoutManager;
    private MainReadAdapter mainReadAdapter;

    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;

    @ViewInject(R.id.add_new_book)
    ImageView addNewBook;

    /**
     * VersesDto at the position scrollToLocal last jumped to; its bid and cid choose which chapter
     * both idea loaders request, so it must be set before they run.
     */
    private VersesDto positionData = new VersesDto();
    /**
     * Picks the dark or light extend icon in changeAddIcon.
     */
    private boolean isDark;

    private BibleReadDao bibleReadDao;

    private UserDto userDto;
    private Gson gson;

    @ViewInject(R.id.read_do)
    LinearLayout readDo;

    private CustomDialogFragment customDialogFragment;
    private JudgeUtils judgeUtils;

    /**
     * When true, the avatar strip is bypassed and only the idea count is shown, even if idea
     * scrolling is enabled.
     */
    private boolean isNeedInvisible = false;
    /**
     * List positions whose idea data was last loaded; -1 means nothing is cached and forces the
     * next load to hit the network.
     */
    private int ideaScrollPosition = -1, ideaNumPosition = -1;
    /**
     * Bible id for which the cached positions hold; after switching Bibles the id no longer
     * matches, so the cache is ignored.
     */
    private String ideaBible = "";

    @ViewInject(R.id.idea_nums)
    TextView ideaNums;
    @ViewInject(R.id.idea_text)
    TextView ideaText;
    private IdeaAvatarAdapter ideaAvatarAdapter;
    /**
     * Full set of ideas from the last successful getUserIdea; index 0 is the one whose text is
     * shown and selected in the avatar strip.
     */
    private List<IdeaAllDto> ideaList = new ArrayList<>();

    private void changeAddIcon(){
        addNewBook.setImageResource(isDark ? R.drawable.extend_dark : R.drawable.extend_light);
    }

    private void scrollToLocal(int bid, int cid, int vid){
        // The lookup uses verse "1", so this position is the chapter's start; the chosen verse is
        // reached later by getGoalXY.
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), String.valueOf(bid), String.valueOf(cid), "1");

        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position);

        linearLayoutManager.scrollToPositionWithOffset(position, 0);

        getRecordData();

        // Ideas load only outside easy mode with idea display on; scroll mode without
        // isNeedInvisible shows avatars, anything else only the count.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()){
            if (PersonPre.isIdeaScroll() && !isNeedInvisible){
                getUserIdea(position);
            } else {
                getIdeaNum(position);
            }
        }

        // Tag value that getGoalXY compares against the verse views to find the target verse.
        String high = getHighId(vid, cid, bid, PersonPre.getReadingBibleId());

        // The 200 ms delay lets the list lay out the item it just scrolled to, so its verse
        // children exist when getGoalXY searches them; a vid of 0 or less instead clears the
        // adapter's jump value.
        if (vid >= 1){
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(position, vid, high);
                }
            }, 200);
        } else {
            mainReadAdapter.setJumps("");
        }
    }

    /**
     * Moves the scroll from the chapter start to the chosen verse. It takes the item under the
     * list's top-left corner, finds the child of text_ver_line tagged fId, and scrolls with that
     * child's negative y as offset so the verse lands at the top. Example: a verse at y = 340
     * gives scrollToPositionWithOffset(position, -340).
     */
    private void getGoalXY(final int position, final int vId, String fId){
        if (vId < 0){
            return;
        }

        // Does nothing while the read-mode preference is set.
        if (PersonPre.getReadMode()){
            return;
        }

        if (readMainList.findChildViewUnder(0, 0) instanceof LinearLayout){
            LinearLayout linearLayout = (LinearLayout) readMainList.findChildViewUnder(0, 0);
            if (linearLayout == null) return;
            LinearLayout verLayout = linearLayout.findViewById(R.id.text_ver_line);

            View verView = null;
            // If several children share the tag, the last match wins.
            for (int i = 0 ; i < verLayout.getChildCount() ; i++){
                if (String.valueOf(verLayout.getChildAt(i).getTag()).equals(fId)){
                    verView = verLayout.getChildAt(i);
                }
            }

            if (verView != null){
                try {
                    int y = (int) verView.getY();
                    linearLayoutManager.scrollToPositionWithOffset(position, -y);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The adapter is refreshed even when no verse view matched.
            mainReadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the avatar strip, shows the count label and fetches the idea count for positionData's
     * chapter, unless the same Bible and position are already loaded.
     */
    private void getIdeaNum(final int position){
        ideaContainer.setVisibility(View.GONE);
        ideaNum.setVisibility(View.VISIBLE);

        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaNumPosition){
            return;
        }

        // Placeholder while the request runs; onError leaves it in place.
        ideaNum.setText(getString(R.string.write_idea));

        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // The cache is updated only on success, so a failed load is retried on the next
                // call.
                ideaBible = PersonPre.getReadingBibleId();
                ideaNumPosition = position;
                // A count of zero shows the write prompt instead of "0".
                if (resp.getData() == 0){
                    ideaNum.setText(getString(R.string.write_idea));
                } else {
                    ideaNum.setText(getString(R.string.idea_num, resp.getData()));
                }
            }

            @Override
            public void onResultFail(Object data, CommonResponse resp) {
                ideaNum.setText(getString(R.string.write_idea));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
        });
    }

    private void getUserIdea(final int position){
        // Hides the count label as soon as earlier ideas exist, so the avatar strip takes its
        // place.
        if (!ideaList.isEmpty()){
            ideaNum.setVisibility(View.GONE);
        }

        // Cache hit: show the container again only if there is something in it.
        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaScrollPosition){
            if (!ideaList.isEmpty()){
                ideaContainer.setVisibility(View.VISIBLE);
            }
            return;
        }

        UserHttpHelper.getInstace(this).getChapterIdea(PersonPre.getReadingBibleId(), positionData.getBid(), positionData.getCid(), 0, 15, new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, IdeaResponse resp) {
                ideaBible = PersonPre.getReadingBibleId();
                ideaScrollPosition = position;
                // Also marks the count as loaded, so switching to count mode at the same position
                // skips its request.
                ideaNumPosition = position;

                // Cleared before refilling so ideas from an earlier chapter are not mixed in.
                if (!ideaList.isEmpty()){
                    ideaList.clear();
                }

                // A missing or empty result resets the adapter selection to -1 and falls back to
                // the count label.
                if (resp.getData() == null || resp.getData().getContent().isEmpty()){
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    ideaAvatarAdapter.setSelectPosition(-1);
                    ideaAvatarAdapter.setSelectTime(-1);
                    ideaAvatarAdapter.clear();

                    ideaContainer.setVisibility(View.GONE);

                    return;
                }

                List<IdeaAllDto> newIdeaList = new ArrayList<>();

                for (IdeaAllDto ideaAllDto : resp.getData().getContent()){
                    ideaList.add(ideaAllDto);
                }

                // Avatars are shown newest-last: at most the first four, reversed
                if (resp.getData().getContent().size() > 4){
                    for (int i = 3 ; i >= 0 ; i --){
                        newIdeaList.add(ideaList.get(i));
                    }
                } else {
                    // With 3 ideas, i runs 3, 2, 1 and adds indices 2, 1, 0; exactly four ideas
                    // also land here and give the same reversed four as the other branch.
                    for (int i = ideaList.size() ; i > 0 ; i--){
                        newIdeaList.add(ideaList.get(i - 1));
                    }
                }

                ideaAvatarAdapter.setHasTurn(false);
                ideaAvatarAdapter.setData(newIdeaList);
                ideaNums.setText(getString(R.string.more_person_idea, resp.getData().getTotalElements()));
                ideaNum.setText(getString(R.string.idea_num, resp.getData().getTotalElements()));
                // Shows the first idea's text, matching the selection of avatar 0 set next.
                ideaText.setText(ideaList.get(0).getContent());
                ideaAvatarAdapter.setSelectPosition(0);
                ideaAvatarAdapter.setSelectTime(System.currentTimeMillis());

                ideaContainer.setVisibility(View.VISIBLE);
                ideaNum.setVisibility(View.GONE);
            }

            @Override
            public void onResultFail(Object data, IdeaResponse resp) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Active only with the volume-paging preference on; otherwise the keys go to the default
        // handling.
        if (PersonPre.getPagingVolume()){
            // Volume keys page the reading list by roughly one screen
            switch (keyCode){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Step is the screen height minus 78dp, 100 px, the status bar and 60dp.
                    // Example: at density 3 with a 1920 px screen and a 72 px status bar, 1920 −
                    // 234 − 100 − 72 − 180 = 1334 px, negated here to scroll up.
                    int y = -(DensityUtil.getScreenHeight() - DensityUtil.dip2px(78f) - 100 - ImmerseModeUtils.getStatusBarHeight(this) - DensityUtil.dip2px(60f));
                    readMainList.scrollBy(0, y);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    readMainList.scrollBy(0, DensityUtil.getScreenHeight() - DensityUtil.dip2px(78f) - 100 - ImmerseModeUtils.getStatusBarHeight(this) - DensityUtil.dip2px(60f));
                    break;
            }

            // Both volume keys are consumed, so the system volume does not change; other keys fall
            // through to super.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deselects all verses and hides the readDo action bar.
     */
    private void clearChoose(){
        mainReadAdapter.clearChoose();
        readDo.setVisibility(View.GONE);
    }

    /**
     * Builds the idea dialog: action 0 submits and action 1 closes. A submit must pass judgeUtils'
     * text check and come at least 30 s after the last successful post, whose time submitIdea
     * saves.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();

        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int which) {
                switch (which){
                    case 0:
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) return;

                        // Example: a post 12 s ago gives 12000 < 30000, so the tip is shown and
                        // nothing is sent.
                        if ((System.currentTimeMillis() - PersonPre.getLastTime()) < 1000 * 30){
                            showTipsText(getString(R.string.submit_time_need_over_30));

                            return;
                        }

                        submitIdea();

                        break;
                    case 1:
                        // An empty editor closes at once; otherwise text and selection are cleared
                        // only after the user confirms.
                        if (customDialogFragment.isEditEmpty()){
                            customDialogFragment.dismiss();
                            clearChoose();
                            return;
                        }

                        DialogHelper.showEasyDialog(MainReadActivity.this, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialogFragment.clearEdit();
                                customDialogFragment.setBibleText("");
                                customDialogFragment.dismiss();
                                clearChoose();
                            }
                        });

                        break;
                }
            }
        });

    }

    /**
     * Selected entries are '&'-separated with bid, cid and verse at fields 1, 2 and 3. bid and cid
     * come from the first entry only, while every entry adds its verse; fields 43, 3 and 16 give
     * bid 43, cid 3 and verse 16.
     */
    private void submitIdea() {
        if (mainReadAdapter.getVerseChoose().isEmpty()) return;

        int bid = Integer.parseInt(mainReadAdapter.getVerseChoose().get(0).split("&")[1]);
        int cid = Integer.parseInt(mainReadAdapter.getVerseChoose().get(0).split("&")[2]);

        List<Integer> ver = new ArrayList<>();

        for (String str : mainReadAdapter.getVerseChoose()){
            ver.add(Integer.parseInt(str.split("&")[3]));
        }

        // The user is read lazily from the stored JSON; a parse failure is only printed.
        if (userDto == null){
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // A gag value of 1 blocks posting and drops the verse selection.
        if (userDto.getGag() == 1){
            showTipsId(R.string.sorry_you_gag);
            clearChoose();
            return;
        }

        FirebaseUtils firebaseUtils = new FirebaseUtils(mActivity);
        Bundle bun = firebaseUtils.getBundle();
        bun.putString("from", "2");
        firebaseUtils.doLogEvent("event_verse_thought_create");

        // Audit value computed from the text; it is sent with the post and picks which success tip
        // is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());

        // Verses go as a JSON array such as [16,17]; the second-to-last argument is 1 only when
        // the identify status is above 2.
        UserHttpHelper.getInstace(this).postIdea(PersonPre.getReadingBibleId(), bid, cid, gson.toJson(ver), PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid)), customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this){
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // Saving this time starts the 30 s cooldown that initIdeaPop checks.
                PersonPre.saveLastTime(System.currentTimeMillis());

                customDialogFragment.clearEdit();
                customDialogFragment.dismiss();

                if (PersonPre.isIdeaShow()){
                    // Resetting both cached positions to -1 forces a reload that includes the new
                    // idea; the position passed below only serves as the cache key, since the
                    // request itself uses positionData.
                    ideaScrollPosition = -1;
                    ideaNumPosition = -1;

                    if (PersonPre.isIdeaScroll() && !isNeedInvisible){
                        getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
                if (audit == 1){
                    showTipsText(getString(R.string.idea_post_success));
                } else {
                    showTipsText(getString(R.string.idea_post_success_no_audit));
                }

                clearChoose();
            }

        });
    }

}
