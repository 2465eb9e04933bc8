/*
 * Shows the signed-in user's followed users as a paged list, with a follow or unfollow toggle and
 * an editable remark on each row. initWidget wires the list and its listeners, then requests the
 * follow count and the first page. getMyFocus pages through the server using start as the offset
 * and limit both as the requested size and as the size of the page last received. Follow toggles
 * and remark edits call the server first, then update the adapter row and report the change to the
 * host IdeaFocusActivity. That activity can push changes back in through changeFocusType and
 * addFocus.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.ShieldActivity;
import com.calmenia.biblevip.mine.adapter.FocusListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FocusDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.FocusResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_focus_list)
public class MyFocusFragment extends BaseFragment {
    @ViewInject(R.id.focus_num)
    TextView focusNum;
    @ViewInject(R.id.focus_list)
    LRecyclerView focusList;
    @ViewInject(R.id.no_focus_page)
    LinearLayout noFocusPage;
    @ViewInject(R.id.list_container)
    LinearLayout listContainer;
    private FocusListAdapter focusListAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Offset of the next page to request; a pull-to-refresh sets it back to 0, which also makes
     * the next response clear the list.
     */
    private int start = 0;
    /**
     * Sent as the page size, then overwritten with the number of rows actually returned, or 0 when
     * data is null or the call fails; any value below 30 marks the last page as short.
     */
    private int limit = 30;
    private IdeaFocusActivity ideaFocusActivity;
    private AlertDialog alertDialog;
    private EditText editor;
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // The cast assumes the host is IdeaFocusActivity; any other host makes it throw
        // ClassCastException.
        ideaFocusActivity = (IdeaFocusActivity) getActivity();
        focusListAdapter = new FocusListAdapter(getContext(),true);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(focusListAdapter);
        focusList.setLayoutManager(new LinearLayoutManager(getContext()));
        focusList.setAdapter(lRecyclerViewAdapter);
        // Only the footer's third colour depends on dark mode; the first two are transparent.
        focusList.setFooterViewColor(R.color.transparent, R.color.transparent, PersonPre.getDark()?R.color.dark_normal_color:R.color.back_gray_light);
        focusList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both values makes getMyFocus ask for offset 0 with a full page of 30
                // and clear the old rows when the answer arrives.
                start = 0;
                limit = 30;
                getMyFocus();
            }
        });
        focusList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A short last page ends paging without a request. For example, pages of 30 and
                // then 12 leave start at 42 and limit at 12, so the next load-more only sets
                // no-more.
                if(limit < 30){
                    focusList.setNoMore(true);
                    return;
                }
                getMyFocus();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position is used directly as an index into focusListAdapter, and the followed
                // user's id opens their profile page.
                PersonPageActivity.start(getActivity(),focusListAdapter.getItemData(position).getFollowedId());
            }
        });
        focusListAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position) {
                if(viewId == R.id.focus_name_container){
                    // A tap on the name area opens the remark dialog, prefilled with the row's
                    // current remark.
                    showMarkDialog(focusListAdapter.getItemData(position).getMarkName(),position);
                }else if(viewId == R.id.focus_text){
                    // hasAttention 1 means the user is currently followed, so unfollowing asks for
                    // confirmation first; following again goes straight to the server.
                    if(focusListAdapter.getItemData(position).getHasAttention() == 1){
                        //已关注，取消关注
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_cancel_focus), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                focusPerson(position);
                            }
                        });
                    }else{
                        focusPerson(position);
                    }
                }
            }
        });
        // The count and the first page are separate requests and may finish in either order.
        getFocusNum();
        getMyFocus();
    }

    @Event(value = {R.id.shield_man},type = View.OnClickListener.class)
    private void onClick(View view){
        if(view.getId() == R.id.shield_man){
            startActivityClass(ShieldActivity.class);
        }
    }

    private void getFocusNum(){
        // Asks for the follow count with type 1 and puts the returned data into the my_focus_num
        // string.
        UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 1,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
                    @Override
                    public void onResultSuccess(Object t, CommonResponse data) {
                        focusNum.setText(getString(R.string.my_focus_num,data.getData()));
                    }
                });
    }

    private void showMarkDialog(String mark,int position){
        // Every call builds a new dialog and overwrites the alertDialog and editor fields, which
        // the confirm handler reads.
        alertDialog = new AlertDialog.Builder(getContext(), R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_only_edit,null);
        SkinManager.getInstance().injectSkin(view);
        TextView title = view.findViewById(R.id.dialog_title);
        editor = view.findViewById(R.id.dialog_edit);
        title.setText(R.string.edit_mark);
        editor.setHint(R.string.please_input_mark);

        // A null or empty remark leaves the field blank so the hint shows.
        if(!TextUtils.isEmpty(mark)){
            editor.setText(mark);
        }
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed, even when empty, and the dialog closes at once
                // without waiting for the server.
                changeMark(editor.getText().toString(),position);
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(view);
        alertDialog.show();
    }

    private void changeMark(String newMark,int position){
        // The relationship's attentionId identifies the remark target; the row is looked up again
        // by position inside the callback.
        UserHttpHelper.getInstace(getContext()).postMarks(PersonPre.getUserID(), PersonPre.getUserToken()
        , focusListAdapter.getItemData(position).getAttentionId()
        , newMark
        , new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
            @Override
            public void onResultSuccess(Object t, CommonResponse data) {
                // Only a data value of 1 counts as success; any other value leaves the row and the
                // activity unchanged.
                if(data.getData() == 1){
                    FocusDto focusDto = focusListAdapter.getItemData(position);
                    focusDto.setMarkName(newMark);
                    // Passes the new remark to the activity so its other views can show it too.
                    ideaFocusActivity.addFocus(focusDto.getFollowedId(),newMark);
                    focusListAdapter.set(focusDto,position);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 关注/取消关注某个人
     */
    private void focusPerson(final int position){
        // Sends the user's own nickname and icon with the target id and requests 1 - hasAttention,
        // so a followed row (1) asks for 0 and an unfollowed row (0) asks for 1.
        UserHttpHelper.getInstace(getContext()).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(),
                ideaFocusActivity.getUserDto().getNickName(),ideaFocusActivity.getUserDto().getIcon(),
                focusListAdapter.getItemData(position).getFollowedId(),1-focusListAdapter.getItemData(position).getHasAttention()
        , new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()) {
            @Override
            public void onResultSuccess(Object t, CommonResponse data) {
                //关注状态切换成功，更新对应项
                FocusDto focusDto = focusListAdapter.getItemData(position);
                // The flag is flipped locally only after the server succeeds, matching the state
                // that was requested.
                focusDto.setHasAttention(1-focusDto.getHasAttention());
                if(focusDto.getHasAttention() == 1){
                    // 成功关注
                    PersonalPre.addFollow(focusListAdapter.getItemData(position).getFollowedId());
                }else{
                    // 成功取消关注
                    ideaFocusActivity.deleteFocus(focusDto.getFollowedId());
                    // After an unfollow the row stays in the list showing state 0, while the
                    // activity and the local follow list drop the id.
                    PersonalPre.removeFollowList(focusListAdapter.getItemData(position).getFollowedId());
                }
                // Reports the new state for this user to the activity whether it was a follow or
                // an unfollow.
                ideaFocusActivity.changeFocus(focusDto.getFollowedId(),focusDto.getHasAttention());
                focusListAdapter.set(focusDto,position);
            }
        });
    }

    private void getMyFocus(){
        UserHttpHelper.getInstace(getContext()).getMyFocus(PersonPre.getUserID(), PersonPre.getUserToken()
        , start, limit
        , new BaseHttpCallBack<FocusResponse>(FocusResponse.class,getContext()) {
            @Override
            public void onResultSuccess(Object t, FocusResponse data) {
                // A start of 0 marks a first load or a refresh, so earlier rows are cleared before
                // the new page is added.
                if(start == 0){
                    focusListAdapter.clear();
                }
                if(data.getData() != null){
                    focusListAdapter.addAll(data.getData());
                    // For example, a page of 30 sets limit to 30 and moves start from 0 to 30, so
                    // load-more keeps going.
                    limit = data.getData().size();
                    start+=limit;
                }else{
                    // Null data leaves start unchanged and sets limit to 0, so the next load-more
                    // only sets no-more.
                    limit = 0;
                }
                // Shows the empty page instead of the list container when the adapter holds no
                // rows.
                if(focusListAdapter.isEmpty()){
                    noFocusPage.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                }else{
                    noFocusPage.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends whichever refresh or load-more indicator is active.
                focusList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object t, FocusResponse data) {
                super.onResultFail(t, data);
                // On failure the rows already shown stay, and load-more stays stopped until a
                // pull-to-refresh resets limit.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                focusList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                focusList.refreshComplete(0);
            }
        });
    }

    /**
     * 更新关注类型（1 为关注，0 为取消关注，-1 不处理）
     * @param userId userId
     * @param attention attention
     */
    public void changeFocusType(String userId,int attention){
        if(attention == -1){
            return;
        }
        int pos = -1;
        // Searches for the first row whose followedId equals userId; if none matches, nothing
        // changes.
        for(int i = 0;i<focusListAdapter.getDataList().size();i++){
            if(focusListAdapter.getItemData(i).getFollowedId().equals(userId)){
                pos = i;
                break;
            }
        }
        if(pos != -1){
            FocusDto focusDto = focusListAdapter.getItemData(pos);
            focusDto.setHasAttention(attention);
            focusListAdapter.set(focusDto,pos);
        }
    }

    public void addFocus(){
        // Starts the list's refresh, which runs the refresh listener and reloads from offset 0.
        focusList.refresh();
    }
}
