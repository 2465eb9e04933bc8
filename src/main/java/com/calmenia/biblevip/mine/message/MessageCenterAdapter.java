/*
 * Turns a list of ExchangeMessageDto records into message-centre rows. It uses four layouts:
 * follow notices, interaction notices about ideas, questions and prayers (including a playable
 * voice clip), invitation and important notices, and system notices. getItemViewType maps each
 * record's type and flag to one of five view types. onCreateViewHolderS inflates the matching
 * layout, and onBindViewHolderS fills it from the record plus shared adapter state. That state is
 * the dark-mode flag, a remark-name map, the last-read time and unread counts, and the index of
 * the row whose audio is playing. Bound rows also read the hosting MessageCenterActivity's read-id
 * set and media player. Every click is forwarded to one OnViewClickListener as a view id plus
 * position, so setOnViewClickListener must be called before any row can be tapped.
 */
package com.calmenia.biblevip.mine.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ExpandableTextView;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Rows come from the inherited mDataList, and the layout work is supplied through the base class's
 * onCreateViewHolderS and onBindViewHolderS hooks. Holders are recycled, so every bind branch sets
 * the visibility and styling it relies on instead of assuming a freshly inflated view.
 */
public class MessageCenterAdapter extends BaseAdapter<ExchangeMessageDto> {

    /**
     * Assigned only in the constructor, so a theme switch made after the adapter is built is not
     * reflected until a new adapter is created. Each bind picks its dark or light colours and
     * drawables from this value.
     */
    private boolean isDark = false;
    /**
     * Message ids toggled by updateShowAllMessage. The add happens only when the id is absent, so
     * an id never appears twice. Membership is checked with a linear scan of the list.
     */
    private List<String> showAllMessages = new ArrayList<>();
    /**
     * The only receiver of row clicks. It stays null until setOnViewClickListener runs, and every
     * listener below calls it without a check, so it must be set before the list is shown to the
     * user.
     */
    private OnViewClickListener onViewClickListener;

