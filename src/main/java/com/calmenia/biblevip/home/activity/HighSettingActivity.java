/*
 * Shows the advanced reading settings screen and keeps each on/off switch in step with a flag
 * stored through PersonPre. initWidget first shows or hides groups of rows by easy reading mode,
 * idea display and sign-in state. It then marks every switch selected from its saved value and
 * builds the conversion popup. onClick handles every tappable id: it reads the current stored
 * value, writes the opposite or a fixed choice, updates the switch, and usually posts a
 * MessageEvent so listening screens can refresh. Some toggles also log an analytics event, and a
 * few wait for a confirming dialog before changing anything.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.CommonFunctionPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set)
public class HighSettingActivity extends BaseBibleActivity {
    @ViewInject(R.id.move_to_max)
    ImageView moveToMax;
    @ViewInject(R.id.use_voice_up_down)
    ImageView voiceUpDown;
    @ViewInject(R.id.bible_note_visible)
    ImageView noteVisible;
    @ViewInject(R.id.date_mode)
    ImageView dateMode;
    @ViewInject(R.id.date_into_next)
    ImageView dateIntoNext;
    /**
     * Shown only while card mode is on and signed in, and hidden otherwise; date_mode clicks flip
     * it together with the stored card mode.
     */
    @ViewInject(R.id.into_next)
    FrameLayout intoNext;
    @ViewInject(R.id.in_to_show_container)
    LinearLayout intoShowContainer;
    @ViewInject(R.id.scroll_max_container)
    FrameLayout scrollMaxContainer;
    @ViewInject(R.id.scroll_by_volume_container)
    FrameLayout scrollByVolContainer;
    @ViewInject(R.id.note_num_container)
    FrameLayout noteNumContainer;
    @ViewInject(R.id.card_mode_container)
    FrameLayout cardModeContainer;
    @ViewInject(R.id.daily_show_container)
    FrameLayout dailyShowContainer;
    @ViewInject(R.id.bible_choose)
    LinearLayout bibleChoose;
    @ViewInject(R.id.catalog_choose)
    LinearLayout catalogChoose;
    @ViewInject(R.id.visible_chapter_image)
    ImageView chapterImage;
    @ViewInject(R.id.visible_intro_video)
    ImageView introVideo;
    @ViewInject(R.id.verse_num_visible)
    ImageView verseNumVisible;
    /**
     * Divider that is shown and hidden together with cardModeContainer, so the two always share
     * one visibility.
     */
    @ViewInject(R.id.card_line)
    View cardLine;
    @ViewInject(R.id.daily_word_visible)
    ImageView dailyWordVisible;
    @ViewInject(R.id.idea_all)
    LinearLayout ideaAll;
    @ViewInject(R.id.idea_list_show)
    ImageView ideaListShow;
    @ViewInject(R.id.screen_on)
    ImageView screenOn;
    @ViewInject(R.id.bible_history_show)
    ImageView bibleHistoryShow;
    @ViewInject(R.id.intro_show)
    ImageView introShow;
    @ViewInject(R.id.show_idea)
    ImageView showIdea;
    @ViewInject(R.id.verse_title_visible)
    ImageView verseTitleShow;
    @ViewInject(R.id.verse_next)
    ImageView verseNext;
    @ViewInject(R.id.every_bible_high)
    ImageView everyBibleHigh;
    /**
     * Visible exactly when the stored idea-show flag is on; the show_idea click keeps it in step
     * after setup.
     */
    @ViewInject(R.id.idea_list_container)
    FrameLayout ideaListContainer;
    @ViewInject(R.id.tv_verse)
    TextView tv_verse;
    @ViewInject(R.id.img_press_to_search)
    ImageView img_press_to_search;
    @ViewInject(R.id.img_verse_underlink)
    ImageView img_verse_underlink;
    @ViewInject(R.id.img_verse_img)
    ImageView img_verse_img;
    /**
     * Bottom popup listing the three conversion choices; built once in initPop and reused every
     * time god_change is tapped.
     */
    private CommonFunctionPop commonFunctionPop;

    @Override
    public void initWidget( Bundle savedInstanceState ) {
        // Base setup runs first, before any of the injected views below are touched.
        super.initWidget( savedInstanceState );

        dailyShowContainer.setVisibility( View.VISIBLE );
        intoShowContainer.setVisibility( View.VISIBLE );
        intoShowContainer.setVisibility( View.GONE );

        // Easy reading mode hides the scroll, volume paging, note number, card mode and idea rows,
        // so none of those switches can be reached while it is on.
        if ( PersonPre.isReadEasyMode() ) {
            scrollMaxContainer.setVisibility( View.GONE );
            scrollByVolContainer.setVisibility( View.GONE );
            noteNumContainer.setVisibility( View.GONE );
            cardModeContainer.setVisibility( View.GONE );
            cardLine.setVisibility( View.GONE );
            intoNext.setVisibility( View.GONE );
            ideaAll.setVisibility( View.GONE );

        } else {

            // Outside easy mode the idea group is always shown, but its list sub-row follows the
            // saved idea-show flag.
            ideaAll.setVisibility( View.VISIBLE );
            if ( PersonPre.isIdeaShow() ) {
                ideaListContainer.setVisibility( View.VISIBLE );
            } else {
                ideaListContainer.setVisibility( View.GONE );
            }
            // A non-empty user ID counts as signed in, and only then is the card-mode row offered.
            // intoNext is first hidden and then shown only if card mode is saved as on. Example:
            // signed in with card mode off leaves cardModeContainer visible and intoNext hidden.
            if ( !TextUtils.isEmpty( PersonPre.getUserID() ) ) {
                cardModeContainer.setVisibility( View.VISIBLE );
                cardLine.setVisibility( View.VISIBLE );
                intoNext.setVisibility( View.GONE );
                if ( PersonPre.getCardMode() ) {
                    intoNext.setVisibility( View.VISIBLE );
                }
            } else {
                cardLine.setVisibility( View.GONE );
                cardModeContainer.setVisibility( View.GONE );
                intoNext.setVisibility( View.GONE );
            }
        }


        // Each switch's selected state mirrors its stored flag; every click handler writes the
        // flag and the switch together, so the two stay equal after this point.
        ideaListShow.setSelected( PersonPre.isIdeaScroll() );
        showIdea.setSelected( PersonPre.isIdeaShow() );
        voiceUpDown.setSelected( PersonPre.getPagingVolume() );
        noteVisible.setSelected( PersonPre.getHomeNoteShow() );
        introShow.setSelected( PersonPre.getIntroVisible() );
        moveToMax.setSelected( PersonPre.getScrollMax() );
        introShow.setSelected( PersonPre.getIntroVisible() );
        dateIntoNext.setSelected( PersonPre.getCardToNext() );
        // bibleChoose and catalogChoose act as a pair: a stored value of 0 selects the first, 1
        // selects the second, and any other value leaves both unselected.
        bibleChoose.setSelected( PersonPre.getBibleChoose() == 0 );
        catalogChoose.setSelected( PersonPre.getBibleChoose() == 1 );
        chapterImage.setSelected( PersonPre.getChapterImgShow() );
        introVideo.setSelected( PersonPre.getIntroVideoShow() );
        dateMode.setSelected( PersonPre.getCardMode() );
        screenOn.setSelected( PersonPre.isKeepScreenOn() );
        dailyWordVisible.setSelected( PersonPre.getDailyWordShow() );
        verseNumVisible.setSelected( PersonPre.getIsVerseNumShow() );
        bibleHistoryShow.setSelected( PersonPre.getShowTranslate() );
        verseTitleShow.setSelected( PersonPre.getShowVerseTitle() );
        verseNext.setSelected( PersonPre.getReadMode() );
        everyBibleHigh.setSelected( PersonPre.getEveryBibleHigh() );
        img_press_to_search.setSelected( PersonPre.getPressToSearch() );
        img_verse_underlink.setSelected( PersonPre.getVerseUnderlink() );
        img_verse_img.setSelected( PersonPre.getVerseImg() );

        // Built here so the popup already holds the saved conversion index before the user can tap
        // god_change.
        initPop();

        tv_verse.setText( R.string.verse_show_with_line );

    }

    /**
     * Builds the conversion popup and wires its choice straight into storage. The list position a
     * user taps is the value saved, so the order of the entries below defines what each stored
     * number means.
     */
    private void initPop() {
        List< String > strings = new ArrayList<>();
        // Position 0, no conversion; positions 1 and 2 convert between the two names in opposite
        // directions.
        strings.add( "不转换" );
        strings.add( "将 神转换为上帝" );
        strings.add( "将上帝转换为 神" );

        commonFunctionPop = new CommonFunctionPop( this, strings );

        // The saved index is used directly as the list position, so it lines up with the three
        // entries above.
        commonFunctionPop.setSelectPosition( PersonPre.getChangeGod() );

        commonFunctionPop.setItemClickListener( new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick( int position ) {
                // Saves the tapped position, posts "note" so listeners can redraw with the new
                // conversion, and then closes the popup.
                PersonPre.saveChangeGod( position );
                EventBus.getDefault().post( new MessageEvent( "note" ) );
                commonFunctionPop.dismiss();
            }
        } );
    }

    /**
     * xUtils routes clicks on every listed id to onClick. copy_style_choose and god_change have no
     * injected field and are handled only by id here.
     */
    @Event( { R.id.activity_back, R.id.move_to_max, R.id.verse_next,
            R.id.use_voice_up_down, R.id.bible_note_visible, R.id.date_mode,
            R.id.date_into_next, R.id.bible_choose, R.id.catalog_choose, R.id.copy_style_choose, R.id.visible_chapter_image, R.id.visible_intro_video
            , R.id.verse_num_visible, R.id.daily_word_visible, R.id.bible_history_show, R.id.intro_show, R.id.screen_on, R.id.idea_list_show, R.id.show_idea
            , R.id.god_change, R.id.verse_title_visible, R.id.every_bible_high
            , R.id.img_press_to_search, R.id.img_verse_img, R.id.img_verse_underlink
    } )
    private void onClick( View view ) {
        // Most branches follow one pattern: read the stored flag, save its opposite, and set the
        // matching switch to the new value. After that, a MessageEvent with a fixed tag is posted
        // for listeners elsewhere.
        switch ( view.getId() ) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.every_bible_high:
                // Flips the every-verse highlight flag and always posts "every_high", whichever
                // way it went.
                if ( PersonPre.getEveryBibleHigh() ) {
                    PersonPre.saveEveryBibleHigh( false );
                    everyBibleHigh.setSelected( false );
                } else {
                    PersonPre.saveEveryBibleHigh( true );
                    everyBibleHigh.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "every_high" ) );

                break;
            case R.id.god_change:
                // Only opens the popup; the stored value changes later, in the listener set in
                // initPop.
                commonFunctionPop.showAtLocation( view, Gravity.BOTTOM, 0, 0 );
                break;
            case R.id.verse_title_visible:
                if ( PersonPre.getShowVerseTitle() ) {
                    PersonPre.saveShowVerseTitle( false );
                    verseTitleShow.setSelected( false );
                } else {
                    PersonPre.saveShowVerseTitle( true );
                    verseTitleShow.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "note" ) );

                break;
            case R.id.copy_style_choose:

                // Opens the copy style screen, then logs that the page was opened.
                startActivityClass( CopyStyleActivity.class );

                new FirebaseUtils( this ).doLogEvent( "page_read_set_adv_copy" );

                break;
            case R.id.idea_list_show:

                if ( PersonPre.isIdeaScroll() ) {
                    PersonPre.saveIdeaScroll( false );
                    ideaListShow.setSelected( false );
                } else {
                    PersonPre.saveIdeaScroll( true );
                    ideaListShow.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "idea_scroll" ) );

                break;
            case R.id.show_idea:

                // A new FirebaseUtils per click; the "target" put in its bundle is "2" when
                // turning off and "1" when turning on, and it is logged after the flag is saved.
                FirebaseUtils firebaseUtils = new FirebaseUtils( this );

                if ( PersonPre.isIdeaShow() ) {
                    PersonPre.saveIdeaShow( false );
                    showIdea.setSelected( false );
                    // Hides the idea list row together with the flag, matching the rule initWidget
                    // uses when the screen opens.
                    ideaListContainer.setVisibility( View.GONE );
                    firebaseUtils.getBundle().putString( "target", "2" );
                } else {
                    firebaseUtils.getBundle().putString( "target", "1" );
                    PersonPre.saveIdeaShow( true );
                    showIdea.setSelected( true );
                    ideaListContainer.setVisibility( View.VISIBLE );
                }
                firebaseUtils.doLogEvent( "event_read_set_adv_through" );


                EventBus.getDefault().post( new MessageEvent( "idea_show" ) );

                break;
            case R.id.bible_history_show:
                if ( PersonPre.getShowTranslate() ) {
                    PersonPre.saveShowTranslate( false );
                    bibleHistoryShow.setSelected( false );
                } else {
                    PersonPre.saveShowTranslate( true );
                    bibleHistoryShow.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "trans_show" ) );
                break;
            case R.id.move_to_max:
                FirebaseUtils firebaseUtils1 = new FirebaseUtils( this );
                // Only the closing path posts "scroll_max_close"; turning the flag on posts no
                // event, but both paths log the analytics event.
                if ( PersonPre.getScrollMax() ) {
                    moveToMax.setSelected( false );
                    PersonPre.saveScrollMax( false );
                    EventBus.getDefault().post( new MessageEvent( "scroll_max_close" ) );
                    firebaseUtils1.getBundle().putString( "target", "2" );
                } else {
                    moveToMax.setSelected( true );
                    PersonPre.saveScrollMax( true );
                    firebaseUtils1.getBundle().putString( "target", "1" );

                }
                firebaseUtils1.doLogEvent( "event_read_set_adv_full" );

                break;
            case R.id.use_voice_up_down:
                // Volume-key paging is only stored; no event is posted, so it takes effect
                // wherever the flag is next read.
                if ( PersonPre.getPagingVolume() ) {
                    PersonPre.savePagingVolume( false );
                    voiceUpDown.setSelected( false );
                } else {
                    PersonPre.savePagingVolume( true );
                    voiceUpDown.setSelected( true );
                }
                break;
            case R.id.bible_note_visible:
                if ( PersonPre.getHomeNoteShow() ) {
                    PersonPre.saveHomeNoteShow( false );
                    noteVisible.setSelected( false );
                } else {
                    PersonPre.saveHomeNoteShow( true );
                    noteVisible.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "note" ) );
                break;
            case R.id.date_mode:
                // Card mode also drives intoNext's visibility, so the card-to-next switch appears
                // and disappears with it. "date" is posted either way.
                if ( PersonPre.getCardMode() ) {
                    dateMode.setSelected( false );
                    PersonPre.saveCardMode( false );
                    intoNext.setVisibility( View.GONE );
                } else {
                    dateMode.setSelected( true );
                    PersonPre.saveCardMode( true );
                    intoNext.setVisibility( View.VISIBLE );
                }
                EventBus.getDefault().post( new MessageEvent( "date" ) );
                break;
            case R.id.date_into_next:
                // Stored only; no event is posted for this flag.
                if ( PersonPre.getCardToNext() ) {
                    dateIntoNext.setSelected( false );
                    PersonPre.saveCardToNext( false );
                } else {
                    dateIntoNext.setSelected( true );
                    PersonPre.saveCardToNext( true );
                }
                break;
            case R.id.bible_choose:
                // Radio-style choice: saving 0 or 1 and selecting one view while clearing the
                // other, so tapping the already-chosen item changes nothing.
                PersonPre.saveBibleChoose( 0 );
                bibleChoose.setSelected( true );
                catalogChoose.setSelected( false );
                break;
            case R.id.catalog_choose:
                PersonPre.saveBibleChoose( 1 );
                bibleChoose.setSelected( false );
                catalogChoose.setSelected( true );
                break;
            case R.id.visible_chapter_image:


                FirebaseUtils firebaseUtils2 = new FirebaseUtils( this );
                // Logs "target" "2" when hiding chapter images and "1" when showing them, then
                // posts "note" in both cases.
                if ( PersonPre.getChapterImgShow() ) {
                    PersonPre.saveChapterImgShow( false );
                    chapterImage.setSelected( false );
                    firebaseUtils2.getBundle().putString( "target", "2" );
                } else {
                    PersonPre.saveChapterImgShow( true );
                    chapterImage.setSelected( true );
                    firebaseUtils2.getBundle().putString( "target", "1" );
                }
                firebaseUtils2.doLogEvent( "event_read_set_adv_image" );
                EventBus.getDefault().post( new MessageEvent( "note" ) );
                break;
            case R.id.visible_intro_video:

                FirebaseUtils firebaseUtils3 = new FirebaseUtils( this );
                // Logs "target" "2" when turning the intro video off and "3" when turning it on,
                // then posts "note" in both cases.
                if ( PersonPre.getIntroVideoShow() ) {
                    PersonPre.saveIntroVideoShow( false );
                    introVideo.setSelected( false );
                    firebaseUtils3.getBundle().putString( "target", "2" );
                } else {
                    firebaseUtils3.getBundle().putString( "target", "3" );
                    PersonPre.saveIntroVideoShow( true );
                    introVideo.setSelected( true );
                }
                firebaseUtils3.doLogEvent( "event_read_set_adv_video" );
                EventBus.getDefault().post( new MessageEvent( "note" ) );
                break;
            case R.id.verse_num_visible:
                // Posts "verse_change" after either direction so listeners can redraw verse
                // numbers.
                if ( PersonPre.getIsVerseNumShow() ) {
                    PersonPre.saveIsVerseNumShow( false );
                    verseNumVisible.setSelected( false );
                } else {
                    PersonPre.saveIsVerseNumShow( true );
                    verseNumVisible.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "verse_change" ) );
                break;
            case R.id.daily_word_visible:
                // Turning the daily word off needs confirmation. Cancel only dismisses the dialog,
                // while confirm saves false, clears the switch and posts "daily_share_show_close".
                // Until then nothing changes.
                if ( PersonPre.getDailyWordShow() ) {
                    String str = getString( R.string.daily_show_notice );
                    DialogHelper.showEasyDialog( this, str, getString( R.string.cancel ), getString( R.string.confirm ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            PersonPre.saveDailyWordShow( false );
                            dailyWordVisible.setSelected( false );
                            EventBus.getDefault().post( new MessageEvent( "daily_share_show_close" ) );
                            dialog.dismiss();
                        }
                    } );
                } else {
                    // Turning it back on is immediate, and no event is posted on this path.
                    PersonPre.saveDailyWordShow( true );
                    dailyWordVisible.setSelected( true );
                }

                break;
            case R.id.intro_show:
                FirebaseUtils firebaseUtils4 = new FirebaseUtils( this );
                // Saves through saveIntroVisibleIn, which is the setter paired with
                // getIntroVisible. It logs "target" "2" or "1" and always posts
                // "intro_visible_change".
                if ( PersonPre.getIntroVisible() ) {
                    PersonPre.saveIntroVisibleIn( false );
                    introShow.setSelected( false );
                    firebaseUtils4.getBundle().putString( "target", "2" );
                } else {
                    PersonPre.saveIntroVisibleIn( true );
                    introShow.setSelected( true );
                    firebaseUtils4.getBundle().putString( "target", "1" );
                }
                firebaseUtils4.doLogEvent( "event_read_set_adv_infos" );
                EventBus.getDefault().post( new MessageEvent( "intro_visible_change" ) );
                break;
            case R.id.screen_on:
                // Posts "screen" after either change so listeners can apply the keep-screen-on
                // flag.
                if ( PersonPre.isKeepScreenOn() ) {
                    PersonPre.saveKeepScreenOn( false );
                    screenOn.setSelected( false );
                } else {
                    PersonPre.saveKeepScreenOn( true );
                    screenOn.setSelected( true );
                }
                EventBus.getDefault().post( new MessageEvent( "screen" ) );
                break;
            case R.id.verse_next:
                // Turning the verse mode off is immediate. Turning it on waits for the dialog: the
                // switch and stored mode change only inside the listener passed to showEasyDialog.
                if ( PersonPre.getReadMode() ) {
                    verseNext.setSelected( false );
                    PersonPre.saveReadMode( false );
                    EventBus.getDefault().post( new MessageEvent( "note" ) );
                } else {
                    DialogHelper.showEasyDialog( this, getString( R.string.open_line_notice )
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    verseNext.setSelected( true );
                                    PersonPre.saveReadMode( true );
                                    EventBus.getDefault().post( new MessageEvent( "note" ) );
                                }
                            } );
                }
                // "note" is posted on both branches, each time only after the stored mode has
                // changed.
                break;
            case R.id.img_press_to_search:
                // Press-to-search only stores its flag and logs "target" "2" or "1"; no
                // MessageEvent is posted.
                FirebaseUtils utils = new FirebaseUtils( this );
                if ( PersonPre.getPressToSearch() ) {
                    img_press_to_search.setSelected( false );
                    PersonPre.savePressToSearch( false );
                    utils.getBundle().putString( "target", "2" );
                } else {
                    img_press_to_search.setSelected( true );
                    PersonPre.savePressToSearch( true );
                    utils.getBundle().putString( "target", "1" );
                }
                utils.doLogEvent( "event_read_set_adv_press" );
                break;
            case R.id.img_verse_img:
                // Turning verse images off happens at once and is logged with "target" "2".
                // Turning them on shows an explanatory dialog first, and the "1" log is written
                // only from its listener.
                if ( PersonPre.getVerseImg() ) {
                    img_verse_img.setSelected( false );
                    PersonPre.saveVerseImg( false );
                    FirebaseUtils utils1 = new FirebaseUtils( this );
                    utils1.getBundle().putString( "target", "2" );
                    utils1.doLogEvent( "event_read_set_adv_commimg" );
                } else {


                    // The dialog message is a styled span. The whole text is sized and coloured
                    // first, and then one placeholder inside it is swapped for an icon.
                    String message = getString( R.string.verse_img_msg );
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder( message );
                    // The true flag makes the size 16 density-independent pixels rather than raw
                    // pixels.
                    spannableStringBuilder.setSpan(
                            new AbsoluteSizeSpan( 16, true ), 0, message.length()
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                    // Text colour follows the stored dark-mode flag, so the message stays readable
                    // against either theme's dialog.
                    spannableStringBuilder.setSpan( new ForegroundColorSpan( ContextCompat.getColor( this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light ) ), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                    Drawable d = getResources().getDrawable( R.mipmap.home_annotate );
                    // An ImageSpan draws its drawable within these bounds, so they are set to the
                    // icon's own size; without them the icon would have no size to draw.
                    d.setBounds( 0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() );
                    // Replaces the "{Image}" placeholder in the message with the icon
                    ImageSpan span = new ImageSpan( d, ImageSpan.ALIGN_BASELINE );

                    // The verse_img_msg string must contain "{Image}". If it does not, indexOf
                    // returns -1 and setSpan is given a negative start, which
                    // SpannableStringBuilder rejects with an exception.
                    spannableStringBuilder.setSpan( span, message.indexOf( "{Image}" ), message.indexOf( "{Image}" ) + "{Image}".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

                    DialogHelper.showEasyDialog( this, spannableStringBuilder, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            img_verse_img.setSelected( true );
                            PersonPre.saveVerseImg( true );
                            // Uses mContext from the base activity because inside this anonymous
                            // listener, this is the listener, not the activity.
                            FirebaseUtils utils1 = new FirebaseUtils( mContext );
                            utils1.getBundle().putString( "target", "1" );
                            utils1.doLogEvent( "event_read_set_adv_commimg" );
                        }
                    } );
                }
                break;
            case R.id.img_verse_underlink:
                // Turning underlining off offers three buttons. The first two both clear the
                // switch and the stored flag, and differ only in the click flag they save. The
                // third closes with nothing changed.
                if ( PersonPre.getVerseUnderlink() ) {
                    String text = getString( R.string.verse_underlink_msg );
                    DialogHelper.showMoreDialog( this, text, getString( R.string.allow_click )
                            , getString( R.string.dont_allow_clicks ), getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    // Underline off but clicks still allowed:
                                    // saveVerseUnderlinkClick(true).
                                    PersonPre.saveVerseUnderlinkClick( true );
                                    img_verse_underlink.setSelected( false );
                                    PersonPre.saveVerseUnderlink( false );
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    // Underline off and clicks disallowed:
                                    // saveVerseUnderlinkClick(false).
                                    PersonPre.saveVerseUnderlinkClick( false );
                                    img_verse_underlink.setSelected( false );
                                    PersonPre.saveVerseUnderlink( false );
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                }
                            } );
                } else {
                    // Turning underlining on needs no dialog and always re-enables clicks as well,
                    // whatever the click flag was before.
                    img_verse_underlink.setSelected( true );
                    PersonPre.saveVerseUnderlink( true );
                    PersonPre.saveVerseUnderlinkClick( true );
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only the exact pair of request code 1007 and result code 2008 posts "color"; any other
        // result is passed to super and otherwise ignored.
        if ( requestCode == 1007 && resultCode == 2008 ) {
            EventBus.getDefault().post( new MessageEvent( "color" ) );
        }
    }
}
