/*
 * Renders each DailyVerseDto in the base adapter's mDataList as a themed card showing a cover
 * image, a title and a publish date. Every bind picks light or dark colours from
 * PersonPre.getDark(), shows a backdrop image and starts an asynchronous Glide bitmap load. The
 * backdrop is hidden once that bitmap arrives. Views are located by xUtils injection when a holder
 * is created, so binding only sets content.
 */
package com.calmenia.biblevip.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DailyVerseDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HistoryWordAdapter extends BaseAdapter<DailyVerseDto> {


    /**
     * Keeps the context for resource lookups and Glide, and builds the inflater that
     * onCreateViewHolderS uses.
     */
    HistoryWordAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.item_history_word_list, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder myholder = (ViewHolder) holder;
        // Colours are applied on every bind rather than once at creation, so a theme switch shows
        // on rows as they rebind.
        myholder.historyTime.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        myholder.historyTitle.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        String siv_book_pic = mDataList.get(position).getFimg();
        // Holders are recycled, so a backdrop hidden by an earlier item's load must be made
        // visible again before this item's load starts.
        myholder.back_img.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .asBitmap()
                .load(siv_book_pic)
                .into(new ImageViewTarget<Bitmap>(myholder.historyImg) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    // Called with the decoded bitmap; when a load fails this is never reached and
                    // the backdrop stays visible.
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource != null) {
                            myholder.historyImg.setImageBitmap(resource);
                            myholder.back_img.setVisibility(View.GONE);
                        }
                    }

                });
        myholder.historyTitle.setText(mDataList.get(position).getLink());
        // getPubTime is passed to DateStampUtils as a Unix time and rendered as a year-month-day
        // string.
        myholder.historyTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getPubTime(), "yyyy-MM-dd"));
        myholder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.history_time)
        TextView historyTime;

        @ViewInject(R.id.history_img)
        ImageView historyImg;

        @ViewInject(R.id.back_img)
        ImageView back_img;

        @ViewInject(R.id.history_title)
        TextView historyTitle;
        @ViewInject(R.id.all_back)
        FrameLayout allBack;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView; without this call those fields stay null
            // and onBindViewHolderS throws.
            x.view().inject(this, itemView);
        }
    }


    private LayoutInflater inflater;


}
