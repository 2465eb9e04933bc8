/*
 * Shows the activity's plain copy text in one view and returns whatever that view currently holds,
 * for copying rather than image sharing.
 */
package com.calmenia.biblevip.home.share;

import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.HomeShareActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 纯文本
 */
@ContentView(R.layout.fragment_share_style_text)
public class ShareStyleTextFragment extends BaseFragment {
    @ViewInject(R.id.share_text)
    TextView shareText;
    private HomeShareActivity activity;
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        activity=(HomeShareActivity)getActivity();
        shareText.setText(activity.getCopyWord());
    }

    /**
     * Reads the view at call time, so it returns the text as currently displayed.
     */
    public String getCopyText(){
        return shareText.getText().toString();
    }
}
