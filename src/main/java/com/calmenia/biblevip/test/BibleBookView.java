/*
 * Builds a panel by inflating the view_bible_book layout into this LinearLayout and looking up its
 * drag handle, title bar, body, verse list and poster views. The drag container reports its
 * measured height through initLayout, which sizes the body and then animates the panel open. Drag
 * moves are only logged, and the click, open and close callbacks do nothing.
 */
package com.calmenia.biblevip.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.utils.Logger;

import org.xutils.common.util.DensityUtil;

public class BibleBookView extends LinearLayout {

    DragLayout dragLayout;
    RecyclerView content;
    RelativeLayout handle;
    TextView tv_drag_title;
    TextView tv_drag_close;
    TextView tv_drag_show_all;
    LinearLayout layout_drag_body;
    LinearLayout layout_body_bg;
    DictionaryView layout_fragment;
    ImageView img_drag_back;
    ScrollView layout_poster;

    public BibleBookView(Context context) {
        this(context, null);
    }

    public BibleBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, so the layout is inflated and bound exactly once whichever
     * one the framework calls. Inflating with attachToRoot true makes the layout's views children
     * of this view, which is why initView can find them with this view's findViewById.
     */
    public BibleBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_bible_book, this, true);
        initView();
    }

    private void initView() {
        layout_body_bg = findViewById(R.id.layout_body_bg);
        dragLayout = findViewById(R.id.dragLayout);
        content = findViewById(R.id.content);
        handle = findViewById(R.id.handle);
        tv_drag_title = findViewById(R.id.tv_drag_title);
        tv_drag_close = findViewById(R.id.tv_drag_close);
        tv_drag_show_all = findViewById(R.id.tv_drag_show_all);
        layout_drag_body = findViewById(R.id.layout_drag_body);
        layout_fragment = findViewById(R.id.layout_fragment);
        img_drag_back = findViewById(R.id.img_drag_back);
        layout_poster = findViewById(R.id.layout_poster);
        tv_drag_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layout_drag_body.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onDrag(int top) {
                // Logs each drag offset next to the container's parent height, for comparing how
                // far the panel has moved against the space it has.
                Logger.d("test", "top:" + top + ",maxHeight:" + dragLayout.getParentHeight());
            }

            @Override
            public void initLayout(int totalHeight) {
                // Gives the body full width and a height of the reported total minus 310dp
                // converted to pixels. For example, with totalHeight 2000px on a 3x screen, 310dp
                // is 930px, so the body gets 1070px. The panel is opened only after this resize,
                // so the animation runs with the final body size.
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight - DensityUtil.dip2px(310)));
                dragLayout.animateOpen();
            }
        });
    }
}
