/*
 * Drives a home-screen widget that shows a reading title, one numbered line of text and previous,
 * play and next buttons for the voice reading service. The system creates a new provider for each
 * broadcast, so the title, loaded lines, chosen index and last widget id are kept in static fields
 * between onReceive calls. Standard widget broadcasts reach onUpdate and onEnabled through super.
 * The app's own DATA actions first redraw every instance through onUpView, then patch the shared
 * RemoteViews with the new title, lines and play state. The buttons are wired to the service only
 * when a title is known, or in setData and onEnabled when PersonPre.isInitVoice() holds; otherwise
 * every tap opens WelcomeActivity.
 */
package com.calmenia.biblevip.home.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of App Widget functionality.
 */
public class ReadSingleLineWidget extends AppWidgetProvider {

    /**
     * Lines loaded for the current content; the display shows entry choosed as "index+1.text". The
     * list is replaced as a whole only when a new non-empty load arrives.
     */
    private static ArrayList<String>list=new ArrayList<>();
    /**
     * Title in "left%right" form: the part before the first % goes to read_title and the next part
     * to read_type, so "A%B" shows A and B.
     */
    private static String title;
    /**
     * Zero-based index into list of the line on display; -1 means no line has been chosen yet.
     */
    private static int choosed =-1;
    /**
     * Key of the last content load; if the same key arrives again, the database load is skipped,
     * so list and choosed are kept.
     */
    private static String cacheId="";
    /**
     * Set to 1 once onUpdate or onEnabled has run, and to -1 by onDisabled after the last instance
     * is removed.
     */
    public static int mode=-1;
    /**
     * Play-icon hint read by updateAppWidget: 1 shows pause, 2 shows play, 0 falls back to pause.
     * onReceive sets it just before onUpView and resets it afterwards, so it affects only that one
     * redraw.
     */
    private static int type=0;
    /**
     * Shared view set that setData, onEnabled and the content.DATA case patch in place;
     * updateAppWidget replaces it with a fresh one.
     */
    private static RemoteViews remoteViews;
    /**
     * Id of the last instance drawn by updateAppWidget.
     */
    private static int cacheAppWidgetId;
    private String TAG="ReadSingleLineWidget";
    /**
     * Instance field, so it lasts only as long as this provider object; getBibleReadDao creates it
     * on first use.
     */
    private BibleReadDao bibleReadDao;

    /**
     * Builds a fresh view set for one instance from the static state and pushes it. The text line
     * is set only when list is non-empty and choosed is set; if choosed is past the end, only the
     * number is shown, e.g. choosed 4 with 3 lines shows "5".
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        mode=1;
        remoteViews= new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
        // With a title, the arrows send actions to VoiceReadService; without one, every area opens
        // WelcomeActivity instead.
        if (!TextUtils.isEmpty(title)){
            remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
            remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context,0));
            remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context,1));
            remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context,2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        }else {
            remoteViews.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
            remoteViews.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
            remoteViews.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        }
        remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.icon_notification);
        // Example: list ["a","b","c"] with choosed 2 shows "3.c".
        if (!list.isEmpty()&&choosed!=-1){
            String name="";
            if (choosed <list.size()){
                name="."+list.get(choosed);
            }
            String num= String.valueOf(choosed +1)+name;
            remoteViews.setTextViewText(R.id.read_show_text,num);
        }
        // Pause is the default icon; the switch below changes it only when type is 2.
        remoteViews.setImageViewResource(R.id.read_play,R.drawable.widget_pause_white);
        switch (type){
            case 1:{
                remoteViews.setImageViewResource(R.id.read_play,R.drawable.widget_pause_white);
            }break;
            case 2:{
                remoteViews.setImageViewResource(R.id.read_play,R.drawable.widget_play_white);
            }break;
        }
        // Saved so that later setData broadcasts know which instance to repaint.
        cacheAppWidgetId=appWidgetId;
        // A failed push is caught and printed, so one bad id does not stop the loop in onUpdate.
        try {
            appWidgetManager.updateAppWidget(cacheAppWidgetId, remoteViews);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Creates the DAO on first use and reuses it for the rest of this provider instance.
     */
    public BibleReadDao getBibleReadDao() {
        if (bibleReadDao==null){
            bibleReadDao=new BibleReadDao();
        }
        return bibleReadDao;
    }

    private PendingIntent getActivityPend(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("open_read");
        intent.putExtra("notification","open");
        intent.putExtra("bridge_type",3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            return PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
        }
    }