    /**
     * The context must be the MessageCenterActivity hosting the list, because it is cast to that
     * class; any other context throws ClassCastException here. Everything the binds later read
     * without recomputing is prepared in this constructor: the theme flag, remark names, the two
     * seek-bar drawables and the last-read time.
     */
    public MessageCenterAdapter(Context mContext) {
        this.mContext = mContext;
        activity = (MessageCenterActivity) mContext;
        inflater = LayoutInflater.from(mContext);
        isDark = PersonPre.getDark();
        // Remark names are loaded only when a user id is stored. With no user the map stays empty
        // and every row falls back to the name sent with the message.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            try {
                // Field initialisers run before the constructor body, so gson, markMap and
                // changeType are already set here even though they are declared further down. A
                // malformed stored list is caught and printed, leaving whatever entries were
                // already in the map, so a bad value never stops the adapter from being built.
                markMap.putAll((Map) gson.fromJson(PersonalPre.getMarkNameList(), changeType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A themed progress drawable is created here, and each audio row's SeekBar receives its
        // own copy of it. The copy's bounds are set on each bind of such a row rather than being
        // fixed once.
        seekDraw = ContextCompat.getDrawable(mContext, isDark ? R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        thumbDrawable = ContextCompat.getDrawable(mContext, isDark ? R.drawable.dark_point : R.drawable.red_point);
        // A Drawable has zero bounds until told otherwise. Sizing the thumb to its own minimum
        // width and height gives it a visible size before it is set on any SeekBar.
        thumbDrawable.setBounds(0, 0, thumbDrawable.getMinimumWidth(), thumbDrawable.getMinimumHeight());
        // Starting value for the unread boundary. A row is treated as new when its ctime is
        // greater than this value, and the same value is printed in the "last read here" divider.
        unReadTime = PersonalPre.getMessageLastReadTime();
    }

    /**
     * The same object as mContext, kept with its concrete type so binds can call getReadedSet and
     * getMediaPlayer on it.
     */
    private MessageCenterActivity activity;
    private LayoutInflater inflater;

    /**
     * Uses a full refresh because the unread dot and the divider text of any row can depend on
     * this value, so refreshing single rows would leave others stale.
     */
    public void changeUnReadTime(long unReadTime) {
        this.unReadTime = unReadTime;
        notifyDataSetChanged();
    }

    /**
     * Refreshes the row that was playing before, so it redraws as paused, and then the new row.
     * Example: if row 3 is playing and this is called with 5, rows 3 and 5 are both redrawn. If
     * nothing was playing (-1) only the new row is refreshed, and passing the current index simply
     * redraws that row twice.
     */
    public void setPlayingPosition(int playingPosition) {
        int oldIndex = -1;
        if (this.playingPosition != -1) {
            oldIndex = this.playingPosition;
        }
        this.playingPosition = playingPosition;
        if (oldIndex != -1) {
            notifyItemChanged(oldIndex);
        }
        notifyItemChanged(playingPosition);
    }

    /**
     * Clears the playing marker before the refresh, so the rebind of the former row takes the
     * non-playing branch and shows the paused icon with zeroed progress.
     */
    public void clearPlayingPosition() {
        int oldPosition = playingPosition;
        playingPosition = -1;
        notifyItemChanged(oldPosition);
    }

    /**
     * Toggles membership of the row's message id and redraws only that row. Example: the first
     * call for a row whose id is absent adds it, and a second call removes it again. The position
     * must be a valid index into mDataList, or get throws.
     */
    public void updateShowAllMessage(int position) {
        if (showAllMessages.contains(mDataList.get(position).getId())) {
            showAllMessages.remove(mDataList.get(position).getId());
        } else {
            showAllMessages.add(mDataList.get(position).getId());
        }
        notifyItemChanged(position);
    }

    /**
     * Wraps the whole string in one bold span. The span is exclusive at both ends, so text
     * appended around it later is not bolded; the invite row relies on this when it appends plain
     * and bold pieces one after another.
     */
    private SpannableString getBoldText(String originText) {
        SpannableString str = new SpannableString(originText);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        str.setSpan(span, 0, originText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }


    /**
     * Shared by the constructor to parse the stored remark-name JSON.
     */
    private Gson gson = new Gson();
    /**
     * Maps a user id (matched against getFuid) to the remark name the signed-in user gave that
     * person. Follow, exchange and invite rows show this name in place of getFuname whenever an
     * entry exists.
     */
    private Map<String, String> markMap = new HashMap<>();
    /**
     * Captures the generic type Map<String, String> for Gson. Java erases generics at runtime, so
     * a plain class literal could not tell Gson the key and value types.
     */
    private Type changeType = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Unread boundary compared with each row's ctime to decide whether the unread dot shows, and
     * printed in the "last read here" divider.
     */
    private long unReadTime;
    /**
     * Number of unread messages shown in the summary on row 0. While it is zero or less, every row
     * hides its top banner.
     */
    private int unReadNum;
    /**
     * Second count formatted into the same summary string alongside unReadNum.
     */
    private int unReadImport;


    /**
     * Full refresh, because whether the banner shows on row 0, and the divider on a later row,
     * depends on these counts.
     */
    public void setUnReadNum(int num, int unReadImport) {
        this.unReadNum = num;
        this.unReadImport = unReadImport;
        notifyDataSetChanged();
    }

    /**
     * The viewType passed in comes from getItemViewType. Types 2 and 3 share the important/invite
     * layout, and the bind step tells them apart by the record's type. Type 4 and any unexpected
     * value fall through to the system layout, so this method always returns a holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_message_focus, parent, false);
                return new MessageFocusHolder(view);
            case 1:
                view = inflater.inflate(R.layout.item_exchange_message, parent, false);
                return new ExchangeMessageHolder(view);
            case 2:
            case 3:
                view = inflater.inflate(R.layout.item_import_message, parent, false);
                return new MessageImportHolder(view);
            case 4:
            default:
                view = inflater.inflate(R.layout.item_message_system, parent, false);
                return new MessageSystemHolder(view);
        }
    }

    /**
     * Chooses the layout from the record's type, and for type 0 also its flag. Example: type 0
     * with flag 0 gives 0 (follow notice), type 0 with flag 5 gives 1 (interaction row), type 1
     * gives 1, types 2 and 3 map to themselves, and a type such as 7 gives 4 (system row).
     * onBindViewHolderS calls this again, so its holder casts are valid only while both methods
     * use this mapping.
     */
    @Override
    public int getItemViewType(int position) {
        int type = mDataList.get(position).getType();
        switch (type) {
            case 0:
                if (mDataList.get(position).getFlag() == 0) {
                    return 0;
                }
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 1:
                return 1;
            default:
                return 4;
        }
    }

    /**
     * Index in mDataList of the row whose voice clip is the current player target, or -1 when
     * none. Only the audio branch of the interaction row compares against it.
     */
    private int playingPosition = -1;
    /**
     * Progress drawable copied for each audio SeekBar, themed once in the constructor.
     */
    private Drawable seekDraw;
    /**
     * Thumb drawable copied for each audio SeekBar, sized once in the constructor.
     */
    private Drawable thumbDrawable;

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Recomputes the view type to choose a branch and casts the holder to the class
     * onCreateViewHolderS built for that type. Each branch also draws the unread banner, because
     * every layout has its own copy of those views. Click listeners capture this position, so a
     * listener reports the index the row had when it was last bound.
     */
    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                MessageFocusHolder holder1 = (MessageFocusHolder) holder;
                // Text colours are set on every bind, not only at inflation, because a recycled
                // holder carries no guarantee about its previous styling.
                holder1.focusName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                holder1.focusYou.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                holder1.focusTime.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                // A remark name set by the signed-in user takes priority over the name supplied
                // with the message.
                if (markMap.containsKey(mDataList.get(position).getFuid())) {
                    holder1.focusName.setText(markMap.get(mDataList.get(position).getFuid()));
                } else {
                    holder1.focusName.setText((mDataList.get(position).getFuname()));
                }
                // The same formatter is fed milliseconds in the audio branch (seconds × 1000), so
                // ctime is passed here in that unit.
                holder1.focusTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                GlideHelper.showCircleUserAvatar(mDataList.get(position).getFuicon(), holder1.focusAvatar);
                // Whether the sender is in the stored follow list decides between two complete
                // button styles. Each arm sets the text, selected state, colour and background, so
                // a recycled button never mixes the two styles.
                if (PersonalPre.getFollowList().contains(mDataList.get(position).getFuid())) {
                    holder1.focusText.setSelected(true);
                    holder1.focusText.setTextColor(Color.WHITE);
                    holder1.focusText.setText(mContext.getString(R.string.already_focus));
                    holder1.focusText.setBackgroundResource(isDark ? R.drawable.idea_focus_select_dark : R.drawable.idea_focus_select_light);
                } else {
                    holder1.focusText.setText(mContext.getString(R.string.focus));
                    holder1.focusText.setSelected(false);
                    // In light mode the colour resource is looked up by a name built from the
                    // user's style colour, so the unfollowed button follows the chosen accent.
                    // Dark mode uses one fixed colour.
                    holder1.focusText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    holder1.focusText.setBackgroundResource(
                            isDark ? R.drawable.message_focus_back_dark : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor())
                    );
                }

                // The VIP badge is shown only when getFuvip is exactly 1; any other value hides
                // it.
                if (mDataList.get(position).getFuvip() == 1) {
                    holder1.vipStatue.setVisibility(View.VISIBLE);
                } else {
                    holder1.vipStatue.setVisibility(View.GONE);
                }

                // Avatar and follow button both report their own view id, which is how the
                // listener tells the two taps apart for the same position.
                holder1.focusAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onViewClickListener.onViewClick(view.getId(), position);
                    }
                });

