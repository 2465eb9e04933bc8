/*
 * Lets the user pick the app language from a list, either during first launch or from settings,
 * and then applies it. initWidget reads the start flag from the intent, preselects the stored
 * language and fills the adapter with titles from LanguageUtil. Each tap updates the shared
 * localeCode field, which the adapter's getView compares against to draw the tick. The next-step
 * button saves the code, switches the app locale, and then either continues the first-launch flow
 * or reopens MainActivity through restartApp. The back button compares localeCode with the stored
 * value to decide whether to ask about saving, and the permission callback either offers a retry
 * dialog or moves on.
 */
package com.calmenia.biblevip.start;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_language)
public class StartLanguageChooseActivity extends BaseBibleActivity {
    @ViewInject(R.id.activity_back)
    ImageView activityBack;
    //语言列表的获取
    @ViewInject(R.id.language_list)
    ListView languageList;

    StartLanguageAdapter startLanguageAdapter;
    //语言的选择
    private int localeCode;

    @ViewInject(R.id.next_step)
    TextView nextStep;
    //是否是首次启动
    private boolean isStart = false;
    /**
     * Intent extra key shared by start() and initWidget().
     */
    private static String startExtra = "extraStart";

    @ViewInject(R.id.card_back)
    CardView cardBack;
    @ViewInject(R.id.top_image)
    ImageView topImage;

    /**
     * Launches this screen with the first-launch flag in the intent; without this extra,
     * initWidget reads isStart as false.
     */
    public static void start(Context context, boolean isStart) {
        Intent intent = new Intent(context, StartLanguageChooseActivity.class);
        intent.putExtra(startExtra, isStart);
        context.startActivity(intent);
    }

