/*
 * Shows the user's highlights grouped by Bible book, one row per book with its count, built from
 * the local HighLightDao store. initWidget wires the list, and initData turns the store's per-book
 * map into a sorted list for CollectionAdapter. Long press deletes one book's highlights locally
 * first and then on the server when a user id is set. The bottom sheet can sync highlights down
 * from the server, clear them all, or switch to MyCollectionClassifiedActivity. Results coming
 * back under request code 1020 remove a row, decrement a count, or are passed on to this screen's
 * own caller.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.CollectionSortDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_my_collect)
public class MyCollectionActivity extends BaseBibleActivity {
    @ViewInject(R.id.collection_list)
    ListView collectionList;
    @ViewInject(R.id.clear_collection)
    View cleatCollection;
    @ViewInject(R.id.no_mark)
    LinearLayout noMark;
    private CollectionAdapter collectionAdapter;
    private BibleReadDao bibleReadDao;
    private HighLightDao highLightDao;
    private Gson gson;
    private List<BibleItemDto> downloadList;


    /**
     * Opens this screen for a result under request code 1020. When onActivityResult below forwards
     * an intent, the caller gets it as RESULT_OK.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, MyCollectionActivity.class);
        activity.startActivityForResult(intent,1020);
    }
    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);

        gson = new Gson();
        highLightDao = new HighLightDao();

        bibleReadDao = new BibleReadDao();

        collectionList.setDivider(ContextCompat.getDrawable(this,
                PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        collectionList.setDividerHeight(DensityUtil.dip2px(0.6f));
        collectionAdapter = new CollectionAdapter();
        collectionList.setAdapter(collectionAdapter);
        // initData calls collectionAdapter.setList, so it has to run after the adapter is created.
        // The empty view check after it then sees the loaded rows.
        initData();
        if (collectionAdapter.isEmpty()){
            noMark.setVisibility(View.VISIBLE);
        }else{
            noMark.setVisibility(View.GONE);
        }

        // Opening the screen logs page_me_highlight with style "2". Tapping a row logs the same
        // event with style "1".
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("style","2");
        firebaseUtils.doLogEvent("page_me_highlight");

        collectionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
       // Nothing is deleted until the user confirms. The final position is captured when the long
       // press happens.
       DialogHelper.showEasyDialog(MyCollectionActivity.this,getString(R.string.are_you_sure_delete_book_draw), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {

               deleteDraw(position);
           }
       });
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
        collectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops the tap when Tools.isButtonDubleClick500 reports a repeated click, so the
                // detail screen is not started twice.
                if (Tools.isButtonDubleClick500()){
                    return;
                }
                CollectionDetailActivity.start(MyCollectionActivity.this,collectionAdapter.getValue(position).getBookId());
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("style","1");
                firebaseUtils.doLogEvent("page_me_highlight");
            }
        });

    }
    private void initData(){

        // Each map entry becomes one row, read back later through getBookId and getCollectionNum.
        // Rows are ordered by CollectionSortDto's natural ordering.
        Map<Integer,Integer> map = highLightDao.getHighDatas();
        List<CollectionSortDto> list = new ArrayList<>();
        for (Integer key : map.keySet()){
            CollectionSortDto collectionSortDto = new CollectionSortDto(key,map.get(key));
            list.add(collectionSortDto);

        }
        Collections.sort(list);
        // Replaces the adapter contents with a fresh snapshot, so calling this again rebuilds the
        // list from the store instead of adding to it.
        collectionAdapter.setList(list);
    }

    private void deleteDraw(int position){
       // The ids are read and copied before deleteHigh runs, because once the local records are
       // removed they could no longer be looked up. They are sent to the server as a JSON array.
       List<?> ids = new ArrayList<>(highLightDao.getHighIds(collectionAdapter.getValue(position).getBookId()));

        highLightDao.deleteHigh(collectionAdapter.getValue(position).getBookId());
        // The row disappears right away, whatever the server later answers. Logged-out users only
        // get the local deletion.
        collectionAdapter.remove(position);
        if (collectionAdapter.isEmpty()){
            noMark.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(MyCollectionActivity.this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                @Override
                public void onStarted() {
                    // Progress display is turned off before the base start handling runs, so this
                    // background delete shows no progress indicator.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object s, CommonResponse t) {

                }
            });
        }

    }

    @Event(value = {R.id.activity_back,
            R.id.clear_collection
    })
    private void onClick( View view){
        // Bound to the back button and the clear button through the xUtils @Event annotation.
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear_collection:
                // Logged-out users get a clear-only sheet. Logged-in users with an empty list get
                // a sync-only sheet. Logged-in users with rows get both options.
                if (TextUtils.isEmpty(PersonPre.getUserID())){
                    showClearSheet();
                }else {
                    if (collectionAdapter.isEmpty()){
                        showSyncSheet();
                    }else {
                        showSyncAndClearSheet();
                    }

                }
                break;
        }
    }

    private void showSyncSheet() {
        String synchronizationData = getString(R.string.synchronization_data);
        List<String> lists = new ArrayList<>();
        lists.add(synchronizationData);

        BottomListDialog dialog = new BottomListDialog(this,lists,true);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // Item 100 is handled apart from the list positions and switches to the classified
                // view. Any other value is the single sync entry.
                if (item == 100){
                    doChangeMode();
                }else{
                    getFavorData();
                }

            }
        });
        dialog.show();
    }

    /**
     * Finishing here means the flat screen and the classified screen are not both left on the back
     * stack.
     */
    private void doChangeMode(){
        MyCollectionClassifiedActivity.start(mContext);
        finish();
    }

    private void showClearSheet() {

        String clearText = getString(R.string.clear_all);
        List<String> lists = new ArrayList<>();
        lists.add(clearText);

        BottomListDialog dialog = new BottomListDialog(this,lists,true);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // Any value other than 100 is the single clear entry of this sheet.
                if (item == 100){
                    doChangeMode();
                }else{
                    clearAll();
                }

            }
        });
        dialog.show();
    }

    private void showSyncAndClearSheet() {
        String synchronizationData = getString(R.string.synchronization_data);
        String clearText = getString(R.string.clear_all);
        List<String> lists = new ArrayList<>();
        lists.add(synchronizationData);
        lists.add(clearText);

        BottomListDialog dialog = new BottomListDialog(this,lists,true);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // With two entries, position 0 is sync and any other position, which is 1, is
                // clear.
                if (item == 100){
                    doChangeMode();
                }else if (item == 0){
                    getFavorData();
                }else{
                    clearAll();
                }

            }
        });
        dialog.show();
    }
    private void getFavorData(){
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("event_me_highlight_sync");
        UserHttpHelper.getInstace(this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(),
                -1L, new BaseHttpCallBack<LabelResponse>(LabelResponse.class,this) {
                    @Override
                    public void setShowProgress(boolean showProgress) {
                        // Ignores the requested value and always passes true, so a progress
                        // indicator shows during the sync request.
                        super.setShowProgress(true);
                    }

                    @Override
                    public void onResultSuccess(Object s, LabelResponse t) {
                        if (t.getData() != null){
                            for (LabelDto labelDto : t.getData()){
                                // Each downloaded label is stamped with the current user id before
                                // it is stored.
                                labelDto.setUserId(PersonPre.getUserID());
                                // Five-part ids end with book, chapter and verse; otherwise start at the first numeric part
                                if (labelDto.getId().split("&").length == 5){

                                    // For example, an id of a&b&40&3&16 gives book 40, chapter 3,
                                    // verse 16.
                                    labelDto.setBookId(Integer.parseInt(labelDto.getId().split("&")[2]));
                                    labelDto.setChapterId(Integer.parseInt(labelDto.getId().split("&")[3]));
                                    labelDto.setVerseId(Integer.parseInt(labelDto.getId().split("&")[4]));
                                }else{
                                    // Finds the first part made only of digits. For x&40&3&16,
                                    // start becomes 1, and the length 4 equals 1 + 3, so the
                                    // fields become book 40, chapter 3, verse 16.
                                    int start = -1;
                                    for (int i = 0; i<labelDto.getId().split("&").length;i++){
                                        if (TextUtils.isDigitsOnly(labelDto.getId().split("&")[i])){
                                            start = i;
                                            break;
                                        }
                                    }

                                    // If no part is numeric, or the parts after the numeric one
                                    // are not exactly three, the ids are left unset, but the label
                                    // is still stored below.
                                    if (start != -1){
                                        if (labelDto.getId().split("&").length == start + 3){
                                            labelDto.setBookId(Integer.parseInt(labelDto.getId().split("&")[start]));
                                            labelDto.setChapterId(Integer.parseInt(labelDto.getId().split("&")[start+1]));
                                            labelDto.setVerseId(Integer.parseInt(labelDto.getId().split("&")[start+2]));
                                        }

                                    }
                                }

                                // The list is rebuilt from the store after every stored label, so
                                // once the loop ends the rows include all synced labels.
                                highLightDao.addHigh(labelDto);
                                initData();
                            }
                            noMark.setVisibility(collectionAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }
    /**
     * Logged-in users go through two confirmations and a server request, and nothing local changes
     * until the server answers. Logged-out users confirm once and the local store is cleared at
     * once.
     */
    private void clearAll(){
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("event_me_highlight_clean");
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            DialogHelper.showEasyDialog(this,getString(R.string.are_you_sure_clear_all_draw_online), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showEasyDialog(MyCollectionActivity.this,getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpHelper.getInstace(MyCollectionActivity.this).clearFavor(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,MyCollectionActivity.this) {
                                @Override
                                public void onResultSuccess(Object s, CommonResponse t) {
                                    // Local rows and stored highlights are cleared only when the
                                    // server reports 1. Any other value leaves everything in
                                    // place.
                                    if (t.getData() == 1){
                                        collectionAdapter.clear();
                                        // The logged-in branch clears by user id, while the
                                        // logged-out branch calls the no-argument clearHigh.
                                        highLightDao.clearHigh(PersonPre.getUserID());
                                        // Posting the "draw" MessageEvent lets EventBus
                                        // subscribers elsewhere react to the cleared highlights.
                                        EventBus.getDefault().post(new MessageEvent("draw"));
                                        noMark.setVisibility(View.VISIBLE);
                                    }

                                }
                            });

                        }
                    });

                }
            });
        }else{
            DialogHelper.showEasyDialog(this,getString(R.string.confirm_delete_all_draw), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    collectionAdapter.clear();
                    highLightDao.clearHigh();
                    if (collectionAdapter.isEmpty()){
                        noMark.setVisibility(View.VISIBLE);
                    }else{
                        noMark.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new MessageEvent("draw"));

                }
            });
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result 2004 removes the returned book's row. Result 2005 lowers that book's count by
        // one. Any other result that carries an intent is forwarded to this screen's caller as
        // RESULT_OK, and this screen closes. A missing book extra reads as -1 and is ignored.
        if (requestCode == 1020){
            if (resultCode == 2004){
                if (intent!= null){
                    int book = intent.getIntExtra("BIBLE_VIPcleared_collection_book",-1);
                    if (book != -1){
                        collectionAdapter.removeBook(book);
                    }

                }
            }else if (resultCode == 2005){
                if (intent!= null){
                    int book = intent.getIntExtra("BIBLE_VIPcleared_collection_book",-1);
                    if (book != -1){
                        collectionAdapter.minusBookNum(book);
                    }

                }
            }else{
                if (intent!= null){
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        }
    }


    /**
     * Holds one CollectionSortDto per book in the inherited mDataList. removeBook and minusBookNum
     * let onActivityResult patch single rows without reloading the store.
     */
    private class CollectionAdapter extends BaseListAdapter<CollectionSortDto> {
        private LayoutInflater inflater;

        public CollectionAdapter(){
            mContext = MyCollectionActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * The scan does not stop at the first match, so if a book id appeared twice the last
         * matching row would be removed. If the book is absent, pos stays -1 and nothing changes.
         */
        private void removeBook(int book){
            int pos = -1;
            for (int i = 0;i<mDataList.size();i++){
                if (mDataList.get(i).getBookId() == book){
                    pos = i;
                }
            }
            if (pos != -1){
                remove(pos);
            }
        }

        private void minusBookNum(int book){
            int pos = -1;
            for (int i = 0;i<mDataList.size();i++){
                if (mDataList.get(i).getBookId() == book){
                    pos = i;
                }
            }
            if (pos != -1){
                // The same object is changed and put back at its position. notifyDataSetChanged is
                // what makes the list redraw the new count.
                CollectionSortDto collectionSortDto = mDataList.get(pos);
                collectionSortDto.setCollectionNum(collectionSortDto.getCollectionNum() - 1);
                mDataList.set(pos,collectionSortDto);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so the row layout is
            // inflated only for new views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_my_collection, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The book name comes from the Bible the user is currently reading, looked up by the
            // row's book id as a string.
            holder.collectionBook.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),""+mDataList.get(position).getBookId()));
            holder.collectionNum.setText(""+mDataList.get(position).getCollectionNum());

            // Colours are set again on every bind, so recycled rows match the current dark mode
            // setting.
            holder.collectionBook.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.collectionNum.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.collection_book)
            TextView collectionBook;
            @ViewInject(R.id.collection_num)
            TextView collectionNum;

            ViewHolder(View view) {
                // xUtils fills the @ViewInject fields from the row view, which is why the fields
                // are never assigned by hand.
                x.view().inject(this, view);
            }
        }
    }

}
