/*
 * Shows groups of verses, one RecyclerView row per chapter, chosen from a list of references to
 * chapters and verse selections. The constructor settles which Bible text to use, then for each
 * reference reads the whole chapter from the text database and records two parallel lists: the
 * chosen verses and the full chapter. Rows draw whichever list showList points to, starting with
 * the chosen verses, and setShowAll switches to whole chapters.
 */
package com.calmenia.biblevip.test;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.util.ArrayList;
import java.util.List;

public class BibleLinkAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * showVerList and showAllList grow together, so index i in both refers to the same chapter;
     * once a group is added, showList is an alias of one of them rather than a separate list.
     */
    List<List<BibleReadEntity>> showVerList = new ArrayList<>();
    List<List<BibleReadEntity>> showAllList = new ArrayList<>();
    List<List<BibleReadEntity>> showList = new ArrayList<>();
    HttpBaseActivity baseBibleActivity;
    int textSize;
    String dialogId;
    Typeface typeface;
    BibleUiTools bibleUiTools;
    BibleV2TextDBTools dbTools;

    public BibleLinkAdapter(HttpBaseActivity baseBibleActivity, String bibleId, List<BibleGetContentDto> contentList) {
        this.baseBibleActivity = baseBibleActivity;
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }

        // A pending target Bible id in ZBCache replaces the passed id unless it is empty or equals
        // the Bible currently being read. It is then cleared, so it affects only the next adapter
        // built.
        String goadBibleId = ZBCache.getGoadId();
        if (!(TextUtils.isEmpty(goadBibleId) || PersonPre.getReadingBibleId().equals(goadBibleId))) {
            bibleId = goadBibleId;
        }
        ZBCache.setGoalId("");
        this.dialogId = bibleId;
        typeface = BibleTTfTools.getTextTTf(bibleId);
        // dialogId already holds the possibly replaced id, so the database, the typeface and the
        // UI tools all read the same Bible.
        dbTools = new BibleV2TextDBTools(baseBibleActivity, dialogId);
        bibleUiTools = new BibleUiTools(baseBibleActivity, bibleId);
        for (BibleGetContentDto dto : contentList) {
            int bid = dto.getB();
            int cid = dto.getC();
            String v = dto.getV();
            if (!TextUtils.isEmpty(v)) {
                initshowDate(bid, cid, v);
            } else {
                initshowDate(bid, cid, dto.getFv(), dto.getTv());
            }
        }
    }

    /**
     * Selects verses fv to tv of the chapter, where verse numbers are 1-based and map to index
     * v-1. A tv of 0 or less means up to the end: fv 3 in a 5-verse chapter gives indexes 2, 3 and
     * 4. The group is stored even when it is empty, unlike in the string form.
     */
    private void initshowDate(int bid, int cid, int fv, int tv) {
        List<BibleReadEntity> showList = new ArrayList<>();
        List<BibleReadEntity> bibleReadEntities = dbTools.getBibleReadChatEntity(bid, cid);
        if (fv >= 0) {
            if (tv > 0) {
                for (int v = fv; v <= tv && v <= bibleReadEntities.size(); v++) {
                    if (v > 0) {
                        showList.add(bibleReadEntities.get(v - 1));
                    }
                }
            } else {
                for (int v = fv; v <= bibleReadEntities.size(); v++) {
                    if (v > 0) {
                        showList.add(bibleReadEntities.get(v - 1));
                    }
                }
            }
        }
        showVerList.add(showList);
        showAllList.add(bibleReadEntities);
        this.showList = showVerList;
    }

    /**
     * Reads the selection string as comma-separated parts that are each a single verse or a
     * from-to range, or as one range, as "0" for the whole chapter, or as a single number or JSON
     * integer list. In a 10-verse chapter, "1-3,7" adds indexes 0, 1, 2 and 6.
     */
    private void initshowDate(int bid, int cid, String v) {
        List<BibleReadEntity> showList = new ArrayList<>();
        List<BibleReadEntity> bibleReadEntities = dbTools.getBibleReadChatEntity(bid, cid);
        if (v.contains(",")) {
            String[] vList = v.split(",");
            for (String vd : vList) {
                if (vd.contains("-")) {
                    String fromV = vd.split("-")[0];
                    String toV = vd.split("-")[1];
                    int fromVid = Integer.parseInt(fromV);
                    int toVid = Integer.parseInt(toV);
                    if (fromVid > 0) {
                        for (int i = fromVid; i <= toVid && i <= bibleReadEntities.size(); i++) {
                            showList.add(bibleReadEntities.get(i - 1));
                        }
                    }
                } else {
                    // Characters other than digits and dots are removed first, so a part such as
                    // "7a" gives 7. A number past the last index falls back to the final verse: in
                    // a 10-verse chapter, 15 gives index 9.
                    int Vid = Integer.parseInt(vd.replaceAll("[^0-9.]", ""));
                    if (Vid > 0) {
                        if (Vid > (bibleReadEntities.size() - 1)) {
                            showList.add(bibleReadEntities.get(bibleReadEntities.size() - 1));
                        } else {
                            showList.add(bibleReadEntities.get(Vid - 1));
                        }
                    }
                }
            }
        } else if (v.contains("-")) {
            String fromV = v.split("-")[0];
            String toV = v.split("-")[1];
            int fromVid = Integer.parseInt(fromV);
            int toVid = Integer.parseInt(toV);
            if (fromVid > 0 && !bibleReadEntities.isEmpty()) {
                for (int i = fromVid; i <= toVid && i <= bibleReadEntities.size(); i++) {
                    showList.add(bibleReadEntities.get(i - 1));
                }
            }
        } else if ("0".equals(v)) {
            showList.addAll(bibleReadEntities);
        } else {
            try {
                int Vid = Integer.parseInt(v);
                if (Vid > 0) {
                    showList.add(bibleReadEntities.get(Vid - 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After the plain-number attempt, the same string is tried as a JSON array such as
            // "[2,5]", which adds indexes 1 and 4. If that parse or a lookup throws, the whole
            // chapter is appended to whatever was already collected.
            try {
                List<Integer> vs = Tools.getJson2ArrayList(v, new TypeToken<List<Integer>>() {
                }.getType());
                for (Integer vid : vs) {
                    if (vid > 0) {
                        showList.add(bibleReadEntities.get(vid - 1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showList.addAll(bibleReadEntities);
            }

        }
        if (!showList.isEmpty()) {
            showVerList.add(showList);
            showAllList.add(bibleReadEntities);
            this.showList = showVerList;
        }
    }

    public void setBibleClick(BibleUiTools.BibleClickListener listener) {
        bibleUiTools.setBibleClick(listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bible_title_and_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvBody = holder.getView(R.id.tv_body);

        View viewBottom = holder.getView(R.id.view_bottom);
        RecyclerView items = holder.getView(R.id.recycler_view);

        // Titles are drawn two units larger than the verse size chosen in the constructor for easy
        // or normal reading mode.
        tvTitle.setTextSize(textSize + 2);
        tvTitle.setTextColor(getTextColor());
        if (showList != null && !showList.isEmpty()) {
            List<BibleReadEntity> showlist = showList.get(position);
            // A chapter heading appears only when more than one group is listed, using the chapter
            // id parsed from the group's first verse.
            if (getItemCount() > 1) {
                tvTitle.setVisibility(View.VISIBLE);
                int cid = Integer.parseInt(showlist.get(0).getCid());
                tvTitle.setText(baseBibleActivity.getString(R.string.chapter_name, cid));
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            // The shared BibleUiTools draws the verses either as one body text or, when read mode
            // is off, as a per-verse list in the nested RecyclerView, and only the view in use
            // stays visible.
            bibleUiTools.setTypeface(typeface);
            //显示经文
            if (PersonPre.getReadMode()) {
                //正文显示
                bibleUiTools.doBodyBibleText(tvBody, showlist);
                tvBody.setTextSize(textSize);
                tvBody.setTextColor(getTextColor());
                items.setVisibility(View.GONE);
                tvBody.setVisibility(View.VISIBLE);
            } else {
                items.setVisibility(View.VISIBLE);
                tvBody.setVisibility(View.GONE);
                //排版显示
                bibleUiTools.doVidLine(items, showlist);
            }
        }
        if (position == showList.size() - 1) {
            viewBottom.setVisibility(View.VISIBLE);
        } else {
            viewBottom.setVisibility(View.GONE);
        }
    }

    private int getTextColor() {
        return PersonPre.getDark() ? baseBibleActivity.getResources().getColor(R.color.main_text_dark) : PersonPre.getBibleTextColor();
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }

    class TextViewHolder extends ViewHolder {

        TextView tv_body;

        public TextViewHolder(View view) {
            super(view);
            tv_body = view.findViewById(R.id.tv_body);
        }
    }

    /**
     * showList is the same object as showVerList at this point, so clear() empties the
     * selected-verse groups before showList is pointed at the full chapters and every row is
     * redrawn.
     */
    public void setShowAll() {
        showList.clear();
        showList = showAllList;
        notifyDataSetChanged();
    }


    /**
     * Joins each group's getBnm value and chapter id from its first verse with commas and no
     * space, so groups A in chapter 3 and B in chapter 8 give "A 3,B 8"; with no groups the result
     * is an empty string.
     */
    public String getTitle() {
        String title = "";
        for (List<BibleReadEntity> bibleReadEntityList : showList) {
            BibleReadEntity item = bibleReadEntityList.get(0);
            if (TextUtils.isEmpty(title)) {
                title = title + item.getBnm() + " " + item.getCid();
            } else {
                title = title + "," + item.getBnm() + " " + item.getCid();
            }
        }
        return title;
    }
}
