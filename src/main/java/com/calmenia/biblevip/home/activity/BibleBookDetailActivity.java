package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_detail)
public class BibleBookDetailActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by start, which writes them, and initWidget, which reads them back.
     */
    private static String bibleIdExtra = "extraBibleId";
    private static String oldItemExtra = "extraOldItem";
    private static String isTranslateExtra = "extraIsTranslate";

    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.copyright_title)
    TextView copyrightTitle;
    @ViewInject(R.id.introduce_text)
    TextView introduceText;
    @ViewInject(R.id.bible_copyright)
    TextView bibleCopyright;
    @ViewInject(R.id.down_word)
    TextView downWord;
    @ViewInject(R.id.join_translate)
    TextView joinTranslate;
    @ViewInject(R.id.translate_update)
    TextView translateUpdate;
    @ViewInject(R.id.delete_bible)
    TextView deleteBible;
    @ViewInject(R.id.down_progress)
    ProgressBar downProgress;
    @ViewInject(R.id.bible_warn_text)
    TextView bibleWarnText;
    @ViewInject(R.id.bottom_line)
    View bottomLine;
    @ViewInject(R.id.down_container)
    FrameLayout downContainer;
    @ViewInject(R.id.trans_do_container)
    LinearLayout transDoContainer;
    @ViewInject(R.id.update_line)
    View updateLine;

    @ViewInject(R.id.layout_font)
    LinearLayout layout_font;
    @ViewInject(R.id.img_style)
    ImageView img_style;
    @ViewInject(R.id.tv_style)
    TextView tv_style;
    @ViewInject(R.id.use_it)
    TextView use_it;
    @ViewInject(R.id.use_it_container)
    LinearLayout useItContainer;
    @ViewInject(R.id.use_dic)
    FrameLayout use_dic;
    @ViewInject(R.id.data_provider)
    TextView data_provider;
    @ViewInject(R.id.data_container)
    LinearLayout data_container;
    @ViewInject(R.id.img_more)
    ImageView img_more;

    private BibleItemDto itemDto;
    /**
     * Set to 1 once a dictionary is installed or finished downloading, and back to 0 when a delete
     * is confirmed.
     */
    int type = 0;
    private Gson gson;

    private List<BibleItemDto> transList;
    private BibleItemDto oldItem;
    /**
     * Start mode taken from the Intent; only the value "2" turns on the delete, use-dictionary and
     * download rows and the events that change them.
     */
    private String startType = "";
    /**
     * Static, so it is shared by every instance and keeps whatever the last start call passed,
     * including null; it is invoked when the use rows are tapped.
     */
    private static View.OnClickListener onClickListener;

    /**
     * The caller gets the outcome in onActivityResult under request code 1009, with "delete_id" or
     * "BIBLE_VIPmessage_result" in the returned Intent.
     */
    public static void start(Activity activity, BibleItemDto dto, BibleItemDto old, String isTranslate, View.OnClickListener onClickListener) {
        Intent intent = new Intent(activity, BibleBookDetailActivity.class);
        intent.putExtra(bibleIdExtra, dto);
        intent.putExtra(oldItemExtra, old);
        intent.putExtra(isTranslateExtra, isTranslate);
        activity.startActivityForResult(intent, 1009);
        // The new activity is created later on the main thread, so this assignment is already in
        // place when initWidget and onClick read it.
        BibleBookDetailActivity.onClickListener = onClickListener;
    }

    /**
     * 拥有者
     *
     * @param status
     * @return String
     */
    private String owningMsg(int status) {
        // Maps the item's owning status to a label: 1 gives the authorized text, 2 the
        // public-version text, and every other value, including 0, the unauthorized text.
        switch (status) {
            case 1:
                return getString(R.string.authorized);
            case 2:
                return getString(R.string.public_version);
            default:
                return getString(R.string.unauthorized);
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        // Registered before the null check below, so an early finish still relies on onDestroy to
        // unregister.
        EventBus.getDefault().register(this);
        oldItem = (BibleItemDto) getIntent().getSerializableExtra(oldItemExtra);
        itemDto = (BibleItemDto) getIntent().getSerializableExtra(bibleIdExtra);
        startType = getIntent().getStringExtra(isTranslateExtra);
        layout_font.setVisibility(View.GONE);
        data_container.setVisibility(View.GONE);
        // Without an item nothing can be shown, and every handler below reads itemDto, so the
        // screen closes at once.
        if (itemDto == null) {
            finish();
            return;
        }

        // The dictionary row first follows the saved JSON list of loaded ids; if that JSON fails
        // to parse, the list stays empty and the row is hidden. When oldItem is present, the block
        // further down overrides this visibility based on the callback instead.
        if ("2".equals(startType)) {
            deleteBible.setVisibility(View.VISIBLE);
            List<String> sites = new ArrayList<>();
            String data = PersonPre.getDictionaryLoad();
            if (!TextUtils.isEmpty(data)) {
                try {
                    sites = Tools.getJson2ArrayList(data, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sites.contains(itemDto.getId())) {
                use_dic.setVisibility(View.VISIBLE);
            } else {
                use_dic.setVisibility(View.GONE);
            }
        }

        copyrightTitle.setText(getString(R.string.copyright));

        SpannableString spannableString = new SpannableString(owningMsg(itemDto.getOwning()));
        AbsoluteSizeSpan colorSpan1 = new AbsoluteSizeSpan(14, true);
        spannableString.setSpan(colorSpan1, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTitle.append(spannableString);
        introduceText.setText(!TextUtils.isEmpty(itemDto.getSummary()) ? itemDto.getSummary() : getString(R.string.no));
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(itemDto.getPress())) {
            builder.append(getString(R.string.book_press, itemDto.getPress()));
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(itemDto.getPublishTime())) {
            builder.append(getString(R.string.book_publish_time, itemDto.getPublishTime()));
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(itemDto.getPressSite())) {
            builder.append(getString(R.string.book_publish_web, itemDto.getPressSite()));
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(itemDto.getCopyright())) {
            builder.append(getString(R.string.book_copyright, itemDto.getCopyright()));
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(itemDto.getProviders())) {
            data_provider.setText(itemDto.getProviders());
            data_container.setVisibility(View.VISIBLE);
            // The "more" arrow only appears when there is a link to open, which is the same
            // condition onClick checks before starting the web page.
            if (!TextUtils.isEmpty(itemDto.getProviderLink())) {
                img_more.setVisibility(View.VISIBLE);
            }
        }
        if (TextUtils.isEmpty(builder)) bibleCopyright.setVisibility(View.GONE);
        else bibleCopyright.setText(builder);
        topTitle.setText(itemDto.getName());
        // Builds the notice as plain text, then two clickable phrases joined by the "or" string;
        // each opens feedback with its own type, 8 or 9.
        bibleWarnText.setText(getString(R.string.translate_notice_start) + "\n");
        SpannableString spannableString1 = new SpannableString(getString(R.string.bible_use_permission));
        spannableString1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick500()) return;
                FeedbackActivity.start(BibleBookDetailActivity.this, 8);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default underline and uses the link colour, so the phrase looks like a
                // link without underlining.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(BibleBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spannableString1);
        bibleWarnText.append(" " + getString(R.string.or) + " ");
        SpannableString spannableString2 = new SpannableString(getString(R.string.translate_notice_end));
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick500()) return;
                FeedbackActivity.start(BibleBookDetailActivity.this, 9);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(BibleBookDetailActivity.this, R.color.link_color));
            }
        }, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spannableString2);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod, so without
        // this line both phrases would do nothing.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());


        if ("2".equals(startType)) {
            // With an installed copy, the download row starts hidden and the delete row is shown;
            // the row only comes back when the offered version is newer.
            if (oldItem != null) {
                bottomLine.setVisibility(View.GONE);
                downContainer.setVisibility(View.GONE);
                deleteBible.setVisibility(View.VISIBLE);
                type = 1;
                if (onClickListener != null) use_dic.setVisibility(View.VISIBLE);
                else use_dic.setVisibility(View.GONE);
                // Version numbers are compared as plain numbers: an offered version 3 over an
                // installed version 2 shows the update row, while equal versions keep it hidden.
                if (itemDto.getVersion() > oldItem.getVersion()) {
                    //字典可更新
                    downContainer.setVisibility(View.VISIBLE);
                    downWord.setText(R.string.dictionary_update);
                    // Chooses the dark progress drawable or the one named after the current style
                    // colour. Copying the old drawable's bounds keeps the new one drawn in the
                    // same area after the swap.
                    Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
                    drawable.setBounds(downProgress.getProgressDrawable().getBounds());
                    downProgress.setProgressDrawable(drawable);

                    downContainer.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                }
            } else {
                //没有历史数据
                Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
                drawable.setBounds(downProgress.getProgressDrawable().getBounds());
                downProgress.setProgressDrawable(drawable);
                downContainer.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Events are matched by a message that ends in this item's id, so progress posted for
        // other items is ignored.
        if (event.getMessage().equals("down_percent" + itemDto.getId())) {
            if (event.getOther().equals("done")) {
                if (itemDto.getOwning() == 0) {
                    bibleCopyright.append("\n" + getString(R.string.owing_notice));
                }
                if ("2".equals(startType)) {

                    downContainer.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);

                    deleteBible.setVisibility(View.VISIBLE);
                    if (onClickListener != null) use_dic.setVisibility(View.VISIBLE);
                    else use_dic.setVisibility(View.GONE);
                }
            } else if (event.getOther().equals("contrast_done")) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPmessage_result", itemDto.getId());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Any other value is read as a percentage string; for example, "45" shows the
                // download label followed by 45% and sets the bar to 45. Text that is not a number
                // makes parseInt throw.
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + event.getOther() + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(Integer.parseInt(event.getOther()));
            }
        } else if (event.getMessage().equals("down_dic_percent" + itemDto.getId())) {
            if (event.getOther().equals("done")) {
                downContainer.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                //下载字典完成
                use_it.setText(R.string.delete);
                type = 1;

                if ("2".equals(startType)) {
                    deleteBible.setVisibility(View.VISIBLE);
                    if (onClickListener != null) use_dic.setVisibility(View.VISIBLE);
                    else use_dic.setVisibility(View.GONE);
                }
            } else {
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(getString(R.string.download) + event.getType() + "%");
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(event.getType());
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initWidget, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Event(value = {R.id.activity_back, R.id.down_word, R.id.join_translate, R.id.translate_update, R.id.delete_bible, R.id.use_it_container, R.id.use_dic, R.id.data_container})
    private void onClick(View view) {
        // A shared guard drops taps that come too soon after the last one, for every button in the
        // list.
        if (Tools.isButtonDubleClick500()) return;
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.down_word) {
            // A visible progress bar means a download is running, so the tap only logs the item
            // and does not start a second download.
            if (downProgress.getVisibility() == View.VISIBLE) {
                //下载中
                Log.e("com.biblevip.tag", "onClick: " + gson.toJson(itemDto));
                return;
            }
            if ("2".equals(startType)) {
                // Posts the item as JSON under "down_no_detail_do"; the progress events handled
                // above then report back for this id.
                EventBus.getDefault().post(new MessageEvent("down_no_detail_do", gson.toJson(itemDto)));
            }
        } else if (id == R.id.data_container) {
            if (!TextUtils.isEmpty(itemDto.getProviderLink())) {
                PublicWebActivity.start(this, itemDto.getProviderLink(), false);
            }
        } else if (id == R.id.delete_bible) {
            onDelete();
        } else if (id == R.id.use_dic || id == R.id.use_it_container) {
            // The screen finishes first and then passes the tapped view to the stored callback;
            // nothing happens after finishing when the callback is null.
            finish();
            if (onClickListener != null) onClickListener.onClick(view);
        }

    }

    private void onDelete() {
        // Delete is only offered in mode "2"; in any other mode the tap does nothing. After the
        // user confirms, the caller gets "delete_id" in an OK result and this screen closes.
        if ("2".equals(startType)) {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_dictionary), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    use_it.setText(R.string.use);
                    type = 0;
                    Intent intent = new Intent();
                    intent.putExtra("delete_id", itemDto.getId());
                    setResult(RESULT_OK, intent);
                    dialogInterface.dismiss();
                    finish();
                }
            });
        }
    }

}
