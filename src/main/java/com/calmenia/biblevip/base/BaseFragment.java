/*
 * Abstract base fragment that inflates its layout once with xUtils view injection. On each view
 * creation it applies the stored app language and the current skin, then calls initWidget for
 * subclass setup. getContext is overridden to fall back to an app-wide context when the fragment
 * is detached, so the toast, progress and navigation helpers still have a context. appLanguageType
 * records the language chosen when the fragment object was built, and the permission and loading
 * helpers are created lazily and kept per instance.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import org.xutils.x;

/**
 * fragment基类
 * 权限申请 等集成在其内部
 */

public abstract class BaseFragment extends Fragment {
    public static String TAG = "bible_log";
    /**
     * Root view cached across view recreation, so inflation and injection happen once per fragment
     * instance.
     */
    private View view;
    /**
     * Marks that onCreateView already injected, so onViewCreated skips injecting again.
     */
    private boolean inject;

    /**
     * Falls back to the Chinese language code when reading the stored preference throws, so
     * initializing appLanguageType below never fails.
     */
    private int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }

    /**
     * Evaluated once at construction; a language changed later is not reflected until a new
     * fragment instance is created.
     */
    public LanguageType appLanguageType = LanguageUtil.getType(getSystemLanguage());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = x.view().inject(this, inflater, container);
        } else {
            // A reused view may still belong to the previous container; it is detached first
            // because a View can have only one parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        inject = true;
        return view;
    }


    @NonNull
    @Override
    public Context getContext() {
        // When the fragment is not attached, super.getContext() returns null; returning ZBCache's
        // context keeps the NonNull contract for callers such as showTips after detach.
        if (isAdded()) {
            return super.getContext();
        } else {
            return ZBCache.getContext();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reached only when a subclass overrides onCreateView without calling super, because the
        // base onCreateView always sets inject.
        if (!inject) {
            x.view().inject(this, getView());
        }
        LanguageUtil.changeAppLanguage(getContext(), PersonPre.getSystemLanguage());
        SkinManager.getInstance().injectSkin(view);
        initWidget(view);
    }

    /**
     * Empty hook, called last in onViewCreated with the root view.
     */
    public void initWidget(View view) {

    }



    /*######################################
    ###################################### 常用方法
    ######################################*/
    public void startActivityClass(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        startActivity(intent);
    }

    /**
     * 跳转 到Activity
     *
     * @param requestCode 请求参数
     * @param cls         Class
     */
    public void startActivityResult(int requestCode, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        startActivityForResult(intent, requestCode);
    }

    private PermissionManager permissionManager;

    /**
     * Built from getActivity() on the first call, so that call must come while the fragment is
     * attached.
     */
    public PermissionManager getPermissionManager() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(getActivity());
        }
        return permissionManager;
    }

    /**
     * 简单toast 提示展示
     *
     * @param msg 提示内容
     */
    public void showTips(int msg) {
        ToastUtil.showMessage(getContext(), getResources().getString(msg));
    }

    public void showTips(String msg) {
        ToastUtil.showMessage(getContext(), msg);
    }

    private LoadingManager loadingManager;

    /**
     * 显示进度条
     *
     * @param msg
     */
    public void showProgress(String msg) {
        // One LoadingManager is shared by both showProgress overloads; it is created from
        // getContext(), which may be the app-wide context when the fragment is detached.
        if (loadingManager == null) {
            loadingManager = new LoadingManager(getContext());
        }
        loadingManager.showLoadingDialog(msg);
    }

    public void showProgress(String msg, DialogInterface.OnCancelListener onCancelListener) {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(getContext());
        }
        loadingManager.showLoadingDialog(msg, onCancelListener);
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        if (loadingManager != null) {
            loadingManager.dismissLoadingDialog();
        }
    }

    /**
     * 获取版本号
     */
    public PackageInfo getPackageInfo() {
        // Returns null when the package lookup throws, so callers must handle null.
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

}
