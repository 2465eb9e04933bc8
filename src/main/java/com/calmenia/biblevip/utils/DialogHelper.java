/*
 * Static helpers that build and show AlertDialogs: confirm and cancel prompts, single-button
 * notices, three-button prompts, titled prompts, list pickers, an image viewer, and input dialogs
 * with one or two text fields. Most methods store their dialog in the one static alertDialog
 * field, so each new dialog replaces the reference, and dismiss() and dialogIsShow() act only on
 * the latest one. The many overloads funnel into a few full versions. Those pick a dark theme when
 * PersonPre.getDark() is true, set the message and buttons, and call show() before recolouring the
 * buttons, because AlertDialog creates its button views during show(). Input dialogs hand typed
 * text back through EditWordListener or EditDoubleWordListener.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lzx.starrysky.utils.CommExtKt;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bible.EasyListAdapter;
import com.calmenia.biblevip.bible.EasySelectListAdapter;
import com.calmenia.biblevip.fragment.weight.VideoSearchDialog;
import com.calmenia.biblevip.utils.inter.EditDoubleWordListener;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.x;

/**
 * 展示Dialog帮助类
 */
public class DialogHelper {
    /**
     * Holds the dialog most methods built last. Only the seven-argument showEasyDialog dismisses a
     * showing one before overwriting it. dismiss() sets it back to null. List dialogs and the
     * bottom exchange dialog never go into this field.
     */
    private static AlertDialog alertDialog;

    /**
     * 显示简单Dialog
     *
     * @param context 上下文
     * @param content 显示内容
     */
    public static void showEasyDialog(Context context, String content, final DialogInterface.OnClickListener listererOk,
                                      final DialogInterface.OnClickListener listenerCancel) {
        // Fills in the localized confirm and cancel labels and goes through the six-argument
        // CharSequence overload, which passes isCancel = true, so a touch outside closes the
        // dialog.
        showEasyDialog(context, content, context.getString(R.string.confirm), context.getString(R.string.cancel), listererOk, listenerCancel);
    }

