/*
 * Reacts to system configuration changes by re-skinning the app, but only when the stored
 * preference says reading should follow the system dark mode. In that case it saves the new night
 * flag and applies the dark or light skin. It then refreshes the running MainActivity and posts a
 * "color" event for other listeners. After setting the status bar style it calls the subclass hook
 * onThemeChangeUpdateUi last. Subclasses also get one lazily created loading dialog and thin toast
 * helpers.
 */
package com.calmenia.biblevip.base;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.http.DialogLoading;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;

public abstract class HttpBaseActivity extends AppCompatActivity  {

    DialogLoading loading;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 获取当前系统的主题模式
        boolean isDark = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        Logger.d("test","onConfigurationChanged");
        // 跟随系统主题时，根据系统模式切换皮肤
        if(PersonPre.getMainReadNeedDark())
        {
            Logger.d("test","doFollowSystemTheme");
            PersonPre.saveDark(isDark);
            if(isDark)
            {
                SkinManager.getInstance().changeSkin("dark");
                Logger.d("test","Theme isChange:"+"dark");

            }else{
                // The light base skin is applied first and the stored style colour right after it,
                // so a light switch always ends on the user's colour skin.
                SkinManager.getInstance().changeSkin("light");
                SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                Logger.d("test","Theme isChange:"+"light");

            }
            //刷新菜单
            Activity activity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
            if(activity instanceof MainActivity)
            {
                ((MainActivity)activity).changeDark();
            }
            //更新阅读窗口
            EventBus.getDefault().post(new MessageEvent("color"));

            // The flag is read back from PersonPre rather than taken from isDark: a light theme
            // opens status-bar dark mode and a dark theme closes it.
            if(!PersonPre.getDark())
                ImmerseModeUtils.openStatusBarDarkMode(this);
            else
                ImmerseModeUtils.closeStatusBarDarkMode(this);

            // Runs after the skin, menu, event and status bar updates, so subclasses redraw
            // against the already switched theme.
            onThemeChangeUpdateUi();

        }

    }
    protected abstract void onThemeChangeUpdateUi();


    public void dismissLoading()
    {
        // The null check lets dismissLoading be called before showLoading has ever created the
        // dialog.
        if (loading != null&&loading.isShowing()) {
            loading.dismiss();
        }
    }
    public void showLoading()
    {
        // The dialog is built once, and the dark flag at that first call picks the variant; later
        // theme changes reuse the same instance.
        if (loading==null)
        {
            if(PersonPre.getDark())
                loading = new DialogLoading(this,2);
            else
               loading = new DialogLoading(this);
        }
        if (!loading.isShowing())
        loading.show();
    }

    public void showToast(String tip)
    {
        ToastUtil.showMessage(this,tip);
    }
    public void showToastID(int id)
    {
        ToastUtil.showMessage(this,getString(id));
    }
    public void showTipsText(String tip)
    {
        ToastUtil.showMessage(this,tip);
    }
    public void showTipsId(int id)
    {
        ToastUtil.showMessage(this,getString(id));
    }
}
