/*
 * Lists the signed-in user's ideas for one bible as a paged LRecyclerView, with a header card
 * showing the bible's name, image and idea count. initData fetches pages through a shared
 * start/limit cursor that refresh resets and load-more reuses. Tapping a row opens a web page for
 * that thought, and results for request 1040 remove or replace the tapped row. The caller is told
 * through result codes: 2006 when rows changed, 2021 when everything is gone.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.idea.adapter.MyIdeaListAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_my_idea_list)
public class MyIdeaListActivity extends BaseBibleActivity {

    /**
     * Intent extra keys written by start and read in initWidget.
     */
    private static String bibleIdExtra = "extraBibleId";
    private static String bibleNameExtra = "extraBibleName";
    private static String ideaNumExtra = "extraIdeaNum";

    @ViewInject(value = R.id.idea_list)
    LRecyclerView ideaList;

    private MyIdeaListAdapter myIdeaListAdapter;

    private String bibleId;

    private String bibleName;

    private int ideaNum;

    /**
     * start is the offset of the next page. limit is the requested page size, and after each
     * response it holds the count actually returned.
     */
    private int start = 0;

    private int limit = 30;

    /**
     * Parsed from the stored user JSON; its icon and nickname are copied onto a tapped idea.
     */
    private UserDto userDto;

    private Gson gson;

    /**
     * Position of the last tapped row, which onActivityResult uses to remove or replace it; it
     * stays -1 until a tap.
     */
    private int pointIdea = -1;

    /**
     * Becomes true once a row is removed, so leaving the screen reports result 2006.
     */
    private boolean hasChange = false;

    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Launches with request code 1042.
     */
    public static void start(Activity activity, String bibleId, String bibleName, int ideaNum) {
        Intent intent = new Intent(activity, MyIdeaListActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        intent.putExtra(bibleNameExtra, bibleName);
        intent.putExtra(ideaNumExtra, ideaNum);
        activity.startActivityForResult(intent, 1042);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            // A parse failure leaves an empty UserDto in place, so the click handler still has an
            // object to read from.
            this.userDto = new UserDto();
            e.printStackTrace();
        }
        bibleId = getIntent().getStringExtra(bibleIdExtra);
        bibleName = getIntent().getStringExtra(bibleNameExtra);
        ideaNum = getIntent().getIntExtra(ideaNumExtra, 0);
        myIdeaListAdapter = new MyIdeaListAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(myIdeaListAdapter);
        ideaList.setLayoutManager(new LinearLayoutManager(this));
        // Must run after lRecyclerViewAdapter exists, since addHead attaches the header to it.
        addHead();
        ideaList.setAdapter(lRecyclerViewAdapter);
        ideaList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A short page ends paging. If the first page returns 30, then limit is 30 and
                // start is 30, and another load follows. If the next page returns 12, then limit
                // is 12 and start is 42, and the following load-more shows "no more".
                if (limit < 30) {
                    ideaList.setFooterViewColor(R.color.transparent, R.color.transparent, R.color.transparent);
                    ideaList.setNoMore(true);
                } else {
                    initData();
                }
            }
        });
        ideaList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the cursor. initData clears the old rows in its callback because start is
                // 0.
                start = 0;
                limit = 30;
                initData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped item is edited in place to carry the current user's avatar, nickname
                // and id. Its thinkId forms the community thought path, and an empty id is used
                // when the item is null.
                pointIdea = position;
                IdeaAllDto ideaDto = myIdeaListAdapter.getItemData(position);
                ideaDto.setAvatar(userDto.getIcon());
                ideaDto.setNickName(userDto.getNickName());
                ideaDto.setUserId(PersonPre.getUserID());

                IdeaAllDto clickedIdea = myIdeaListAdapter.getItemData(position);
                String thinkId=clickedIdea!=null? Long.toString(clickedIdea.getThinkId()) : "";

                ExchangeWebActivity.start(MyIdeaListActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(thinkId), position);
            }
        });
        initData();
    }

    @Override
    public void onBackPressed() {
        // Reports 2006 on back only if rows were removed here.
        if (hasChange) {
            setResult(2006);
        }
        super.onBackPressed();
    }

    @Event(value = {R.id.activity_back, R.id.clear})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            if (hasChange) {
                setResult(2006);
            }
            finish();
        } else if (id == R.id.clear) {
            // Two confirmation dialogs must both be accepted before clearIdea runs.
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_idea), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showEasyDialog(MyIdeaListActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearIdea();
                        }
                    });
                }
            });
        }
    }

    private void addHead() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_my_idea, null);
        TextView bibleNameV = view.findViewById(R.id.bible_name);
        TextView ideaNumV = view.findViewById(R.id.idea_num);
        ImageView bibleImg = view.findViewById(R.id.bible_img);
        ideaNumV.setText(getString(R.string.idea_num, ideaNum));
        bibleNameV.setText(bibleName);
        GlideHelper.showChapterImg(NumSetUtils.getBibleImg(bibleId), bibleImg);
        ideaNumV.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        bibleNameV.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        lRecyclerViewAdapter.addHeaderView(view);
    }

    /**
     * Only a response data value of 1 closes the screen with 2021; any other value leaves the list
     * unchanged.
     */
    private void clearIdea() {
        UserHttpHelper.getInstace(this).clearIdea(PersonPre.getUserID(), PersonPre.getUserToken(), bibleId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse commonResponse) {
                if (commonResponse.getData() == 1) {
                    setResult(2021);
                    finish();
                }
            }
        });
    }

    /**
     * Loads one page at the current cursor. A first page (start 0) replaces the list. A null data
     * field, a failure or an error each set limit to 0, which makes the next load-more report the
     * end. Every path calls refreshComplete so the refresh indicator stops.
     */
    private void initData() {
        UserHttpHelper.getInstace(this).myIdeaList(PersonPre.getUserID(), PersonPre.getUserToken(), start, limit, bibleId, new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, MyIdeaListResponse myIdeaListResponse) {
                if (start == 0) {
                    myIdeaListAdapter.clear();
                }
                if (myIdeaListResponse.getData() != null) {
                    myIdeaListAdapter.addAll(myIdeaListResponse.getData());
                    limit = myIdeaListResponse.getData().size();
                    start += limit;
                } else {
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object o, MyIdeaListResponse myIdeaListResponse) {
                super.onResultFail(o, myIdeaListResponse);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1040 is handled. Result 2020 removes the tapped row, and an emptied list
        // finishes the screen with 2021. Result 2006 replaces the row with the returned idea after
        // setting its audit status to 0. Any other result replaces the row with the returned idea
        // unchanged.
        if (requestCode == 1040) {
            if (resultCode == 2020) {
                myIdeaListAdapter.remove(pointIdea);
                lRecyclerViewAdapter.notifyDataSetChanged();
                hasChange = true;
                if (myIdeaListAdapter.isEmpty()) {
                    setResult(2021);
                    finish();
                }
            } else if (resultCode == 2006) {
                if (data != null) {
                    IdeaAllDto shareDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                    if (shareDto != null) {
                        shareDto.setAuditStatus(0);
                        myIdeaListAdapter.set(shareDto, pointIdea);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (data != null) {
                    IdeaAllDto shareDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                    if (shareDto != null) {
                        myIdeaListAdapter.set(shareDto, pointIdea);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
