/*
 * Renders a message body as a vertical run of typed blocks, one per BodyDto. The BodyDto type is
 * used both as the RecyclerView view type and as the selector in bind, so each holder class always
 * meets the data it was built for: 1 is text, 2 is link, 3 is normal image, 4 is large image and 5
 * is video. Text blocks show getContent directly. Link and image blocks carry JSON in getContent,
 * which is parsed with Gson into LinkDto or MessageImgDto on every bind. A parse failure is
 * printed and the row is left without new content.
 */
package com.calmenia.biblevip.mine.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BodyDto;
import com.calmenia.httplib.dto.LinkDto;
import com.calmenia.httplib.dto.MessageImgDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageDetailAdapter extends BaseAdapter<BodyDto>{
    private LayoutInflater inflater;
    /**
     * A single Gson instance is reused for every bind instead of being created per row.
     */
    private Gson gson;
    /**
     * An instance bound to the adapter's context, used for the sized image loads. Avatar-style
     * loading elsewhere uses static GlideHelper calls instead.
     */
    private GlideHelper glideHelper;
    public MessageDetailAdapter(Context mContext){
        this.mContext=mContext;
        this.inflater=LayoutInflater.from(this.mContext);
        this.gson=new Gson();
        glideHelper=new GlideHelper(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view;
        // These numbers must stay in step with the values getItemViewType returns from
        // BodyDto.getType.
        switch (viewType){
            case 1:
                view=inflater.inflate(R.layout.item_message_text,parent,false);
                return new TextHolder(view);
            case 2:
                view=inflater.inflate(R.layout.item_message_link,parent,false);
                return new LinkHolder(view);
            case 3:
                view=inflater.inflate(R.layout.item_message_normal_img,parent,false);
                return new NormalImgHolder(view);
            case 4:
                view=inflater.inflate(R.layout.item_message_large_img,parent,false);
                return new LargeImgHolder(view);
            case 5:
                view=inflater.inflate(R.layout.item_message_video,parent,false);
                return new VideoHolder(view);
        }
        // Any type outside 1–5 is handed to the base adapter's onCreateViewHolder.
        // onBindViewHolderS then matches no case and binds nothing for that row.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        // The cast in each case holds because getItemViewType returned this same type, so the
        // holder was created by the matching branch above.
        switch (mDataList.get(position).getType()){
            case 1:
                TextHolder textHolder=(TextHolder)holder;
                textHolder.messageText.setText(mDataList.get(position).getContent());
                textHolder.messageText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
                break;
            case 2:
                LinkHolder linkHolder=(LinkHolder)holder;
                try {
                    // If the JSON is malformed, or the parsed object or its text is null, the
                    // exception is caught and printed, and no text or colour is set on this row.
                    LinkDto linkDto=gson.fromJson(mDataList.get(position).getContent(), LinkDto.class);
                    linkHolder.messageLink.setText(linkDto.getText());
                    linkHolder.messageLink.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.bible_color_dark : R.color.bible_color_red));
                    // Underlines the link text through its Paint. Calling setFlags sets the
                    // paint's existing flags plus UNDERLINE_TEXT_FLAG.
                    linkHolder.messageLink.getPaint().setFlags(linkHolder.messageLink.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                NormalImgHolder normalImgHolder=(NormalImgHolder)holder;
                try {
                    MessageImgDto messageImgDto=gson.fromJson(mDataList.get(position).getContent(), MessageImgDto.class);
                    // Height and width from the JSON are handed to the helper along with the URL,
                    // in height-then-width order, for sizing the image view.
                    glideHelper.showNormalImg(messageImgDto.getUrl(),normalImgHolder.normalImg,messageImgDto.getHeight(),messageImgDto.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                LargeImgHolder largeImgHolder=(LargeImgHolder) holder;
                try {
                    MessageImgDto messageImgDto=gson.fromJson(mDataList.get(position).getContent(), MessageImgDto.class);
                    // Same parsing as the normal image case, but the large-image loader is used
                    // with the large layout's ImageView.
                    glideHelper.showLargeImg(messageImgDto.getUrl(),largeImgHolder.messageLImg,messageImgDto.getHeight(),messageImgDto.getWidth());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                VideoHolder videoHolder=(VideoHolder) holder;
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getType();
    }

    /**
     * Each holder class has one injected view matching its layout. xUtils fills it by resource id
     * in the constructor.
     */
    private class TextHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.message_text)TextView messageText;

        TextHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class LinkHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.message_link)TextView messageLink;

        LinkHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class NormalImgHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.normal_img)ImageView normalImg;

        NormalImgHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class LargeImgHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.message_l_img)ImageView messageLImg;

        LargeImgHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.message_video)View messageVideo;

        VideoHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
