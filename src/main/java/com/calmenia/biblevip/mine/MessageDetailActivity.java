/*
 * Shows one system notice passed in as a Serializable extra. The title and formatted publish time
 * go in a header, and the notice's body is parsed from JSON into BodyDto items for the list.
 * Clicking a body item opens a web page for type 2 or a picture viewer for types 3 and 4, parsing
 * that item's content JSON into the matching DTO. Other types do nothing.
 */
package com.calmenia.biblevip.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.adapter.MessageDetailAdapter;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.httplib.dto.BodyDto;
import com.calmenia.httplib.dto.LinkDto;
import com.calmenia.httplib.dto.MessageImgDto;
import com.calmenia.httplib.dto.SystemNoticeItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseBibleActivity {

    @ViewInject(R.id.message_detail_list)
    LRecyclerView messageDetail;

    private Gson gson;
    private SystemNoticeItemDto systemNoticeItemDto;
    private MessageDetailAdapter messageDetailAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Extra key shared by start and initWidget, so the item written by start is the one read back
     * here.
     */
    private static String systemNoticeExtra = "extraSystemNotice";

    public static void start(Context context, SystemNoticeItemDto systemNoticeItemDto) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(systemNoticeExtra, systemNoticeItemDto);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dark status-bar mode is applied again on every resume, not just once at creation.
        ImmerseModeUtils.openStatusBarDarkMode(this);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        systemNoticeItemDto = (SystemNoticeItemDto) getIntent().getSerializableExtra(systemNoticeExtra);
        messageDetailAdapter = new MessageDetailAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(messageDetailAdapter);
        messageDetail.setLayoutManager(new LinearLayoutManager(this));
        // The header is inflated outside the activity's content view, so the skin is applied to it
        // explicitly before it is shown.
        View headerView = LayoutInflater.from(this).inflate(R.layout.head_message_detail, null);
        SkinManager.getInstance().injectSkin(headerView);
        TextView detailTitle = headerView.findViewById(R.id.detail_title);
        TextView detailTime = headerView.findViewById(R.id.detail_time);
        detailTitle.setText(systemNoticeItemDto.getTitle());
        detailTime.setText(getString(R.string.pub_time_show, DateStampUtils.formatUnixTime1(systemNoticeItemDto.getPubTime())));
        // The header is added before the adapter is attached, so it appears above the body items
        // from the first layout.
        lRecyclerViewAdapter.addHeaderView(headerView);
        messageDetail.setAdapter(lRecyclerViewAdapter);
        // Paging and pull-to-refresh are turned off because every item comes from the notice
        // already in hand.
        messageDetail.setLoadMoreEnabled(false);
        messageDetail.setPullRefreshEnabled(false);
        // The body field holds a JSON array of BodyDto, and it is parsed in full up front for the
        // adapter.
        messageDetailAdapter.setDataList(Arrays.asList(gson.fromJson(systemNoticeItemDto.getBody(), BodyDto[].class)));
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each item's content is a JSON string whose shape depends on the type. A parse
                // failure is caught, so that click simply does nothing.
                switch (messageDetailAdapter.getItemData(position).getType()) {
                    case 2:
                        try {
                            LinkDto linkDto = gson.fromJson(messageDetailAdapter.getItemData(position).getContent(), LinkDto.class);
                            PublicWebActivity.start(MessageDetailActivity.this, linkDto.getUrl(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                    case 4:
                        try {
                            // Types 3 and 4 share one path and both open the parsed url in
                            // PicShowActivity.
                            MessageImgDto linkDto = gson.fromJson(messageDetailAdapter.getItemData(position).getContent(), MessageImgDto.class);
                            PicShowActivity.start(MessageDetailActivity.this, linkDto.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    @Event(value = R.id.activity_back)
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
