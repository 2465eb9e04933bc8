/*
 * Shows a payment page, loaded in a WebView, for the PayDto passed in the launching Intent, and
 * drives a custom payment popup with a digit keypad, preset amounts, remarks and WeChat/Alipay
 * choice. initWidget wires everything in order: it reads the DTO, sets up the WebView and its
 * JavaScript bridge, builds the dialogs and the link popup, then fetches extra links. The WebView
 * intercepts two custom service URLs to launch a WeChat mini program or an Alipay link. When a
 * WeChat payment result arrives on the EventBus, the order cached by pay() is confirmed with the
 * server, and resetVip updates the stored VIP expiry and rebroadcasts it.
 */
package com.calmenia.biblevip.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.PayWebActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PayBackDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.PayLinkDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.WeChatPayDto;
import com.calmenia.httplib.resp.PayBackResponse;
import com.calmenia.httplib.resp.PayLinkResponse;
import com.calmenia.httplib.resp.PayVipResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseBibleActivity {
    private static String payExtra = "extraPay";

    /**
     * Passes the DTO as a Serializable extra under payExtra, which initWidget reads back with
     * getSerializableExtra; the DTO must be present because initWidget dereferences it without a
     * null check.
     */
    public static void start(Context context, PayDto payDto){
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(payExtra,payDto);
        context.startActivity(intent);
    }
    @ViewInject(R.id.title_text)
    TextView titleText;
    @ViewInject(R.id.pay_web)
    WebView payWeb;
    private MoneyAdapter moneyAdapter;
    private MoneyTextAdapter moneyTextAdapter;
    private GridView moneyGrid;
    private GridView numGrid;
    private PopupWindows linkPop;
    private com.calmenia.biblevip.utils.PopupWindows popupWindows;
    /**
     * Preset amounts, index-aligned with the money grid cells and with the switch in judgeText
     * (index 0 is 50, index 5 is 1000).
     */
    private int[] moneys = {50,100,200,300,500,1000};
    private EditText moneyInput;
    private TextView remarks;
    private TextView addRemarks;
    private ImageView weChatPay;
    private ImageView aliPay;
    private AlertDialog alertDialog;
    private EditText remarkEdit;
    private TextView payAllow;
    private TextView payButton;
    private Gson gson;
    private UserDto userDto;
    private AlertDialog successDialog;
    private TextView payedMoney;
    private TextView vipTimeShow;
    private PayLinkAdapter payLinkAdapter;
    private PayDto payDto;
    private IWXAPI msgApi;
    private static final int SDK_PAY_FLAG = 1;
    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Order matters here: payDto must be read before the title, the URL and the links use it,
        // initSet must configure the WebView before the first loadUrl, and initLinks must create
        // payLinkAdapter before getLinks fills it.
        super.initWidget(savedInstanceState);

        gson = new Gson();
        // Registration is paired with the unregister in onDestroy, so Event receives "we_chat_pay"
        // results only while this screen exists.
        EventBus.getDefault().register(this);
        payDto = (PayDto) getIntent().getSerializableExtra(payExtra);
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");


        // userDto is parsed only for a logged-in user; a parse failure is printed and leaves
        // userDto unset, and resetVip later writes to it.
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initSet();


        titleText.setText(payDto.getTitle());
        payWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = url.toLowerCase();
                // The test is whether the lowercased URL occurs inside the constant string, so
                // only the exact scheme text or a prefix of it matches.
                if ("zhuneiopenservice://openminiprogramwx".contains(scheme)){
                    openWXMini();
                }else if ("zhuneiopenservice://openminiprogramzfb".contains(scheme)){
                    openZfb();
                }else {
                    Map<String,String> map = new HashMap<>();
                    map.put("Referer",url);
                    view.loadUrl(url,map);
                }
                return true;
            }
        });

        Map<String,String> map = new HashMap<>();
        // The first page load also sends its own URL as Referer, matching what
        // shouldOverrideUrlLoading does for later links.
        map.put("Referer",payDto.getLinks());
        payWeb.loadUrl(payDto.getLinks(),map);


        initLinks();
        initMax();
        initRemarkDialog();
        initSuccessDialog();
        getLinks();

    }

    /**
     * Copies the server-signed fields one for one into the WeChat SDK request; the order id is
     * cached first so the "we_chat_pay" event can confirm that order through weBack once the SDK
     * reports back.
     */
    private void pay(WeChatPayDto weChatPayDto) {
        PayReq request = new PayReq();
        request.appId = weChatPayDto.getAppid();
        request.partnerId = weChatPayDto.getPartnerid();
        request.prepayId = weChatPayDto.getPrepayid();
        request.packageValue = weChatPayDto.getPackage();
        request.nonceStr = weChatPayDto.getNoncestr();
        request.timeStamp = weChatPayDto.getTimestamp();
        request.sign = weChatPayDto.getSign();
        cacheOrder = weChatPayDto.getOrderId();
        msgApi.sendReq(request);
    }
    private void payByWeChatMini(){
    }
    /**
     * Launches the WeChat mini program named by payDto.getMiniid(); in the mini-program path,
     * "Aaid" becomes "znsj_android" and "AuidA" becomes the user ID, or "none" when nobody is
     * logged in.
     */
    private void openWXMini(){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = payDto.getMiniid();
        String appid = "none";
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            appid = PersonPre.getUserID();
        }
        req.path = payDto.getMinipath()
                .replace("Aaid","znsj_android")
                .replace("AuidA",appid) ;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        msgApi.sendReq(req);
    }
    /**
     * Applies the same token substitution as openWXMini to payDto.getMinizfb() and hands the
     * result to any app that can view that URI; an empty user ID also yields "none" here.
     */
    private void openZfb(){
        String url = payDto.getMinizfb();
        String appid = "none";
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            appid = PersonPre.getUserID();
        }
        Uri uri = Uri.parse(url.replace("Aaid","znsj_android").replace("AuidA",appid));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private String TAG = "PayActivity";
    @Override
    protected void onDestroy() {
        // removeAllViews runs before destroy, and the field is then nulled so nothing touches the
        // destroyed WebView; a failure in destroy is only printed, so unregistering and
        // super.onDestroy still run.
        if (payWeb != null) {
            payWeb.removeAllViews();
            try {
                payWeb.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            payWeb = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Exposed to page JavaScript as "CalmeNiaOpenService" by initSet; bridge methods are invoked off
     * the UI thread, which is why openPaymentPanel posts its work with runOnUiThread.
     */
    private class MJavascriptInterface{
        public MJavascriptInterface() {
        }
        

        @JavascriptInterface
        public void openPaymentPanel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // moneyInput is created in initMax, so this call depends on initMax having
                    // built the payment popup.
                    moneyInput.requestFocus();
                }
            });
        }
        @JavascriptInterface
        public void openCheckVersion(){
            
            Log.e(TAG, "openCheckVersion: 2" );
        }
    }

    /**
     * Suppresses the system keyboard so the popup's own keypad is the only way to type into
     * moneyInput; the window mode hides it, and setShowSoftInputOnFocus(false), found by
     * reflection, stops focus from reopening it. A lookup or invoke failure is only printed.
     */
    private void hideSoftInputMethod() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(moneyInput, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only leaves the screen once there is nothing to
        // go back to.
        if (payWeb.canGoBack()){
            payWeb.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the remark editor once; the positive button copies the text into the popup's remark
     * line and switches the link label between "add" and "edit" depending on whether the text is
     * empty.
     */
    private void initRemarkDialog(){
        alertDialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit,null,false);
        remarkEdit = dialogView.findViewById(R.id.dia_edit);
        remarkEdit.setHint(getString(R.string.add_remark_warn));
        alertDialog.setView(dialogView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                remarks.setText(remarkEdit.getText());
                if (TextUtils.isEmpty(remarkEdit.getText())){
                    addRemarks.setText(getString(R.string.add_remark));
                }else {
                    addRemarks.setText(getString(R.string.edit_word));
                }
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the success dialog once and keeps payedMoney and vipTimeShow so Event, weBack and
     * resetVip can fill them before showing it. "Continue paying" reopens the payment popup at the
     * bottom of the WebView, focused on the amount field.
     */
    private void initSuccessDialog(){
        successDialog = new AlertDialog.Builder(this,R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_success,null);
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
            }
        });

        view.findViewById(R.id.go_on_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.showAtLocation(payWeb, Gravity.BOTTOM, 0, 0);
                moneyInput.requestFocus();
                successDialog.dismiss();
            }
        });
        payedMoney = view.findViewById(R.id.pay_success_money);
        vipTimeShow = view.findViewById(R.id.vip_time_show);
        successDialog.setView(view);
    }

    /**
     * Enables JavaScript, DOM storage, zoom and multiple windows, and blocks file-URL cross
     * access. The user agent gets an app version marker with the package version code, plus "
     * zny.nightmode" when dark mode is on, so the page can adapt.
     */
    private void initSet(){
        WebSettings webSetting = payWeb.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setSupportZoom(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setBuiltInZoomControls(true);// 设置支持缩放
        webSetting.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSetting.setDisplayZoomControls(false);// 隐藏原生的缩放控件
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setLoadWithOverviewMode(true);//缩放到屏幕的大小

        webSetting.setDomStorageEnabled(true);//h5数据存储
        webSetting.setGeolocationEnabled(true);//添加地理定位
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDatabaseEnabled(true);
        String agent = webSetting.getUserAgentString();
        webSetting.setUserAgentString(agent + "app.example version/"+getPackageInfo().versionCode+(PersonPre.getDark()?" zny.nightmode":""));
        payWeb.setDrawingCacheEnabled(true);
        payWeb.setScrollbarFadingEnabled(true);

        payWeb.addJavascriptInterface(new MJavascriptInterface(), "CalmeNiaOpenService");

    }

    /**
     * The link popup shows a horizontal list whose first row is always the synthetic refresh entry
     * added by getLinks; clicking it reloads the WebView, any other row opens that link's URL in
     * PayWebActivity, and the popup closes either way.
     */
    private void initLinks(){
        linkPop = new PopupWindows(this);
        View popView = linkPop.initPopupWindow(R.layout.pop_pay_link);
        RecyclerView linkView = popView.findViewById(R.id.link_list);
        linkView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        payLinkAdapter = new PayLinkAdapter(linkView);
        linkView.setAdapter(payLinkAdapter);
        payLinkAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position == 0){
                    payWeb.reload();
                }else {
                    PayWebActivity.start(PayActivity.this,payLinkAdapter.getItem(position).getLinks());
                }
                linkPop.dismiss();
            }
        });
    }

    /**
     * Builds the payment popup: a 3x3 digit grid plus separate 0, point and delete keys that edit
     * moneyInput at its cursor, a grid of preset amounts, the payment method toggle, remarks and
     * the agreement checkbox. Every edit re-runs judgeText, so a typed amount that equals a preset
     * highlights that preset.
     */
    private void initMax(){
        popupWindows = new com.calmenia.biblevip.utils.PopupWindows(this);
        View popView = popupWindows.initPopupWindow(R.layout.pop_for_pay);
        moneyGrid = popView.findViewById(R.id.money_grid);
        numGrid = popView.findViewById(R.id.num_grid);
        moneyInput = popView.findViewById(R.id.money_input);


        hideSoftInputMethod();
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pay button's selected state is the enabled signal; it is recomputed on every
                // text change, including the empty text set by goToDefault.
                payButton.setSelected(judgeIsTrueText(s.toString()));
            }
        });

        remarks = popView.findViewById(R.id.remarks);
        addRemarks = popView.findViewById(R.id.add_remark);
        aliPay = popView.findViewById(R.id.ali_pay);
        weChatPay = popView.findViewById(R.id.we_chat_pay);
        // WeChat is the default method; the two click listeners keep exactly one of weChatPay and
        // aliPay selected.
        weChatPay.setSelected(true);
        weChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weChatPay.setSelected(true);
                aliPay.setSelected(false);
            }
        });
        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weChatPay.setSelected(false);
                aliPay.setSelected(true);
            }
        });
        addRemarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() comes first because AlertDialog buttons exist only after the dialog is
                // shown; getButton is then used to recolour them. The editor is refilled with the
                // current remark each time.
                alertDialog.show();
                remarkEdit.setText(remarks.getText());
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bible_color_dark));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_gray_light));
            }
        });

        payAllow = popView.findViewById(R.id.pay_allow);
        payButton = popView.findViewById(R.id.pay_button);

        payAllow.setSelected(true);

        payAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payAllow.isSelected()){
                    payAllow.setSelected(false);
                }else {
                    payAllow.setSelected(true);
                }
                // judgeIsTrueText also checks payAllow, so toggling the agreement must recompute
                // the button even though the amount did not change.
                payButton.setSelected(judgeIsTrueText(moneyInput.getText().toString()));
            }
        });
        popView.findViewById(R.id.pay_allow_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayWebActivity.start(PayActivity.this, BaseApi.getPayAgreement());
            }
        });

        popView.findViewById(R.id.num_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops "0" from becoming "00": a 0 keypress on the exact text "0" with no
                // selection is ignored, while with a selection it replaces the selected text.
                if (moneyInput.getText().toString().equals("0")&&moneyInput.getSelectionStart() == moneyInput.getSelectionEnd()) return;
                int oldCursor = moneyInput.getSelectionStart();
                String text = canInput("0");
                if (text == null)return;
                moneyInput.setText(text);
                // The cursor moves one past the inserted char but is clamped to the new length,
                // because canInput may have shortened the text, for example by cutting decimals to
                // two places.
                moneyInput.setSelection(oldCursor+1> moneyInput.getText().length()? moneyInput.getText().length():oldCursor+1 );
                moneyTextAdapter.setSelectPosition(judgeText(moneyInput.getText().toString()));
            }
        });
        popView.findViewById(R.id.point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one decimal point is allowed; canInput also rejects a second one, and turns
                // a leading point into "0." (empty text becomes "0.").
                if (moneyInput.getText().toString().contains(".")) return;
                int oldCursor = moneyInput.getSelectionStart();
                String text = canInput(".");
                if (text == null)return;
                moneyInput.setText(text);
                moneyInput.setSelection(oldCursor+1>text.length()? text.length():oldCursor+1 );
                moneyTextAdapter.setSelectPosition(judgeText(moneyInput.getText().toString()));
            }
        });
        popView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion works like backspace: nothing happens on empty text or with the cursor
                // at 0. At the end of the text the last char is dropped directly; otherwise
                // deleteAfter removes the char before the cursor.
                if (TextUtils.isEmpty(moneyInput.getText())) return;
                if (moneyInput.getSelectionStart() == 0) return;
                if (moneyInput.getSelectionStart() == moneyInput.getText().toString().length()){
                    moneyInput.setText(moneyInput.getText().toString().substring(0,moneyInput.getText().length()-1));
                    moneyInput.setSelection(moneyInput.getText().length());
                    moneyTextAdapter.setSelectPosition(judgeText(moneyInput.getText().toString()));
                    return;
                }
                int oldCursor = moneyInput.getSelectionStart();
                moneyInput.setText(deleteAfter());
                // The cursor goes back one and is clamped to the length, since deleteAfter may
                // also strip a leading zero or cut the text to six chars.
                moneyInput.setSelection(oldCursor-1>moneyInput.getText().length()?moneyInput.getText().length():oldCursor-1);
                moneyTextAdapter.setSelectPosition(judgeText(moneyInput.getText().toString()));
            }
        });

        moneyAdapter = new MoneyAdapter();
        moneyTextAdapter = new MoneyTextAdapter();
        numGrid.setAdapter(moneyAdapter);
        moneyGrid.setAdapter(moneyTextAdapter);

        numGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position p stands for digit p+1 (position 0 is "1"); the old cursor is read
                // before setText, because setText resets the selection.
                String text = canInput(String.valueOf(position+1));
                if (text == null)return;
                int oldCursor = moneyInput.getSelectionStart();
                moneyInput.setText(text);
                moneyInput.setSelection(oldCursor+1>moneyInput.getText().length()? moneyInput.getText().length():oldCursor+1 );
                moneyTextAdapter.setSelectPosition(judgeText(moneyInput.getText().toString()));
            }
        });

        moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A preset replaces the whole amount and sets the highlight from the clicked
                // position directly, without going through canInput or judgeText.
                moneyInput.setText(String.valueOf(moneys[position]));
                moneyInput.setSelection(moneyInput.getText().length());
                moneyTextAdapter.setSelectPosition(position);
            }
        });

        popView.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
                goToDefault();
            }
        });

    }
    /**
     * Resets the popup to its initial state: agreement checked, empty amount (which also disables
     * the pay button through the TextWatcher), WeChat selected, no remark, no preset highlighted.
     */
    private void goToDefault(){
        payAllow.setSelected(true);
        moneyInput.setText("");
        weChatPay.setSelected(true);
        aliPay.setSelected(false);
        remarks.setText("");
        addRemarks.setText(getString(R.string.add_remark));
        moneyTextAdapter.setSelectPosition(-1);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent){
        switch (messageEvent.getMessage()){
            case "we_chat_pay":
                if (messageEvent.getOther().equals("0")){
                    payedMoney.setText(cachePrice);
                    popupWindows.dismiss();
                    if (TextUtils.isEmpty(PersonPre.getUserID())){
                        vipTimeShow.setVisibility(View.GONE);
                        successDialog.show();
                    }
                    goToDefault();
                    weBack(cacheOrder);
                }
                break;
            default:
        }
    }


    @Event({R.id.activity_back,R.id.pay_function})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.pay_function:
                // pay_function opens the extra-links popup anchored at the bottom of the clicked
                // view.
                linkPop.showAtLocation(view,Gravity.BOTTOM,0,0);
                break;
            default:
        }
    }
    /**
     * Grid adapter for the preset amounts; selectPosition indexes moneys, and -1 means none is
     * highlighted.
     */
    private class MoneyTextAdapter extends BaseListAdapter<Integer>{
        private int selectPosition = -1;
        public void setSelectPosition(int selectPosition) {
            // Skips the redraw when the position has not changed; the keypad handlers call this
            // after every keystroke.
            if (this.selectPosition == selectPosition) return;
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }

        private LayoutInflater inflater;

        MoneyTextAdapter() {
            super();
            mContext = PayActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return moneys.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_money_text,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The number is drawn at 20dp through a dip-based AbsoluteSizeSpan, and "元" is
            // appended outside the span so it keeps the TextView's own size; for example, 100
            // shows as a large "100" followed by a normal-size "元".
            SpannableString ss = new  SpannableString(String.valueOf(moneys[position]));
            AbsoluteSizeSpan ass = new  AbsoluteSizeSpan(20,true);
            ss.setSpan(ass,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.moneyText.setText(ss);
            holder.moneyText.append("元");
            holder.moneyText.setSelected(position == selectPosition);
            return convertView;
        }

        private class ViewHolder{
            @ViewInject(R.id.money_text)
            TextView moneyText;
            ViewHolder(View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Grid adapter for the digit keys 1 to 9; the fixed count of 9 matches the position+1 mapping
     * in the numGrid click listener, and 0 has its own key.
     */
    private class MoneyAdapter extends BaseListAdapter<Integer>{

        private LayoutInflater inflater;

        MoneyAdapter() {
            super();
            mContext = PayActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_num,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.numText.setText(String.valueOf(position+1));
            return convertView;
        }

        private class ViewHolder{
            @ViewInject(R.id.num_text)
            TextView numText;
            ViewHolder(View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Removes the char just before the cursor, for example "1234" with the cursor at 2 gives
     * "134". Text without a point is then cut to six chars, and one leading "0" not followed by a
     * point is dropped, so
     * "105" with the cursor at 1 gives "05" and then "5".
     */
    private String deleteAfter(){
        String newString;
        newString = moneyInput.getText().toString().substring(0,moneyInput.getSelectionStart()-1)+moneyInput.getText().toString().substring(moneyInput.getSelectionStart());
        if (!newString.contains(".")){
            if (newString.length()>5){
                newString = newString.substring(0,6);
            }
        }
        return newString.startsWith("0")&&!newString.startsWith("0.")?newString.substring(1):newString;
    }

    /**
     * The amount counts as payable only when the agreement is checked, the text is non-empty, does
     * not end in ".", and parses to at least 1: "0.5" is false, "1" and "12.3" are true. If
     * parsing throws, the exception is printed and the method returns true.
     */
    private boolean judgeIsTrueText(String s){
        if (!payAllow.isSelected())return false;
        if (TextUtils.isEmpty(s)||
                (s.endsWith("."))||
                (s.equals("0"))||
                (s.equals("0.0"))||
                (s.equals("0.00"))
        ){
            return false;
        }else {
            try{
                double num = Double.parseDouble(s);
                if (num<1)return false;
            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Builds the text that would result from inserting text at the cursor, replacing any
     * selection, and returns null to reject it. For example "12" with the cursor at the end plus
     * "3" gives "123"; "999999" plus "9" reaches 1,000,000 and is rejected; "12.34" plus "5" gives
     * "12.345", which is cut to "12.34".
     */
    private String canInput(String text){
        String a = moneyInput.getText().toString();
        String b = a.substring(0,moneyInput.getSelectionStart());
        String c = a.substring(moneyInput.getSelectionEnd());
        String d = b+c;
        if (d.contains(".")&&text.equals(".")){
            return null;
        }
        // A point typed at the very start gets a leading zero, so ".5" can never occur and the
        // later parseDouble always sees a digit before the point.
        if (TextUtils.isEmpty(b)&&text.equals(".")) b="0";
        String newString = b+text+c;
        double num = Double.parseDouble(newString);
        // Typing 0 into "0.0" would give "0.00", so the text is held at "0.0" instead.
        if (newString.equals("0.00"))return "0.0";
        if (num>=1000000)return null;
        Log.e(TAG, "canInput: "+ newString);
        if (newString.contains(".")&&!newString.endsWith(".")&&newString.split("\\.")[1].length()>1){
            newString = newString.split("\\.")[0]+"."+newString.split("\\.")[1].substring(0,2);
        }
        return newString;
    }

    /**
     * Maps a typed amount back to a preset index so the grid highlight follows the keypad. Whole
     * numbers and values with ".0" or ".00" count: "100.00" gives 1 and "50" gives 0. Other
     * decimals such as "100.5", non-presets such as "75", and parse failures give -1.
     */
    private int judgeText(String s){
        if (TextUtils.isEmpty(s) ||
                (s.equals("0"))||
                (s.equals("0.0"))||
                (s.equals("0.00"))
        ){
            return -1;
        }else {
            int judge = -1;
            try{
                if (s.contains(".")){
                    if ((s.split("\\.").length>1)&&(s.split("\\.")[1].equals("0")||s.split("\\.")[1].equals("00"))){
                        judge = Integer.parseInt(s.split("\\.")[0]);
                    }
                }else {
                    judge = Integer.parseInt(s);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (judge == -1)return -1;

            Log.e(TAG, "judgeText: "+ judge );

            // These cases must stay in step with the order of the moneys array.
            switch (judge){
                case 50:
                    return 0;
                case 100:
                    return 1;
                case 200:
                    return 2;
                case 300:
                    return 3;
                case 500:
                    return 4;
                case 1000:
                    return 5;
                default:
                    return -1;
            }
        }
    }

    private String cachePrice ;
    private String cacheOrder;

    /**
     * Converts the typed amount to an integer number of cents, truncating: "12.5" returns 1250. As
     * a side effect it caches the display form in cachePrice, which Event later shows in the
     * success dialog.
     */
    private int getPrice(){
        double price = Double.parseDouble(moneyInput.getText().toString());
        cachePrice = changePrice(moneyInput.getText().toString());
        return (int)(price*100);
    }

    /**
     * Formats the amount for display: integers of up to four digits get ".00" ("50" becomes
     * "50.00"), while decimals and integers of five or more digits are returned unchanged ("12.5",
     * "12345").
     */
    private String changePrice(String price){
        if (price.contains(".")){
            return price;
        }else if (price.length()>4){
            return price;
        }else {
            return price+".00";
        }

    }

    /**
     * Fetches the app's extra pay links, sorts a copy of them with PayLinkDto's natural order, and
     * puts an empty placeholder DTO at index 0, which PayLinkAdapter draws as the refresh entry
     * and initLinks treats as "reload".
     */
    private void getLinks(){
        UserHttpHelper.getInstace(this).deLinks(payDto.getAppid(),payDto.getApptoken(),new BaseHttpCallBack<PayLinkResponse>(PayLinkResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, PayLinkResponse entity) {
                List<PayLinkDto> data = new ArrayList<>(entity.getData());
                Collections.sort(data);
                data.add(0,new PayLinkDto());
                payLinkAdapter.setData(data);
            }
        });
    }
    /**
     * Confirms an Alipay order with the server; a VIP refresh follows only when data came back and
     * a user is logged in.
     */
    private void aliBack(String key){

        UserHttpHelper.getInstace(this).paymentAli(payDto.getAppid(),payDto.getApptoken(), key, new BaseHttpCallBack<PayBackResponse>(PayBackResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, PayBackResponse entity) {
                if (entity.getData() == null) return;
                if (TextUtils.isEmpty(PersonPre.getUserID())) return;
                resetVip(entity.getData());
            }
        });
    }
    /**
     * Confirms the WeChat order cached by pay(). Success with data for a logged-in user continues
     * in resetVip, which shows the dialog with the VIP expiry. A server failure or a request error
     * still shows the success dialog, with the VIP line hidden.
     */
    private void weBack(String key){
        UserHttpHelper.getInstace(this).paymentWeChat(payDto.getAppid(),payDto.getApptoken(), key, new BaseHttpCallBack<PayBackResponse>(PayBackResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, PayBackResponse entity) {
                if (entity.getData() == null) return;
                if (TextUtils.isEmpty(PersonPre.getUserID())) return;
                resetVip(entity.getData());
            }

            @Override
            public void onResultFail(Object o, PayBackResponse entity) {
                vipTimeShow.setVisibility(View.GONE);
                successDialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                vipTimeShow.setVisibility(View.GONE);
                successDialog.show();
            }
        });
    }

    /**
     * Reports the confirmed order, ticket and host for the logged-in user. On success it stores
     * the new VIP expiry in userDto, shows it in the success dialog, persists the user JSON, and
     * posts "vip_time_change" with the expiry so other screens can update. On failure it still
     * shows the dialog, without the VIP line.
     */
    private void resetVip(PayBackDto payBackDto){
        UserHttpHelper.getInstace(this).postPayInfo(PersonPre.getUserID(),PersonPre.getUserToken(), payBackDto.getOrderId(), payBackDto.getTicket(), payBackDto.getHost(), new BaseHttpCallBack<PayVipResponse>(PayVipResponse.class,this) {
            @Override
            public void onResultSuccess(Object o, PayVipResponse entity) {
                userDto.setVipetime(entity.getData().getVipetime());
                vipTimeShow.setVisibility(View.VISIBLE);
                vipTimeShow.setText(String.format("获得小徽章(头像),有效期至%s", DateStampUtils.formatUnixTime2(entity.getData().getVipetime())));
                successDialog.show();
                PersonPre.saveUserInfo(gson.toJson(userDto));
                EventBus.getDefault().post(new MessageEvent("vip_time_change",String.valueOf(entity.getData().getVipetime())));
            }

            @Override
            public void onResultFail(Object o, PayVipResponse entity) {
                super.onResultFail(o, entity);
                vipTimeShow.setVisibility(View.GONE);
                successDialog.show();
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                vipTimeShow.setVisibility(View.GONE);
                successDialog.show();
            }
        });
    }


    /**
     * Row adapter for the link popup; it relies on getLinks having inserted the refresh
     * placeholder at position 0.
     */
    private class PayLinkAdapter extends BGARecyclerViewAdapter<PayLinkDto>{

        public PayLinkAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_pay_links);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PayLinkDto model) {
            ImageView linkIcon = helper.getImageView(R.id.link_icon);
            TextView linkName = helper.getTextView(R.id.link_name);
            if (position == 0){
                linkIcon.setImageResource(R.drawable.web_refresh);
                linkName.setText(getString(R.string.refresh));
            }else {
                GlideHelper.showTalkImg(PayActivity.this,model.getIcon(), linkIcon);
                linkName.setText(model.getName());
            }
            // The click is registered on the whole row (item_all), so the click listener in
            // initLinks receives it, with the row's position.
            helper.setItemChildClickListener(R.id.item_all);
        }
    }
}
