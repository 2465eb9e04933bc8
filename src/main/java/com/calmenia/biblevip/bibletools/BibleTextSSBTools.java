/*
 * Turns parsed verse data into styled, clickable Android text. It takes lists of UnderlineEntity
 * segments, told apart by getType codes 1 to 4, and lists of BibleLinkEntity references, and
 * builds SpannableStringBuilders carrying size, color, bold, italic, image and click spans. Every
 * click span comes from the TextClickFactory given to the constructor, so the caller decides what
 * a tap on a word, link, image marker or body text does. The body builders read PersonPre settings
 * to choose an inline image marker or an appended parenthesized note. They hand nested pieces to
 * getImageTextSSB, getTextLink or to themselves.
 */
package com.calmenia.biblevip.bibletools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE;

/**
 * Instances keep no state between calls except inalicList. The body builders change the
 * UnderlineEntity objects they are given: they call setFrom on every segment and setBody on type-3
 * segments that contain <u>. Callers that reuse an entity list afterwards see the changed values.
 */
public class BibleTextSSBTools {
    /**
     * Supplies every ClickableSpan attached by this instance and is asked once for each piece of
     * text that needs a click. The nested instances built in the body methods wrap it in factories
     * that forward to it.
     */
    TextClickFactory textClickFactory;
    /**
     * Serves as the Context for CenterImageSpan and for the resource lookup in getDrawColor; any
     * Context is accepted, not only an activity.
     */
    Context activity;

    /**
     * Neither argument is checked; a null factory fails with NullPointerException on the first
     * piece that needs a click span.
     */
    public BibleTextSSBTools(Context activity, TextClickFactory textClickFactory) {
        this.activity = activity;
        this.textClickFactory = textClickFactory;
    }

