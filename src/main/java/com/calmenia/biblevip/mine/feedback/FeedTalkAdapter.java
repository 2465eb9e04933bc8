/*
 * Renders a feedback conversation in which each message's getFrom value picks the row layout. The
 * value 0 gives the user's own bubble with an avatar, and any other value gives a system reply.
 * The user's messages are plain text when their type is 0. Otherwise the message string is an
 * image address, loaded through GlideHelper, and tapping it opens PicShowActivity. In every text
 * row the link spans are rebuilt as MyURLSpan, so a tapped link opens PublicWebActivity. The
 * constructor reads the stored user info once, and every bind uses it for the avatar icon.
 */
package com.calmenia.biblevip.mine.feedback;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.FeedBodyDto;
import com.calmenia.httplib.dto.UserDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedTalkAdapter extends BaseAdapter<FeedBodyDto> {
    private LayoutInflater inflater;
    private Gson gson;
    /**
     * Starts as an empty UserDto and is replaced by the parsed stored user info. If parsing
     * throws, the empty instance is kept.
     */
    private UserDto userDto;

    public FeedTalkAdapter(Context context) {
        mContext=context;
        inflater=LayoutInflater.from(context);
        gson=new Gson();
        userDto=new UserDto();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so 0 means a user message and every other value
        // means a system reply. onBindViewHolderS branches on the same test, so the holder cast
        // there always matches.
        if(viewType==0){
            View talkView=inflater.inflate(R.layout.item_feed_talk_mine,parent,false);
            return new MineHolder(talkView);
        }else{
            View error=inflater.inflate(R.layout.item_feed_talk_mer,parent,false);
            return new SystemHolder(error);
        }
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        int viewType=getItemViewType(position);
        if(viewType==0){
            MineHolder mineHolder=(MineHolder)holder;
            // The user's icon is used only when a user ID is stored. Otherwise an empty string is
            // passed, together with a head drawable chosen by the dark-mode setting.
            GlideHelper.showCircleUserAvatar(mContext,!TextUtils.isEmpty(PersonPre.getUserID())? userDto.getIcon():"",mineHolder.meHead
                    ,PersonPre.getDark()?R.drawable.me_feedback_myhead_dark:R.drawable.me_feedback_myhead_light);
            if(mDataList.get(position).getType()==0){
                mineHolder.talkContent.setVisibility(View.VISIBLE);
                mineHolder.talkImg.setVisibility(View.GONE);
                mineHolder.talkContent.setText(mDataList.get(position).getMsg());
                CharSequence text = mineHolder.talkContent.getText();
                // The rewrite runs only when the view keeps its text as a Spannable. clearSpans
                // drops every copied span, and then only the link ranges are marked again, each
                // with a MyURLSpan holding the same URL.
                if (text instanceof Spannable) {
                    // swap the link spans for ones that open the in-app browser
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),
                                sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    mineHolder.talkContent.setText(style);
                }
            }else {
                mineHolder.talkContent.setVisibility(View.GONE);
                mineHolder.talkImg.setVisibility(View.VISIBLE);
                GlideHelper.showTalkImg(mContext,mDataList.get(position).getMsg(),mineHolder.talkImg);
                // A new listener is set on every bind, so a recycled view always opens the image
                // of the row it now shows.
                mineHolder.talkImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap is ignored when Tools.isButtonDubleClick500 reports a repeat.
                        if(Tools.isButtonDubleClick500()){
                            return;
                        }
                        PicShowActivity.start(mContext,mDataList.get(position).getMsg());
                    }
                });
            }
        }else {
            SystemHolder systemHolder=(SystemHolder)holder;
            systemHolder.systemText.setText(mDataList.get(position).getMsg());
            CharSequence text = systemHolder.systemText.getText();
            // This is the same link rewrite as in the user's text bubble, applied to system
            // replies.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                systemHolder.systemText.setText(style);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getFrom is returned unchanged, so RecyclerView keeps a separate pool for each distinct
        // value, while all nonzero values share the system layout.
        return mDataList.get(position).getFrom();
    }

    private class MineHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.me_head)
        ImageView meHead;
        @ViewInject(R.id.talk_content)
        TextView talkContent;
        @ViewInject(R.id.talk_img)
        ImageView talkImg;
        public MineHolder(View itemView) {
            super(itemView);
            // xUtils fills the annotated fields from itemView, so they can be used as soon as the
            // constructor returns.
            x.view().inject(this,itemView);
        }
    }

    private class SystemHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.system_text)
        TextView systemText;

        public SystemHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    /**
     * Holds the link target in place of URLSpan's own click handling, so links open in
     * PublicWebActivity with false as its third argument.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;

        public MyURLSpan(String str) {
            this.url=str;
        }
        @Override
        public void onClick(View widget) {
            // Repeated taps are dropped, which stops one tap from opening the page twice.
            if(Tools.isButtonDubleClick500()){
                return;
            }
            PublicWebActivity.start(mContext,url,false);
        }
    }

}