    /**
     * Opens WelcomeActivity with bridge_type 4. Request code 0 and no action mean every call
     * matches the same PendingIntent; FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private PendingIntent getActivityPend4(Context context){
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("bridge_type",4);
        // API 31 and later require an explicit mutability flag, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            return PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    // button: 0 = previous, 1 = play/pause, 2 = next
    private PendingIntent getClickPend(Context context,int button){
        // All three cases use request code 0. The PendingIntents still stay distinct because
        // intent matching compares actions, and each case sets a different one.
        int REQUEST_CODE ;
        Intent intent = new Intent();
        intent.setClass(context, VoiceReadService.class);
        switch (button){
            case 0:{
                REQUEST_CODE=0;
                intent.setAction("com.zn.bible.content.CLICK.PRE");
            }break;
            case 1:{
                REQUEST_CODE=0;
                intent.setAction("com.zn.bible.content.CLICK.PLAY");
            }break;
            case 2:{
                REQUEST_CODE=0;
                intent.setAction("com.zn.bible.content.CLICK.NEXT");
            }break;
            // Any other button gives an intent with no action.
            default:REQUEST_CODE=0;
        }
        // From API 26 the service is started as a foreground service; earlier versions use a plain
        // service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, REQUEST_CODE,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            return PendingIntent.getService(context, REQUEST_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Redraws each instance in turn. Each call overwrites cacheAppWidgetId with the last id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super routes the standard widget broadcasts to onUpdate, onEnabled and onDisabled before
        // the custom actions below are checked.
        super.onReceive(context, intent);
        Logger.d("test","onReceive: "+intent.getAction());
        // A null or empty action is ignored, which also keeps null out of the String switch.
        if (TextUtils.isEmpty(intent.getAction())){
            return;
        }else {
            Log.e(TAG, "onReceive: "+intent.getAction() );
        }
        String action = intent.getAction();
        switch (action) {
            // Playback data: type 2 makes the redraw show the play icon, then setData applies the
            // voice extras on top of it.
            case "com.zn.bible.DATA.SEND":{
                type=2;
                onUpView(context);
                setData(context, intent);
            }break;
            // Same flow as setData but with the widget-specific extras and a two-part key, e.g.
            // "X%3" passes "X" and 3 to getPositionContents.
            case "com.zn.bible.content.DATA":{
                type=2;
                onUpView(context);
                boolean read = intent.getBooleanExtra("BIBLE_VIPwidget_read", false);
                String data = intent.getStringExtra("BIBLE_VIPwidget_title");
                if (!TextUtils.isEmpty(data)){
                    title=data;
                }
                int choose = intent.getIntExtra("BIBLE_VIPwidget_choose", -1);
                String dataContent = intent.getStringExtra("BIBLE_VIPwidget_content");
                List<String>contents = new ArrayList<>();
                // Loads only for a new key. A parse or DAO failure is printed and leaves contents
                // empty, so the old lines stay. cacheId is set before the load, so the same key is
                // not tried again until a different one arrives.
                if (!TextUtils.isEmpty(dataContent)&&!cacheId.equals(dataContent)){
                    cacheId=dataContent;
                    try {
                        contents.addAll(getBibleReadDao().getPositionContents(dataContent.split("%")[0], Integer.parseInt(dataContent.split("%")[1])));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // remoteViews is still null here if no redraw has created it yet, for example when
                // onUpView found no placed instances.
                if (remoteViews==null){
                    remoteViews=new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
                }
                if (!TextUtils.isEmpty(title)){
                    remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
                    remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
                    remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context,0));
                    remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context,1));
                    remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context,2));
                    remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                }else {
                    remoteViews.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                    remoteViews.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                    remoteViews.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                    remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
                }
                // New lines reset the display to the first line, "1." plus entry 0, and choose is
                // ignored in that case.
                if (!contents.isEmpty()){
                    list.clear();
                    list.addAll(contents);
                    choosed=0;
                    String  num= "1."+list.get(0);
                    remoteViews.setTextViewText(R.id.read_show_text,num);
                }else {
                    // Only a changed, valid index moves the display, and an index past the end is
                    // clamped: choose 7 with 5 lines shows "5." plus the fifth line.
                    if (!list.isEmpty()&&choose!=choosed&&choose!=-1){
                        choosed=choose;
                        if (choosed>=list.size()){
                            choosed=list.size()-1;
                        }
                        String  num= String.valueOf(choosed+1)+"."+list.get(choosed);
                        remoteViews.setTextViewText(R.id.read_show_text,num);
                    }
                }
                // A true read extra shows the play icon and false shows pause, overriding what the
                // redraw drew.
                remoteViews.setImageViewResource(R.id.read_play,read?R.drawable.widget_play_white:R.drawable.widget_pause_white);
                try {
                    AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, ReadSingleLineWidget.class), remoteViews);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }break;
            // Type 1 makes the redraw force the pause icon.
            case "com.zn.bible.DATA.update":{
                type=1;
                onUpView(context);
            }break;
            default:type=0;break;
        }
        // Reset after every action, so later system onUpdate calls draw the default icon.
        type=0;

    }

    /**
     * Finds all placed instances of this provider and redraws them through onUpdate. Nothing
     * happens if none are placed, and failures are printed and swallowed.
     */
    private void onUpView(Context context) {
        try {
            AppWidgetManager manager=AppWidgetManager.getInstance(context.getApplicationContext());
            int[] ids=manager.getAppWidgetIds(new ComponentName(context.getApplicationContext(),ReadSingleLineWidget.class));
            if (ids!=null&&ids.length>0){
                onUpdate(context,manager, ids);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the voice-service extras to the shared view set. The content key has three parts,
     * e.g. "X%3%1" passes "X", 3 and 1 to getBookChapterContents.
     */
    private void setData(Context context, Intent intent) {
        boolean read = intent.getBooleanExtra("com.zn.bible.voice.read", false);
        String data = intent.getStringExtra("com.zn.bible.voice.title");
        int choose = intent.getIntExtra("com.zn.bible.voice.choose", -1);
        String dataContent = intent.getStringExtra("com.zn.bible.voice.data");
        if (!TextUtils.isEmpty(data)){
            title=data;
        }
        List<String>contents = new ArrayList<>();
        if (!TextUtils.isEmpty(dataContent)&&!cacheId.equals(dataContent)){
            cacheId=dataContent;
            try {
                contents.addAll(getBibleReadDao().getBookChapterContents(dataContent.split("%")[0]
                        ,Integer.parseInt(dataContent.split("%")[1]),Integer.parseInt(dataContent.split("%")[2])));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (remoteViews==null){
            remoteViews=new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
        }
        if (!TextUtils.isEmpty(title)){
            remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
            remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context,0));
            remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context,1));
            remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context,2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        }else {
            // Without a title, the buttons still go to the service when PersonPre reports that
            // voice has been initialised.
            if (PersonPre.isInitVoice()){
                remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context,0));
                remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context,1));
                remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context,2));
                remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }else {
                remoteViews.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }
        }
        if (!contents.isEmpty()){
            list.clear();
            list.addAll(contents);
            choosed=0;
            String  num= "1."+list.get(0);
            remoteViews.setTextViewText(R.id.read_show_text,num);
        }else {
            if (!list.isEmpty()&&choose!=choosed&&choose>-1){
                choosed=choose;
                if (choosed>=list.size()){
                    choosed=list.size()-1;
                }
                String  num= String.valueOf(choosed+1)+"."+list.get(choosed);
                remoteViews.setTextViewText(R.id.read_show_text,num);
            }
        }
        remoteViews.setImageViewResource(R.id.read_play,read?R.drawable.widget_play_white:R.drawable.widget_pause_white);

        // Pushes to every placed instance of this provider.
        try {
            AppWidgetManager manager=AppWidgetManager.getInstance(context);
            manager.updateAppWidget(new ComponentName(context, ReadSingleLineWidget.class), remoteViews);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when the first instance is placed. It builds the shared view set from the static state
     * and pushes it to every instance by ComponentName. It then posts "read_widget_start" on the
     * default EventBus to notify its subscribers.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        mode=1;
        if (remoteViews==null){
            remoteViews=new RemoteViews(context.getPackageName(), R.layout.read_single_line_widget);
        }
        if (!TextUtils.isEmpty(title)){
            remoteViews.setTextViewText(R.id.read_title,title.split("%")[0]);
            remoteViews.setTextViewText(R.id.read_type,title.split("%")[1]);
            remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context,0));
            remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context,1));
            remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context,2));
            remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
        }else {
            if (PersonPre.isInitVoice()){
                remoteViews.setOnClickPendingIntent(R.id.read_pre, getClickPend(context,0));
                remoteViews.setOnClickPendingIntent(R.id.read_play, getClickPend(context,1));
                remoteViews.setOnClickPendingIntent(R.id.read_next, getClickPend(context,2));
                remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }else {
                remoteViews.setOnClickPendingIntent(R.id.read_pre, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.read_play, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.read_next, getActivityPend4(context));
                remoteViews.setOnClickPendingIntent(R.id.all_container, getActivityPend4(context));
            }
        }
        // Shows the saved line, e.g. choosed 0 shows "1." followed by the first loaded line.
        if (!list.isEmpty()&&choosed!=-1&&choosed<list.size()){
            String  num= String.valueOf(choosed+1)+"."+list.get(choosed);
            remoteViews.setTextViewText(R.id.read_show_text,num);
        }
        ComponentName componentName = new ComponentName(context, ReadSingleLineWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
        EventBus.getDefault().post(new MessageEvent("read_widget_start"));

    }

    /**
     * Marks the widget inactive when the last instance is removed; the static title, lines and
     * index stay in memory.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        mode=-1;

    }
}