    /**
     * 带出处的图片内容弹窗展示工具
     *
     */
    public SpannableStringBuilder getImageDialogSSB(List<UnderlineEntity> imgUnderlineList, int stxtSize, int color) {
        // Walks imgUnderlineList in order and appends one styled run per segment, all at stxtSize
        // in dp (the true flag of AbsoluteSizeSpan) and in the given color. An empty list yields
        // an empty builder; a null list or a null body throws NullPointerException.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (UnderlineEntity underlineEntity : imgUnderlineList) {

            // ASCII and full-width parentheses are both removed before any index or length is
            // taken, so all later offsets refer to the stripped text; for example "(ab)" becomes
            // "ab" with length 2.
            String underlineBody = underlineEntity.getBody();
            underlineBody = underlineBody.replace("(", "");
            underlineBody = underlineBody.replace(")", "");
            underlineBody = underlineBody.replace("（", "");
            underlineBody = underlineBody.replace("）", "");
            SpannableStringBuilder tempSSB = new SpannableStringBuilder(underlineBody);
            tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempSSB.setSpan(new ForegroundColorSpan(color), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The stripped body of every segment except type 3 is appended here; the type 3 branch
            // appends its own rendering, and the type 4 branch appends links after the body.
            if (underlineEntity.getType() != 3) {
                spannableStringBuilder.append(tempSSB);
            }


            // Type 3 text is set in italics; the first <u>…</u> pair, when present, marks the
            // single word that gets the word-click span.
            if (underlineEntity.getType() == 3) {

                if (underlineBody.contains("<u>")) {
                    // Only the first <u> and the first </u> are used, and the closing tag must
                    // come after the opening one; otherwise substring gets -1 or a reversed range
                    // and throws StringIndexOutOfBoundsException. Trace: "ab<u>cd</u>ef" gives
                    // start 2 and end 7, so pre is "ab", the word is taken from 5 to 7 as "cd",
                    // and the rest from 11 is "ef".
                    int wordStartIndex = underlineBody.indexOf("<u>");
                    int wordEndIndex = underlineBody.indexOf("</u>");
                    String showStr = "";

                    String pre = underlineBody.substring(0, wordStartIndex);

                    String bengStr = underlineBody.substring(wordStartIndex + 3, wordEndIndex);//取带下画线的词

                    String sur = underlineBody.substring(wordEndIndex + 4, underlineBody.length());
                    Logger.d("test", sur);
                    // The tags are left out of the shown text, so the clickable word sits from
                    // pre.length() to pre.length() + bengStr.length(), which is 2 to 4 in the
                    // trace above.
                    showStr = pre + bengStr + sur;
                    tempSSB = new SpannableStringBuilder(showStr);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The entity's body is overwritten with just the underlined word before the
                    // factory sees it, so the click handler gets the word and the caller's list
                    // keeps the shortened body.
                    underlineEntity.setBody(bengStr);

                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), pre.length(), pre.length() + bengStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // SPAN_EXCLUSIVE_INCLUSIVE lets the italic span grow over text inserted at its
                    // end while it sits in a builder, and the flag is carried along when tempSSB
                    // is appended below.
                    tempSSB.setSpan(new StyleSpan(Typeface.ITALIC), 0, showStr.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                    spannableStringBuilder.append(tempSSB);
                } else {
                    // Without <u> the whole type-3 body is italic and carries no click span.
                    tempSSB = new SpannableStringBuilder(underlineBody);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new StyleSpan(Typeface.ITALIC), 0, underlineBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(tempSSB);

                }
            } else if (underlineEntity.getType() == 4) {
                //展示链接
                SpannableStringBuilder linkSSB = new SpannableStringBuilder();
                // Type 4 keeps its references in mStr, not in the body; BibleTextTools.getLink
                // parses them into link entities, and each one becomes one clickable run.
                List<BibleLinkEntity> linkEntityList = new BibleTextTools().getLink(underlineEntity.getmStr());

                for (int m = 0; m < linkEntityList.size(); m++) {
                    BibleLinkEntity linkEntity = linkEntityList.get(m);

                    String showStr = linkEntity.getMsg();
                    // The {{}} marker is removed only from the shown text; the factory still
                    // receives the unchanged linkEntity.
                    showStr = showStr.replace("{{}}", "");

                    SpannableStringBuilder spanlink = new SpannableStringBuilder(showStr);

                    spanlink.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    spanlink.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanlink.setSpan(textClickFactory.getTextLink(linkEntity), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    linkSSB.append(spanlink);

                    // Separators go only between links: three links give "A;B;C" and a single link
                    // gives no semicolon. The semicolon has color and size but no click span.
                    if ((m + 1) < linkEntityList.size()) {
                        SpannableStringBuilder separator = new SpannableStringBuilder(";");

                        separator.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        separator.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        linkSSB.append(separator);
                    }
                }

                spannableStringBuilder.append(linkSSB);

            }
        }
        return spannableStringBuilder;
    }

    /**
     * 获取带链接文本
     */
    private SpannableStringBuilder getImageTextSSB(List<UnderlineEntity> imgUnderlineList, int stxtSize, int color) {
        // Same layout as getImageDialogSSB, but the whole run is wrapped in "(" and ")" with the
        // same color and size. The body builders call it on a nested instance to build the note
        // appended after a type-2 segment when inline images are off. An empty list yields "()".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableStringBuilder titleStart = new SpannableStringBuilder("(");

        titleStart.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleStart.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(titleStart);

        for (UnderlineEntity underlineEntity : imgUnderlineList) {

            // Parentheses inside bodies are stripped so that only the wrapping pair added here
            // shows in the note.
            String underlineBody = underlineEntity.getBody();
            underlineBody = underlineBody.replace("(", "");
            underlineBody = underlineBody.replace(")", "");
            underlineBody = underlineBody.replace("（", "");
            underlineBody = underlineBody.replace("）", "");
            SpannableStringBuilder tempSSB = new SpannableStringBuilder(underlineBody);
            tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tempSSB.setSpan(new ForegroundColorSpan(color), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (underlineEntity.getType() != 3) {
                spannableStringBuilder.append(tempSSB);
            }

            if (underlineEntity.getType() == 3) {

                if (underlineBody.contains("<u>")) {
                    int wordStartIndex = underlineBody.indexOf("<u>");
                    int wordEndIndex = underlineBody.indexOf("</u>");
                    String showStr = "";

                    // Same tag rule as in getImageDialogSSB: the first </u> must follow the first
                    // <u>, or substring throws.
                    String pre = underlineBody.substring(0, wordStartIndex);

                    String bengStr = underlineBody.substring(wordStartIndex + 3, wordEndIndex);//取带下画线的词

                    String sur = underlineBody.substring(wordEndIndex + 4, underlineBody.length());
                    Logger.d("test", sur);
                    showStr = pre + bengStr + sur;
                    tempSSB = new SpannableStringBuilder(showStr);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // As in the dialog variant, the caller's entity keeps only the underlined word
                    // as its body after this call.
                    underlineEntity.setBody(bengStr);

                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), pre.length(), pre.length() + bengStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tempSSB.setSpan(new StyleSpan(Typeface.ITALIC), 0, showStr.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                    spannableStringBuilder.append(tempSSB);
                } else {
                    tempSSB = new SpannableStringBuilder(underlineBody);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, underlineBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new StyleSpan(Typeface.ITALIC), 0, underlineBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(tempSSB);

                }
            } else if (underlineEntity.getType() == 4) {
                //展示链接
                SpannableStringBuilder linkSSB = new SpannableStringBuilder();
                // The {{}} removal and the semicolons placed only between links follow the same
                // rules as in getImageDialogSSB.
                List<BibleLinkEntity> linkEntityList = new BibleTextTools().getLink(underlineEntity.getmStr());

                for (int m = 0; m < linkEntityList.size(); m++) {
                    BibleLinkEntity linkEntity = linkEntityList.get(m);

                    String showStr = linkEntity.getMsg();
                    showStr = showStr.replace("{{}}", "");

                    SpannableStringBuilder spanlink = new SpannableStringBuilder(showStr);

                    spanlink.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    spanlink.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanlink.setSpan(textClickFactory.getTextLink(linkEntity), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    linkSSB.append(spanlink);

                    if ((m + 1) < linkEntityList.size()) {
                        SpannableStringBuilder separator = new SpannableStringBuilder(";");

                        separator.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                        separator.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        linkSSB.append(separator);
                    }
                }

                spannableStringBuilder.append(linkSSB);

            }
        }
        // The closing bracket is appended after the loop, so it always ends the note, even when
        // the list is empty.
        SpannableStringBuilder titleEnd = new SpannableStringBuilder(")");

        titleEnd.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleEnd.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(titleEnd);

        return spannableStringBuilder;
    }


    /**
     * 获取标题的链接跳转
     *
     */
    public SpannableStringBuilder getTitleLink(List<BibleLinkEntity> linkEntityList, int stxtSize) {
        // Joins the links with semicolons in italics and wraps them in parentheses. Sizes are
        // converted from dp to pixels by DensityUtil.dip2px and set as plain pixel
        // AbsoluteSizeSpans. No color span is set, so the color comes from the view. Example:
        // links "A" and "B" give "(A;B)"; an empty list gives "()".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        for (int m = 0; m < linkEntityList.size(); m++) {
            BibleLinkEntity linkEntity = linkEntityList.get(m);

            String showStr = linkEntity.getMsg();
            showStr = showStr.replace("{{}}", "");

            SpannableString spanlink = new SpannableString(showStr);
            spanlink.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanlink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanlink.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(stxtSize)), 0, spanlink.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only the link text is clickable; the semicolons and brackets are not.
            spanlink.setSpan(textClickFactory.getTextLink(linkEntity), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(spanlink);

            if ((m + 1) < linkEntityList.size()) {
                SpannableString separator = new SpannableString(";");

                separator.setSpan(new StyleSpan(Typeface.ITALIC), 0, separator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                separator.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(stxtSize)), 0, separator.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(separator);
            }

        }
        // The brackets are built after the links and then placed around them in a fresh builder,
        // so the links keep their spans and simply shift one position right.
        SpannableString frontBracket = new SpannableString("(");
        frontBracket.setSpan(new StyleSpan(Typeface.ITALIC), 0, frontBracket.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        frontBracket.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(stxtSize)), 0, frontBracket.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString rearBracket = new SpannableString(")");
        rearBracket.setSpan(new StyleSpan(Typeface.ITALIC), 0, rearBracket.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rearBracket.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(stxtSize)), 0, rearBracket.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(frontBracket);
        stringBuilder.append(spannableStringBuilder);
        stringBuilder.append(rearBracket);

        return stringBuilder;
    }

    /**
     * 获取非标题的链接跳转
     *
     */
    public SpannableStringBuilder getTextLink(List<BibleLinkEntity> linkEntityList, int stxtSize) {
        // Builds the same run as getTitleLink without the brackets: italic, pixel-sized, clickable
        // links separated by semicolons, with no color span. The body builders append this
        // straight after a type-4 body. An empty list returns an empty builder.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        for (int m = 0; m < linkEntityList.size(); m++) {
            BibleLinkEntity linkEntity = linkEntityList.get(m);

            String showStr = linkEntity.getMsg();
            showStr = showStr.replace("{{}}", "");

            SpannableString spanlink = new SpannableString(showStr);
            spanlink.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanlink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanlink.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(stxtSize)), 0, spanlink.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanlink.setSpan(textClickFactory.getTextLink(linkEntity), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.append(spanlink);

            if ((m + 1) < linkEntityList.size()) {
                SpannableString separator = new SpannableString(";");

                separator.setSpan(new StyleSpan(Typeface.ITALIC), 0, separator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                separator.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(stxtSize)), 0, separator.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(separator);
            }

        }
        // Appending into a new builder copies the spans, so callers get a builder separate from
        // the one filled in the loop.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(spannableStringBuilder);
        return stringBuilder;
    }

    /**
     * 获取内容经文号（不同的尺寸）
     *
     */
    public SpannableStringBuilder getVidBuilder(String vidStr, String reword, int stxtSize, int color) {
        // The verse number and the text after it share one size and one color span, with the size
        // chosen from the length of reword.
        String showStr = vidStr + reword;

        // The size starts at twice stxtSize and shrinks for short reword values. With stxtSize 18
        // the base is 36: a reword of length 1 or 2 gives (int)(36 / 2.5) = 14, length 3 gives 36
        // / 3 = 12, and length 0 or 4 and more keeps 36. A null reword throws NullPointerException
        // at length().
        int vidSize = stxtSize * 2;

        if (reword.length() == 1 || reword.length() == 2) {
            vidSize = (int) ((double) vidSize / 2.5);
        } else if (reword.length() == 3) {
            vidSize = vidSize / 3;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(showStr);
        // SPAN_INCLUSIVE_EXCLUSIVE lets the size and color spans extend over text inserted at the
        // start, but not over text appended after showStr.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(vidSize, true), 0, showStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * 标题样式
     *
     */
    public SpannableStringBuilder getTitleBuilder(String titleBody, int color, int stxtSize) {
        // Sets bold, color and a dp size on the title, with no click span; getBibleTitleLink
        // applies the same styling and adds clickable links.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(titleBody);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, titleBody.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, titleBody.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, titleBody.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * 标题及括号内链接的样式
     */
    public SpannableStringBuilder getBibleTitleLink(String titleText, String catalogName, List<BibleLinkEntity> linkEntityList, int color
            , int stxtSize, boolean isSelect) {
        // Produces "title(link;link)" followed by catalogName, all bold, colored and dp-sized,
        // with only the link text clickable. For title "T", links "A" and "B" and catalogName "X"
        // the result is "T(A;B)X".
        SpannableStringBuilder total = new SpannableStringBuilder();

        String titleStr = titleText + "(";

        SpannableStringBuilder title = new SpannableStringBuilder(titleStr);
        title.setSpan(new ForegroundColorSpan(color), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        total.append(title);

        for (int i = 0; i < linkEntityList.size(); i++) {
            BibleLinkEntity linkEntity = linkEntityList.get(i);
            String msg = linkEntity.getMsg();
            // Link messages lose the {{}} marker and any ASCII parentheses, so they cannot clash
            // with the brackets placed around them; full-width parentheses are kept.
            msg = ((msg.replace("{{}}", "")).replace("(", "")).replace(")", "");
            SpannableStringBuilder linkSSB = new SpannableStringBuilder(msg);
            linkSSB.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkSSB.setSpan(new StyleSpan(Typeface.BOLD), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkSSB.setSpan(textClickFactory.getTextLink(linkEntity), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            total.append(linkSSB);

            if ((i + 1) < linkEntityList.size()) {
                SpannableStringBuilder link = new SpannableStringBuilder(";");
                link.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                link.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                link.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                total.append(link);
            }
        }

        // An empty or null catalogName with isSelect true ends the title with ")\n". In every
        // other case the bracket is followed directly by catalogName: an empty name with isSelect
        // false gives just ")", and a null name gives ")null" through string concatenation.
        if (TextUtils.isEmpty(catalogName) && isSelect) {
            catalogName = ")\n";
        } else {
            catalogName = ")" + catalogName;
        }

        SpannableStringBuilder end = new SpannableStringBuilder(catalogName);
        end.setSpan(new ForegroundColorSpan(color), 0, catalogName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        end.setSpan(new StyleSpan(Typeface.BOLD), 0, catalogName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        end.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, catalogName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        total.append(end);

        return total;
    }

    /**
     * 副标题
     * @param titleBody 副标题
     * @param stxtSize 字号
     * @param color 颜色
     */
    public SpannableStringBuilder getSubtitle(String titleBody, int color, int stxtSize) {
        // Sets only color and dp size; unlike getTitleBuilder, no bold span is added.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(titleBody);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, titleBody.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, titleBody.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * 获取重组的经文内容 样式（仅图片可点击）
     */
    public SpannableStringBuilder getBodySSBImgClick(List<UnderlineEntity> underlineList, String bibleId, int stxtSize, int color) {
        // Builds a verse body in which only image markers and underlined type-3 words react to
        // taps; plain, type-1 and type-4 body text gets no body click span. Segments are rendered
        // by type and appended in list order, and italic ranges are collected in mStyleList and
        // applied at the end.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Each entry is "start&end", absolute offsets in spannableStringBuilder. They stay valid
        // because this method only appends and never inserts before earlier text.
        List<String> mStyleList = new ArrayList<>();

        for (UnderlineEntity underlineEntity : underlineList) {
            String showBody = underlineEntity.getBody();
            /**
             * 透传bibleId
             * **/
            underlineEntity.setFrom(bibleId);
            // Holds the parenthesized note built when inline images are off. It stays null in
            // every other case and, when set, is appended after the segment's own text.
            SpannableStringBuilder ImgSSB = null;
            if (underlineEntity.getType() == 2) {
                SpannableStringBuilder tempSSB;
                // With the verse-image setting on, the segment is shown as body + "IMG", and the
                // three letters are covered by a CenterImageSpan drawing R.mipmap.home_annotate.
                if (PersonPre.getVerseImg()) {
                    String img_sur = "IMG";
                    // An empty body makes the whole string "IMG", so the image click covers all
                    // three characters. Otherwise it covers only the last three; for example, body
                    // "abc" gives "abcIMG" with the click on 3 to 6.
                    if (TextUtils.isEmpty(showBody)) {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);
                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);
                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), (showBody + img_sur).length() - 3
                                , (showBody + img_sur).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 设置图片
                    CenterImageSpan span = new CenterImageSpan(activity, R.mipmap.home_annotate);
                    // The image replaces the three marker letters on screen, but the letters stay
                    // in the text, so lengths and later offsets still count them.
                    tempSSB.setSpan(span, (showBody + img_sur).indexOf(img_sur),
                            (showBody + img_sur).indexOf(img_sur) + 3, SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // With images off, mStr holds the note content; it is parsed into segments and
                    // rendered through getImageTextSSB on a nested instance.
                    String title = underlineEntity.getmStr();
                    List<UnderlineEntity> titleList = new BibleTextTools().getUnderline(title);
                    // The nested factory forwards word, link and body clicks to this instance's
                    // factory and returns null for image clicks. getImageTextSSB never asks for an
                    // image click, so that null is never attached.
                    BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                        @Override
                        public ClickableSpan getBodyTextClick() {
                            return textClickFactory.getBodyTextClick();
                        }

                        @Override
                        public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                            return textClickFactory.getTextWordTextClick(underlineEntity);
                        }

                        @Override
                        public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                            return textClickFactory.getTextLink(bibleLinkEntity);
                        }

                        @Override
                        public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    });
                    ImgSSB = ssbTools.getImageTextSSB(titleList, stxtSize, color);

                    tempSSB = new SpannableStringBuilder(showBody);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        tempSSB.setSpan(new UnderlineSpan(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 3) {
                SpannableStringBuilder tempSSB;
                // Uses the same <u> handling as getImageDialogSSB, without stripping parentheses:
                // the first closing tag must follow the first opening one, and the entity's body
                // is replaced by the underlined word.
                if (showBody.contains("<u>")) {
                    int wordStartIndex = showBody.indexOf("<u>");
                    int wordEndIndex = showBody.indexOf("</u>");
                    String showStr = "";
                    String pre = showBody.substring(0, wordStartIndex);

                    String bengStr = showBody.substring(wordStartIndex + 3, wordEndIndex);//取带下画线的词

                    String sur = showBody.substring(wordEndIndex + 4, showBody.length());
                    Logger.d("test", sur);
                    showStr = pre + bengStr + sur;
                    tempSSB = new SpannableStringBuilder(showStr);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    underlineEntity.setBody(bengStr);
                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), pre.length(), pre.length() +
                            bengStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The recorded range runs from the current end of the builder to where that
                    // end will be once tempSSB is appended; for example, a 6-character piece added
                    // at offset 10 records "10&16".
                    int length = spannableStringBuilder.length() + tempSSB.length();
                    mStyleList.add(spannableStringBuilder.length() + "&" + length);
                } else {
                    tempSSB = new SpannableStringBuilder(showBody);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int length = spannableStringBuilder.length() + tempSSB.length();
                    mStyleList.add(spannableStringBuilder.length() + "&" + length);
                }
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 4) {
                // The whole entity is logged as JSON through Gson before its links are built.
                Logger.d("test", new Gson().toJson(underlineEntity));
                BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                    @Override
                    public ClickableSpan getBodyTextClick() {
                        return textClickFactory.getBodyTextClick();
                    }

                    @Override
                    public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                        return textClickFactory.getTextWordTextClick(underlineEntity);
                    }

                    @Override
                    public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                        return textClickFactory.getTextLink(bibleLinkEntity);
                    }

                    @Override
                    public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                        return null;
                    }
                });
                SpannableStringBuilder tempSSB;
                List<BibleLinkEntity> linkList = new BibleTextTools().getLink(underlineEntity.getmStr());
                // getTextLink on the nested instance renders the parsed links, which are joined
                // straight after the body with no space or bracket.
                SpannableStringBuilder linkssb = ssbTools.getTextLink(linkList, stxtSize);
                tempSSB = new SpannableStringBuilder(showBody);
                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(tempSSB);
                builder.append(linkssb);
                tempSSB = builder;
                spannableStringBuilder.append(tempSSB);
            } else {
                SpannableStringBuilder tempSSB = new SpannableStringBuilder(showBody);
                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Other types show the body as it is; type 1 gets an UnderlineSpan only when the
                // PersonPre underline setting is on.
                if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                    tempSSB.setSpan(new UnderlineSpan(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append(tempSSB);
            }

            // The setting is read again here for each segment. ImgSSB is non-null only for a
            // type-2 segment built with images off, so the note follows that segment's body.
            if (!PersonPre.getVerseImg() && ImgSSB != null) {
                spannableStringBuilder.append(ImgSSB);
            }
        }
        //设置斜体
        for (int i = 0; i < mStyleList.size(); i++) {
            // Parses "start&end" back into offsets. Italics are applied to the finished builder,
            // so the ranges match the final text.
            String[] a = mStyleList.get(i).split("&");

            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                    Integer.parseInt(a[0]), Integer.parseInt(a[1])
                    , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }


        return spannableStringBuilder;
    }

    /**
     * 获取重组的经文内容 样式
     */
    public SpannableStringBuilder getBodySSB(List<UnderlineEntity> underlineList, String bibleId, int stxtSize, int color) {
        // Builds the full verse body: each segment is styled by type, and almost every piece of
        // text is clickable through the factory, with ordinary text using getBodyTextClick.
        // Marked-up type-3 segments are rendered by calling this method again on the segments
        // parsed from their body. Italic ranges collected in mStyleList are applied after the
        // loop.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        List<String> mStyleList = new ArrayList<>();
        for (int a = 0; a < underlineList.size(); a++) {
            UnderlineEntity underlineEntity = underlineList.get(a);
            String showBody = underlineEntity.getBody();
            /**
             * 透传bibleId
             * **/
            underlineEntity.setFrom(bibleId);
            SpannableStringBuilder ImgSSB = null;
            // Type 2 is either drawn as an inline image marker or followed by a parenthesized
            // note, depending on PersonPre.getVerseImg.
            if (underlineEntity.getType() == 2) {
                SpannableStringBuilder tempSSB;
                if (PersonPre.getVerseImg()) {
                    String img_sur = "IMG";
                    if (TextUtils.isEmpty(showBody)) {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);

                        // A StyleSpan with Typeface.NORMAL adds no style of its own, so it does
                        // not remove italics or bold coming from other spans.
                        tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, (showBody + img_sur).length(), SPAN_EXCLUSIVE_INCLUSIVE);

                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);

                        tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, (showBody + img_sur).length(), SPAN_EXCLUSIVE_INCLUSIVE);

                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Body text before the marker gets the body click and the three marker
                        // letters get the image click, so taps on the two parts reach different
                        // handlers.
                        tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, (showBody + img_sur).length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), (showBody + img_sur).length() - 3
                                , (showBody + img_sur).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 设置图片
                    CenterImageSpan span = new CenterImageSpan(activity, R.mipmap.home_annotate);
                    // Here the image span uses SPAN_INCLUSIVE_EXCLUSIVE, so text inserted right
                    // before the marker would also fall under it.
                    tempSSB.setSpan(span, (showBody + img_sur).indexOf(img_sur),
                            (showBody + img_sur).indexOf(img_sur) + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // With images off, the note parsed from mStr becomes ImgSSB and is appended
                    // after this body by the check at the end of the loop.
                    String mStr = underlineEntity.getmStr();
                    List<UnderlineEntity> contentUnderlineList = new BibleTextTools().getUnderline(mStr);
                    BibleTextSSBTools mSSBTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                        @Override
                        public ClickableSpan getBodyTextClick() {
                            return textClickFactory.getBodyTextClick();
                        }

                        @Override
                        public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                            return textClickFactory.getTextWordTextClick(underlineEntity);
                        }

                        @Override
                        public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                            return textClickFactory.getTextLink(bibleLinkEntity);
                        }

                        @Override
                        public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    });
                    ImgSSB = mSSBTools.getImageTextSSB(contentUnderlineList, stxtSize, color);

                    tempSSB = new SpannableStringBuilder(showBody);

                    tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 3) {
                SpannableStringBuilder tempSSB;
                // Bodies containing <u> or <m> are parsed by BibleTextTools.getUnderline and
                // rendered by recursion. The nested result already carries its own italics and
                // clicks, and the whole piece is also recorded for italics here.
                if (showBody.contains("<u>") || showBody.contains("<m>")) {
                    List<UnderlineEntity> textFragmentList = new BibleTextTools().getUnderline(showBody);
                    // The recursion goes one level deeper for each marked-up type-3 segment it
                    // meets and returns once the parsed fragments contain none.
                    tempSSB = this.getBodySSB(textFragmentList, bibleId, stxtSize, color);
                    int length = spannableStringBuilder.length() + tempSSB.length();
                    mStyleList.add(spannableStringBuilder.length() + "&" + length);
                } else {
                    tempSSB = new SpannableStringBuilder(showBody);


                    // An unmarked type-3 body gets no click span; it only gets the italic range
                    // recorded below.
                    tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int length = spannableStringBuilder.length() + tempSSB.length();
                    mStyleList.add(spannableStringBuilder.length() + "&" + length);
                }
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 4) {
                Logger.d("test", new Gson().toJson(underlineEntity));
                SpannableStringBuilder tempSSB;
                BibleTextSSBTools linkTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                    @Override
                    public ClickableSpan getBodyTextClick() {
                        return textClickFactory.getBodyTextClick();
                    }

                    @Override
                    public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                        return textClickFactory.getTextWordTextClick(underlineEntity);
                    }

