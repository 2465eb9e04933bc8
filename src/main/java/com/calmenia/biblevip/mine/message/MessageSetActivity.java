/*
 * Shows a screen of 17 toggle icons and keeps their on/off state in noticeSets. noticeSets is a
 * list of seventeen "1"/"0" strings, stored through PersonPre as a JSON array. initWidget loads
 * and checks the stored array, then selects each icon whose slot is "1". onClick flips one slot
 * and its icon together. The list is written back only when leaving through the back key or the
 * activity_back view. Each slot is tied to one icon by index alone, since the stored array holds
 * no names, so the order must match in loading, in the click switch and in storage.
 */
package com.calmenia.biblevip.mine.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message_set)
public class MessageSetActivity extends BaseBibleActivity {
    /**
     * Each injected icon shows one slot's state through its selected flag, so the drawable's
     * selected state is what the user sees as on.
     */
    @ViewInject(R.id.focus_message_on)
    ImageView focusMessageOn;
    @ViewInject(R.id.comment_show)
    ImageView commentShow;
    @ViewInject(R.id.like_show)
    ImageView likeShow;
    @ViewInject(R.id.idea_comment_show)
    ImageView ideaCommentShow;
    @ViewInject(R.id.idea_like_show)
    ImageView ideaLikeShow;
    @ViewInject(R.id.idea_collect_show)
    ImageView ideaCollectShow;
    @ViewInject(R.id.question_answer_show)
    ImageView questionAnswerShow;
    @ViewInject(R.id.common_ask_show)
    ImageView commonAskShow;
    @ViewInject(R.id.at_me_show)
    ImageView atMeShow;
    @ViewInject(R.id.ask_collect_show)
    ImageView askCollectShow;
    @ViewInject(R.id.join_pray_box_show)
    ImageView joinPrayBoxShow;
    @ViewInject(R.id.amen_show)
    ImageView amenShow;
    @ViewInject(R.id.pray_like_show)
    ImageView prayLikeShow;
    @ViewInject(R.id.leaving_message_show)
    ImageView leavingMessageShow;
    @ViewInject(R.id.pray_show)
    ImageView prayShow;
    @ViewInject(R.id.study_comment_show)
    ImageView study_comment_show;
    @ViewInject(R.id.study_like_show)
    ImageView study_like_show;



