/*
 * Base dialog fragment that shows its xUtils-injected layout as a full-width, content-height
 * window pinned to the bottom of the screen, using the MyMinDialogWidth style. onCreateView
 * inflates the view once and reuses it. onViewCreated then applies the stored app language and the
 * current skin before handing the view to initWidget, which subclasses override for their own
 * setup. Helpers lazily create one PermissionManager and one LoadingManager per instance, and
 * OnDialogClick lets the host receive a click type from the dialog.
 */
package com.calmenia.biblevip.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import org.xutils.x;

/**
 * 弹框基类
 */

public class BaseDialogFragment extends DialogFragment {

    /**
     * Inflated root kept across view recreation, so the layout and its injected fields are built
     * only once per fragment instance.
     */
    private View view;
    /**
     * Set once onCreateView has run the inflating injection, so onViewCreated does not inject the
     * same fields a second time.
     */
    private boolean inject;

    /**
     * Callback the host registers through setOnDialogClick; it stays null until set, so subclasses
     * must check it before calling onClick.
     */
    public OnDialogClick onDialogClick;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = x.view().inject(this, inflater, container);
        } else {
            // A reused view may still be attached to the container from its previous creation; a
            // View can have only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        inject = true;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMinDialogWidth);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!inject) {
            x.view().inject(this, getView());
        }

        // 全宽、自适应高度、贴底显示
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(attributes);
        // Language and skin are applied before initWidget, so subclass setup runs on a view that
        // already carries the current locale and skin.
        LanguageUtil.changeAppLanguage(getContext(), PersonPre.getSystemLanguage());
        SkinManager.getInstance().injectSkin(view);
        initWidget(view);
    }

    /**
     * Hook for subclasses; empty here, and called last in onViewCreated with the same root view.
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

    /**
     * Created on first use with the hosting activity, so it must not be requested before the
     * fragment is attached, since getActivity() is null then.
     */
    private PermissionManager permissionManager;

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
        // One loading dialog per fragment, created lazily from the current context and reused by
        // both showProgress overloads.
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
        // Nothing to hide when showProgress was never called.
        if (loadingManager != null) {
            loadingManager.dismissLoadingDialog();
        }
    }

    /**
     * Each dialog subclass chooses its own type values; this base class never calls onClick
     * itself.
     */
    public interface OnDialogClick {
        /**
         * 弹框 点击回调
         *
         * @param type 点击操作类型
         */
        public void onClick(int type);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }
}