                holder1.focusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onViewClickListener.onViewClick(view.getId(), position);
                    }
                });
                // The dot shows only when the message is newer than unReadTime and its id is not
                // yet in the activity's read set. Example: with unReadTime 1000, a row with ctime
                // 1500 shows the dot until its id enters the read set, while a row with ctime 900
                // never shows it. Adding an id to the set hides the dot on the next bind without
                // moving unReadTime.
                if (unReadTime < mDataList.get(position).getCtime() && !activity.getReadedSet().contains(mDataList.get(position).getId())) {
                    holder1.noReadPoint.setVisibility(View.VISIBLE);
                } else {
                    holder1.noReadPoint.setVisibility(View.GONE);
                }

                holder1.allBack.setBackgroundResource(isDark ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                // Row 0 carries the unread summary and the clear button. A later row carries a
                // "last read here" divider when it is the first row older than the stored
                // last-read time. Example: with a stored time of 1000 and ctimes 1500, 1200, 900,
                // 800, only the row at 900 gets the divider. This relies on the list being ordered
                // newest first.
                if (unReadNum > 0) {
                    if (position == 0) {
                        holder1.topShow.setVisibility(View.VISIBLE);
                        holder1.lastReadPlace.setVisibility(View.GONE);
                        holder1.noReadNum.setVisibility(View.VISIBLE);
                        // The string resource takes two format arguments, filled in order with the
                        // unread count and the second count.
                        holder1.noReadNum.setText(mContext.getString(R.string.no_read_message_num_notice, unReadNum, unReadImport));
                        holder1.clearUnRead.setVisibility(View.VISIBLE);
                        holder1.noReadNum.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder1.clearUnRead.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder1.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The clear action always reports position 0 together with the
                                // clear button's id, whichever row's listener fires.
                                onViewClickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else if (mDataList.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && mDataList.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                        holder1.topShow.setVisibility(View.VISIBLE);
                        holder1.lastReadPlace.setVisibility(View.VISIBLE);
                        // The divider prints unReadTime in the same date pattern used for message
                        // times.
                        holder1.lastReadPlace.setText(mContext.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(unReadTime, "yyyy-MM-dd HH:mm")));
                        holder1.lastReadPlace.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder1.noReadNum.setVisibility(View.GONE);
                        holder1.clearUnRead.setVisibility(View.GONE);
                    } else {
                        // Rows that are neither the first row nor at the boundary must hide the
                        // banner explicitly, or a recycled holder that showed it before would keep
                        // showing it.
                        holder1.topShow.setVisibility(View.GONE);
                    }
                } else {
                    holder1.topShow.setVisibility(View.GONE);
                }
                break;
            case 1:
                // Interaction rows: theme styling, sender details, follow state and unread dot are
                // set first. The switch on getFlag then decides which body area shows (content
                // text, notice line, prayer box, mention text or audio player) and which tag
                // label, colour and background apply.
                ExchangeMessageHolder holder2 = (ExchangeMessageHolder) holder;
                holder2.allBack.setBackgroundResource(isDark ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                holder2.messageTime.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                holder2.exchangeContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                holder2.contentText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                holder2.contentText.setBackgroundResource(isDark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
                holder2.replyText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                holder2.commentIcon.setImageResource(isDark ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
                holder2.centerLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The quoted summary block is shown only for a non-empty getFsum, and is hidden
                // otherwise so a recycled row does not keep an older quote.
                if (TextUtils.isEmpty(mDataList.get(position).getFsum())) {
                    holder2.contentText.setVisibility(View.GONE);
                } else {
                    holder2.contentText.setVisibility(View.VISIBLE);
                    holder2.contentText.setText(mDataList.get(position).getFsum());
                }

                if (mDataList.get(position).getFuvip() == 1) {
                    holder2.vipStatue.setVisibility(View.VISIBLE);
                } else {
                    holder2.vipStatue.setVisibility(View.GONE);
                }

                if (markMap.containsKey(mDataList.get(position).getFuid())) {
                    holder2.messageName.setText(markMap.get(mDataList.get(position).getFuid()));
                } else {
                    holder2.messageName.setText((mDataList.get(position).getFuname()));
                }
                holder2.messageName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                GlideHelper.showCircleUserAvatar(mDataList.get(position).getFuicon(), holder2.exchangeAvatar);
                holder2.messageTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                // Tapping the info area always reports that area's id explicitly, whatever view
                // actually received the click.
                holder2.infoBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewClickListener.onViewClick(R.id.info_back, position);
                    }
                });
                holder2.focusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewClickListener.onViewClick(v.getId(), position);
                    }
                });

                // For a sender the user already follows, the button is styled as followed and then
                // hidden. The other arm must set it visible again, because a recycled holder may
                // still carry GONE.
                if (PersonalPre.getFollowList().contains(mDataList.get(position).getFuid())) {
                    holder2.focusText.setSelected(true);
                    holder2.focusText.setTextColor(Color.WHITE);
                    holder2.focusText.setText(mContext.getString(R.string.already_focus));
                    holder2.focusText.setVisibility(View.GONE);
                    holder2.focusText.setBackgroundResource(isDark ? R.drawable.idea_focus_select_dark : R.drawable.idea_focus_select_light);
                } else {
                    holder2.focusText.setText(mContext.getString(R.string.focus));
                    holder2.focusText.setVisibility(View.VISIBLE);
                    holder2.focusText.setSelected(false);
                    holder2.focusText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    holder2.focusText.setBackgroundResource(
                            isDark ? R.drawable.message_focus_back_dark : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor())
                    );
                }
                // Same unread rule as the follow row: newer than unReadTime and not yet in the
                // activity's read set.
                if (unReadTime < mDataList.get(position).getCtime() && !activity.getReadedSet().contains(mDataList.get(position).getId())) {
                    holder2.noReadPoint.setVisibility(View.VISIBLE);
                } else {
                    holder2.noReadPoint.setVisibility(View.GONE);
                }
                // Each flag configures the body area, in most cases separately for type 0 and for
                // other types. Every arm sets the containers it depends on, because holders are
                // reused across flags. Each tag string (idea, question-and-answer, prayer) is
                // paired with one fixed text colour and a matching background drawable.
                switch (mDataList.get(position).getFlag()) {
                    // Flag 0 shows the message content together with the like and reply buttons,
                    // whatever the type. The liked state is looked up by getFmid in the stored
                    // comment-like list.
                    case 0:
                        holder2.amenContainer.setVisibility(View.GONE);
                        holder2.exchangeContent.setVisibility(View.VISIBLE);
                        holder2.recordContainer.setVisibility(View.GONE);
                        holder2.messageTag.setText(mContext.getString(R.string.idea));
                        holder2.messageTag.setTextColor(0xff3e9dff);
                        holder2.messageTag.setBackgroundResource(R.drawable.exchange_idea_back);
                        holder2.oPrayContainer.setVisibility(View.GONE);
                        holder2.commonBottom.setVisibility(View.GONE);
                        holder2.aitText.setVisibility(View.GONE);
                        holder2.exchangeContent.setText(mDataList.get(position).getContent());
                        holder2.praiseFuncContainer.setVisibility(View.VISIBLE);
                        // Liked and not-liked states set the icon, the colour and the label
                        // together, so all three always agree after a rebind.
                        if (PersonalPre.getCommentLikeList().contains(mDataList.get(position).getFmid())) {
                            holder2.praiseIcon.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                            holder2.praiseText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.praiseText.setText(R.string.already_like);
                        } else {
                            holder2.praiseIcon.setImageResource(isDark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
                            holder2.praiseText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            holder2.praiseText.setText(mContext.getString(R.string.praise));
                        }
                        holder2.praiseContainer.setVisibility(View.VISIBLE);
                        holder2.centerLine.setVisibility(View.VISIBLE);
                        // Like and reply each report their own container id, so the receiver
                        // separates the two actions for the same position.
                        holder2.praiseContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onViewClickListener.onViewClick(view.getId(), position);
                            }
                        });
                        holder2.replyContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onViewClickListener.onViewClick(view.getId(), position);
                            }
                        });
                        break;
                    // Flag 1 always tags the row as an idea. Type 0 shows a fixed praise notice in
                    // the notice area instead of content; other types show the content with the
                    // action bar hidden.
                    case 1:
                        holder2.messageTag.setText(mContext.getString(R.string.idea));
                        holder2.messageTag.setTextColor(0xff3e9dff);
                        holder2.messageTag.setBackgroundResource(R.drawable.exchange_idea_back);
                        holder2.recordContainer.setVisibility(View.GONE);
                        if (mDataList.get(position).getType() == 0) {
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                            holder2.amenText.setText(mContext.getString(R.string.praise_your_idea));
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                        } else {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                        }
                        break;
                    // Flag 2, type 0: a praise notice tagged as an idea. Other types: the content
                    // tagged as question-and-answer, with like and reply. There the liked state
                    // comes from a separate stored list, also keyed by getFmid.
                    case 2:
                        holder2.recordContainer.setVisibility(View.GONE);
                        if (mDataList.get(position).getType() == 0) {
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                            holder2.amenText.setText(R.string.praise_your_comment);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xff3e9dff);
                            holder2.messageTag.setText(mContext.getString(R.string.idea));
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_idea_back);
                        } else {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.GONE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                            holder2.praiseFuncContainer.setVisibility(View.VISIBLE);
                            holder2.centerLine.setVisibility(View.VISIBLE);
                            if (PersonalPre.getTroubleCommentPraiseList().contains(mDataList.get(position).getFmid())) {
                                holder2.praiseIcon.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                                holder2.praiseText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                                holder2.praiseText.setText(R.string.already_like);
                            } else {
                                holder2.praiseIcon.setImageResource(isDark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
                                holder2.praiseText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                                holder2.praiseText.setText(mContext.getString(R.string.praise));
                            }
                            holder2.praiseContainer.setVisibility(View.VISIBLE);
                            holder2.praiseContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onViewClickListener.onViewClick(view.getId(), position);
                                }
                            });
                            holder2.replyContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onViewClickListener.onViewClick(view.getId(), position);
                                }
                            });
                        }
                        break;
                    // Flag 3, type 0: a collect notice tagged as an idea. Other types: the content
                    // tagged as question-and-answer, with no actions.
                    case 3:
                        holder2.recordContainer.setVisibility(View.GONE);
                        if (mDataList.get(position).getType() == 0) {
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.messageTag.setTextColor(0xff3e9dff);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_idea_back);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
                            holder2.amenText.setText(R.string.collect_idea);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setText(mContext.getString(R.string.idea));
                        } else {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                        }
                        break;
                    // Flag 4, type 0: a question notice tagged as question-and-answer. Other
                    // types: the content tagged as prayer, with like and reply driven by the same
                    // stored list as the flag 2 question rows.
                    case 4:
                        holder2.recordContainer.setVisibility(View.GONE);
                        if (mDataList.get(position).getType() == 0) {
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.interactive_like_select_dark : R.drawable.interactive_like_select_light);
                            holder2.amenText.setText(R.string.common_ask_your_question);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                        } else {
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.GONE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.praiseFuncContainer.setVisibility(View.VISIBLE);
                            holder2.centerLine.setVisibility(View.VISIBLE);

                            if (PersonalPre.getTroubleCommentPraiseList().contains(mDataList.get(position).getFmid())) {
                                holder2.praiseIcon.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                                holder2.praiseText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                                holder2.praiseText.setText(R.string.already_like);
                            } else {
                                holder2.praiseIcon.setImageResource(isDark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
                                holder2.praiseText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                                holder2.praiseText.setText(mContext.getString(R.string.praise));
                            }

                            holder2.praiseContainer.setVisibility(View.VISIBLE);
                            holder2.praiseContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onViewClickListener.onViewClick(view.getId(), position);
                                }
                            });
                            holder2.replyContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onViewClickListener.onViewClick(view.getId(), position);
                                }
                            });
                        }
                        break;
                    // Flag 5, type 0: only the mention text is shown in the body, tagged as
                    // question-and-answer. Other types: the content tagged as prayer, without
                    // actions.
                    case 5:
                        holder2.recordContainer.setVisibility(View.GONE);
                        if (mDataList.get(position).getType() == 0) {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.VISIBLE);
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                        } else {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        }
                        break;
                    // Flag 6, type 0: a collect notice for a question. Other types are prayer rows
                    // that show a fixed text when getPlink is empty, and otherwise an audio player
                    // whose length is getLinkLen seconds.
                    case 6:
                        if (mDataList.get(position).getType() == 0) {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.interactive_collect_select_dark : R.drawable.interactive_collect_select_light);
                            holder2.amenText.setText(R.string.collect_this_question);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                        } else {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));

                            if (TextUtils.isEmpty(mDataList.get(position).getPlink())) {
                                holder2.recordContainer.setVisibility(View.GONE);
                                holder2.exchangeContent.setVisibility(View.VISIBLE);
                                holder2.exchangeContent.setText(R.string.has_pray_for_you);
                            } else {
                                holder2.recordContainer.setVisibility(View.VISIBLE);
                                holder2.exchangeContent.setVisibility(View.GONE);
                                // Each bar gets its own copy of the themed progress drawable, so
                                // progress levels are not shared between rows. Copying this bar's
                                // current bounds onto it before and after the swap makes it start
                                // with this bar's size.
                                Rect rect = holder2.recordSeek.getProgressDrawable().getBounds();
                                Drawable progressDraw = seekDraw.getConstantState().newDrawable(mContext.getResources()).mutate();
                                progressDraw.setBounds(rect);
                                holder2.recordSeek.setProgressDrawable(progressDraw);
                                holder2.recordSeek.getProgressDrawable().setBounds(rect);
                                // getLinkLen is in seconds and the formatter takes milliseconds.
                                // Example: 75 becomes 75000, shown as "01:15". The long literal
                                // keeps the multiplication in 64-bit arithmetic, so a large length
                                // cannot overflow an int.
                                holder2.recordAllTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getLinkLen() * 1000L, "mm:ss"));
                                // The SeekBar range is in whole seconds, so progress set below
                                // from the player must also be converted to seconds.
                                holder2.recordSeek.setMax(mDataList.get(position).getLinkLen());
                                holder2.recordSeek.setThumb(thumbDrawable.getConstantState().newDrawable(mContext.getResources()).mutate());
                                // Progress is reset before the playing check, so a recycled bar
                                // starts from zero unless this row is the current player target.
                                holder2.recordSeek.setProgress(0);
                                holder2.recordContainer.setBackgroundResource(isDark ? R.drawable.message_audio_back_dark : R.drawable.add_plan_back_light);
                                // Only reports the play tap with this row's position. Changing the
                                // playing row happens outside this adapter, through
                                // setPlayingPosition and clearPlayingPosition.
                                holder2.messagePlayRecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onViewClickListener.onViewClick(R.id.message_play_record, position);
                                    }
                                });
                                Log.e(this.toString(), "onBindViewHolder: " + playingPosition + "\n" + position);
                                // Only the row matching playingPosition reads the activity's media
                                // player, so that player must exist whenever playingPosition
                                // points at an audio row. Example: a player position of 12,345 ms
                                // sets the progress to 12 and the label to "00:12".
                                if (playingPosition == position) {
                                    holder2.recordSeek.setProgress(activity.getMediaPlayer().getCurrentPosition() / 1000);
                                    holder2.recordPlayTime.setText(DateStampUtils.formatUnixTime1(activity.getMediaPlayer().getCurrentPosition(), "mm:ss"));
                                    if (activity.getMediaPlayer().isPlaying()) {
                                        //展示为播放中的状态
                                        holder2.messagePlayRecord.setImageResource(isDark ? R.drawable.play_audio_dark : R.drawable.play_audio_light);
                                    } else {
                                        //展示为暂停状态
                                        holder2.messagePlayRecord.setImageResource(isDark ? R.drawable.suspend_dark : R.drawable.suspend_light);
                                    }
                                } else {
                                    //非当前播放条目，展示为暂停状态
                                    holder2.messagePlayRecord.setImageResource(isDark ? R.drawable.suspend_dark : R.drawable.suspend_light);
                                    // Rows that are not the current target reset their elapsed
                                    // label and progress, and restate the total length, so values
                                    // from a previously playing row do not linger.
                                    holder2.recordPlayTime.setText("00:00");
                                    holder2.recordSeek.setProgress(0);
                                    holder2.recordAllTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getLinkLen() * 1000L, "mm:ss"));
                                }
                            }
                        }
                        break;
                    // Flag 7, type 0: a praise notice for a comment on a question. Other types:
                    // the content tagged as prayer, without actions.
                    case 7:
                        holder2.recordContainer.setVisibility(View.GONE);
                        if (mDataList.get(position).getType() == 0) {
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                            holder2.amenText.setText(R.string.praise_your_question_comment);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                        } else {
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        }
                        break;
                    // Flag 8, type 0: the prayer-box area is shown instead of the notice line,
                    // tagged as prayer. Other types: the content tagged as prayer, with no actions.
                    case 8:
                        if (mDataList.get(position).getType() == 0) {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.VISIBLE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.oPrayImg.setImageResource(isDark ? R.drawable.interactive_box_select_dark : R.drawable.interactive_box_select_light);
                            holder2.prayBoxText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        } else {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                        }
                        break;
                    // Flag 9, type 0: a prayer praise notice with the prayer tag. Other types: the
                    // content tagged as question-and-answer.
                    case 9:
                        if (mDataList.get(position).getType() == 0) {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.interactive_amen_select_dark : R.drawable.interactive_amen_select_light);
                            holder2.amenText.setText(R.string.praise_your_pray);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        } else {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xff01b35d);
                            holder2.messageTag.setText(mContext.getString(R.string.q_and_a));
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                        }
                        break;
                    // Flag 10: both arms use the prayer tag. Type 0 shows a praise notice for a
                    // prayer comment; other types show the content.
                    case 10:
                        if (mDataList.get(position).getType() == 0) {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.idea_like_message_dark : R.drawable.idea_like_select_light);
                            holder2.amenText.setText(R.string.praise_your_pray_comment);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        } else {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        }
                        break;
                    // Flag 11: both arms use the prayer tag. Type 0 shows a prayer notice; other
                    // types show the content.
                    case 11:
                        if (mDataList.get(position).getType() == 0) {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.VISIBLE);
                            holder2.exchangeContent.setVisibility(View.GONE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.amenImg.setImageResource(isDark ? R.drawable.interactive_amen_select_dark : R.drawable.interactive_amen_select_light);
                            holder2.amenText.setText(R.string.amen_you_pray_pray);
                            holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        } else {
                            holder2.recordContainer.setVisibility(View.GONE);
                            holder2.amenContainer.setVisibility(View.GONE);
                            holder2.exchangeContent.setVisibility(View.VISIBLE);
                            holder2.oPrayContainer.setVisibility(View.GONE);
                            holder2.praiseFuncContainer.setVisibility(View.GONE);
                            holder2.centerLine.setVisibility(View.GONE);
                            holder2.commonBottom.setVisibility(View.VISIBLE);
                            holder2.aitText.setVisibility(View.GONE);
                            holder2.exchangeContent.setText(mDataList.get(position).getContent());
                            holder2.messageTag.setTextColor(0xfffe8a3e);
                            holder2.messageTag.setBackgroundResource(R.drawable.exchange_pray_back);
                            holder2.messageTag.setText(mContext.getString(R.string.pray));
                        }
                        break;
                    // Flag 12 ignores the type and always shows the adoption notice tagged as
                    // question-and-answer.
                    case 12:
                        holder2.recordContainer.setVisibility(View.GONE);
                        holder2.amenContainer.setVisibility(View.VISIBLE);
                        holder2.exchangeContent.setVisibility(View.GONE);
                        holder2.oPrayContainer.setVisibility(View.GONE);
                        holder2.praiseFuncContainer.setVisibility(View.GONE);
                        holder2.centerLine.setVisibility(View.GONE);
                        holder2.commonBottom.setVisibility(View.VISIBLE);
                        holder2.aitText.setVisibility(View.GONE);
                        holder2.amenImg.setImageResource(isDark ? R.drawable.interactive_adoption_select_dark : R.drawable.interactive_adoption_select_light);
                        holder2.amenText.setText(R.string.answer_has_agree);
                        holder2.amenText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                        holder2.messageTag.setTextColor(0xff01b35d);
                        holder2.messageTag.setBackgroundResource(R.drawable.exchange_question_back);
                        holder2.messageTag.setText(mContext.getString(R.string.q_and_a));

                        break;
                }

                // Same banner rules as the follow row, repeated because this layout has its own
                // banner views.
                if (unReadNum > 0) {
                    if (position == 0) {
                        holder2.topShow.setVisibility(View.VISIBLE);
                        holder2.lastReadPlace.setVisibility(View.GONE);
                        holder2.noReadNum.setVisibility(View.VISIBLE);
                        holder2.noReadNum.setText(mContext.getString(R.string.no_read_message_num_notice, unReadNum, unReadImport));
                        holder2.clearUnRead.setVisibility(View.VISIBLE);
                        holder2.noReadNum.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder2.clearUnRead.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder2.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onViewClickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else if (mDataList.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && mDataList.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                        holder2.topShow.setVisibility(View.VISIBLE);
                        holder2.lastReadPlace.setVisibility(View.VISIBLE);
                        holder2.lastReadPlace.setText(mContext.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(unReadTime, "yyyy-MM-dd HH:mm")));
                        holder2.lastReadPlace.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder2.noReadNum.setVisibility(View.GONE);
                        holder2.clearUnRead.setVisibility(View.GONE);
                    } else {
                        holder2.topShow.setVisibility(View.GONE);
                    }
                } else {
                    holder2.topShow.setVisibility(View.GONE);
                }
                break;
            case 2:
            case 3:
                // Important and invite rows share one layout. Theme, time and banner are set
                // first, then getType decides between the invitation block (type 2) and a readable
                // notice body (type 3).
                MessageImportHolder holder3 = (MessageImportHolder) holder;
                holder3.allBack.setBackgroundResource(isDark ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                holder3.importText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                // importContent is the project's ExpandableTextView, whose text colour is set
                // through its own setter rather than setTextColor.
                holder3.importContent.setmContentTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                holder3.inviteContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                holder3.messageTime.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                holder3.messageTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                holder3.messageLine.setBackgroundResource(isDark ? R.drawable.line_color_dark : R.drawable.line_color_light);
                if (unReadNum > 0) {
                    if (position == 0) {
                        holder3.topShow.setVisibility(View.VISIBLE);
                        holder3.lastReadPlace.setVisibility(View.GONE);
                        holder3.noReadNum.setVisibility(View.VISIBLE);
                        holder3.noReadNum.setText(mContext.getString(R.string.no_read_message_num_notice, unReadNum, unReadImport));
                        holder3.clearUnRead.setVisibility(View.VISIBLE);
                        holder3.noReadNum.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder3.clearUnRead.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder3.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onViewClickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else if (mDataList.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && mDataList.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                        holder3.topShow.setVisibility(View.VISIBLE);
                        holder3.lastReadPlace.setVisibility(View.VISIBLE);
                        holder3.lastReadPlace.setText(mContext.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(unReadTime, "yyyy-MM-dd HH:mm")));
                        holder3.lastReadPlace.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder3.noReadNum.setVisibility(View.GONE);
                        holder3.clearUnRead.setVisibility(View.GONE);
                    } else {
                        holder3.topShow.setVisibility(View.GONE);
                    }
                } else {
                    holder3.topShow.setVisibility(View.GONE);
                }
                // Type 2 shows the invitation with its three response buttons and hides the read
                // prompt. The else arm reverses every one of those visibilities for type 3, so
                // holders can move between the two kinds.
                if (mDataList.get(position).getType() == 2) {
                    holder3.inviteContainer.setVisibility(View.VISIBLE);
                    holder3.pointRead.setVisibility(View.GONE);
                    holder3.inviteContent.setVisibility(View.VISIBLE);
                    holder3.importContent.setVisibility(View.GONE);
                    String message = mContext.getString(R.string.message_invite_notice);
                    // For the one language code tested here the invitation string is shown as is.
                    // Otherwise the three option phrases are found inside it and rebuilt as bold
                    // runs between plain pieces.
                    if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("MM")) {
                        holder3.inviteContent.setText(message);
                    } else {
                        // The three phrases must each occur in the message, in this order, or a -1
                        // or out-of-order index makes substring throw. Example: for "A X B Y C Z
                        // D", with X, Y and Z the phrases, the result is "A ", bold X, " B ", bold
                        // Y, " C ", bold Z, " D".
                        int unKnowIndex = message.indexOf(mContext.getString(R.string.do_not_known_him));
                        int unUnderIndex = message.indexOf(mContext.getString(R.string.do_not_understand_him));
                        int agreeIndex = message.indexOf(mContext.getString(R.string.agree));
                        holder3.inviteContent.setText(message.substring(0, unKnowIndex));
                        holder3.inviteContent.append(getBoldText(mContext.getString(R.string.do_not_known_him)));
                        holder3.inviteContent.append(message.substring(unKnowIndex + mContext.getString(R.string.do_not_known_him).length(), unUnderIndex));
                        holder3.inviteContent.append(getBoldText(mContext.getString(R.string.do_not_understand_him)));
                        holder3.inviteContent.append(message.substring(unUnderIndex + mContext.getString(R.string.do_not_understand_him).length(), agreeIndex));
                        holder3.inviteContent.append(getBoldText(mContext.getString(R.string.agree)));
                        holder3.inviteContent.append(message.substring(agreeIndex + mContext.getString(R.string.agree).length()));
                    }
                    GlideHelper.showCircleUserAvatar(mDataList.get(position).getFuicon(), holder3.inviteAvatar);
                    // Remark name first, sender name otherwise, as in the other row kinds.
                    if (markMap.containsKey(mDataList.get(position).getFuid())) {
                        holder3.inviteName.setText(markMap.get(mDataList.get(position).getFuid()));
                    } else {
                        holder3.inviteName.setText((mDataList.get(position).getFuname()));
                    }
                    holder3.inviteName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                    holder3.inviteAllowContainer.setVisibility(View.VISIBLE);
                    // The three choice buttons and the container each report their own view id
                    // with this position, so the receiver can tell which response was picked.
                    holder3.unknownHim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViewClickListener.onViewClick(v.getId(), position);
                        }
                    });
                    holder3.notUnderstandHim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViewClickListener.onViewClick(v.getId(), position);
                        }
                    });

                    holder3.agreeInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViewClickListener.onViewClick(v.getId(), position);
                        }
                    });
                    holder3.inviteContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViewClickListener.onViewClick(v.getId(), position);
                        }
                    });

                    // getRes records the response. 0 means none yet: the red dot shows and all
                    // three choices stay neutral. 1, 2 and 3 highlight the matching choice
                    // (unknown, not understood, agree), mute the other two and hide the dot.
                    switch (mDataList.get(position).getRes()) {
                        case 0:
                            holder3.importPoint.setVisibility(View.VISIBLE);
                            holder3.unknownHim.setBackgroundResource(R.color.transparent);
                            holder3.notUnderstandHim.setBackgroundResource(R.color.transparent);
                            holder3.agreeInvite.setBackgroundResource(R.color.transparent);
                            holder3.unknownHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            holder3.notUnderstandHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            holder3.agreeInvite.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                        case 1:
                            holder3.importPoint.setVisibility(View.GONE);
                            holder3.unknownHim.setBackgroundResource(isDark ? R.drawable.message_statue_back_dark : R.drawable.message_statue_back_light);
                            holder3.notUnderstandHim.setBackgroundResource(R.color.transparent);
                            holder3.agreeInvite.setBackgroundResource(R.color.transparent);
                            holder3.unknownHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder3.notUnderstandHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            holder3.agreeInvite.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                        case 2:
                            holder3.importPoint.setVisibility(View.GONE);
                            holder3.unknownHim.setBackgroundResource(R.color.transparent);
                            holder3.notUnderstandHim.setBackgroundResource(isDark ? R.drawable.message_statue_back_dark : R.drawable.message_statue_back_light);
                            holder3.agreeInvite.setBackgroundResource(R.color.transparent);
                            holder3.notUnderstandHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder3.unknownHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            holder3.agreeInvite.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                        case 3:
                            holder3.agreeInvite.setBackgroundResource(isDark ? R.drawable.message_statue_back_dark : R.drawable.message_statue_back_light);
                            holder3.notUnderstandHim.setBackgroundResource(R.color.transparent);
                            holder3.unknownHim.setBackgroundResource(R.color.transparent);
                            holder3.agreeInvite.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : R.color.bible_color_red));
                            holder3.notUnderstandHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            holder3.importPoint.setVisibility(View.GONE);
                            holder3.unknownHim.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                            break;
                    }
                } else {
                    holder3.inviteContainer.setVisibility(View.GONE);
                    // Type 3 rows show getBody in the expandable text and hide the invitation
                    // views.
                    holder3.importContent.setText(mDataList.get(position).getBody());
                    holder3.importContent.setVisibility(View.VISIBLE);
                    holder3.inviteContent.setVisibility(View.GONE);
                    holder3.inviteAllowContainer.setVisibility(View.GONE);
                    holder3.pointRead.setVisibility(View.VISIBLE);
                    // A read flag of exactly 1 shows the muted "already read" label and hides the
                    // dot. Any other value shows the accent-coloured read prompt with the dot.
                    // Tapping the prompt reports its id with this position.
                    if (mDataList.get(position).getRead() == 1) {
                        holder3.pointRead.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                        holder3.pointRead.setText(R.string.already_read);
                        holder3.importPoint.setVisibility(View.GONE);
                    } else {
                        holder3.pointRead.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.plan_confirm_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                        holder3.pointRead.setText(mContext.getString(R.string.point_read));
                        holder3.importPoint.setVisibility(View.VISIBLE);
                    }
                    holder3.pointRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onViewClickListener.onViewClick(view.getId(), position);
                        }
                    });
                }


                break;
            case 4:
                // System rows show getFsum as the title and getContent as the quoted body, with
                // the same unread-dot rule as the follow and interaction rows.
                MessageSystemHolder holder4 = (MessageSystemHolder) holder;
                holder4.noticeText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                holder4.allBack.setBackgroundResource(isDark ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                holder4.systemTitle.setText(mDataList.get(position).getFsum());
                holder4.systemContent.setText(mDataList.get(position).getContent());
                holder4.systemTime.setText(DateStampUtils.formatUnixTime1(mDataList.get(position).getCtime(), "yyyy-MM-dd HH:mm"));
                holder4.checkText.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_gray_dark : R.color.text_gray_light));
                if (unReadTime < mDataList.get(position).getCtime() && !activity.getReadedSet().contains(mDataList.get(position).getId())) {
                    holder4.noReadPoint.setVisibility(View.VISIBLE);
                } else {
                    holder4.noReadPoint.setVisibility(View.GONE);
                }
                holder4.systemTitle.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                holder4.systemContent.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                holder4.systemContent.setBackgroundResource(isDark ? R.drawable.idea_quote_back_dark : R.drawable.idea_quote_back_light);
                // Same banner rules as the other row kinds, drawn in this layout's own banner
                // views.
                if (unReadNum > 0) {
                    if (position == 0) {
                        holder4.topShow.setVisibility(View.VISIBLE);
                        holder4.lastReadPlace.setVisibility(View.GONE);
                        holder4.noReadNum.setVisibility(View.VISIBLE);
                        holder4.noReadNum.setText(mContext.getString(R.string.no_read_message_num_notice, unReadNum, unReadImport));
                        holder4.clearUnRead.setVisibility(View.VISIBLE);
                        holder4.noReadNum.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder4.clearUnRead.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder4.clearUnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onViewClickListener.onViewClick(R.id.clear_un_read, 0);
                            }
                        });
                    } else if (mDataList.get(position).getCtime() < PersonalPre.getMessageLastReadTime() && mDataList.get(position - 1).getCtime() > PersonalPre.getMessageLastReadTime()) {
                        holder4.topShow.setVisibility(View.VISIBLE);
                        holder4.lastReadPlace.setVisibility(View.VISIBLE);
                        holder4.lastReadPlace.setText(mContext.getString(R.string.last_read_here_time, DateStampUtils.formatUnixTime1(unReadTime, "yyyy-MM-dd HH:mm")));
                        holder4.lastReadPlace.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.text_color_not_dark : R.color.text_color_not_light));
                        holder4.noReadNum.setVisibility(View.GONE);
                        holder4.clearUnRead.setVisibility(View.GONE);
                    } else {
                        holder4.topShow.setVisibility(View.GONE);
                    }
                } else {
                    holder4.topShow.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Must be called before the list can be tapped, because every row listener calls this
     * reference without a null check.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private class MessageSystemHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.no_read_point)
        ImageView noReadPoint;
        @ViewInject(R.id.system_time)
        TextView systemTime;
        @ViewInject(R.id.last_read_place)
        TextView lastReadPlace;
        @ViewInject(R.id.no_read_num)
        TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        TextView clearUnRead;
        @ViewInject(R.id.top_show)
        FrameLayout topShow;
        @ViewInject(R.id.system_title)
        TextView systemTitle;
        @ViewInject(R.id.system_content)
        TextView systemContent;
        @ViewInject(R.id.check_text)
        TextView checkText;
        @ViewInject(R.id.all_back)
        LinearLayout allBack;
        @ViewInject(R.id.notice_text)
        TextView noticeText;

        /**
         * Injection happens in the constructor, so every field is ready before the first bind. A
         * field whose id is missing from the layout stays null.
         */
        public MessageSystemHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holder for important and invite rows. It carries the banner views, the invitation block with
     * its three choices, and the expandable notice body.
     */
    private class MessageImportHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.message_time)
        TextView messageTime;
        @ViewInject(R.id.last_read_place)
        TextView lastReadPlace;
        @ViewInject(R.id.no_read_num)
        TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        TextView clearUnRead;
        @ViewInject(R.id.point_read)
        TextView pointRead;
        @ViewInject(R.id.agree_invite)
        TextView agreeInvite;
        @ViewInject(R.id.import_text)
        TextView importText;
        @ViewInject(R.id.invite_name)
        TextView inviteName;
        @ViewInject(R.id.not_understand_him)
        TextView notUnderstandHim;
        @ViewInject(R.id.unknown_him)
        TextView unknownHim;
        @ViewInject(R.id.top_show)
        FrameLayout topShow;
        @ViewInject(R.id.import_content)
        ExpandableTextView importContent;

        @ViewInject(R.id.all_back)
        LinearLayout allBack;
        @ViewInject(R.id.invite_avatar)
        ImageView inviteAvatar;
        @ViewInject(R.id.invite_allow_container)
        LinearLayout inviteAllowContainer;
        @ViewInject(R.id.invite_container)
        LinearLayout inviteContainer;
        @ViewInject(R.id.import_point)
        ImageView importPoint;
        @ViewInject(R.id.invite_content)
        TextView inviteContent;
        @ViewInject(R.id.message_line)
        View messageLine;


        /**
         * Injected once at construction, like the other holders.
         */
        public MessageImportHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holder for interaction rows. It covers every body variant the flag switch toggles: content
     * text, notice line, mention text, prayer box, audio player, and the like and reply bar.
     */
    private class ExchangeMessageHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.no_read_point)
        ImageView noReadPoint;
        @ViewInject(R.id.message_time)
        TextView messageTime;

        @ViewInject(R.id.last_read_place)
        TextView lastReadPlace;
        @ViewInject(R.id.no_read_num)
        TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        TextView clearUnRead;
        @ViewInject(R.id.top_show)
        FrameLayout topShow;

        @ViewInject(R.id.info_back)
        FrameLayout infoBack;
        @ViewInject(R.id.exchange_content)
        TextView exchangeContent;
        @ViewInject(R.id.message_name)
        TextView messageName;
        @ViewInject(R.id.o_pray_container)
        LinearLayout oPrayContainer;
        @ViewInject(R.id.ait_text)
        TextView aitText;
        @ViewInject(R.id.common_bottom)
        View commonBottom;
        @ViewInject(R.id.amen_text)
        TextView amenText;
        @ViewInject(R.id.amen_img)
        ImageView amenImg;
        @ViewInject(R.id.amen_container)
        LinearLayout amenContainer;
        @ViewInject(R.id.content_text)
        TextView contentText;
        @ViewInject(R.id.reply_text)
        TextView replyText;
        @ViewInject(R.id.reply_container)
        LinearLayout replyContainer;
        @ViewInject(R.id.praise_text)
        TextView praiseText;
        @ViewInject(R.id.praise_container)
        LinearLayout praiseContainer;
        @ViewInject(R.id.center_line)
        View centerLine;
        @ViewInject(R.id.message_tag)
        TextView messageTag;
        @ViewInject(R.id.exchange_avatar)
        ImageView exchangeAvatar;
        @ViewInject(R.id.praise_icon)
        ImageView praiseIcon;
        @ViewInject(R.id.comment_icon)
        ImageView commentIcon;
        @ViewInject(R.id.praise_func_container)
        LinearLayout praiseFuncContainer;
        @ViewInject(R.id.all_back)
        LinearLayout allBack;
        //留声存储
        @ViewInject(R.id.record_container)
        LinearLayout recordContainer;
        @ViewInject(R.id.message_play_record)
        ImageView messagePlayRecord;
        @ViewInject(R.id.record_seek)
        SeekBar recordSeek;
        @ViewInject(R.id.record_play_time)
        TextView recordPlayTime;
        @ViewInject(R.id.record_all_time)
        TextView recordAllTime;
        //一起祷告
        @ViewInject(R.id.o_pray_img)
        ImageView oPrayImg;
        @ViewInject(R.id.pray_box_text)
        TextView prayBoxText;

        @ViewInject(R.id.vip_statue)
        ImageView vipStatue;

        @ViewInject(R.id.focus_text)
        TextView focusText;

        /**
         * Injected once at construction, like the other holders.
         */
        public ExchangeMessageHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holder for follow notices. Here the root background view is a FrameLayout, whereas the other
     * holders declare it as a LinearLayout, matching a different layout file.
     */
    private class MessageFocusHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.focus_you)
        TextView focusYou;
        @ViewInject(R.id.focus_time)
        TextView focusTime;
        @ViewInject(R.id.no_read_point)
        ImageView noReadPoint;
        @ViewInject(R.id.last_read_place)
        TextView lastReadPlace;
        @ViewInject(R.id.no_read_num)
        TextView noReadNum;
        @ViewInject(R.id.clear_un_read)
        TextView clearUnRead;
        @ViewInject(R.id.top_show)
        FrameLayout topShow;

        @ViewInject(R.id.focus_avatar)
        ImageView focusAvatar;
        @ViewInject(R.id.focus_name)
        TextView focusName;
        @ViewInject(R.id.focus_text)
        TextView focusText;
        @ViewInject(R.id.all_back)
        FrameLayout allBack;
        @ViewInject(R.id.vip_statue)
        ImageView vipStatue;

        /**
         * Injected once at construction, like the other holders.
         */
        public MessageFocusHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
