/*
 * Lists the days of a reading plan: an optional first row for the day the user selected, followed
 * by up to seven earlier days that have no completion record. Each row shows a title, the calendar
 * date, an optional intro and a nested list of the day's readings with a check icon. getItemCount
 * recalculates how many days have passed since the plan start and rebuilds the missed-day list,
 * and onBindViewHolder reads those results. setData and setDay supply the plan and the selected
 * day.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanReadDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyPlanAdapter extends RecyclerView.Adapter {
    Context mContext;
    private LayoutInflater inflater;
    /**
     * Days elapsed from the plan start to now, capped at the plan length. Today is plan day
     * dayBetween + 1.
     */
    int dayBetween;//按照时间走过的天数
    /**
     * Day number set through setDay; it stays 0 until setDay is called. A negative value removes
     * the header row, and only values above 0 make row 0 use the header layout.
     */
    int cacheDay;//已选的天数
    MyPlanDto myPlanDto;
    long startTime;
    StudyThemeUtils bibleTextTools;
    BiblePlayTools bibleTools;
    private Drawable correctDrawable;
    private Drawable wrongDrawable;
    OnItemClickListener listener;
    /**
     * Missed days, most recent first, rebuilt on every getItemCount call.
     */
    List<MyPlanBodyDto> wwclist;

    public MyPlanAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        wwclist = new ArrayList<>();
        // Both icons are resolved once from the theme and style colour in effect at construction,
        // so a later theme change needs a new adapter to update them.
        correctDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.home_correct_selected_dark : UIUtils.getResId(mContext, "home_correct_selected_" + PersonPre.getStyleColor()));
        wrongDrawable = ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.home_correct_nodark : R.drawable.home_correct_selected);
        bibleTextTools = new StudyThemeUtils();
        bibleTools = new BiblePlayTools();
    }

    public void setData(MyPlanDto myPlanDto) {
        startTime = myPlanDto.getStartTime();
        this.myPlanDto = myPlanDto;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_lost_word_up, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        viewHolder.lostTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.lostIntro.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        viewHolder.lostCenterLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        MyPlanBodyDto dto;
        if (getItemViewType(position) == 0) {

            // Assumes body is ordered by day, so day N is at index N - 1; cacheDay must be at
            // least 1 here, which getItemViewType guarantees.
            dto = myPlanDto.getBody().get(cacheDay - 1);
            int lastDay = dto.getDay();//选择的那天
            int todayDay = dayBetween + 1;//今天
            String title;
            // Example: with today as day 5 and selected day 3, the title is "lost" if there is no
            // "d3" record and "completed" if there is; a selected day 6 falls to the last branch.
            if (lastDay < todayDay)//lastDay小于今天
            {
                DayDto dayDto = myPlanDto.getRecords().get("d" + lastDay);
                if (dayDto == null)//失学了
                {
                    title = String.format("%s(%s)", mContext.getString(R.string.plan_has_lost), mContext.getString(R.string.num_of_day, dto.getDay()));
                } else//选择的那天已完成的
                {
                    String completeText = mContext.getString(R.string.already_complete);
                    String cacheText = mContext.getString(R.string.num_of_day, cacheDay);
                    String bibleText = mContext.getString(R.string.bible_text);
                    title = String.format("%s%s:", completeText + cacheText, bibleText);
                }
            } else if (lastDay == todayDay)
            {
                title = mContext.getString(R.string.today_bible_word);
            } else//未完成
            {
                String completeText = mContext.getString(R.string.num_of_day, cacheDay);
                String bibleText = mContext.getString(R.string.bible_text);
                title = String.format("%s%s:", completeText, bibleText);
            }
            viewHolder.lostTitle.setText(title);

            Calendar cd = Calendar.getInstance();
            cd.setTimeInMillis(myPlanDto.getStartTime());
            // Day 1 is the start date itself, so day N adds N - 1 days to the start.
            cd.add(Calendar.DAY_OF_MONTH, lastDay - 1);
            viewHolder.day_show.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(cd.getTimeInMillis(), "yyyy/MM/dd"), Tools.getDayWeek(mContext, cd.get(Calendar.DAY_OF_WEEK))));

        } else {
            // With a negative cacheDay there is no header and the count equals wwclist.size(), so
            // the position indexes wwclist directly. When cacheDay is 0, row 0 also takes this
            // path and reads wwclist.get(0). Otherwise every row after the header is shifted back
            // by one.
            if (cacheDay < 0 || position == 0) {
                if (position < wwclist.size()) {
                    dto = wwclist.get(position);
                } else {
                    dto = wwclist.get(position - 1);
                }
            } else {
                dto = wwclist.get(position - 1);
            }
            viewHolder.lostTitle.setText(String.format("%s(%s)", mContext.getString(R.string.plan_has_lost), mContext.getString(R.string.num_of_day, dto.getDay())));
            Calendar cd = Calendar.getInstance();
            cd.setTimeInMillis(myPlanDto.getStartTime());
            cd.add(Calendar.DAY_OF_MONTH, dto.getDay() - 1);
            viewHolder.day_show.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(cd.getTimeInMillis(), "yyyy/MM/dd"), Tools.getDayWeek(mContext, cd.get(Calendar.DAY_OF_WEEK))));
        }
        if (!TextUtils.isEmpty(dto.getIntro())) {
            viewHolder.lostIntro.setText(dto.getIntro());
            viewHolder.lostIntro.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lostIntro.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the plan day number, not the adapter position.
                // setItemClickListener must have been called before any tap.
                listener.onItemClick(dto.getDay());
            }
        });
        List<PlanReadDto> readList = bibleTools.getReadPlanDataShow(dto.getItems());

        // A new inner adapter is built on every bind, so the check icons are recalculated from the
        // current records and the saved read position.
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<PlanReadDto>(mContext, readList, R.layout.item_plan_data_img) {

            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, PlanReadDto item, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(dto.getDay());
                    }
                });
                TextView plan_data = (TextView) holder.getView(R.id.plan_data);
                ImageView img_check = (ImageView) holder.getView(R.id.img_check);
                plan_data.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                String text = bibleTextTools.changeText(item);
                plan_data.setText(text);
                int dayNumber = dto.getDay();
                DayDto dayDto = myPlanDto.getRecords().get("d" + dayNumber);
                img_check.setVisibility(View.VISIBLE);
                img_check.setImageDrawable(wrongDrawable);
                // The read position is stored per plan and day under "planid_day". Every reading
                // at or below that index counts as read.
                int readPosition = PersonPre.getPlanReadPosition(myPlanDto.getPlanid() + "_" + dayNumber);
                // Days after today hide the icon. Otherwise a "dN" record marks every reading as
                // done. Example: with no record and a read position of 1, readings 0 and 1 show
                // the correct icon and reading 2 shows the wrong one.
                if (dayNumber > dayBetween + 1) {
                    img_check.setVisibility(View.GONE);
                } else {
                    img_check.setVisibility(View.VISIBLE);
                    if (dayDto != null) {
                        img_check.setImageDrawable(correctDrawable);
                    } else {
                        if (position <= readPosition) {
                            img_check.setImageDrawable(correctDrawable);
                        } else {
                            img_check.setImageDrawable(wrongDrawable);
                        }
                    }
                }
            }
        };
        viewHolder.bibleRecycler.setAdapter(adapter);
        viewHolder.bibleRecycler.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Besides counting, this call updates dayBetween and wwclist, which onBindViewHolder depends
     * on, so it must run before binding, as RecyclerView does.
     */
    @Override
    public int getItemCount() {
        if (myPlanDto == null) {
            return 0;
        }
        long currentTime = System.currentTimeMillis();
        Date startDate = new Date();
        startDate.setTime(startTime);

        Date currentDate = new Date();
        currentDate.setTime(currentTime);

        dayBetween = Tools.daysBetween(startDate, currentDate);
        int maxDay = myPlanDto.getDays();
        // The cap applies only when the difference is positive, so a start date in the future
        // leaves dayBetween at or below 0 and the loop adds nothing.
        if (dayBetween > 0 && dayBetween > maxDay) {
            dayBetween = maxDay;
        }
        List<MyPlanBodyDto> list = myPlanDto.getBody();
        wwclist.clear();
        // Scans the days before today, newest first, and keeps those with no record that are not
        // the selected day, stopping at seven. Example: dayBetween 3, a record for d2 and cacheDay
        // 4 gives [day 3, day 1] and a count of 3.
        for (int i = dayBetween - 1; i >= 0; i--) {
            MyPlanBodyDto bodyDto = list.get(i);
            int day = i + 1;
            DayDto dto = myPlanDto.getRecords().get("d" + day);
            if (dto == null && cacheDay != bodyDto.getDay()) {
                wwclist.add(bodyDto);
                if (wwclist.size() >= 7) {
                    break;
                }

            }
        }
        // The extra row is for the selected-day header.
        return cacheDay < 0 ? wwclist.size() : wwclist.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 returns 0 while cacheDay is positive, so only that row takes the header
        // branch. Every other value means a missed-day row.
        return cacheDay > 0 ? position : 1;
    }

    public void setDay(int today) {
        cacheDay = today;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.lost_title)
        TextView lostTitle;
        @ViewInject(R.id.all_back)
        LinearLayout allBack;
        @ViewInject(R.id.lost_intro)
        TextView lostIntro;
        @ViewInject(R.id.bible_recycler)
        RecyclerView bibleRecycler;
        @ViewInject(R.id.lost_center_line)
        View lostCenterLine;
        @ViewInject(R.id.day_show)
        TextView day_show;

        ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }

    }

}
