/*
 * Shows one page of a prayer-room pager: the entry at the "pray_page" index of PrayRoomActivity's
 * page data, plus a toggle for staying on that page. The stay flags live in the host activity. The
 * fragment reads them from getStayList and writes them through setPageStay, so the button's
 * selected state is its only local copy. The fragment must be attached to a PrayRoomActivity,
 * because of the cast.
 */
package com.calmenia.biblevip.exchange;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.httplib.dto.PrayBaseDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_pray_room)
public class PrayRoomFragment extends BaseFragment {

    private PrayRoomActivity activity;
    private int pageNum;
    @ViewInject(R.id.go_on_stay_pray)
    ImageView goOnStayPray;
    private Gson gson;
    @ViewInject(R.id.page_icon)
    ImageView pageIcon;
    @ViewInject(R.id.page_vip)
    ImageView pageVip;
    @ViewInject(R.id.page_name)
    TextView pageName;
    @ViewInject(R.id.page_content)
    TextView pageContent;
    @ViewInject(R.id.page_time)
    TextView pageTime;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);

        activity = (PrayRoomActivity) getActivity();
        gson = new Gson();

        // The page index comes from the arguments bundle; a bundle without the key gives 0.
        pageNum = getArguments().getInt("pray_page");

        // A page with no stay flag yet shows as staying, selected.
        if (activity.getStayList().size() > pageNum) {
            goOnStayPray.setSelected(activity.getStayList().get(pageNum) == 1);
        }else {
            goOnStayPray.setSelected(true);
        }

        LogUtils.showLog(TAG, "prayroomData:", gson.toJson(activity.getPageData()));

        // With null page data, the views keep their layout defaults and the VIP badge below is
        // hidden.
        if (activity.getPageData() != null) {
            GlideHelper.showCircleUserAvatar(getContext(),activity.getPageData().get(pageNum).getAvatar(),pageIcon);
            pageName.setText(activity.getPageData().get(pageNum).getNickName());
            pageTime.setText(DateStampUtils.formatUnixTime1(activity.getPageData().get(pageNum).getTime()));
            pageContent.setText(activity.getPageData().get(pageNum).getContent());
        }
        // The VIP badge shows only when auths is exactly 1.
        if (activity.getPageData() != null && activity.getPageData().get(pageNum).getAuths() == 1) {
            pageVip.setVisibility(View.VISIBLE);
        }else {
            pageVip.setVisibility(View.GONE);
        }
    }

    @Event(value = {R.id.go_on_stay_pray},type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_on_stay_pray:
                //设置是否继续停留
                if (activity.getStayList().get(pageNum) == 0) {
                    activity.setPageStay(pageNum,1);
                    goOnStayPray.setSelected(true);
                }else {
                    activity.setPageStay(pageNum,0);
                    goOnStayPray.setSelected(false);
                }
                break;
        }
    }


}
