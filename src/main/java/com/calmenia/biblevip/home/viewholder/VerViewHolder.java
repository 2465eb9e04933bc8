/*
 * Row holder for a RecyclerView that only gathers the row's views, bound once from the @ViewInject
 * annotations when it is constructed.
 */
package com.calmenia.biblevip.home.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VerViewHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.top_empty)
    public View topEmpty;
    @ViewInject(R.id.bible_all_data)
    public FrameLayout bibleAllData;
    @ViewInject(R.id.back_img)
    public ImageView backImg;
    @ViewInject(R.id.top_title)
    public TextView topTitle;
    @ViewInject(R.id.hor_back_img)
    public ImageView horBackImg;
    /**
     * Typed as a plain View, unlike bookVideo, which is a SuperPlayerView.
     */
    @ViewInject(R.id.hor_book_video)
    public View horBookVideo;

    /**
     * Uses the same id as topEmpty, so both fields end up pointing to one view.
     */
    public @ViewInject(R.id.top_empty)
    View top_empty;
    public @ViewInject(R.id.book_video)
    SuperPlayerView bookVideo;
    public @ViewInject(R.id.last_bottom)
    View lastBottom;
    public @ViewInject(R.id.text_ver_line)
    LinearLayout textVerLine;
    public @ViewInject(R.id.chapter_img)
    ImageView chapterImg;
    public @ViewInject(R.id.chapter_img_container)
    FrameLayout chapterContainer;
    public @ViewInject(R.id.hor_chapter_img)
    ImageView horChapterImg;
    public @ViewInject(R.id.hor_chapter_img_container)
    FrameLayout horChapterContainer;
    public @ViewInject(R.id.bible_chapter_text)
    TextView bibleChapterText;
    public VerViewHolder(@NonNull View itemView) {
        super(itemView);
        // xUtils fills every @ViewInject field by looking up its id under itemView, so the fields
        // can be used only after this constructor returns.
        x.view().inject(this,itemView);
    }
}
