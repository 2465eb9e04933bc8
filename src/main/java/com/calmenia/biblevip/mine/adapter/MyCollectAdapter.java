/*
 * Lists the user's collected posts as cards, one per MyCollectDto, showing the post content, the
 * author's avatar, the author's nickname with a formatted time, and a coloured tag. Type 0 is
 * shown as an idea, with a scripture reference line built from book name, chapter, verse list and
 * Bible name. Every other type is shown as a question, with the reference line hidden. The verse
 * list arrives as a JSON array string and is turned into text by changeVerse, which falls back to
 * nothing when it can't be parsed. Colours and backgrounds follow PersonPre.getDark() on each
 * bind.
 */
package com.calmenia.biblevip.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.httplib.dto.MyCollectDto;

import java.util.Arrays;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyCollectAdapter extends BaseAdapter<MyCollectDto>{
    private LayoutInflater inflater;
    /**
     * Reused by changeVerse on every bind to parse the verse JSON.
     */
    private Gson gson;
    public MyCollectAdapter(Context mContext){
        this.mContext=mContext;
        gson=new Gson();
        inflater=LayoutInflater.from(this.mContext);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_my_collect,parent,false));
    }

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        viewHolder.collectContent.setText(mDataList.get(position).getContent());
        viewHolder.collectContent.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.allBack.setBackgroundResource(PersonPre.getDark()? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        viewHolder.centerLine.setBackgroundResource(PersonPre.getDark()? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Only type 0 gets the idea tag and the reference. Both branches set the tag's background,
        // text and colour, and the reference's visibility, because holders are recycled.
        if(mDataList.get(position).getType()==0){
            viewHolder.collectBible.setVisibility(View.VISIBLE);
            viewHolder.collectBible.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_color_not_dark : R.color.text_color_not_light));
            viewHolder.collectBible.setBackgroundResource(PersonPre.getDark()? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
            // There is no space between the chapter and the verse suffix, because changeVerse
            // supplies its own leading colon. For example, book "John", chapter 3 and a parsed
            // verse list give "John 3:<verses> <Bible label>". If the verse list can't be parsed,
            // the result is "John 3 <Bible label>". The Bible label comes from the from_this_bible
            // string with getBibleName as its argument.
            viewHolder.collectBible.setText(String.format("%s %s%s %s",mDataList.get(position).getBookName(),String.valueOf(mDataList.get(position).getChapterId()),changeVerse(mDataList.get(position).getVerses()),mContext.getString(R.string.from_this_bible,mDataList.get(position).getBibleName())));
            viewHolder.collectTag.setBackgroundResource(R.drawable.exchange_idea_back);
            viewHolder.collectTag.setTextColor(0xFF3E9DFF);
            viewHolder.collectTag.setText(mContext.getString(R.string.idea));
        }else{
            viewHolder.collectBible.setVisibility(View.GONE);
            viewHolder.collectTag.setBackgroundResource(R.drawable.exchange_question_back);
            viewHolder.collectTag.setText(mContext.getString(R.string.q_and_a));
            viewHolder.collectTag.setTextColor(0xFF01B35D);
        }
        // Loaded through the static circular-avatar helper, so no helper instance is kept in this
        // adapter.
        GlideHelper.showCircleUserAvatar(mDataList.get(position).getAvatar(),viewHolder.collectAvatar);
        // getTime is formatted as Unix time with the pattern "yyyy/MM/dd HH:mm" and joined to the
        // nickname with a single space.
        viewHolder.collectUserInfo.setText(String.format("%s %s",mDataList.get(position).getNickName(), DateStampUtils.formatUnixTime1(mDataList.get(position).getTime(), "yyyy/MM/dd HH:mm")));
        viewHolder.collectUserInfo.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.text_color_not_dark : R.color.text_color_not_light));
    }

    /**
     * Parses verseStr as a JSON integer array and returns ":" followed by
     * TextChangeUtils.resetVerse of that list. Gson returns null for null input, and Arrays.asList
     * then throws. That case, and any malformed JSON, lands in the catch block and returns "", so
     * the reference shows only book and chapter.
     */
    private String changeVerse(String verseStr){
        try {
            Integer[] verses=gson.fromJson(verseStr,Integer[].class);
            return ":"+ TextChangeUtils.resetVerse(Arrays.asList(verses));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fields are filled by xUtils injection from the item_my_collect layout by resource id.
     * allBack and centerLine receive theme backgrounds on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.collect_tag)TextView collectTag;
        @ViewInject(R.id.collect_content)TextView collectContent;
        @ViewInject(R.id.collect_bible)TextView collectBible;
        @ViewInject(R.id.collect_avatar)ImageView collectAvatar;
        @ViewInject(R.id.collect_user_info)TextView collectUserInfo;
        @ViewInject(R.id.all_back)LinearLayout allBack;
        @ViewInject(R.id.center_line)View centerLine;
        ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
}
