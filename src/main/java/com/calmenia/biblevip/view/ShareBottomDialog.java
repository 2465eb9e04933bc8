package com.calmenia.biblevip.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet of share targets: WeChat (0), Moments (1), QQ (2) and copy (3). A tap closes the
 * sheet and hands the target to OnShareClick; cancel only closes it.
 */
public class ShareBottomDialog extends BottomSheetDialog {

    public interface OnShareClick {
        void share(int type);
    }

    private final TextView shareCopy;

    public ShareBottomDialog(Context context, OnShareClick onShareClick) {
        super(context);
        setContentView(R.layout.dialog_share_bottom);
        TextView weChat = findViewById(R.id.share_we_chat);
        TextView moments = findViewById(R.id.share_circle);
        TextView qq = findViewById(R.id.share_qq);
        shareCopy = findViewById(R.id.share_copy);
        TextView cancel = findViewById(R.id.share_cancel);
        TextView[] targets = {weChat, moments, qq, shareCopy};
        for (int i = 0; i < targets.length; i++) {
            final int type = i;
            targets[i].setOnClickListener(v -> {
                dismiss();
                onShareClick.share(type);
            });
        }
        cancel.setOnClickListener(v -> dismiss());
    }

    public View getShare_copy() {
        return shareCopy;
    }
}
