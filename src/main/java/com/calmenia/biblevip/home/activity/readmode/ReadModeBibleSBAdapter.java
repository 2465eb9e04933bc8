/*
 * Builds the pages of a ViewPager for a reading screen, where each page is a list of
 * ReadModeEntity items whose spannable text is turned into a column of text views. On each page,
 * instantiateItem applies the user's side margins from PersonPre and then chooses one of two
 * layouts based on PersonPre.getReadMode(). textBookSet can merge runs of entries into one view
 * through doLayoutAddText, while textBookLBSet gives every entry its own view. Long presses on a
 * text view are routed to the first ClickableSpan at the current selection, but only after a 250
 * ms delay and only if CustomMethod still reports a long click. notifyDataSetChanged and
 * getItemPosition work as a pair so that every live page is rebuilt after the data changes.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.ReadModeEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.httplib.utils.Logger;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ReadModeBibleSBAdapter extends PagerAdapter {
    /**
     * When null, every view falls back to Typeface.DEFAULT_BOLD or Typeface.DEFAULT according to
     * PersonPre.isTextBold().
     */
    Typeface typeface;
    NReadModeFragment fragment;
    /**
     * Outer index is the page position; the inner list holds the entries laid out top to bottom on
     * that page.
     */
    List<List<ReadModeEntity>> bibleReadEntities;
    /**
     * Countdown set by notifyDataSetChanged; each getItemPosition call uses up one unit and forces
     * that page to be recreated.
     */
    private int mChildCount = 0;
    Context context;
    /**
     * In textBookSet, zero gives each non-type-2 entry its own view, while any other value merges
     * consecutive plain entries into one view.
     */
    int cid;
    BibleUiTools bibleUiTools;

    /**
     * Switched by setClickSelect; only the type-0 click handler in textBookLBSet reads it.
     */
    boolean clickSelect;

    /**
     * The context is taken from the fragment once, here, and Fragment.getContext() returns null if
     * the fragment is not attached yet, so the fragment must be attached before the adapter is
     * built.
     */
    public ReadModeBibleSBAdapter(NReadModeFragment fragment, Typeface typeface,
                                  List<List<ReadModeEntity>> bibleReadEntities,
                                  BibleUiTools bibleUiTools, int cid) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.typeface = typeface;
        this.bibleReadEntities = bibleReadEntities;
        this.bibleUiTools = bibleUiTools;
        this.cid = cid;
    }

    /**
     * A null list gives zero pages instead of throwing.
     */
    @Override
    public int getCount() {
        return bibleReadEntities == null ?
                0 : bibleReadEntities.size();
    }

    /**
     * Always builds a fresh page from the layout. The returned view is the key object that
     * isViewFromObject compares by identity and that destroyItem removes.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_bible_layout, container, false);
        // Tags the page with its position so that other code can find a page view by its index.
        view.setTag(position);
        LinearLayout text_ver_book = view.findViewById(R.id.text_ver_book);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Both sides get the user's spacing plus 10 dp, converted to pixels; for example, a
        // setting of 6 gives 16 dp on each side.
        params.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
        params.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
        text_ver_book.setLayoutParams(params);
            /*
                清理View缓存数据。
           */
        text_ver_book.removeAllViews();

        /*
            开始布局排版设置：清除所有的View，重新添加View
         */
        List<ReadModeEntity> list = bibleReadEntities.get(position);
        // The read-mode flag is read again for every page, so pages built after the setting
        // changes use the new layout even if older pages remain in the pager.
        if (PersonPre.getReadMode()) {
            textBookSet(text_ver_book, list);
        } else {
            textBookLBSet(text_ver_book, list);
        }
        // Sends touches on the page to the fragment, and the fragment's return value decides
        // whether the touch is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fragment.onTouchEvent(event);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Gives one view per entry: type 0 becomes an SgTextView at full size with a verse id, and
     * every other type becomes a plain TextView at reduced size. Entries are never merged here,
     * and cid is not consulted.
     */
    private void textBookLBSet(LinearLayout text_ver_book, List<ReadModeEntity> list) {
        int lineSpaceSave = PersonPre.getLineSpaceSave();
        int simpleSize = 0;
        // Easy mode and normal mode keep separate font sizes. The chosen value is used both as the
        // text size and, through dip2px, as a margin in dp.
        if (PersonPre.isReadEasyMode()) {
            simpleSize = PersonPre.getSimpleBibleSize();
        } else {
            simpleSize = PersonPre.getBibleSize();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top gap is the extra verse spacing and bottom gap is the line spacing, both in dp. Every
        // view in this layout shares this one params object.
        params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, DensityUtil.dip2px(lineSpaceSave));

        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vParam.setMargins(DensityUtil.dip2px(simpleSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, DensityUtil.dip2px(lineSpaceSave));

        for (ReadModeEntity entity : list) {
            int type = entity.getType();
            SpannableStringBuilder pageBuilder = entity.getBuilder();
            // A null or empty vid is shown as "0" instead of being skipped.
            if (type == 0) {
                SgTextView sgTextView = new SgTextView(context);
                sgTextView.setGravity(Gravity.TOP);
                sgTextView.setLayoutParams(params);
                sgTextView.setLayoutMargin(DensityUtil.dip2px(simpleSize));
                sgTextView.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                sgTextView.setTextColor(getTextColor());
                sgTextView.setTextSize(simpleSize);
                sgTextView.getTv_body().setText(pageBuilder);
                sgTextView.getTv_body().setMovementMethod(CustomMethod.getInstance());
                if (typeface != null) {
                    sgTextView.setTypeface(typeface);
                } else {
                    sgTextView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                String vid = entity.getVid();
                if (!TextUtils.isEmpty(vid)) {
                    sgTextView.setVidText(vid, "0");
                } else {
                    sgTextView.setVidText("0", "0");
                }
                // Active only while clickSelect is on. It then does the same delayed span lookup
                // as the long-click handler, so a tap can fire a link if CustomMethod still counts
                // it as a long click 250 ms later.
                sgTextView.getTv_body().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickSelect){
                            CharSequence text = pageBuilder;
                            Spannable spannable = text instanceof Spannable ? (Spannable) text : null;
                            int selectionStart = sgTextView.getTv_body().getSelectionStart();
                            int selectionEnd = sgTextView.getTv_body().getSelectionEnd();
                            // The selection bounds of the body TextView decide which
                            // ClickableSpans are found. Only the first one is used, even if
                            // several overlap.
                            ClickableSpan[] link = spannable.getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                            if (null != link && link.length > 0) {
                                ClickableSpan clickSpan = link[0];
                                // The 250 ms delay lets CustomMethod decide whether the press is
                                // really a long click before the span's onClick runs.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CustomMethod.getInstance().isLongClick()) {
                                            //开始长按，让其执行长按
                                            clickSpan.onClick(sgTextView.getTv_body());
                                        }
                                    }
                                }, 250);
                            }
                        }
                    }
                });

                sgTextView.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Logger.d("test", "准备执行长按");

                        CharSequence text = pageBuilder;
                        Spannable spannable = text instanceof Spannable ? (Spannable) text : null;
                        int selectionStart = sgTextView.getTv_body().getSelectionStart();
                        int selectionEnd = sgTextView.getTv_body().getSelectionEnd();
                        ClickableSpan[] link = spannable.getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                        if (null != link && link.length > 0) {
                            ClickableSpan clickSpan = link[0];
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("test", "调用执行长按");
                                    if (CustomMethod.getInstance().isLongClick()) {
                                        //开始长按，让其执行长按
                                        clickSpan.onClick(sgTextView.getTv_body());
                                        Logger.d("test", "执行长按");
                                    }
                                }
                            }, 250);
                        }
                        // Returning true consumes the long press, so no other long-click handling
                        // follows it.
                        return true;
                    }
                });
                text_ver_book.addView(sgTextView);
            } else {
                TextView addText = new TextView(context);
                if (typeface != null) {
                    addText.setTypeface(typeface);
                } else {
                    addText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                addText.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1.0f);
                addText.setLayoutParams(params);
                addText.setTextColor(getTextColor());
                // Integer math is done before the division by 2.5. For example, 18 gives 36 / 2.5
                // = 14.4, which truncates to 14, so non-verse text is about 80% of the verse size.
                int textSize = (int) (simpleSize * 2 / 2.5);
                addText.setTextSize(textSize);
                addText.setText(pageBuilder);
                addText.setMovementMethod(CustomMethod.getInstance());
                // Unlike the type-0 handler, this click handler is not gated by clickSelect.
                addText.setOnClickListener(v -> {
                    Logger.d("test", "准备执行长按");

                    CharSequence text = pageBuilder;
                    Spannable spannable = text instanceof Spannable ? (Spannable) text : null;
                    int selectionStart = addText.getSelectionStart();
                    int selectionEnd = addText.getSelectionEnd();
                    ClickableSpan[] link = spannable.getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                    if (null != link && link.length > 0) {
                        ClickableSpan clickSpan = link[0];
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CustomMethod.getInstance().isLongClick()) {
                                    //开始长按，让其执行长按
                                    clickSpan.onClick(addText);
                                    Logger.d("test", "执行长按");
                                }
                            }
                        }, 250);
                    }
                });

                addText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Logger.d("test", "准备执行长按");
                        CharSequence text = pageBuilder;
                        Spannable spannable = text instanceof Spannable ? (Spannable) text : null;
                        int selectionStart = addText.getSelectionStart();
                        int selectionEnd = addText.getSelectionEnd();
                        ClickableSpan[] link = spannable.getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                        if (null != link && link.length > 0) {
                            ClickableSpan clickSpan = link[0];
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("test", "调用执行长按");
                                    if (CustomMethod.getInstance().isLongClick()) {
                                        //开始长按，让其执行长按
                                        clickSpan.onClick(addText);
                                        Logger.d("test", "执行长按");
                                    }
                                }
                            }, 250);
                        }
                        return true;
                    }
                });
                text_ver_book.addView(addText);

            }
        }
    }

    /**
     * Handles the other read mode, where type-2 entries become indented SgTextViews and other
     * entries go through doLayoutAddText. When cid is non-zero, consecutive entries that are not
     * type 1, 2 or 3 are collected into one builder, which is emitted just before the next type 1,
     * 2 or 3 entry and once more at the end.
     */
    private void textBookSet(LinearLayout text_ver_book, List<ReadModeEntity> list) {
        int lineSpaceSave = PersonPre.getLineSpaceSave();
        int simpleSize = 0;
        if (PersonPre.isReadEasyMode()) {
            simpleSize = PersonPre.getSimpleBibleSize();
        } else {
            simpleSize = PersonPre.getBibleSize();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()),
                0, DensityUtil.dip2px(lineSpaceSave));

        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        vParam.setMargins(DensityUtil.dip2px(simpleSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()),
                0, DensityUtil.dip2px(lineSpaceSave));
        // Collects consecutive plain entries; whenever it is emitted it is replaced with a new
        // builder, so text is never shown twice.
        SpannableStringBuilder pageAddBuilder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ReadModeEntity entity = list.get(i);
            SpannableStringBuilder pageBuilder = entity.getBuilder();
            int type = entity.getType();
            // Trace with cid non-zero and types [0, 0, 2, 1, 0]: the two 0s are collected, and at
            // the 2 they are emitted as one view, followed by the SgTextView. The 1 is laid out
            // alone, and the final 0 is emitted after the loop.
            if (type == 2) {
                SgTextView sgTextView = new SgTextView(context);
                sgTextView.setGravity(Gravity.TOP);
                sgTextView.setLayoutParams(params);
                // The indent here is twice the text size in pixels, while the other layout uses
                // the size once.
                sgTextView.setLayoutMargin(DensityUtil.dip2px(simpleSize) * 2);
                sgTextView.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                sgTextView.setTextColor(getTextColor());
                sgTextView.setTextSize(simpleSize);
                sgTextView.getTv_body().setText(pageBuilder);
                sgTextView.getTv_body().setMovementMethod(CustomMethod.getInstance());
                if (typeface != null) {
                    sgTextView.setTypeface(typeface);
                } else {
                    sgTextView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                String vid = entity.getVid();
                if (!TextUtils.isEmpty(vid)) {
                    sgTextView.setVidText2(vid, "0");
                } else {
                    sgTextView.setVidText2("0", "0");
                }
                sgTextView.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        Logger.d("test", "准备执行长按");
                        CharSequence text = pageBuilder;
                        Spannable spannable = text instanceof Spannable ? (Spannable) text : null;
                        int selectionStart = sgTextView.getTv_body().getSelectionStart();
                        int selectionEnd = sgTextView.getTv_body().getSelectionEnd();
                        ClickableSpan[] link = spannable.getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                        if (null != link && link.length > 0) {
                            ClickableSpan clickSpan = link[0];
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("test", "调用执行长按");
                                    if (CustomMethod.getInstance().isLongClick()) {
                                        //开始长按，让其执行长按
                                        clickSpan.onClick(sgTextView.getTv_body());
                                        Logger.d("test", "执行长按");
                                    }
                                }
                            }, 250);
                        }
                        return true;
                    }
                });
                // The pending merged text is added before the SgTextView, even though the
                // SgTextView was created first, which keeps the on-screen order the same as the
                // list order.
                if (!TextUtils.isEmpty(pageAddBuilder)) {
                    doLayoutAddText(pageAddBuilder, 0, text_ver_book);
                    pageAddBuilder = new SpannableStringBuilder();
                }
                text_ver_book.addView(sgTextView);
            } else {
                int bookPageType = entity.getType();
                // With cid zero the buffer is never filled, which is why the flush after the loop
                // is guarded by cid != 0.
                if (cid == 0) {
                    doLayoutAddText(pageBuilder, bookPageType, text_ver_book);
                } else {
                    // Type 3 and type 1 entries always stand alone, and the text collected before
                    // them is shown first, as type 0.
                    if (bookPageType == 3 || bookPageType == 1) {
                        if (!TextUtils.isEmpty(pageAddBuilder)) {
                            doLayoutAddText(pageAddBuilder, 0, text_ver_book);
                        }
                        doLayoutAddText(pageBuilder, bookPageType, text_ver_book);
                        pageAddBuilder = new SpannableStringBuilder();
                    } else {
                        // Appending to a SpannableStringBuilder keeps the spans of the source
                        // text, so links inside merged entries can still be found by the
                        // long-click lookup.
                        pageAddBuilder.append(pageBuilder);
                    }
                }
            }
        }
        // Emits any plain entries left after the last type 1, 2 or 3 entry, since nothing inside
        // the loop would show them.
        if (cid != 0 && !TextUtils.isEmpty(pageAddBuilder)) {
            doLayoutAddText(pageAddBuilder, 0, text_ver_book);
        }
    }

    /**
     * 添加文本view
     *
     * @param pageBuilder  文本内容
     * @param boomPageType 文本类型
     */
    private void doLayoutAddText(SpannableStringBuilder pageBuilder, int boomPageType, LinearLayout text_ver_book) {
        // The size and spacing settings are read again on every call, so one page reads them once
        // per view it adds.
        int lineSpaceSave = PersonPre.getLineSpaceSave();
        int simpleSize = 0;
        if (PersonPre.isReadEasyMode()) {
            simpleSize = PersonPre.getSimpleBibleSize();
        } else {
            simpleSize = PersonPre.getBibleSize();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, DensityUtil.dip2px(lineSpaceSave));

        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        vParam.setMargins(DensityUtil.dip2px(simpleSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, DensityUtil.dip2px(lineSpaceSave));


        TextView addText = new TextView(context);
        if (typeface != null) {
            addText.setTypeface(typeface);
        } else {
            addText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        addText.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1.0f);
        // Types 0 and 1 sit flush with the page margin, and every other type, including 3, gets a
        // left indent equal to the text size in dp.
        if (boomPageType == 0 || boomPageType == 1) {
            addText.setLayoutParams(params);
        } else {
            addText.setLayoutParams(vParam);
        }
        // Uses the same truncated 2 / 2.5 scaling as the plain text views in the other layout.
        int textSize = (int) (simpleSize * 2 / 2.5);
        addText.setTextColor(getTextColor());
        addText.setTextSize(textSize);
        addText.setText(pageBuilder);
        addText.setMovementMethod(CustomMethod.getInstance());
        // The view is added before its listener is set, which is harmless because no input can
        // reach it until the page is laid out.
        text_ver_book.addView(addText);

        // The spans are looked up in the builder passed in, which for merged text is the combined
        // buffer, so selection offsets match the text shown in this view.
        addText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Logger.d("test", "准备执行长按");
                CharSequence text = pageBuilder;
                Spannable spannable = text instanceof Spannable ? (Spannable) text : null;
                int selectionStart = addText.getSelectionStart();
                int selectionEnd = addText.getSelectionEnd();
                ClickableSpan[] link = spannable.getSpans(selectionStart, selectionEnd, ClickableSpan.class);
                if (null != link && link.length > 0) {
                    ClickableSpan clickSpan = link[0];
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("test", "调用执行长按");
                            if (CustomMethod.getInstance().isLongClick()) {
                                //开始长按，让其执行长按
                                clickSpan.onClick(addText);
                                Logger.d("test", "执行长按");
                            }
                        }
                    }, 250);
                }
                return true;
            }
        });

    }


    /**
     * Removes only the view that was created for this position. The container is cast to
     * ViewPager, so this adapter assumes it is attached to one.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    /**
     * Pages are their own key objects, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Dark mode always uses the low_white resource and ignores the user's chosen text color.
     */
    private int getTextColor() {
        if (PersonPre.getDark()) {
            return context.getResources().getColor(R.color.low_white);
        } else {
            return PersonPre.getBibleTextColor();
        }
    }

    /**
     * Records how many pages exist right now, so that the following getItemPosition calls can mark
     * each of them as changed.
     */
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and rebuild a page. For example, with 3
     * pages the first 3 calls return POSITION_NONE, and later calls fall back to PagerAdapter's
     * default, which keeps the page.
     */
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    /**
     * Takes effect on the next tap, since the click handlers read the field when they run.
     */
    public void setClickSelect(boolean clickSelect) {
        this.clickSelect = clickSelect;
    }

    /**
     * Only swaps the list reference. The pager updates only after notifyDataSetChanged is called.
     */
    public void setData(List<List<ReadModeEntity>> bibleReadEntities){
        this.bibleReadEntities = bibleReadEntities;
    }

}