    /**
     * The cancel button only closes the dialog; the caller hears only about the positive button.
     */
    public static void showEasyDialog(Context context, String content, final DialogInterface.OnClickListener listererOk) {
        showEasyDialog(context, content, context.getString(R.string.confirm), context.getString(R.string.cancel), listererOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same as the String version, but SpannableStringBuilder is a CharSequence, so its spans reach
     * setMessage unchanged.
     */
    public static void showEasyDialog(Context context, SpannableStringBuilder content, final DialogInterface.OnClickListener listererOk) {
        showEasyDialog(context, content, context.getString(R.string.confirm), context.getString(R.string.cancel), listererOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Custom positive label with the default cancel label; cancel just dismisses.
     */
    public static void showEasyDialog(Context context, String content, String okTitle, final DialogInterface.OnClickListener listererOk) {
        showEasyDialog(context, content, okTitle, context.getString(R.string.cancel), listererOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示提醒
     *
     * @param context
     * @param title
     */
    public static void showConfirmDialog(Context context, String title) {
        // Single-button notice whose confirm button only closes it.
        showConfirmDialog(context, title, context.getString(R.string.confirm));
    }

    /**
     * 提醒
     *
     * @param context
     * @param title
     * @param listener
     */
    public static void showConfirmDialog(Context context, String title, DialogInterface.OnClickListener listener) {
        // Uses the default confirm label and the caller's listener on the only button.
        showConfirmDialog(context, title, context.getString(R.string.confirm), listener);
    }

    /**
     * @param context
     * @param title
     * @param okTitle
     */
    public static void showConfirmDialog(Context context, String title, String okTitle) {
        // The single button only dismisses the dialog, so the notice has no callback.
        showConfirmDialog(context, title, okTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @param context
     * @param title
     * @param okTitle
     * @param listener
     */
    public static void showConfirmDialog(Context context, String title, String okTitle, final DialogInterface.OnClickListener listener) {
        // Unlike the seven-argument showEasyDialog, this replaces alertDialog without dismissing a
        // dialog that is already showing. An outside touch never cancels it, but setCancelable is
        // not called, so the back key still can.
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setMessage(title);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okTitle, listener);
        alertDialog.show();
        // Read after show() because getButton has no view to return before the dialog is shown.
        // Dark mode colours the button white, otherwise plan_confirm_dark.
        int color = context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
    }


    /**
     * 显示一个带listener的简单的Dialog
     *
     * @param context
     * @param content
     * @param listenerOK
     */
    public static void showEasyDialog(Context context, String content, String okTitle, String calcelTitle, final DialogInterface.OnClickListener listenerOK) {
        // Custom labels on both buttons; cancel only dismisses.
        showEasyDialog(context, content, okTitle, calcelTitle, listenerOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same behaviour as the six-argument showEasyDialog under another name.
     */
    public static void showDialog(Context context, String content, String okTitle, String cancelTitle, final DialogInterface.OnClickListener listenerOK,
                                  final DialogInterface.OnClickListener listenerCancel) {
        showEasyDialog(context, content, okTitle, cancelTitle, listenerOK, listenerCancel);
    }

    /**
     * True only while the most recently stored dialog is on screen. It is false if no dialog was
     * built, after dismiss() cleared the field, or when the field's dialog was never shown (for
     * example outside the main process).
     */
    public static boolean dialogIsShow() {
        if (alertDialog == null) return false;
        if (alertDialog.isShowing())
            return true;
        return false;
    }

    /**
     * @param context
     * @param content
     * @param okTitle
     * @param cancelTitle
     * @param listererOk
     * @param listenerCancel
     */
    public static void showEasyDialog(Context context, CharSequence content, String okTitle, String cancelTitle, DialogInterface.OnClickListener listererOk,
                                      DialogInterface.OnClickListener listenerCancel) {
        // Adds isCancel = true, so these dialogs close on a touch outside.
        showEasyDialog(context, content, okTitle, cancelTitle, listererOk, listenerCancel, true);
    }

    /**
     * isCancel decides whether a touch outside closes the dialog; confirm and cancel labels are
     * the defaults and cancel just dismisses.
     */
    public static void showEasyDialog(Context context, String content, boolean isCancel, DialogInterface.OnClickListener listererOk) {
        showEasyDialog(context, content, context.getString(R.string.confirm), context.getString(R.string.cancel), listererOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, isCancel);
    }

    /**
     * @param context
     * @param content
     * @param okTitle
     * @param cancelTitle
     * @param listererOk
     * @param listenerCancel
     * @param isCancel       true的时候可以取消
     */
    public static void showEasyDialog(Context context, CharSequence content, String okTitle, String cancelTitle, DialogInterface.OnClickListener listererOk,
                                      DialogInterface.OnClickListener listenerCancel, boolean isCancel) {
        // Closes a dialog this class is still showing before building the next, so two stored
        // dialogs don't stack. dismiss() also nulls the field just before it is reassigned below.
        if (alertDialog != null && alertDialog.isShowing()) {
            dismiss();
        }
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setMessage(content);
        // Covers only touches outside; the back key still cancels because setCancelable is left at
        // its default.
        alertDialog.setCanceledOnTouchOutside(isCancel);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okTitle, listererOk);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelTitle, listenerCancel);
        // The dialog is shown only when CommExtKt.isMainProcess(context) is true. Otherwise it is
        // built and stored but never appears, which is why both button lookups below are
        // null-checked.
        if (CommExtKt.isMainProcess(context)) alertDialog.show();
        Button confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (confirmButton != null) {
            // Positive text is white in dark mode and plan_confirm_dark in light mode.
            int color = context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
            confirmButton.setTextColor(color);
        }
        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            // Negative text uses text_gray_dark or text_gray_light, keeping cancel visually weaker
            // than confirm.
            int color = context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light);
            cancelButton.setTextColor(color);
        }
    }

    /**
     * 展示纯文本提醒框
     */
    public static void showOnlyText(Context context, String str) {
        // Always uses the default theme regardless of dark mode and has no buttons, so only back
        // or an outside touch closes it.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(str);
        alertDialog.show();
    }

    /**
     * Note how the arguments map. listenerOK goes to the positive button. An inline dismissing
     * listener goes to the negative (cancel) button. The caller's listenerCancel becomes the
     * neutral button, which is labelled with hint.
     */
    public static void showMoreDialog(Context context, String content, String hint, DialogInterface.OnClickListener listenerOK,
                                      final DialogInterface.OnClickListener listenerCancel) {
        showMoreDialog(context, content, context.getString(R.string.confirm), context.getString(R.string.cancel), hint,
                listenerOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, listenerCancel);
    }

    public static void showMoreDialog(Context context, String content, String okTitle, String cancelTitle, String hint, DialogInterface.OnClickListener listenerOK,
                                      final DialogInterface.OnClickListener listenerCancel, DialogInterface.OnClickListener listenerHint) {
        // Turns dark mode into colour resource ids. Confirm is white or plan_confirm_dark, and the
        // neutral and cancel buttons share text_gray_dark or text_gray_light.
        showMoreDialog(context, content, okTitle, cancelTitle, hint, listenerOK, listenerCancel, listenerHint, PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark
                , PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light);
    }

    /**
     * @param confirmColor 确定按钮
     * @param hintColor    中立按钮
     * @param cancelColor  取消按钮
     */
    public static void showMoreDialog(Context context, String content, String okTitle, String cancelTitle, String hint, DialogInterface.OnClickListener listenerOK,
                                      final DialogInterface.OnClickListener listenerCancel, DialogInterface.OnClickListener listenerHint,
                                      int confirmColor, int hintColor, int cancelColor) {
        // The three colour arguments must be colour resource ids, not ARGB values, because they
        // are resolved through ContextCompat.getColor after show(). This version never dismisses a
        // dialog that is already showing.
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setMessage(content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okTitle, listenerOK);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelTitle, listenerCancel);
        // Third, neutral button labelled with hint; AlertDialog places it apart from the positive
        // and negative pair.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, hint, listenerHint);

        alertDialog.show();
        // All three getButton calls are used without null checks, which relies on show() having
        // just run on this dialog.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, confirmColor));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, cancelColor));
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, hintColor));
    }

    /**
     * 一个带title的bialog
     *
     * @param context
     * @param title
     * @param content
     * @param okTitle
     * @param cancelTitle
     * @param listenerOK
     * @param listenerCancel
     */
    public static void showTitleDialog(Context context, String title, String content, String okTitle, String cancelTitle,
                                       DialogInterface.OnClickListener listenerOK, DialogInterface.OnClickListener listenerCancel) {
        // Titled two-button dialog with the default outside-touch behaviour, so a tap outside
        // closes it.
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okTitle, listenerOK);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelTitle, listenerCancel);
        alertDialog.show();
        // Cancel is grey and confirm is white or plan_confirm_dark, matching the untitled dialogs.
        int cancelColor = context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
        int color = context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);

    }

    /**
     * 一个带title的bialog
     *
     * @param context
     * @param title
     * @param content
     * @param okTitle
     * @param cancelTitle
     * @param listenerOK
     * @param listenerCancel
     * @param isCancel       是否可以关闭
     */
    public static void showTitleDialog(Context context, String title, String content, String okTitle, String cancelTitle,
                                       DialogInterface.OnClickListener listenerOK, DialogInterface.OnClickListener listenerCancel, boolean isCancel) {
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        // isCancel only decides whether an outside touch closes the dialog; everything else
        // matches the seven-argument showTitleDialog.
        alertDialog.setCanceledOnTouchOutside(isCancel);
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okTitle, listenerOK);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelTitle, listenerCancel);
        alertDialog.show();
        int cancelColor = context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
        int color = context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);

    }

    /**
     * @param context
     * @param title
     * @param content
     * @param listenerOK
     */
    public static void showTitleDialog(Context context, String title, String content, String okTitle,
                                       DialogInterface.OnClickListener listenerOK) {
        // Titled dialog with a single positive button. It replaces alertDialog without dismissing
        // an earlier one.
        if (PersonPre.getDark()) {
            alertDialog = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
        } else {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okTitle, listenerOK);
        // The dialog was created a few lines above, so isShowing() is false here and show() always
        // runs.
        if (!alertDialog.isShowing()) alertDialog.show();
        int cancelColor = context.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
        // Positive text colour follows dark mode, as in the other titled dialogs.
        int color = context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.plan_confirm_dark);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
    }

    /**
     * 显示列表
     *
     * @param context
     * @param listenerOk
     */
    public static void showListDialog(Context context, List<String> list, DialogInterface.OnClickListener listenerOk) {
        // The builder is local and the dialog is never stored in alertDialog, so dismiss() and
        // dialogIsShow() cannot see it. listenerOk receives the tapped row's position as which.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        EasyListAdapter easyListAdapter = new EasyListAdapter(context);
        easyListAdapter.setList(list);
        alertDialog.setAdapter(easyListAdapter, listenerOk);
        alertDialog.create().show();
    }

    /**
     * 显示列表
     *
     * @param context
     * @param listenerOk
     */
    public static void showListSelectDialog(Context context, List<String> list, String selectStr, DialogInterface.OnClickListener listenerOk) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // selectStr is passed to the adapter along with the list; the dialog itself is local and
        // not tracked, like showListDialog.
        EasySelectListAdapter easyListAdapter = new EasySelectListAdapter(context, selectStr);
        easyListAdapter.setList(list);
        alertDialog.setAdapter(easyListAdapter, listenerOk);
        alertDialog.create().show();
    }

    /**
     * 图片查看
     *
     * @param url 地址
     */
    public static void showPicDialog(Context context, String url) {
        // The view is inflated with a null parent and set as the dialog's whole content, so there
        // are no buttons. GlideHelper.showTalkImg loads the url into the image view.
        alertDialog = new AlertDialog.Builder(context).create();
        View viewPic = LayoutInflater.from(context).inflate(R.layout.dialog_img, null, false);
        ImageView imageView = viewPic.findViewById(R.id.dialog_img);
        GlideHelper.showTalkImg(context, url, imageView);
        // Tapping the image calls dismiss(), which closes whatever alertDialog holds at that
        // moment. That is this viewer unless another helper replaced the field meanwhile.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        alertDialog.setView(viewPic);
        alertDialog.show();
    }

    /**
     * Any exception from dismissing is swallowed, for example when the window is already gone. The
     * finally block nulls the field in every case, so dialogIsShow() returns false afterwards.
     */
    public static void dismiss() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        } catch (Exception e) {

        } finally {
            alertDialog = null;
        }
    }

    public static void showExchangeDialog(final Context context, String title1, final EditWordListener editWordListener) {
        // Always uses the pay_success_dialog style, whatever the dark mode setting. SkinManager
        // injects the current skin into the inflated view before it is attached.
        alertDialog = new AlertDialog.Builder(context, R.style.pay_success_dialog).create();
        View exchangeView = LayoutInflater.from(context).inflate(R.layout.dialog_exchange, null, false);
        SkinManager.getInstance().injectSkin(exchangeView);
        final EditText editText = exchangeView.findViewById(R.id.exchange_input);
        // Makes the keyboard show a Done action. Done passes the text to the listener and closes
        // the dialog. Returning true consumes the event; any other action returns false and is
        // left to the default handling.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editWordListener.editInput(editText.getText().toString());
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        exchangeView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hands the text, possibly an empty string, to the listener but does not
                // close the dialog. The caller must call dismiss() itself, for example after
                // checking the code.
                editWordListener.editInput(editText.getText().toString());
            }
        });
        // Cancel and the close icon both only dismiss; the listener is not called.
        exchangeView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        exchangeView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView textView = exchangeView.findViewById(R.id.dialog_title);
        textView.setText(title1);
        alertDialog.setView(exchangeView);
        alertDialog.show();
    }

    /**
     * 显示MarkDown对话框
     */
    public static void showMarkdownDialog(Context context, boolean isLink, EditDoubleWordListener doubleWordListener) {
        // Worked example. With isLink true, the first hint asks for the link name, the second for
        // the link, the title is add_markdown_link, and the first field is prefilled with
        // R.string.link. With isLink false the image strings are used instead. Both cases use
        // focusIndex 1 (the keyboard goes to the second field), leave the second field empty, and
        // pass -1 for both lengths, meaning no cap.
        showDoubleEditDialog(context, context.getString(
                isLink ? R.string.please_input_markdown_link_name : R.string.please_input_markdown_img_name),
                context.getString(
                        isLink ? R.string.please_input_markdown_link : R.string.please_input_markdown_img),
                context.getString(isLink ? R.string.add_markdown_link : R.string.add_markdown_img),
                doubleWordListener, 1,
                context.getString(isLink ? R.string.link : R.string.img), "", -1, -1);
    }

    /**
     * 添加引擎
     *
     * @param context
     * @param doubleWordListener
     */
    public static void showAddEngine(Context context, EditDoubleWordListener doubleWordListener) {
        // Both fields start empty, neither has a cap (-1), and focusIndex 0 puts the keyboard on
        // the first field.
        showDoubleEditDialog(context, context.getString(R.string.please_input_search_engine_name),
                context.getString(R.string.please_input_engine_link),
                context.getString(R.string.add_search_engine),
                doubleWordListener, 0,
                "", "", -1, -1);
    }

    /**
     * 包含两个文本框的对话框
     *
     * @param context             上下文
     * @param firstHint           第一个文本框提示
     * @param secondHint          第二个文本框提示
     * @param title               标题
     * @param doubleWordListener  监听器
     * @param focusIndex          光幕指定焦点到指定文本框
     * @param firstInputContent   第一个框输入内容
     * @param secondInputContent  第二个框输入内容
     * @param firstInputMaxLength 第一个框最大长度
     * @param sendInputMaxLength  第二个框最大长度
     */
    public static void showDoubleEditDialog(Context context, String firstHint, String secondHint,
                                            String title, final EditDoubleWordListener doubleWordListener,
                                            int focusIndex, String firstInputContent,
                                            String secondInputContent, int firstInputMaxLength,
                                            int sendInputMaxLength) {
        // Uses the same pay_success_dialog style as the exchange dialog, regardless of dark mode.
        alertDialog = new AlertDialog.Builder(context, R.style.pay_success_dialog).create();
        View doubleLayout = LayoutInflater.from(context).inflate(R.layout.dialog_add_markdown, null, false);
        TextView dialogTitle = doubleLayout.findViewById(R.id.dialog_title);
        final EditText firstEdit = doubleLayout.findViewById(R.id.first_edit);
        final EditText secondEdit = doubleLayout.findViewById(R.id.second_edit);
        firstEdit.setHint(firstHint);
        // The text is set before any length filter is installed. A prefilled value longer than the
        // cap therefore stays whole, and the cap limits only later edits.
        firstEdit.setText(firstInputContent);
        secondEdit.setHint(secondHint);
        secondEdit.setText(secondInputContent);
        // A length of zero or below means no cap, as with the -1 the callers pass. setFilters
        // replaces any filters already on the field.
        if (firstInputMaxLength > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(firstInputMaxLength);
            firstEdit.setFilters(filters);
        }
        if (sendInputMaxLength > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(sendInputMaxLength);
            secondEdit.setFilters(filters);
        }
        dialogTitle.setText(title);
        doubleLayout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports both texts but leaves the dialog open. Closing it is up to the
                // listener, through dismiss().
                doubleWordListener.editInput(firstEdit.getText().toString(), secondEdit.getText().toString());
            }
        });
        doubleLayout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        alertDialog.setView(doubleLayout);
        alertDialog.show();
        // The second field always takes focus right away, whatever focusIndex is.
        secondEdit.requestFocus();
        // After 100 ms the keyboard is shown on the first field when focusIndex is 0, and on the
        // second field for any other value.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (focusIndex == 0) {
                    InputMethodUtils.show(context, firstEdit);
                } else {
                    InputMethodUtils.show(context, secondEdit);
                }
            }
        }, 100);
    }


    /**
     * 展示兑换
     *
     * @param title
     */
    public static void showBottomExchangeDialog(Activity activity, String title, EditWordListener editWordListener) {
        // This dialog is a VideoSearchDialog, not an AlertDialog, and is never stored in
        // alertDialog, so dismiss() and dialogIsShow() do not cover it. The listener goes straight
        // to VideoSearchDialog.
        String hint = activity.getString(R.string.please_input_exchange_word);
        VideoSearchDialog videoSearchDialog = new VideoSearchDialog(activity, editWordListener);
        final ClearableEditTextWithIcon search_edit = videoSearchDialog.getSearch_edit();
        search_edit.setHint(hint);
        // Caps the exchange code at 20 characters and replaces any filters the field already had.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(20);
        search_edit.setFilters(filters);
        videoSearchDialog.getTv_title().setText(title);
        videoSearchDialog.show();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread. Focus and the keyboard come 200 ms after show().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.getFocusAndKeyborad(search_edit);
            }
        }, 200);
    }
}
