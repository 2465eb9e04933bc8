/*
 * Loads the annotation layout and gives the annotation bar and body empty click listeners, which
 * make them clickable so taps are consumed there rather than passing to the views behind; the drag
 * layout is only looked up and not otherwise used.
 */
package com.calmenia.biblevip.test;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.view.DragLayout;

public class TestActivity extends BaseBibleActivity {

    DragLayout layout_drag;
    FrameLayout annotation_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotation_new);

        layout_drag=findViewById(R.id.layout_drag);
        annotation_bar=findViewById(R.id.annotation_bar);
        annotation_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.layout_annotation_body).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