                    @Override
                    public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                        return textClickFactory.getTextLink(bibleLinkEntity);
                    }

                    @Override
                    public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                        return null;
                    }
                });
                List<BibleLinkEntity> linkList = new BibleTextTools().getLink(underlineEntity.getmStr());
                SpannableStringBuilder linkssb = linkTools.getTextLink(linkList, stxtSize);
                tempSSB = new SpannableStringBuilder(showBody);

                tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For type 4, the body text takes the general body click, while each link appended
                // after it carries its own link click from getTextLink.
                tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(tempSSB);
                builder.append(linkssb);
                tempSSB = builder;
                spannableStringBuilder.append(tempSSB);
            } else {
                SpannableStringBuilder tempSSB = new SpannableStringBuilder(showBody);

                tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Type 1 text gets the word click when the underline setting is on; type 1 with
                // the setting off and every other type fall back to the body click.
                if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append(tempSSB);//附加内容

            }

            // The note is placed directly after its own segment, before the next segment is
            // processed.
            if (!PersonPre.getVerseImg() && ImgSSB != null) {
                spannableStringBuilder.append(ImgSSB);//附加图片
            }
        }
        //设置斜体
        for (int i = 0; i < mStyleList.size(); i++) {
            // Ranges from recursive pieces were recorded against this call's builder, so they need
            // no shift before the italics are applied.
            String[] a = mStyleList.get(i).split("&");
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                    Integer.parseInt(a[0]), Integer.parseInt(a[1])
                    , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * 获取重组的经文内容 样式，斜体范围只记录到 inalicList 中，不直接设置
     */
    public SpannableStringBuilder getBodySSBNoI(List<UnderlineEntity> underlineList, String bibleId, int stxtSize, int color) {
        // Renders the same way as getBodySSB, but italics are not applied here: the ranges are
        // recorded in inalicList as "start&end" strings for the caller to read through
        // getInalicList.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Both display settings are read once per call, so every segment of one call uses the same
        // values.
        boolean imgShow = PersonPre.getVerseImg();
        boolean underLineShow = PersonPre.getVerseUnderlinkClick();
        // The field is replaced at the start of every call on this instance, including the nested
        // call made below for marked-up type-3 fragments.
        inalicList = new ArrayList<>();

        for (int a = 0; a < underlineList.size(); a++) {
            UnderlineEntity underlineEntity = underlineList.get(a);
            String showBody = underlineEntity.getBody();
            /**
             * 透传bibleId
             * **/
            underlineEntity.setFrom(bibleId);
            SpannableStringBuilder ImgSSB = null;
            // The type-2 branch matches getBodySSB except that it uses the settings cached at the
            // start of the call.
            if (underlineEntity.getType() == 2) {
                SpannableStringBuilder tempSSB;
                if (imgShow) {
                    String img_sur = "IMG";
                    if (TextUtils.isEmpty(showBody)) {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);

                        tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, (showBody + img_sur).length(), SPAN_EXCLUSIVE_INCLUSIVE);

                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);

                        tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, (showBody + img_sur).length(), SPAN_EXCLUSIVE_INCLUSIVE);

                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, (showBody + img_sur).length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), (showBody + img_sur).length() - 3
                                , (showBody + img_sur).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 设置图片
                    CenterImageSpan span = new CenterImageSpan(activity, R.mipmap.home_annotate);
                    tempSSB.setSpan(span, (showBody + img_sur).indexOf(img_sur),
                            (showBody + img_sur).indexOf(img_sur) + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // With images off, the note from mStr is built on a nested instance whose
                    // factory returns null for image clicks; getImageTextSSB never requests one.
                    String mStr = underlineEntity.getmStr();
                    List<UnderlineEntity> contentUnderlineList = new BibleTextTools().getUnderline(mStr);
                    BibleTextSSBTools mSSBTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                        @Override
                        public ClickableSpan getBodyTextClick() {
                            return textClickFactory.getBodyTextClick();
                        }

                        @Override
                        public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                            return textClickFactory.getTextWordTextClick(underlineEntity);
                        }

                        @Override
                        public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                            return textClickFactory.getTextLink(bibleLinkEntity);
                        }

                        @Override
                        public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    });
                    ImgSSB = mSSBTools.getImageTextSSB(contentUnderlineList, stxtSize, color);

                    tempSSB = new SpannableStringBuilder(showBody);

                    tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (underlineEntity.getType() == 1 && underLineShow) {
                        tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 3) {
                SpannableStringBuilder tempSSB;
                if (showBody.contains("<u>") || showBody.contains("<m>")) {
                    List<UnderlineEntity> textFragmentList = new BibleTextTools().getUnderline(showBody);
                    // The nested call runs on this same instance and replaces inalicList, so this
                    // call's list is kept aside and restored; the range for the whole piece, which
                    // covers the nested ranges, is then added to it.
                    List<String> outerInalicList = inalicList;
                    tempSSB = this.getBodySSBNoI(textFragmentList, bibleId, stxtSize, color);
                    inalicList = outerInalicList;
                } else {
                    tempSSB = new SpannableStringBuilder(showBody);


                    tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //记录范围
                int length = spannableStringBuilder.length() + tempSSB.length();
                // Both marked-up and plain type-3 pieces are recorded, from the current builder
                // end to the end after the append on the next line, which is what makes the range
                // match.
                inalicList.add(spannableStringBuilder.length() + "&" + length);
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 4) {
                Logger.d("test", new Gson().toJson(underlineEntity));
                SpannableStringBuilder tempSSB;
                BibleTextSSBTools linkTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                    @Override
                    public ClickableSpan getBodyTextClick() {
                        return textClickFactory.getBodyTextClick();
                    }

                    @Override
                    public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                        return textClickFactory.getTextWordTextClick(underlineEntity);
                    }

                    @Override
                    public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                        return textClickFactory.getTextLink(bibleLinkEntity);
                    }

                    @Override
                    public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                        return null;
                    }
                });
                // Links come from mStr as in getBodySSB and follow the body with no separator.
                List<BibleLinkEntity> linkList = new BibleTextTools().getLink(underlineEntity.getmStr());
                SpannableStringBuilder linkssb = linkTools.getTextLink(linkList, stxtSize);
                tempSSB = new SpannableStringBuilder(showBody);

                tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(tempSSB);
                builder.append(linkssb);
                tempSSB = builder;
                spannableStringBuilder.append(tempSSB);

            } else {
                SpannableStringBuilder tempSSB = new SpannableStringBuilder(showBody);

                tempSSB.setSpan(new StyleSpan(Typeface.NORMAL), 0, showBody.length(), SPAN_EXCLUSIVE_INCLUSIVE);

                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (underlineEntity.getType() == 1 && underLineShow) {
                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append(tempSSB);//附加内容

            }

            // Uses the cached imgShow value, so the note check agrees with the branch taken above
            // for the same segment.
            if (!imgShow && ImgSSB != null) {
                spannableStringBuilder.append(ImgSSB);//附加图片
            }
        }

        return spannableStringBuilder;
    }

    /**
     * In dark mode, returns the fixed resource color R.color.color_draw_dark; otherwise returns
     * the color stored by PersonPre.getBibleDrawColor.
     */
    private int getDrawColor() {
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.color_draw_dark) :
                PersonPre.getBibleDrawColor();
    }

    /**
     * 获取重组的经文内容 样式（圣经获取）
     */
    public SpannableStringBuilder getBodySSBSG(List<UnderlineEntity> underlineList, String bibleId, int stxtSize, int color) {

        // Declared once outside the loop, and every branch assigns it before it is appended. In
        // this variant, images use an ALIGN_BOTTOM CenterImageSpan and type-3 text is drawn 2 dp
        // smaller. There is no type-4 branch, so type-4 segments fall to the plain-text case and
        // their mStr links are not rendered.
        SpannableStringBuilder tempSSB;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        List<String> mStyleList = new ArrayList<>();
        for (UnderlineEntity underlineEntity : underlineList) {
            String showBody = underlineEntity.getBody();
            /**
             * 透传bibleId
             * **/
            underlineEntity.setFrom(bibleId);
            SpannableStringBuilder ImgSSB = null;
            if (underlineEntity.getType() == 2) {
                if (PersonPre.getVerseImg()) {
                    String img_sur = "IMG";
                    if (TextUtils.isEmpty(showBody)) {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);


                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB = new SpannableStringBuilder(showBody + img_sur);


                        tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(new ForegroundColorSpan(color), 0, (showBody + img_sur).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, (showBody + img_sur).length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tempSSB.setSpan(textClickFactory.getImageClick(underlineEntity), (showBody + img_sur).length() - 3
                                , (showBody + img_sur).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 设置图片
                    CenterImageSpan span = new CenterImageSpan(activity, R.mipmap.home_annotate, DynamicDrawableSpan.ALIGN_BOTTOM);
                    // ALIGN_BOTTOM and SPAN_EXCLUSIVE_EXCLUSIVE set this image span apart from
                    // getBodySSB; text inserted at either edge does not fall under it.
                    tempSSB.setSpan(span, (showBody + img_sur).indexOf(img_sur),
                            (showBody + img_sur).indexOf(img_sur) + 3, SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // With images off, the note is built from mStr exactly as in getBodySSB and
                    // appended after the body at the end of the loop.
                    String mStr = underlineEntity.getmStr();
                    List<UnderlineEntity> contentUnderlineList = new BibleTextTools().getUnderline(mStr);
                    BibleTextSSBTools mSSBTools = new BibleTextSSBTools(activity, new TextClickFactory() {
                        @Override
                        public ClickableSpan getBodyTextClick() {
                            return textClickFactory.getBodyTextClick();
                        }

                        @Override
                        public ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity) {
                            return textClickFactory.getTextWordTextClick(underlineEntity);
                        }

                        @Override
                        public ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity) {
                            return textClickFactory.getTextLink(bibleLinkEntity);
                        }

                        @Override
                        public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                            return null;
                        }
                    });
                    ImgSSB = mSSBTools.getImageTextSSB(contentUnderlineList, stxtSize, color);

                    tempSSB = new SpannableStringBuilder(showBody);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                        tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                spannableStringBuilder.append(tempSSB);
            } else if (underlineEntity.getType() == 3) {
                // Only <u> is handled here. A body with <m> but no <u> is shown unchanged in the
                // plain italic branch, and the same closing-tag rule applies.
                if (showBody.contains("<u>")) {
                    int wordStartIndex = showBody.indexOf("<u>");
                    int wordEndIndex = showBody.indexOf("</u>");
                    String showStr = "";
                    String pre = showBody.substring(0, wordStartIndex);

                    String bengStr = showBody.substring(wordStartIndex + 3, wordEndIndex);//取带下画线的词

                    String sur = showBody.substring(wordEndIndex + 4, showBody.length());
                    Logger.d("test", sur);
                    showStr = pre + bengStr + sur;
                    tempSSB = new SpannableStringBuilder(showStr);
                    // stxtSize - 2 shrinks type-3 text; with stxtSize 18 it is drawn at 16 dp,
                    // while all other text stays at 18.
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize - 2, true), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    underlineEntity.setBody(bengStr);
                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), pre.length(), pre.length() + bengStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int length = spannableStringBuilder.length() + tempSSB.length();
                    mStyleList.add(spannableStringBuilder.length() + "&" + length);
                } else {

                    tempSSB = new SpannableStringBuilder(showBody);
                    tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize - 2, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int length = spannableStringBuilder.length() + tempSSB.length();
                    mStyleList.add(spannableStringBuilder.length() + "&" + length);
                }
                spannableStringBuilder.append(tempSSB);
            } else {
                // Type 4 and any other type without its own branch end up here; type 1 with the
                // underline setting on gets the word click, and everything else gets the body
                // click.
                tempSSB = new SpannableStringBuilder(showBody);
                tempSSB.setSpan(new AbsoluteSizeSpan(stxtSize, true), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tempSSB.setSpan(new ForegroundColorSpan(color), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (underlineEntity.getType() == 1 && PersonPre.getVerseUnderlinkClick()) {
                    tempSSB.setSpan(textClickFactory.getTextWordTextClick(underlineEntity), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    tempSSB.setSpan(textClickFactory.getBodyTextClick(), 0, showBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableStringBuilder.append(tempSSB);
            }

            if (!PersonPre.getVerseImg() && ImgSSB != null) {
                spannableStringBuilder.append(ImgSSB);//附加图片
            }
        }
        //设置斜体
        for (int i = 0; i < mStyleList.size(); i++) {
            // Italics are applied only after every segment is appended, so the recorded absolute
            // offsets line up with the final text.
            String[] a = mStyleList.get(i).split("&");
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                    Integer.parseInt(a[0]), Integer.parseInt(a[1])
                    , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableStringBuilder;
    }

    /**
     * Returns the field itself, not a copy. It reflects the most recent getBodySSBNoI call on this
     * instance and is empty before any such call.
     */
    public List<String> getInalicList() {
        return inalicList;
    }

    /**
     * Starts empty and is replaced by each getBodySSBNoI call; no other method in this class
     * writes to it.
     */
    List<String> inalicList = new ArrayList<>();

    public SpannableStringBuilder getTitleText(List<BibleLinkEntity> linkList, int stxtSize) {
        SpannableStringBuilder spannableStringBuilder=null;

        return spannableStringBuilder;
    }

    /**
     * Supplies every ClickableSpan the builders attach, and implementations decide what each tap
     * does. The nested factories inside the body methods forward to the outer one and return null
     * from getImageClick.
     */
    public interface TextClickFactory {
        /**
         * Called for ordinary body text, type-4 bodies, and the text before an image marker in
         * getBodySSB, getBodySSBNoI and getBodySSBSG.
         */
        ClickableSpan getBodyTextClick();

        /**
         * Receives the entity; for a type-3 segment with <u>, its body has already been cut down
         * to the underlined word.
         */
        ClickableSpan getTextWordTextClick(UnderlineEntity underlineEntity);

        /**
         * Receives the parsed link unchanged, including any {{}} marker that was removed from the
         * shown text.
         */
        ClickableSpan getTextLink(BibleLinkEntity bibleLinkEntity);

        /**
         * Receives the type-2 entity after setFrom(bibleId) has been applied.
         */
        ClickableSpan getImageClick(UnderlineEntity underlineEntity);
    }
}