    /**
     * 获取系统的语言
     */
    private int getSystemLanguage() {
        // Falls back to Chinese if reading the stored language throws, so initWidget always has a
        // code to preselect.
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        cardBack.setCardBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_light : R.color.white));
        isStart = getIntent().getBooleanExtra(startExtra, false);
        // Outside first launch the back arrow is shown and the button reads as complete, because
        // saving restarts into MainActivity instead of continuing setup.
        if (!isStart) {
            activityBack.setVisibility(View.VISIBLE);
            nextStep.setText(getString(R.string.complete));
        } else {
            nextStep.setText(getString(R.string.next_step));
        }
        languageList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        languageList.setDividerHeight(DensityUtil.dip2px(0.6f));
        // Passing the stored value through LanguageUtil.getType means localeCode holds the code of
        // a LanguageType.
        LanguageType systemType = LanguageUtil.getType(getSystemLanguage());
        localeCode = systemType.code();
        startLanguageAdapter = new StartLanguageAdapter();
        languageList.setAdapter(startLanguageAdapter);
        List<String> list = LanguageUtil.getTitles(this);
        startLanguageAdapter.setList(list);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list holds title strings, so the tapped item is mapped back to its
                // LanguageType by title before its code is stored.
                LanguageType languageType = LanguageUtil.getType(startLanguageAdapter.getItem(position));
                localeCode = languageType.code();
                Log.d("com.biblevip.tag", "localeCode: " + languageType);
                // During first launch the label is set from hard-coded text for the tapped
                // language, because the app locale is only switched when next-step is pressed; any
                // other language keeps the current label.
                if (isStart) {
                    if (languageType == LanguageType.CHINESE || languageType == LanguageType.CHINESE_TRADITIONAL) {
                        nextStep.setText("下一步");
                    }
                    if (languageType == LanguageType.ENGLISH) {
                        nextStep.setText("Next");
                    }
                    if (languageType == LanguageType.BURMESE) {
                        nextStep.setText("နောက်တဆင့်");
                    }
                    if (languageType == LanguageType.THAI){
                        nextStep.setText("ดำเนินต่อ");
                    }
                }
                // Redraw so that getView moves the tick to the row matching the new localeCode.
                startLanguageAdapter.notifyDataSetChanged();
            }
        });
        Glide.with(this).load(PersonPre.getDark() ? R.drawable.language_choose_map_dark : R.drawable.language_choose_map_light).into(topImage);
    }

    private long clickTime = 1500;

    @Event(value = {R.id.activity_back, R.id.next_step})
    private void onClick(View view) {
        Log.d("com.biblevip.tag", "onClick: Next " + view.getId());
        if (view.getId() == R.id.activity_back) {
            Log.e("com.biblevip.tag", "onClick: " + PersonPre.getSystemLanguage() + "--->" + localeCode);
            // If the choice matches the stored language the screen simply closes; otherwise a
            // dialog offers to save and restart, or to leave without saving.
            if (PersonPre.getSystemLanguage() == localeCode) {
                finish();
            } else {
                DialogHelper.showEasyDialog(StartLanguageChooseActivity.this, getString(R.string.are_you_sure_save_before_quit), getString(R.string.save_and_quit), getString(R.string.quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LanguageUtil.changeAppLanguage(StartLanguageChooseActivity.this, localeCode);
                        // Must be saved before restartApp, which reads the stored language back
                        // for its analytics event.
                        PersonPre.saveSystemLanguage(localeCode);
                        restartApp();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

        } else if (view.getId() == R.id.next_step) {
            int localCode = localeCode;
            if (isStart) {
                PersonPre.saveSystemLanguage(localCode);
                LanguageUtil.changeAppLanguage(StartLanguageChooseActivity.this, localCode);
                // Chinese and Traditional Chinese go to FirstPrivateActivity; every other language
                // goes straight to StartBibleDownActivity.
                if (localCode == LanguageType.CHINESE.code() || localCode == LanguageType.CHINESE_TRADITIONAL.code()) {
                    startActivityClass(FirstPrivateActivity.class);
                } else {
                    startActivityClass(StartBibleDownActivity.class);
                }
            } else {
                // From settings, the same save-and-switch is followed by restartApp to reopen
                // MainActivity.
                PersonPre.saveSystemLanguage(localCode);
                LanguageUtil.changeAppLanguage(StartLanguageChooseActivity.this, localCode);
                restartApp();
            }
            // Set on both paths, after the choice has been saved.
            PersonPre.saveLanguageChage(true);
        }
    }

    /**
     * Finishes the activity that MyApp holds for video details, logs the language change to
     * Firebase and opens MainActivity.
     */
    private void restartApp() {
        try {
            // Any exception here is printed and ignored, so the language switch still reaches
            // MainActivity.
            MyApp.getVideoDetailActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int language = PersonPre.getSystemLanguage();
        // A stored value of -1 is treated as language 0 before looking up the name for the event's
        // style parameter.
        if (language == -1) {
            language = 0;
        }
        String langName = LanguageUtil.getLanguageName(this, language);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("style", langName);
        firebaseUtils.doLogEvent("event_me_set_language");
        startActivityClass(MainActivity.class);
    }

    /**
     * Schedules the app's launch intent to fire one second from now through AlarmManager; from API
     * S onward the PendingIntent must declare mutability, so that branch adds FLAG_IMMUTABLE with
     * FLAG_UPDATE_CURRENT.
     */
    private void restartApp2() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        PendingIntent restartIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            restartIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission manager's handler returns true, a warning dialog appears: the
        // positive button only dismisses it, while cancel clears the ZBCache ready flag and closes
        // this screen.
        if (getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.welcomeStyle).create();
            alertDialog.setMessage(getString(R.string.permission_warn));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.reget), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ZBCache.setIsAlready(false);
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            // Button colours are set after show(), because AlertDialog creates its buttons only
            // once it is shown.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_gray_light));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.plan_confirm_dark));
        } else if (requestCode == 11125 && isStart) {
            startActivityClass(StartBibleChooseActivity.class);
            finish();
        }
    }

    /**
     * Adapter over language titles; each row shows the type's title and a tick that is selected
     * when its code equals the outer localeCode.
     */
    private class StartLanguageAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;

        StartLanguageAdapter() {
            mContext = StartLanguageChooseActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder kept in the view tag, so every attribute is
            // set again for each position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_language_start, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LanguageType languageType = LanguageUtil.getType(getItem(position));
            viewHolder.languageName.setText(languageType.title());
            viewHolder.languageName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.languageSelect.setSelected(localeCode == languageType.code());
            // Dark mode uses a fixed tick drawable; otherwise the drawable is looked up by name,
            // built from the style colour.
            viewHolder.languageSelect.setImageResource(PersonPre.getDark() ? R.drawable.tick_card_select_dark : UIUtils.getResId(mContext, "tick_card_select_" + PersonPre.getStyleColor()));
            return convertView;
        }


        private class ViewHolder {
            @ViewInject(R.id.language_name)
            TextView languageName;
            @ViewInject(R.id.language_select)
            ImageView languageSelect;

            ViewHolder(View view) {
                // xUtils fills the annotated fields from the row view.
                x.view().inject(this, view);
            }
        }
    }

}
