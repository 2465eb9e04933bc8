/*
 * Runs a word-ordering recitation exercise over Bible verses. The caller passes a JSON array of
 * PlanReadDto through start. resetReciteText resolves each entry to verse texts from BibleReadDao
 * and stores them in cacheContents. getReciteTags sends those texts to the segmentation service,
 * which returns one word list per verse into changedWords. The grid offers the distinct remaining
 * words of the current verse, indexed by reciteVNum. Each tap appends a word to selectTag, and
 * initReciteText redraws the finished verses plus the current attempt, marking every word right or
 * wrong against the verse text. Reaching a verse's word count loads the next verse, and after the
 * last one the completion panel appears.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.CenterAlignImageSpan;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.AutoGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.ReciteArrayResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_recite_plan)
public class StartRecitePlanActivity extends BaseBibleActivity {
    private static String contentExtra="extraContent";
    private static String completeExtra="extraComplete";
    private static String bibleIdExtra="extraBibleId";
    @ViewInject(R.id.recite_text)
    TextView reciteText;
    @ViewInject(R.id.recite_bible)
    TextView reciteTitle;
    @ViewInject(R.id.scroll_view)
    ScrollView scroll_view;
    @ViewInject(R.id.recite_select_grid)
    AutoGridView reciteSelectGrid;
    @ViewInject(R.id.complete_container)
    FrameLayout completeContainer;

    /**
     * Words tapped so far for the current verse, in tap order. Its size is compared with the
     * verse's word count to detect the end of the verse.
     */
    private List<String> selectTag=new ArrayList<>();
    private ReciteGridAdapter reciteGridAdapter;
    private Drawable correctDrawable;
    private Drawable wrongDrawable;
    /**
     * Set when a tapped word does not continue the verse. While it is true, taps only show a tip,
     * until last_step or reset clears it.
     */
    private boolean hasWrong=false;
    private Gson gson;
    private String reciteContent;
    /**
     * Decides whether the complete button reports result code 2 to the caller.
     */
    private boolean canComplete=false;
    private String bibleId;
    private BibleReadDao bibleReadDao;

    /**
     * Indexed by verse, in the same order as cacheContents was sent to segmentation.
     */
    private List<List<String>> changedWords=new ArrayList<>();//分段后处理的单词列表
    /**
     * Keeps duplicates, so a word that occurs twice stays in the grid until both copies are used.
     */
    private List<String> cacheReciteWord=new ArrayList<>();//当前缓存的单词

    /**
     * For Chinese Bibles these strings have their spaces removed. initReciteText runs its prefix
     * checks against them.
     */
    private List<String> cacheContents=new ArrayList<>();//背诵的每一句
    /**
     * Index of the verse being recited, used in both changedWords and cacheContents. Every verse
     * below it is drawn as fully correct.
     */
    private int reciteVNum =0;

    /**
     * Empty content launches nothing. The result comes back under request code 1058.
     */
    public static void start(Activity context,String content,boolean canComplete,String bibleId){
        if(TextUtils.isEmpty(content))return;
        Intent intent=new Intent(context,StartRecitePlanActivity.class);
        intent.putExtra(contentExtra,content);
        intent.putExtra(completeExtra,canComplete);
        intent.putExtra(bibleIdExtra,bibleId);
        context.startActivityForResult(intent,1058);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shows 8 word columns and portrait shows 4, the same 4 that initWidget sets at
        // start.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            reciteSelectGrid.setNumColumns(8);
        }else{
            reciteSelectGrid.setNumColumns(4);
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        reciteContent=getIntent().getStringExtra(contentExtra);
        canComplete=getIntent().getBooleanExtra(completeExtra,false);
        bibleId=getIntent().getStringExtra(bibleIdExtra);
        gson=new Gson();
        reciteSelectGrid.setNumColumns(4);
        reciteText.setMovementMethod(ScrollingMovementMethod.getInstance());
        bibleReadDao=new BibleReadDao();
        reciteTitle.setText(bibleReadDao.getBibleAllName(bibleId));
        correctDrawable = ContextCompat.getDrawable(this, R.drawable.plan_recite_correct);
        wrongDrawable = ContextCompat.getDrawable(this, R.drawable.plan_recite_wrong);
        // Bounds are set here because the image spans draw these drawables at their bounds.
        correctDrawable.setBounds(0,0,correctDrawable.getMinimumWidth(),correctDrawable.getMinimumHeight());
        wrongDrawable.setBounds(0,0,wrongDrawable.getMinimumWidth(),wrongDrawable.getMinimumHeight());
        reciteGridAdapter =new ReciteGridAdapter();
        reciteSelectGrid.setAdapter(reciteGridAdapter);
        resetReciteText();
        reciteSelectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(hasWrong){
                    showTipsText(getString(R.string.recite_wrong_please_retry));
                    return;
                }
                // The word and its first index in cacheReciteWord are read before initReciteText
                // runs. That call may clear the grid and load the next verse's words when this tap
                // finishes the verse.
                String singleword= reciteGridAdapter.getValue(position);
                selectTag.add(reciteGridAdapter.getValue(position));
                int removeindex=cacheReciteWord.indexOf(singleword);
                initReciteText();
                // If this tap completed the verse, initReciteText has already cleared selectTag
                // and loaded new words. Returning keeps the old index from being removed from the
                // new list.
                if(selectTag.isEmpty())return;
                // Removes one copy, and the grid cell goes only when no copy is left. Example: the
                // words [a, a, b] become [a, b] after a tap on a, so a stays offered.
                cacheReciteWord.remove(removeindex);
                if(!cacheReciteWord.contains(singleword)){
                    reciteGridAdapter.remove(position);
                }
                // The scroll to the bottom is posted 200 ms later, after the newly appended text
                // is in place.
                final Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.fullScroll(View.FOCUS_DOWN);//focus_down表示自动滑到底部
                    }
                },200);
            }
        });
    }

    private void resetReciteText(){
        if(TextUtils.isEmpty(reciteContent)) {
            finish();
            return;
        }
        // Each entry names a book, a chapter and an optional verse list. A null or empty list
        // means the whole chapter.
        PlanReadDto[] reciteDtos = gson.fromJson(reciteContent, PlanReadDto[].class);
        cacheContents=new ArrayList<>();
        // The Bible's language decides whether spaces are stripped and "-" entries skipped.
        boolean isChinese= JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage());
        for (PlanReadDto reciteDto : reciteDtos) {
            List<String> verseContents = bibleReadDao.getBookChapterContents(bibleId, reciteDto.getBookId(), reciteDto.getChapterId());
            // If the last listed verse number is beyond the chapter's verse count, the whole
            // exercise closes. Example: verseIds [3, 7] in a 5-verse chapter gives 5 < 7, so the
            // screen finishes. Only the last ID is checked.
            if(reciteDto.getVerseIds()!=null&&!reciteDto.getVerseIds().isEmpty()&&verseContents.size()<reciteDto.getVerseIds().get(reciteDto.getVerseIds().size()-1)){
                //说明章节太小了，找不到对应的节，先抛弃
                finish();
                return;
            }
            if (isChinese) {
                if(reciteDto.getVerseIds()!=null&&!reciteDto.getVerseIds().isEmpty()){
                    for (int s = 0; s < reciteDto.getVerseIds().size(); s++) {
                        // Verse IDs are 1-based, hence the -1 when indexing the chapter list.
                        if(!verseContents.get(reciteDto.getVerseIds().get(s)-1).equals("-"))
                            cacheContents.add(verseContents.get(reciteDto.getVerseIds().get(s)-1).replace(" ", ""));
                    }
                }else{
                    for (String content : verseContents){
                        if(!content.equals("-"))cacheContents.add(content.replace(" ", ""));
                    }
                }
            } else {
                if(reciteDto.getVerseIds()!=null&&!reciteDto.getVerseIds().isEmpty()) {
                    for (int s = 0; s < reciteDto.getVerseIds().size(); s++) {
                        cacheContents.add(verseContents.get(reciteDto.getVerseIds().get(s)-1));
                    }
                }else
                    cacheContents.addAll(verseContents);
            }
        }

        // Segmentation runs asynchronously, and the grid stays empty until its reply arrives.
        getReciteTags(cacheContents);
    }

    /**
     * Rebuilds the text view from scratch on every call: completed verses first, then the current
     * attempt, then the check for verse completion.
     */
    private void initReciteText(){
        reciteText.setText("");
        String currentW="";
        if(reciteVNum >0) {
            for (int m = 0; m < reciteVNum; m++) {
                for (int i = 0; i < changedWords.get(m).size(); i++) {
                    // One extra character is appended to each word only so the icon span can cover
                    // that last position.
                    SpannableString spannableString = new SpannableString(changedWords.get(m).get(i)+"地");
                    spannableString.setSpan(new CenterAlignImageSpan(correctDrawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reciteText.append(spannableString);
                }
                reciteText.append("\n");
            }
        }

        // Correctness is a running prefix check: the tapped words are joined and compared with the
        // start of the current verse. Example: for verse "ABCD" split as [AB, CD], tapping CD
        // first gives "CD", which is not a prefix, so it is marked wrong and hasWrong is set.
        // Tapping AB gives "AB", which is a prefix and marked correct.
        for(int p=0;p<selectTag.size();p++){
            currentW+=selectTag.get(p);
            SpannableString spannableString = new SpannableString(selectTag.get(p)+"地");
            if(cacheContents.get(reciteVNum).replace(" ", "").startsWith(currentW.replace(" ", ""))) {
                spannableString.setSpan(new CenterAlignImageSpan(correctDrawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableString.setSpan(new CenterAlignImageSpan(wrongDrawable), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasWrong=true;
            }
            reciteText.append(spannableString);
        }
        // The verse ends once as many words are tapped as segmentation returned for it.
        if(selectTag.size()==changedWords.get(reciteVNum).size()){
            //再来一段
            selectTag.clear();
            reciteGridAdapter.clear();
            if(reciteVNum ==changedWords.size()-1){//已经是最后一段了，完成了整个背诵
                completeContainer.setVisibility(View.VISIBLE);
            }else{
                reciteVNum++;
                cacheReciteWord.clear();
                cacheReciteWord.addAll(changedWords.get(reciteVNum));
                Collections.sort(cacheReciteWord);
                // The grid gets each distinct word once, while cacheReciteWord keeps the
                // duplicates for counting.
                HashSet hashSet=new HashSet(cacheReciteWord);
                reciteGridAdapter.setList(hashSet);
            }
        }
    }

    private void getReciteTags(List<String> contents){
        // Sends all verse texts as one JSON string array. The reply is read as one word list per
        // verse, in the same order.
        UserHttpHelper.getInstace(this).segmentation(gson.toJson(contents), new BaseHttpCallBack<ReciteArrayResponse>(ReciteArrayResponse.class,this) {
            @Override
            public void onStarted() {
                // Turns off the progress display for this request before the base start handling
                // runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ReciteArrayResponse respones) {
                if(respones.getData()!=null){
                    //属性化处理默认的背诵内容列表
                    changedWords.clear();
                    changedWords.addAll(respones.getData());
                    cacheReciteWord.clear();
                    // reciteVNum is still 0 on first load, so the grid starts with the first
                    // verse's words.
                    cacheReciteWord.addAll(changedWords.get(reciteVNum));
                    Collections.sort(cacheReciteWord);
                    HashSet hashSet=new HashSet(cacheReciteWord);
                    reciteGridAdapter.setList(hashSet);
                }
            }
        });
    }

    @Event({R.id.activity_back, R.id.last_step,R.id.reset,R.id.complete_button,R.id.read_page})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.read_page:
                finish();
                break;
            // Undoes the last tapped word. Taps are blocked after a wrong word, so only the last
            // word can be wrong, and clearing hasWrong is enough. The word returns to
            // cacheReciteWord, and to the grid if its cell was gone.
            case R.id.last_step:
                if(selectTag.isEmpty())return;
                hasWrong=false;
                String string=selectTag.get(selectTag.size()-1);
                selectTag.remove(selectTag.size()-1);
                initReciteText();
                cacheReciteWord.add(string);
                if(!reciteGridAdapter.getmDataList().contains(string))
                    reciteGridAdapter.add(string);
                break;
            case R.id.reset:
                // Reset needs the segmented words, so it does nothing before the service replies.
                // After confirmation the recitation restarts at the first verse with nothing
                // tapped.
                if(changedWords.isEmpty())return;
                DialogHelper.showEasyDialog(this, getString(R.string.plan_recite_reset_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectTag.clear();
                        reciteText.setText("");
                        cacheReciteWord.clear();
                        reciteVNum =0;
                        hasWrong=false;
                        cacheReciteWord.addAll(changedWords.get(reciteVNum));
                        Collections.sort(cacheReciteWord);
                        HashSet hashSet=new HashSet(cacheReciteWord);
                        reciteGridAdapter.setList(hashSet);
                    }
                });

                break;
            case R.id.complete_button:
                // Result code 2 is sent only when the caller allowed completion. The screen closes
                // either way.
                if(canComplete) {
                    setResult(2);
                }
                finish();
                break;
        }
    }

    /**
     * Grid adapter over word strings. Its items change only through the activity's setList, add,
     * remove and clear calls.
     */
    private class ReciteGridAdapter extends BaseListAdapter<String> {

        private LayoutInflater inflater;

        ReciteGridAdapter() {
            mContext = StartRecitePlanActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_recite, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.reciteTag.setText(mDataList.get(position));
            // Text color and background are read on every bind, so the current theme setting
            // applies to each cell as it is drawn.
            holder.reciteTag.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.black_read_dark:R.color.black_read_light));
            holder.reciteTag.setBackgroundResource(PersonPre.getDark()?R.drawable.recite_text_select_back_dark:R.drawable.recite_text_select_back_light);
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.recite_tag)
            TextView reciteTag;

            ViewHolder(View view) {
                // Binds recite_tag from the inflated cell into this holder.
                x.view().inject(this, view);
            }
        }
    }
}