    /**
     * Indexes 0 to 16 each belong to one icon, in the order assigned below. "1" means on and
     * anything else is treated as off.
     */
    private List<String> noticeSets = new ArrayList<>();
    /**
     * Created in initWidget and used again when saving, so saving relies on initWidget having run
     * first.
     */
    private Gson gson;
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // A stored string is parsed as a JSON string array and appended to the empty list.
        if(!TextUtils.isEmpty(PersonPre.getMessageSetNoticeShow())){
            try{
                noticeSets.addAll(Arrays.asList(gson.fromJson(PersonPre.getMessageSetNoticeShow(),String[].class)));
            }catch (Exception e){
                Log.e("com.biblevip.tag", "initWidget: "+e.getMessage() );
                e.printStackTrace();
            }
        }else{
            // With nothing stored, every toggle starts on.
            for(int i=0;i<17;i++)
                noticeSets.add("1");
        }
        // Any stored list whose length is not 17 is discarded and every slot is set to "1". For
        // example, a stored ["1","0"] has size 2, so all 17 toggles come back on and the stored
        // "0" is lost.
        if(noticeSets.size() != 17){
            noticeSets.clear();
            for(int i=0;i<17;i++)
                noticeSets.add("1");
        }
        // Slot-to-icon mapping: index 0 drives focusMessageOn, 1 commentShow, and so on up to 16
        // for study_like_show. The onClick switch uses the same indexes.
        focusMessageOn.setSelected(noticeSets.get(0).equals("1"));
        commentShow.setSelected(noticeSets.get(1).equals("1"));
        likeShow.setSelected(noticeSets.get(2).equals("1"));
        ideaCommentShow.setSelected(noticeSets.get(3).equals("1"));
        ideaLikeShow.setSelected(noticeSets.get(4).equals("1"));
        ideaCollectShow.setSelected(noticeSets.get(5).equals("1"));
        questionAnswerShow.setSelected(noticeSets.get(6).equals("1"));
        commonAskShow.setSelected(noticeSets.get(7).equals("1"));
        atMeShow.setSelected(noticeSets.get(8).equals("1"));
        askCollectShow.setSelected(noticeSets.get(9).equals("1"));
        joinPrayBoxShow.setSelected(noticeSets.get(10).equals("1"));
        amenShow.setSelected(noticeSets.get(11).equals("1"));
        prayLikeShow.setSelected(noticeSets.get(12).equals("1"));
        leavingMessageShow.setSelected(noticeSets.get(13).equals("1"));
        prayShow.setSelected(noticeSets.get(14).equals("1"));
        study_comment_show.setSelected(noticeSets.get(15).equals("1"));
        study_like_show.setSelected(noticeSets.get(16).equals("1"));
    }
    @Override
    public void onBackPressed() {
        // The save runs before super.onBackPressed, which is what leaves the screen, so changes
        // are stored first.
        PersonPre.saveMessageSetNoticeShow(gson.toJson(noticeSets));
        super.onBackPressed();
    }

    /**
     * xUtils registers this method as the click listener for every listed id. An id added to the
     * layout must be listed here and handled in the switch.
     */
    @Event(value = {R.id.activity_back,R.id.focus_message_on,R.id.comment_show,
            R.id.like_show,R.id.idea_comment_show,R.id.idea_like_show,R.id.idea_collect_show,
            R.id.question_answer_show,R.id.common_ask_show,R.id.at_me_show,
            R.id.ask_collect_show, R.id.join_pray_box_show, R.id.amen_show,
            R.id.pray_like_show, R.id.leaving_message_show, R.id.pray_show,
            R.id.study_comment_show,R.id.study_like_show
            },type=View.OnClickListener.class)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                // The serialized list is logged before saving, so the log shows exactly what is
                // stored.
                Log.e("com.biblevip.tag", "onClick: "+gson.toJson(noticeSets) );
                PersonPre.saveMessageSetNoticeShow(gson.toJson(noticeSets));
                // This path finishes directly instead of going through onBackPressed, so it
                // repeats the save itself.
                finish();
                break;
            // Each toggle case flips its slot and the icon's selected flag together, keeping the
            // list and the screen in step. For example, slot 0 at "1" becomes "0" and
            // focusMessageOn is deselected, and a second tap sets both back.
            case R.id.focus_message_on:
                if(noticeSets.get(0).equals("1")){
                    noticeSets.set(0,"0");
                    focusMessageOn.setSelected(false);
                }
                else{
                    noticeSets.set(0,"1");
                    focusMessageOn.setSelected(true);
                }
                break;
            // The cases follow the same index order as initWidget: comment_show uses slot 1,
            // like_show slot 2, and so on.
            case R.id.comment_show:
                if(noticeSets.get(1).equals("1")){
                    noticeSets.set(1,"0");
                    commentShow.setSelected(false);
                }
                else{
                    noticeSets.set(1,"1");
                    commentShow.setSelected(true);
                }
                break;
            case R.id.like_show:
                if(noticeSets.get(2).equals("1")){
                    noticeSets.set(2,"0");
                    likeShow.setSelected(false);
                }
                else{
                    noticeSets.set(2,"1");
                    likeShow.setSelected(true);
                }
                break;
            case R.id.idea_comment_show:
                if(noticeSets.get(3).equals("1")){
                    noticeSets.set(3,"0");
                    ideaCommentShow.setSelected(false);
                }
                else{
                    noticeSets.set(3,"1");
                    ideaCommentShow.setSelected(true);
                }
                break;
            case R.id.idea_like_show:
                if(noticeSets.get(4).equals("1")){
                    noticeSets.set(4,"0");
                    ideaLikeShow.setSelected(false);
                }
                else{
                    noticeSets.set(4,"1");
                    ideaLikeShow.setSelected(true);
                }
                break;
            case R.id.idea_collect_show:
                if(noticeSets.get(5).equals("1")){
                    noticeSets.set(5,"0");
                    ideaCollectShow.setSelected(false);
                }
                else{
                    noticeSets.set(5,"1");
                    ideaCollectShow.setSelected(true);
                }
                break;
            case R.id.question_answer_show:
                if(noticeSets.get(6).equals("1")){
                    noticeSets.set(6,"0");
                    questionAnswerShow.setSelected(false);
                }
                else{
                    noticeSets.set(6,"1");
                    questionAnswerShow.setSelected(true);
                }
                break;
            case R.id.common_ask_show:
                if(noticeSets.get(7).equals("1")){
                    noticeSets.set(7,"0");
                    commonAskShow.setSelected(false);
                }
                else{
                    noticeSets.set(7,"1");
                    commonAskShow.setSelected(true);
                }
                break;
            // at_me_show uses slot 8. A tap changes only memory until the list is saved on
            // leaving.
            case R.id.at_me_show:
                if(noticeSets.get(8).equals("1")){
                    noticeSets.set(8,"0");
                    atMeShow.setSelected(false);
                }
                else{
                    noticeSets.set(8,"1");
                    atMeShow.setSelected(true);
                }
                break;
            case R.id.ask_collect_show:
                if(noticeSets.get(9).equals("1")){
                    noticeSets.set(9,"0");
                    askCollectShow.setSelected(false);
                }
                else{
                    noticeSets.set(9,"1");
                    askCollectShow.setSelected(true);
                }
                break;
            case R.id.join_pray_box_show:
                if(noticeSets.get(10).equals("1")){
                    noticeSets.set(10,"0");
                    joinPrayBoxShow.setSelected(false);
                }
                else{
                    noticeSets.set(10,"1");
                    joinPrayBoxShow.setSelected(true);
                }
                break;
            // amen_show uses slot 11. Slots 10 to 14 sit next to each other and must not be
            // reordered without also changing the stored data.
            case R.id.amen_show:
                if(noticeSets.get(11).equals("1")){
                    noticeSets.set(11,"0");
                    amenShow.setSelected(false);
                }
                else{
                    noticeSets.set(11,"1");
                    amenShow.setSelected(true);
                }
                break;
            case R.id.pray_like_show:
                if(noticeSets.get(12).equals("1")){
                    noticeSets.set(12,"0");
                    prayLikeShow.setSelected(false);
                }
                else{
                    noticeSets.set(12,"1");
                    prayLikeShow.setSelected(true);
                }
                break;
            case R.id.leaving_message_show:
                if(noticeSets.get(13).equals("1")){
                    noticeSets.set(13,"0");
                    leavingMessageShow.setSelected(false);
                }
                else{
                    noticeSets.set(13,"1");
                    leavingMessageShow.setSelected(true);
                }
                break;
            case R.id.pray_show:
                if(noticeSets.get(14).equals("1")){
                    noticeSets.set(14,"0");
                    prayShow.setSelected(false);
                }
                else{
                    noticeSets.set(14,"1");
                    prayShow.setSelected(true);
                }
                break;
            // The two study toggles use the last two slots, 15 and 16, which is why the list has
            // exactly 17 entries.
            case R.id.study_comment_show:
                if(noticeSets.get(15).equals("1")){
                    noticeSets.set(15,"0");
                    study_comment_show.setSelected(false);
                }
                else{
                    noticeSets.set(15,"1");
                    study_comment_show.setSelected(true);
                }
                break;
            case R.id.study_like_show:
                if(noticeSets.get(16).equals("1")){
                    noticeSets.set(16,"0");
                    study_like_show.setSelected(false);
                }
                else{
                    noticeSets.set(16,"1");
                    study_like_show.setSelected(true);
                }
                break;
            // Every listed id has its own case, so default only guards against ids that are not in
            // the switch.
            default:
                break;
        }
    }
}
