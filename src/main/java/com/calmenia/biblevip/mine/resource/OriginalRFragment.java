/*
 * Manages two downloadable original-text resources, CBOL_Simplified and CBOL_Traditional, showing
 * whether each is on disk and letting the user download one, delete one, or pick one as the
 * reading edition. A tap on a missing edition runs judgeLoadOriginal, which asks the server for
 * approval; downloadOriginal then fetches a .7z archive with progress, and unZip extracts it on a
 * background task and switches the row to its loaded state. loadedList is the in-memory record of
 * which editions exist: initLoaded seeds it from the .db files, unZip adds to it and deletions
 * remove from it. PersonPre's reading original is the saved choice that every path keeps pointing
 * at an edition present on disk or at an empty string. Progress and completion are also posted on
 * EventBus, and an incoming "down_original" event can start a download directly.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.original.OriginalPlanActivity;
import com.calmenia.biblevip.function.original.OriginalSearchActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OriginalRFragment extends BaseFragment {

    /**
     * These injected fields are assigned again by findViewById in onCreateView, so the views are
     * available whichever binding runs.
     */
    @ViewInject(R.id.simple_text)
    TextView simpleText;
    @ViewInject(R.id.simple_load_img)
    ImageView simpleLoadImg;
    @ViewInject(R.id.simple_load_percent)
    TextView simpleLoadPercent;
    @ViewInject(R.id.simple_container)
    LinearLayout simpleContainer;
    @ViewInject(R.id.tradition_text)
    TextView traditionText;
    @ViewInject(R.id.load_img)
    ImageView loadImg;
    @ViewInject(R.id.load_percent)
    TextView loadPercent;
    @ViewInject(R.id.tradition_container)
    LinearLayout traditionContainer;
    @ViewInject(R.id.s_load)
    LinearLayout sLoad;
    @ViewInject(R.id.s_unload)
    FrameLayout sUnload;
    @ViewInject(R.id.t_load)
    LinearLayout tLoad;
    @ViewInject(R.id.t_un_load_container)
    FrameLayout tUnLoad;
    /**
     * Edition id last picked through onSimplified or onTraditional, and written to PersonPre as
     * the reading original.
     */
    private String chooseId;
    /**
     * Ids of editions whose database is present. Click handlers, deletion and unZip read or update
     * it, so it must match the row visibility set alongside it.
     */
    private List<String> loadedList;
    /**
     * Host activity. It is told about changes through setChange and supplies the search, jump and
     * book-id flags used after a pick.
     */
    ResourceManageActivity activity;

    public OriginalRFragment() {
        // Created once per fragment instance so initLoaded can append to it before any click can
        // happen.
        loadedList = new ArrayList();
    }

    /**
     * The fragment registers with EventBus before building the view so Event can receive download
     * requests. initLoaded must run after every findViewById because it sets visibility and
     * selection on those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ResourceManageActivity) getActivity();
        EventBus.getDefault().register(this);
        View view = View.inflate(getContext(), R.layout.fragment_original_download, null);
        simpleText = (TextView) view.findViewById(R.id.simple_text);
        traditionText = (TextView) view.findViewById(R.id.tradition_text);
        simpleLoadImg = (ImageView) view.findViewById(R.id.simple_load_img);
        simpleLoadPercent = (TextView) view.findViewById(R.id.simple_load_percent);
        loadImg = (ImageView) view.findViewById(R.id.load_img);
        loadPercent = (TextView) view.findViewById(R.id.load_percent);
        sLoad = (LinearLayout) view.findViewById(R.id.s_load);
        sUnload = (FrameLayout) view.findViewById(R.id.s_unload);
        tLoad = (LinearLayout) view.findViewById(R.id.t_load);
        tUnLoad = (FrameLayout) view.findViewById(R.id.t_un_load_container);
        simpleContainer = (LinearLayout) view.findViewById(R.id.simple_container);
        traditionContainer = (LinearLayout) view.findViewById(R.id.tradition_container);
        initLoaded();
        // Tapping the not-downloaded Traditional row starts a download only if the edition is
        // absent. Selecting loadImg marks it as pending until a refusal, a failure or a cancel
        // clears it.
        tUnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedList == null || !loadedList.contains("CBOL_Traditional")) {
                    loadImg.setSelected(true);
                    activity.setChange(true);
                    judgeLoadOriginal(false);
                }
            }
        });
        // Same flow as the Traditional handler, for CBOL_Simplified and its simpleLoadImg icon.
        sUnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedList == null || !loadedList.contains("CBOL_Simplified")) {
                    simpleLoadImg.setSelected(true);
                    activity.setChange(true);
                    judgeLoadOriginal(true);
                }
            }
        });
        // Tapping a downloaded row makes that edition the reading edition and leaves the screen
        // (see onSimplified).
        sLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSimplified();
            }
        });
        tLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTraditional();
            }
        });
        // The whole container opens OriginalPlanActivity for the edition. A result coming back is
        // handled in onActivityResult.
        simpleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OriginalPlanActivity.start(OriginalRFragment.this, "CBOL_Simplified");
            }
        });
        traditionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginalPlanActivity.start(OriginalRFragment.this, "CBOL_Traditional");
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * Lets other screens trigger a download without the server check in judgeLoadOriginal. An
     * "other" value of CBOL_Simplified downloads Simplified, and any other value downloads
     * Traditional.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("down_original")) {
            if (event.getOther().equals("CBOL_Simplified")) {
                downloadOriginal(true);
            } else {
                downloadOriginal(false);
            }
        }
    }

    /**
     * An edition counts as loaded only when <downOriginal>/<id>/<id>.db exists. That is the file
     * the extracted archive is expected to provide.
     */
    private void initLoaded() {
        if (new File(DownloadUtils.downOriginal + "/CBOL_Simplified/CBOL_Simplified.db").exists()) {
            loadedList.add("CBOL_Simplified");
        }
        if (new File(DownloadUtils.downOriginal + "/CBOL_Traditional/CBOL_Traditional.db").exists()) {
            loadedList.add("CBOL_Traditional");
        }
        if (loadedList.contains("CBOL_Simplified")) {
            sLoad.setVisibility(View.VISIBLE);
            sUnload.setVisibility(View.GONE);
        } else {
            // An unloaded row uses INVISIBLE rather than GONE for its loaded view, so it keeps its
            // layout space while sUnload is shown.
            sLoad.setVisibility(View.INVISIBLE);
            sUnload.setVisibility(View.VISIBLE);
        }
        if (loadedList.contains("CBOL_Traditional")) {
            tLoad.setVisibility(View.VISIBLE);
            tUnLoad.setVisibility(View.GONE);
        } else {
            tUnLoad.setVisibility(View.VISIBLE);
            tLoad.setVisibility(View.INVISIBLE);
        }
        // With nothing on disk, the saved reading choice is cleared so it cannot name a missing
        // edition.
        if (loadedList.isEmpty()) {
            PersonPre.saveReadingOriginal("");
        }
        // Highlights the saved choice. When the saved value is empty, neither branch runs and both
        // labels keep their current state.
        if (PersonPre.getReadingOriginal().equals("CBOL_Simplified")) {
            simpleText.setSelected(true);
            traditionText.setSelected(false);
        }
        if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
            simpleText.setSelected(false);
            traditionText.setSelected(true);
        }
    }

    /**
     * Handles results for request code 1028. When data carries a "delete_id", that edition is
     * removed. When data is null, the user is sent on with the current reading edition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1028) {
            if (data != null) {
                activity.setChange(true);
                String did = data.getStringExtra("delete_id");
                switch (did) {
                    case "CBOL_Simplified":
                        // List, icon and reading choice change only when deleteDirectory reports
                        // success. A failed delete leaves the row showing as loaded.
                        if (DownloadUtils.deleteDirectory(DownloadUtils.downOriginal + "/CBOL_Simplified")) {
                            loadedList.remove("CBOL_Simplified");
                            // Resets the download icon to the dark drawable or to the
                            // style-colored "new_bible_load_<color>" resource, found by name
                            // through UIUtils.getResId.
                            simpleLoadImg.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(activity, "new_bible_load_" + PersonPre.getStyleColor()));
                            simpleLoadImg.setSelected(false);
                            // When the deleted edition was the reading one, the choice moves to
                            // whatever remains. For example, with both loaded and Simplified
                            // chosen, deleting Simplified leaves [CBOL_Traditional], saves
                            // CBOL_Traditional and selects traditionText. With nothing left, the
                            // choice becomes "".
                            if (PersonPre.getReadingOriginal().equals("CBOL_Simplified")) {
                                if (loadedList.isEmpty()) {
                                    PersonPre.saveReadingOriginal("");
                                } else {
                                    PersonPre.saveReadingOriginal("CBOL_Traditional");
                                    traditionText.setSelected(true);
                                }
                                simpleLoadImg.setSelected(false);
                                simpleText.setSelected(false);
                            }
                            sLoad.setVisibility(View.INVISIBLE);
                            sUnload.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Mirror of the Simplified case. Only this branch also shows the deletion tip.
                    case "CBOL_Traditional":
                        if (DownloadUtils.deleteDirectory(DownloadUtils.downOriginal + "/CBOL_Traditional")) {
                            loadedList.remove("CBOL_Traditional");
                            showTips(R.string.origianl_data_delete);
                            loadImg.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(activity, "new_bible_load_" + PersonPre.getStyleColor()));
                            loadImg.setSelected(false);
                            if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
                                if (loadedList.isEmpty()) {
                                    PersonPre.saveReadingOriginal("");
                                } else {
                                    PersonPre.saveReadingOriginal("CBOL_Simplified");
                                    simpleText.setSelected(true);
                                }
                                loadImg.setSelected(false);
                                traditionText.setSelected(false);
                            }
                            tUnLoad.setVisibility(View.VISIBLE);
                            tLoad.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            } else if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
                onTraditional();
            } else {
                onSimplified();
            }
        }
    }


    /**
     * Returns early when Tools.isButtonDubleClick500 reports a repeat tap. It acts only if the
     * edition is on disk, so it cannot select a missing one.
     */
    private void onTraditional() {
        if (Tools.isButtonDubleClick500()) return;
        if (loadedList.contains("CBOL_Traditional")) {
            chooseId = "CBOL_Traditional";
            traditionText.setSelected(true);
            simpleText.setSelected(false);
            PersonPre.saveReadingOriginal(chooseId);

            // The search flag wins over the jump flag. A chosen book id opens OriginalActivity at
            // that book, and otherwise OriginalActivity opens with no argument. The host is
            // finished in every case, including when neither flag is set.
            if (activity.isSearch()) {
                OriginalSearchActivity.startBySearch(getActivity());
            } else if (activity.isCanJump()) {
                if (!TextUtils.isEmpty(activity.getChooseBookId())) {
                    OriginalActivity.start(getActivity(), activity.getChooseBookId());
                } else {
                    startActivityClass(OriginalActivity.class);
                }
            }
            getActivity().finish();
        }
    }

    /**
     * Mirror of onTraditional for CBOL_Simplified. The two must stay in step so both rows behave
     * alike.
     */
    private void onSimplified() {
        if (Tools.isButtonDubleClick500()) return;
        if (loadedList.contains("CBOL_Simplified")) {
            chooseId = "CBOL_Simplified";
            simpleText.setSelected(true);
            traditionText.setSelected(false);
            PersonPre.saveReadingOriginal(chooseId);
            if (activity.isSearch()) {
                OriginalSearchActivity.startBySearch(getActivity());
            } else if (activity.isCanJump()) {
                if (!TextUtils.isEmpty(activity.getChooseBookId())) {
                    OriginalActivity.start(getActivity(), activity.getChooseBookId());
                } else {
                    startActivityClass(OriginalActivity.class);
                }
            }
            getActivity().finish();
        }
    }

    /**
     * Checks free space before contacting the server, so a full device never makes the request.
     */
    private void judgeLoadOriginal(final boolean simple) {
        if (!DownloadUtils.hasEnoughSpace()) {
            (simple ? simpleLoadImg : loadImg).setSelected(false);
            showTips(R.string.your_space_full);
            return;
        }
        // The download is requested with type 2 and the edition id. It is sent under the user id,
        // or the device UUID when no user is signed in, along with the current language ISO,
        // "a200" for tablets or "a100" otherwise, and versionName + "/b". Only a response data
        // value of 1 continues to the download, and any other value shows request_wrong.
        UserHttpHelper.getInstace(getActivity()).getBibleDown(2, simple ? "CBOL_Simplified" : "CBOL_Traditional", TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(getActivity()).getDeviceUuid().toString() : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(getActivity()) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getActivity()) {
            @Override
            public void onResultSuccess(Object inputObj, CommonResponse res) {
                if (res.getData() == 1) {
                    downloadOriginal(simple);
                } else {
                    (simple ? simpleLoadImg : loadImg).setSelected(false);
                    OriginalRFragment.this.showTips(OriginalRFragment.this.getString(R.string.request_wrong));
                }
            }
        });
    }

    /**
     * Repeats the space check because Event can call this directly, skipping judgeLoadOriginal.
     */
    private void downloadOriginal(final boolean simple) {
        if (!DownloadUtils.hasEnoughSpace()) {
            (simple ? simpleLoadImg : loadImg).setSelected(false);
            showTips(R.string.your_space_full);
            return;
        }
        // The URL is the edition's base URL with the app versionCode appended. The archive is
        // saved as <downLoadMain>/<id>.7z.
        String url = (simple ? AppConstants.simpleUrl : AppConstants.traditionalUrl) + getPackageInfo().versionCode;
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://vendor.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + (simple ? "CBOL_Simplified" : "CBOL_Traditional") + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // unZip only starts a background task; "done" is posted and the reading choice
                // is saved once extraction succeeds.
                unZip(simple, file);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Clears the pending selection so the row can be tapped again.
                if (simple) {
                    simpleLoadImg.setSelected(false);
                } else {
                    loadImg.setSelected(false);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (simple) {
                    simpleLoadImg.setSelected(false);
                    simpleLoadPercent.setVisibility(View.GONE);
                } else {
                    loadImg.setSelected(false);
                    loadPercent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean b) {
                if (simple) {
                    if (simpleLoadPercent.getVisibility() == View.GONE) {
                        simpleLoadPercent.setVisibility(View.VISIBLE);
                    }
                    simpleLoadPercent.setText(String.format("%s%%", String.valueOf(current * 100 / total)));
                    EventBus.getDefault().post(new MessageEvent("down_oriCBOL_Simplified", "", (int) (current * 100 / total)));
                } else {
                    if (loadPercent.getVisibility() == View.GONE) {
                        loadPercent.setVisibility(View.VISIBLE);
                    }
                    loadPercent.setText(String.format("%s%%", String.valueOf(current * 100 / total)));
                    EventBus.getDefault().post(new MessageEvent("down_oriCBOL_Traditional", "", (int) (current * 100 / total)));
                }
            }
        });
    }

    /**
     * Hides the percent label and shows a blocking progress message before extraction starts.
     */
    private void unZip(final boolean simple, final File result) {
        if (simple) {
            simpleLoadPercent.setVisibility(View.GONE);
        } else {
            loadPercent.setVisibility(View.GONE);
        }
        showProgress(getString(R.string.un_ziping));
        x.task().start(new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                // Runs off the main thread. It extracts into <downOriginal>/<id>, the directory
                // initLoaded and deletion use, then logs "event_source_origin_down" with the id as
                // both dataid and title.
                Z7ExtractFile.extractFile(activity, result.getPath(), DownloadUtils.downOriginal + "/" + (simple ? "CBOL_Simplified" : "CBOL_Traditional"));
                FirebaseUtils fu = new FirebaseUtils(activity);
                fu.getBundle().putString("dataid", simple ? "CBOL_Simplified" : "CBOL_Traditional");
                fu.getBundle().putString("title", simple ? "CBOL_Simplified" : "CBOL_Traditional");
                fu.doLogEvent("event_source_origin_down");
                return null;
            }

            // Back on the main thread, the archive is deleted and the edition is recorded in
            // loadedList. The loaded row is shown before the progress message is dismissed.
            @Override
            protected void onSuccess(Object o) {
                DownloadUtils.deleteFile(result.getPath());
                loadedList.add(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                if (simple) {
                    sLoad.setVisibility(View.VISIBLE);
                    sUnload.setVisibility(View.GONE);
                } else {
                    tLoad.setVisibility(View.VISIBLE);
                    tUnLoad.setVisibility(View.GONE);
                }
                dismissProgress();
                EventBus.getDefault().post(new MessageEvent(simple ? "down_oriCBOL_Simplified" : "down_oriCBOL_Traditional", "done"));
                PersonPre.saveReadingOriginal(simple ? "CBOL_Simplified" : "CBOL_Traditional");
            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                DownloadUtils.deleteFile(result.getPath());
                (simple ? simpleLoadImg : loadImg).setSelected(false);
                dismissProgress();
                showTips(getString(R.string.request_wrong));
            }
        });
    }

}
