/*
 * Lets the user lay a text poster over a background picture, style the text, and export the
 * composed view as a bitmap to save or share. initWidget wires everything up. It fills the text
 * from the host HomeShareActivity, loads the background with Glide, installs a touch listener that
 * drags, resizes or opens the text box for editing, and binds the seek bars and the font popup.
 * Two text views are kept in step: the EditText posterText is shown only in edit mode, while
 * posterShowText is what ends up in the image, so every style change is applied to both.
 * getShareBitmap leaves edit mode and repaints posterShowText before drawing shareAll, and the
 * save and share actions all go through it.
 */
package com.calmenia.biblevip.home.share;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.resource.TypefaceActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.ShareWXUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.DisScrollerView;
import com.calmenia.biblevip.view.PopupWindows;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_poster_share)
public class SharePosterFragment extends BaseFragment {
    /**
     * TAG is this instance's toString, so the initPop log line carries the object's identity
     * rather than a fixed tag.
     */
    private String TAG = toString();
    /**
     * Display copy of the poster text. This is the view drawn into the exported bitmap; while
     * editing it is hidden by making its text and background transparent.
     */
    @ViewInject(R.id.poster_show_text)
    TextView posterShowText;
    /**
     * Editable copy of the text, visible only while isEditMode is true. The TextWatcher in
     * initWidget mirrors its text into posterShowText.
     */
    @ViewInject(R.id.poster_text)
    EditText posterText;
    /**
     * Box holding both text views. The user drags and resizes it, and it is placed with setX/setY
     * inside textMoveContainer.
     */
    @ViewInject(R.id.poster_text_container)
    FrameLayout posterTextContainer;
    /**
     * QR image drawn into the poster; getShareBitmap switches its content between the common code
     * and the WeChat code.
     */
    @ViewInject(R.id.qr_show)
    ImageView qrShow;
    /**
     * Shown in place of the QR block when share_qr_code is deselected.
     */
    @ViewInject(R.id.qr_dismiss_show)
    ImageView qrDismissShow;
    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    /**
     * Bounds for dragging: its width and height are read on each ACTION_DOWN and clamp the text
     * box during that gesture.
     */
    @ViewInject(R.id.text_move_container)
    FrameLayout textMoveContainer;
    @ViewInject(R.id.share_container)
    LinearLayout shareContainer;
    @ViewInject(R.id.text_edit_container)
    LinearLayout textEditContainer;
    /**
     * Scroll view whose children are measured and drawn into the exported bitmap; setNeedDis is
     * turned on for the length of each touch gesture on the text box.
     */
    @ViewInject(R.id.share_all)
    DisScrollerView shareAll;
    @ViewInject(R.id.qr_show_container)
    LinearLayout qrShowContainer;
    /**
     * Toggle whose selected state tracks whether the QR block is shown; it starts selected.
     */
    @ViewInject(R.id.share_qr_code)
    ImageView shareQrCode;
    @ViewInject(R.id.size_container)
    LinearLayout sizeContainer;
    @ViewInject(R.id.space_container)
    LinearLayout spaceContainer;
    @ViewInject(R.id.main_poster_container)
    LinearLayout mainPosterContainer;
    @ViewInject(R.id.alignment_container)
    LinearLayout alignmentContainer;
    @ViewInject(R.id.font_container)
    LinearLayout fontContainer;
    @ViewInject(R.id.rgb_container)
    LinearLayout rgbContainer;

    @ViewInject(R.id.word_size)
    TextView wordSize;
    @ViewInject(R.id.back_transparent)
    TextView backTransparent;
    @ViewInject(R.id.word_space)
    TextView wordSpace;
    @ViewInject(R.id.line_space)
    TextView lineSpace;
    @ViewInject(R.id.text_data_change)
    TextView textDataChange;

    /**
     * Progress p gives a text size of p + 10 sp; initSeek starts it at 6 to match textSize 16.
     */
    @ViewInject(R.id.size_change)
    SeekBar sizeChange;
    /**
     * Progress 0 to 100 sets how dark the text background is, mapped by getProgressColor.
     */
    @ViewInject(R.id.transparent_change)
    SeekBar transparentChange;
    /**
     * Progress p gives a letter spacing of p/10 em.
     */
    @ViewInject(R.id.space_change)
    SeekBar spaceChange;
    /**
     * Progress p adds p dp of extra space between lines.
     */
    @ViewInject(R.id.line_change)
    SeekBar lineChange;

    /**
     * Red, green and blue channels of the text color, each 0 to 255. Their change listeners
     * recolor the text live, and setSeek moves all three from one packed color.
     */
    @ViewInject(R.id.r_change)
    SeekBar rChange;
    @ViewInject(R.id.g_change)
    SeekBar gChange;
    @ViewInject(R.id.b_change)
    SeekBar bChange;
    @ViewInject(R.id.r_num)
    TextView rNum;
    @ViewInject(R.id.b_num)
    TextView bNum;
    @ViewInject(R.id.g_num)
    TextView gNum;

    @ViewInject(R.id.font_style)
    TextView fontStyle;

    @ViewInject(R.id.choose_white)
    ImageView chooseWhite;
    @ViewInject(R.id.choose_black)
    ImageView chooseBlack;
    @ViewInject(R.id.choose_blue)
    ImageView chooseBlue;
    @ViewInject(R.id.choose_green)
    ImageView chooseGreen;
    @ViewInject(R.id.choose_pink)
    ImageView choosePink;
    @ViewInject(R.id.choose_orange)
    ImageView chooseOrange;
    @ViewInject(R.id.choose_yellow)
    ImageView chooseYellow;
    @ViewInject(R.id.text_color_rgb)
    ImageView textColorRgb;

    @ViewInject(R.id.center_alignment)
    ImageView centerAlignment;
    @ViewInject(R.id.right_alignment)
    ImageView rightAlignment;
    @ViewInject(R.id.left_alignment)
    ImageView leftAlignment;
    @ViewInject(R.id.text_color_choose)
    FrameLayout textColorChoose;

    @ViewInject(R.id.center_line)
    View centerLine;

    @ViewInject(R.id.word_space_container)
    FrameLayout wordSpaceContainer;
    /**
     * Left resize handle. isInLeftMove tests touches against its hit area, widened 10 dp to its
     * right.
     */
    @ViewInject(R.id.change_left)
    ImageView changeLeft;
    /**
     * Right resize handle, tested by isInRightMove with its hit area widened 10 dp to its left.
     */
    @ViewInject(R.id.change_right)
    ImageView changeRight;

    private int selectTab = 0;
    private int alignment = 0;
    private int colorSelect = 0;
    /**
     * Gesture kind chosen on ACTION_DOWN: 0 drags the box, 1 resizes from the left handle, 2
     * resizes from the right handle.
     */
    private int moveType = 0;
    /**
     * True while the resize handles and frame background are visible. Handles are hit-tested only
     * when this is set, so the first touch on a plain box always drags it.
     */
    private boolean isShow = false;
    /**
     * Color swatches in the same order as colorTabSelect indices 0 to 6. Index 7 is the custom RGB
     * button, which only ever gets deselected through this array.
     */
    private ImageView[] colorImgChooses;
    /**
     * Current text size in sp, kept equal to sizeChange progress + 10. It also sets the minimum
     * box width during a resize.
     */
    private int textSize = 16;
    /**
     * Finger offset inside the box at touch down. Later positions subtract it so the box does not
     * jump to the finger; it is reset when the box hits a bound.
     */
    private float startX;
    private float startY;
    private HomeShareActivity activity;
    /**
     * Box and container sizes captured on ACTION_DOWN and used for clamping for the rest of that
     * gesture.
     */
    private int textCHeight;
    private int textCWidth;
    private int allWidth;
    private int allHeight;
    /**
     * While true, the touch listener passes events on so the EditText gets them, and the live
     * color and transparency listeners leave posterShowText transparent.
     */
    private boolean isEditMode = false;
    /**
     * Down point in container coordinates, compared on ACTION_UP to tell a tap from a drag.
     */
    private float startDownX;
    private float startDownY;
    /**
     * Edge that stays fixed during a resize: frameRight for the left handle, frameLeft for the
     * right handle.
     */
    private int frameLeft;
    private int frameRight;
    private PopupWindows typefacePop;
    private TypefaceAdapter typefaceAdapter;
    /**
     * Display name of the chosen font; the adapter puts a check mark on the row whose name equals
     * it.
     */
    private String selectTypeFace = "";
    private ListView typefaceList;
    /**
     * Index of the selected preset swatch, or -1 once the RGB values were changed by hand so that
     * no swatch matches.
     */
    private int colorTabSelect = 0;
    /**
     * Font loaded from a downloaded file, or null for the system default.
     */
    private Typeface typeface;
    /**
     * Share path reported by ShareWXUtils after the last share. shareTo reuses it while isChange
     * is false.
     */
    String path;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The host must be a HomeShareActivity, or this cast throws ClassCastException. Its copy
        // word becomes the poster text and its default URL the background.
        activity = (HomeShareActivity) getActivity();
        shareQrCode.setSelected(true);
        posterText.setText(activity.getCopyWord());
        posterShowText.setText(activity.getCopyWord());
        // The QR starts from the common code; getShareBitmap may swap it for the WeChat code
        // before export.
        qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        qrDismissShow.setImageResource(R.drawable.note_verse_bottom_logo_light);
        // Minimum poster height is 1.78 times the screen width less 28 dp. For example, a 1080 px
        // screen at density 3 gives (1080 - 84) × 1.78 ≈ 1772 px.
        allBack.setMinimumHeight((int) ((DensityUtil.getScreenWidth() - DensityUtil.dip2px(28)) * 1.78));
        RequestOptions options = new RequestOptions()
                .error(R.drawable.daily_default_vertical)
                .placeholder(R.drawable.daily_default_vertical)
                .fallback(R.drawable.daily_default_vertical);
        // The image is loaded into a SimpleTarget so it becomes allBack's background rather than
        // an image source. On failure the error drawable from options is used as the background
        // too.
        Glide.with(this)
                .load(activity.getDefaultNUrl())
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        allBack.setBackground(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        allBack.setBackground(errorDrawable);
                    }
                });

        posterTextContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false in edit mode lets touches fall through to the EditText, so
                // cursor placement and selection work there.
                if (isEditMode)return false;
                // Event coordinates are relative to the box, so adding its X gives container
                // coordinates, and subtracting startX gives the box's new left edge. For example,
                // a box at x=100 grabbed 30 px in, with the finger now 50 px in, gives newX = 50 +
                // 100 - 30 = 120.
                float newX = event.getX() + posterTextContainer.getX() - startX;
                float newY = event.getY() + posterTextContainer.getY() - startY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                       // a touch near the side handles resizes the box, elsewhere it moves it
                       if (isShow){
                           if (isInLeftMove((int) event.getX()))
                               moveType =1;
                           else if (isInRightMove((int) event.getX()))
                               moveType = 2;
                           else moveType = 0;
                       }else
                           moveType = 0;
                        // Records the grab offset, the absolute down point and the current sizes.
                        // The sizes stay fixed for the rest of the gesture even though a resize
                        // changes the box.
                        startX = event.getX();
                        startDownX = posterTextContainer.getX() + event.getX();
                        startY = event.getY();
                        startDownY = posterTextContainer.getY() + event.getY();
                        textCWidth = posterTextContainer.getWidth();
                        textCHeight = posterTextContainer.getHeight();
                        allWidth = textMoveContainer.getWidth();
                        allHeight = textMoveContainer.getHeight();
                        shareAll.setNeedDis(true);
                        // A plain drag shows the handles and frame, so a later touch can hit a
                        // handle. The resize modes instead record the edge that must stay still.
                        if (moveType == 0)
                            toggleActionBar(true);
                        else if (moveType == 1){
                            Rect mRect = new Rect();
                            posterTextContainer.getHitRect(mRect);
                            frameRight = mRect.right;
                        } else if (moveType == 2){
                            Rect mRect = new Rect();
                            posterTextContainer.getHitRect(mRect);
                            frameLeft = mRect.left;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (moveType) {
                            case 1:
                                // Left resize keeps the right edge fixed, so the width is
                                // frameRight minus the new left. With frameRight 400 and newX 150,
                                // the box becomes 250 px wide and starts at 150.
                                int w = (int) (frameRight - newX );
                                // Minimum width is textSize + 30 dp, for example 46 dp at size 16.
                                // Below it neither the position nor the size changes.
                                if (w > DensityUtil.dip2px(textSize +30)){
                                    posterTextContainer.setX(newX);
                                    posterTextContainer.setLayoutParams(new FrameLayout.LayoutParams(w,ViewGroup.LayoutParams.WRAP_CONTENT));
                                }
                                break;
                            case 2:
                                // Right resize keeps the left edge fixed: the width is the
                                // finger's container x minus frameLeft, and the box's X is not
                                // touched.
                                int w2 = (int) (posterTextContainer.getX()+event.getX() - frameLeft);
                                if (w2 > DensityUtil.dip2px(textSize+30))
                                    posterTextContainer.setLayoutParams(new FrameLayout.LayoutParams(w2,ViewGroup.LayoutParams.WRAP_CONTENT));
                                break;
                            case 0:
                                // Dragging clamps the box to the container on each axis. When it
                                // hits a bound, the grab offset is reset to where the finger is
                                // now, so moving back pulls the box at once instead of waiting for
                                // the finger to reach the old offset.
                                if (newX < 0) {
                                    posterTextContainer.setX(0);
                                    startX = event.getX() > 0 ? event.getX() : 0;
                                } else if (textCWidth+newX > allWidth) {
                                    posterTextContainer.setX(allWidth - textCWidth);
                                    startX = event.getX() > allWidth ? allWidth : event.getX();
                                } else
                                    posterTextContainer.setX(newX);

                                if (newY < 0) {
                                    posterTextContainer.setY(0);
                                    startY = event.getY() > 0 ? event.getY() : 0;
                                } else if (textCHeight + newY > allHeight) {
                                    posterTextContainer.setY(allHeight - textCHeight);
                                    startY = event.getY() > allHeight ? allHeight : event.getY();
                                } else
                                    posterTextContainer.setY(newY);
                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // a tap without movement enters edit mode
                        if (Math.abs((posterTextContainer.getY() + event.getY()) - startDownY) < 10
                                && Math.abs((posterTextContainer.getX() + event.getX()) - startDownX) < 10) {
                            // A tap counts as movement under 10 px on both axes in container
                            // coordinates, whatever moveType was. Edit mode shows the EditText
                            // over the display text and hides the display text by making it
                            // transparent; an all_back click undoes this.
                            isEditMode = true;
                            posterText.setVisibility(View.VISIBLE);
                            posterText.setSelection(0);
                            posterShowText.setTextColor(Color.TRANSPARENT);
                            posterShowText.setBackgroundColor(Color.TRANSPARENT);
                            InputMethodUtils.show(getContext(),posterText);
                        }
                        shareAll.setNeedDis(false);
                        break;
                }
                // Every event is consumed, so the ACTION_MOVE and ACTION_UP events of the gesture
                // keep coming to this listener.
                return true;
            }
        });
        posterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every edit into the display text, so posterShowText always holds the
                // current wording even before edit mode ends.
                posterShowText.setText(s);
            }
        });

        colorImgChooses = new ImageView[]{
                chooseWhite,
                chooseBlack,
                chooseBlue,
                chooseGreen,
                choosePink,
                chooseOrange,
                chooseYellow,
                textColorRgb};
        // White is the starting preset, matching setSeek(Color.WHITE) below and the initial
        // colorTabSelect of 0.
        chooseWhite.setSelected(true);
        initSeek();
        setAlignment();
        // setCustomColor must run before setSeek, so the seek bar changes that setSeek makes go
        // through the listeners and color both text views.
        setCustomColor();
        setSeek(Color.WHITE);
        qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        // Font selection starts at the system entry, which also heads the list built by
        // initLoadTypeface, so that row gets the check mark.
        selectTypeFace = getString(R.string.follow_system);
        fontStyle.setText(selectTypeFace);
        if (typeface != null){
            posterText.setTypeface(typeface);
            posterShowText.setTypeface(typeface);
        }
        initPop();
    }

    /**
     * Builds the font menu. Name 0 from NumSetUtils.getTextTypeName is always present, and name
     * i+1 is added only when file i from DownloadUtils.getTypeFaceName exists under textTypeSave,
     * so the name array runs one longer than the file array. For example, with files a and b and
     * only b downloaded, the list is names[0] and names[2].
     */
    private List<String> initLoadTypeface() {
        List<String> value = new ArrayList<>();
        value.add(NumSetUtils.getTextTypeName(getContext())[0]);
        for (int i = 0; i < DownloadUtils.getTypeFaceName().length; i++) {
            File file = new File(String.format("%s/%s",DownloadUtils.textTypeSave,DownloadUtils.getTypeFaceName()[i]));
            if (file.exists())
                value.add(NumSetUtils.getTextTypeName(getContext())[i+1]);
        }
        return value;
    }

    /**
     * Builds the font popup and fills its list from disk; onActivityResult reloads the list after
     * TypefaceActivity returns with request 1064.
     */
    private void initPop() {
        typefacePop = new PopupWindows(getActivity());
        View viewPop = typefacePop.initPopupWindow(R.layout.pop_trans_choose);
        typefaceList = viewPop.findViewById(R.id.trans_choose_list);
        typefaceAdapter = new TypefaceAdapter();
        typefaceList.setAdapter(typefaceAdapter);
        typefaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the system entry. For other rows, the file index is the name
                // looked up with getChooseTypeFace minus one, which matches the i+1 offset used in
                // initLoadTypeface.
                selectTypeFace = typefaceAdapter.getValue(position);
                typefaceAdapter.notifyDataSetChanged();
                fontStyle.setText(selectTypeFace);
                if (position == 0){
                    typeface = null;
                }else {
                    int select = NumSetUtils.getChooseTypeFace(getContext(), selectTypeFace);
                    File file = new File(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceName()[select - 1]);
                    // A missing file leaves typeface null, which the code below turns into
                    // Typeface.DEFAULT on both views.
                    if (!file.exists()) {
                        typeface = null;
                    } else
                        typeface = Typeface.createFromFile(file);
                }
                // Both views get the same typeface so the EditText and the exported text line up.
                if (typeface != null){
                    posterText.setTypeface(typeface);
                    posterShowText.setTypeface(typeface);
                }else {
                    posterText.setTypeface(Typeface.DEFAULT);
                    posterShowText.setTypeface(Typeface.DEFAULT);
                }
            }
        });
        // The popup reuses a shared layout: the center line, cancel button and title are hidden
        // and a close button is shown instead.
        viewPop.findViewById(R.id.center_line).setVisibility(View.GONE);
        viewPop.findViewById(R.id.cancel_pop).setVisibility(View.GONE);
        viewPop.findViewById(R.id.close_pop).setVisibility(View.VISIBLE);
        viewPop.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefacePop.dismiss();
            }
        });
        viewPop.findViewById(R.id.pop_title).setVisibility(View.GONE);
        // The add_bible view of the shared layout is relabeled here and opens TypefaceActivity to
        // get more fonts.
        TextView bible = (TextView)viewPop.findViewById(R.id.add_bible);
        bible.setText(getString(R.string.add_type_face));
        bible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult with code 1064, which rebuilds the
                // font list.
                startActivityResult(1064,TypefaceActivity.class);
            }
        });
        typefaceAdapter.setList(initLoadTypeface());
        Log.e(TAG, "initPop: "+selectTypeFace );
    }


    /**
     * True when x, in the text box's touch coordinates, lies inside the left handle's hit rect
     * widened 10 dp to the right. The vertical position is not checked.
     */
    private boolean isInLeftMove(int moveX) {
        Rect mRect = new Rect();
        changeLeft.getHitRect(mRect);
        return mRect.left < moveX && (mRect.right + DensityUtil.dip2px(10)) > moveX;
    }

    /**
     * True when x lies inside the right handle's hit rect widened 10 dp to the left. As with the
     * left handle, only the horizontal position is checked.
     */
    private boolean isInRightMove(int moveX) {
        Rect mRect = new Rect();
        changeRight.getHitRect(mRect);
        return (mRect.left - DensityUtil.dip2px(10)) < moveX && mRect.right > moveX;
    }

    /**
     * Shows or hides both resize handles and the frame background together, and records the state
     * in isShow, which decides whether handles are hit-tested. The parameter shadows the field,
     * hence the explicit this.
     */
    private void toggleActionBar( boolean isShow) {
        if (isShow) {
            this.isShow = true;
            changeLeft.setVisibility(View.VISIBLE);
            changeRight.setVisibility(View.VISIBLE);
            posterTextContainer.setBackgroundResource(R.drawable.share_qr_back);
        } else {
            this.isShow = false;
            changeLeft.setVisibility(View.GONE);
            changeRight.setVisibility(View.GONE);
            posterTextContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Packs the three bars into an opaque ARGB int: subtracting 0x1000000 sets the alpha byte to
     * FF through int wraparound. For example, R 255, G 0, B 0 gives 0xFF0000 - 0x1000000 =
     * 0xFFFF0000.
     */
    private int getRgbColor() {
        return rChange.getProgress() * 0x010000 - 0x1000000 + gChange.getProgress() * 0x000100 + bChange.getProgress();
    }


    /**
     * Puts the display text into its final form before drawing, because in edit mode
     * posterShowText is transparent and the EditText shows instead.
     */
    public Bitmap getShareBitmap(boolean isWx) {
            posterShowText.setBackgroundColor(getProgressColor(transparentChange.getProgress()));
            posterShowText.setTextColor(getRgbColor());
            posterShowText.setText(posterText.getText());
        if (isWx)// 微信分享用微信二维码
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getWxShareQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        else
            qrShow.setImageBitmap(QRCodeUtils.createImage(PersonPre.getCommQrCode(), 500, 500, null, Color.WHITE, Color.BLACK));
        // Hides the handles, frame and EditText so they are not drawn into the picture. These
        // changes remain after the call, so the screen also leaves edit mode.
        toggleActionBar(false);
        posterText.setVisibility(View.GONE);
        isEditMode = false;
        // The height is the sum of the children's heights rather than shareAll's own height, so
        // content scrolled out of view is included; the width is the visible width.
        int h = 0;
        for (int i = 0; i < shareAll.getChildCount(); i++) {
            h += shareAll.getChildAt(i).getHeight();
        }

            // RGB_565 stores two bytes per pixel and has no alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(shareAll.getWidth(), h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            shareAll.draw(canvas);
            return bitmap;
    }

    /**
     * Sets the starting progress values and labels. The listeners apply size, transparency, letter
     * spacing and line spacing only when the user releases a bar, unlike the RGB bars, which apply
     * on every change.
     */
    private void initSeek() {
        wordSize.setText(String.format("%s:16", getString(R.string.word_text_size)));
        backTransparent.setText(String.format("%s:30", getString(R.string.back_transparent)));
        wordSpace.setText(String.format("%s:00", getString(R.string.word_text_space)));
        lineSpace.setText(String.format("%s:02", getString(R.string.line_space)));
        textDataChange.setText(String.valueOf(textSize));
        // Progress 6 maps to 16 sp through progress + 16 - 6.
        sizeChange.setProgress(6);
        transparentChange.setProgress(30);
        lineChange.setProgress(0);
        spaceChange.setProgress(0);
        sizeChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, releasing at 14 gives 14 + 10 = 24 sp on both views and in
                // textDataChange.
                wordSize.setText(getString(R.string.word_text_size) + ":" + (seekBar.getProgress() + 16 - 6));
                textSize = seekBar.getProgress() + 16 - 6;
                posterText.setTextSize(seekBar.getProgress() + 16 - 6);
                posterShowText.setTextSize(seekBar.getProgress() + 16 - 6);
                textDataChange.setText(String.valueOf(textSize));
            }
        });

        transparentChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                backTransparent.setText(String.format("%s:%s", getString(R.string.back_transparent), seekBar.getProgress()));
                // In edit mode the display text stays transparent; its background is taken from
                // the bar again when edit mode ends or at export.
                if (!isEditMode)
                posterShowText.setBackgroundColor(getProgressColor(seekBar.getProgress()));
                posterText.setBackgroundColor(getProgressColor(seekBar.getProgress()));
            }
        });
        spaceChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                wordSpace.setText(String.format("%s:%s", getString(R.string.word_text_space), changeNum(seekBar.getProgress())));
                // Progress 3 gives 0.3 em letter spacing and the label 03 through changeNum.
                posterText.setLetterSpacing((float) seekBar.getProgress() / 10);
                posterShowText.setLetterSpacing((float) seekBar.getProgress() / 10);
            }
        });
        lineChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lineSpace.setText(String.format("%s:%s", getString(R.string.line_space), changeNum(seekBar.getProgress())));
                // Progress counts dp of extra line spacing, converted to px, with the multiplier
                // left at 1.
                posterText.setLineSpacing(DensityUtil.dip2px(seekBar.getProgress()), 1f);
                posterShowText.setLineSpacing(DensityUtil.dip2px(seekBar.getProgress()), 1f);
            }
        });
    }

    // maps a 0-100 progress to the alpha of a black background
    private int getProgressColor(int progress) {
        // Progress 100 is handled separately because 100 × 256 / 100 = 256 would overflow the
        // alpha byte to 0. Below that the alpha is progress × 2.56 rounded down: 30 gives 76,
        // which is 0x4C000000. From 50 upward the product passes Integer.MAX_VALUE into negative
        // ints that still carry the intended ARGB bits.
        if (progress == 100) {
            return 0xFF000000;
        } else {
            return (progress * 256 / 100) * 0x01000000;
        }
    }

    /**
     * Set when the background is changed or the edit panel is opened; while it is true, shareTo
     * does not hand the earlier share path back to ShareWXUtils.
     */
    boolean isChange =false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1056 is the request code used by change_pic. The chosen image path arrives in the
        // BIBLE_VIPlarge_img extra and replaces the background; without data nothing changes.
        if (requestCode == 1056) {
            if (data != null) {
                Glide.with(this)
                        .load(data.getStringExtra("BIBLE_VIPlarge_img"))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                allBack.setBackground(resource);
                            }
                        });
            }
        }else if (requestCode == 1064 ){
            typefaceAdapter.setList(initLoadTypeface());
        }
    }

    /**
     * xUtils routes clicks for every listed id to this method, where the switch dispatches on the
     * view id.
     */
    @Event(value = {
            R.id.all_back,
            R.id.decrease_size, R.id.increase_size,
            R.id.change_pic,
            R.id.edit_type,R.id.share_circle,R.id.more_share,R.id.share_more,R.id.text_color_rgb,
            R.id.text_data_change,
            R.id.decrease_size,R.id.increase_size,R.id.word_text_size,R.id.text_space,R.id.text_more,
            R.id.we_chat_share,R.id.qq_share,R.id.save_local,R.id.font_finish,
            R.id.decrease_transparent,R.id.increase_transparent,R.id.decrease_transparent,R.id.increase_r,R.id.decrease_r ,
            R.id.increase_g,R.id.decrease_g,R.id.increase_b,R.id.decrease_b,
            R.id.finish_space,R.id.decrease_space,R.id.increase_space,
            R.id.decrease_line,R.id.increase_line,
            R.id.finish_alignment,R.id.share_qr_code,
            R.id.center_alignment,R.id.left_alignment,R.id.right_alignment,
            R.id.font_style,
            R.id.choose_white,
            R.id.choose_blue,
            R.id.choose_green,
            R.id.choose_pink,
            R.id.choose_orange,
            R.id.choose_yellow,
            R.id.choose_black,
    })
    private void onClick(View v) {
        // Clicks are dropped whenever Tools.isButtonDubleClick500 returns true.
        if (Tools.isButtonDubleClick500())
            return;
        switch (v.getId()) {
            case R.id.change_pic:
                isChange = true;
                startActivityForResult(new Intent(getContext(), DailyLargeChooseActivity.class),1056);
                break;
            // The plus and minus buttons step a bar by one and repeat that bar's release logic
            // themselves, because setProgress does not trigger onStopTrackingTouch.
            case R.id.decrease_space:
                if (spaceChange.getProgress() > 0) {
                    spaceChange.setProgress(spaceChange.getProgress() - 1);
                    wordSpace.setText(String.format("%s:%s", getString(R.string.word_text_space), changeNum(spaceChange.getProgress())));
                    posterText.setLetterSpacing((float) spaceChange.getProgress() / 10);
                    posterShowText.setLetterSpacing((float) spaceChange.getProgress() / 10);
                }
                break;
            case R.id.increase_space:
                if (spaceChange.getProgress() < spaceChange.getMax()) {
                    spaceChange.setProgress(spaceChange.getProgress() + 1);
                    wordSpace.setText(String.format("%s:%s", getString(R.string.word_text_space), changeNum(spaceChange.getProgress())));
                    posterText.setLetterSpacing((float) spaceChange.getProgress() / 10);
                    posterShowText.setLetterSpacing((float) spaceChange.getProgress() / 10);
                }
                break;
            // At progress 0 the size bottoms out at 10 sp; the upper end follows the bar's max.
            case R.id.decrease_size:
                if (sizeChange.getProgress() > 0) {
                    sizeChange.setProgress(sizeChange.getProgress() - 1);
                    wordSize.setText(getString(R.string.word_text_size) + ":" + (sizeChange.getProgress() + 16 - 6));
                    textSize = sizeChange.getProgress() + 16 - 6;
                    posterText.setTextSize(sizeChange.getProgress() + 16 - 6);
                    posterShowText.setTextSize(sizeChange.getProgress() + 16 - 6);
                    textDataChange.setText(String.valueOf(textSize));
                }
                break;
            case R.id.increase_size:
                if (sizeChange.getProgress() < sizeChange.getMax()) {
                    sizeChange.setProgress(sizeChange.getProgress() + 1);
                    wordSize.setText(getString(R.string.word_text_size) + ":" + (sizeChange.getProgress() + 16 - 6));
                    textSize = sizeChange.getProgress() + 16 - 6;
                    posterText.setTextSize(sizeChange.getProgress() + 16 - 6);
                    posterShowText.setTextSize(sizeChange.getProgress() + 16 - 6);
                    textDataChange.setText(String.valueOf(textSize));
                }
                break;
            case R.id.decrease_line:
                if (lineChange.getProgress() > 0) {
                    lineChange.setProgress(lineChange.getProgress() - 1);
                    lineSpace.setText(String.format("%s:%s", getString(R.string.line_space), changeNum(lineChange.getProgress())));
                    posterText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    posterShowText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                }
                break;
            case R.id.increase_line:
                if (lineChange.getProgress() < lineChange.getMax()) {
                    lineChange.setProgress(lineChange.getProgress() + 1);
                    lineSpace.setText(String.format("%s:%s", getString(R.string.line_space), changeNum(lineChange.getProgress())));
                    posterText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    posterShowText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                }
                break;
            // Transparency steps also recolor posterShowText directly, unlike the bar's release
            // listener, which skips it in edit mode.
            case R.id.decrease_transparent:
                if (transparentChange.getProgress() > 0) {
                    transparentChange.setProgress(transparentChange.getProgress() - 1);
                    backTransparent.setText(String.format("%s:%s", getString(R.string.back_transparent), transparentChange.getProgress()));
                    posterText.setBackgroundColor(getProgressColor(transparentChange.getProgress()));
                    posterShowText.setBackgroundColor(getProgressColor(transparentChange.getProgress()));
                }
                break;
            case R.id.increase_transparent:
                if (transparentChange.getProgress() < transparentChange.getMax()) {
                    transparentChange.setProgress(transparentChange.getProgress() + 1);
                    backTransparent.setText(String.format("%s:%s", getString(R.string.back_transparent), transparentChange.getProgress()));
                    posterText.setBackgroundColor(getProgressColor(transparentChange.getProgress()));
                    posterShowText.setBackgroundColor(getProgressColor(transparentChange.getProgress()));
                }
                break;
            // Tapping the background leaves edit mode: the display text is repainted with the
            // bar-derived background and the RGB color, the EditText is hidden, the handles are
            // removed and the keyboard is closed.
            case R.id.all_back:
                if (isEditMode){
                    isEditMode = false;
                    posterShowText.setText(posterText.getText());
                    posterShowText.setBackgroundColor(getProgressColor(transparentChange.getProgress()));
                    posterShowText.setTextColor(getRgbColor());
                    posterShowText.setText(posterText.getText());
                    posterText.setVisibility(View.GONE);
                    toggleActionBar(false);
                    InputMethodUtils.hide(getContext());
                }
                break;
            // alignment codes: 0 start, 1 center, 2 end; setAlignment applies the code to both
            // views and to the button states.
            case R.id.center_alignment:
                alignment = 1;
                setAlignment();
                break;
            case R.id.left_alignment:
                alignment = 0;
                setAlignment();
                break;
            case R.id.right_alignment:
                alignment = 2;
                setAlignment();
                break;
            // Stepping a channel calls setProgress, whose onProgressChanged recolors the text.
            // Because a hand-set value matches no preset, all swatches are deselected and
            // colorTabSelect becomes -1.
            case R.id.increase_r:
                if (rChange.getProgress() < 0xFF) {
                    rChange.setProgress(rChange.getProgress() + 1);
                    if (colorTabSelect != -1 ){
                        for (int i = 0; i < colorImgChooses.length; i++) {
                            colorImgChooses[i].setSelected(false);
                        }
                        colorTabSelect = -1;
                    }
                }
                break;
            case R.id.increase_b:
                if (bChange.getProgress() < 0xFF) {
                    bChange.setProgress(bChange.getProgress() + 1);
                    if (colorTabSelect != -1 ){
                        for (int i = 0; i < colorImgChooses.length; i++) {
                            colorImgChooses[i].setSelected(false);
                        }
                        colorTabSelect = -1;
                    }
                }
                break;
            case R.id.increase_g:
                if (gChange.getProgress() < 0xFF) {
                    gChange.setProgress(gChange.getProgress() + 1);
                    if (colorTabSelect != -1 ){
                        for (int i = 0; i < colorImgChooses.length; i++) {
                            colorImgChooses[i].setSelected(false);
                        }
                        colorTabSelect = -1;
                    }
                }
                break;
            case R.id.decrease_r:
                if (rChange.getProgress() > 0) {
                    rChange.setProgress(rChange.getProgress() - 1);
                    if (colorTabSelect != -1 ){
                        for (int i = 0; i < colorImgChooses.length; i++) {
                            colorImgChooses[i].setSelected(false);
                        }
                        colorTabSelect = -1;
                    }
                }
                break;
            case R.id.decrease_g:
                if (gChange.getProgress() > 0) {
                    gChange.setProgress(gChange.getProgress() - 1);
                    if (colorTabSelect != -1 ){
                        for (int i = 0; i < colorImgChooses.length; i++) {
                            colorImgChooses[i].setSelected(false);
                        }
                        colorTabSelect = -1;
                    }
                }
                break;
            case R.id.decrease_b:
                if (bChange.getProgress() > 0) {
                    bChange.setProgress(bChange.getProgress() - 1);
                    if (colorTabSelect != -1 ){
                        for (int i = 0; i < colorImgChooses.length; i++) {
                            colorImgChooses[i].setSelected(false);
                        }
                        colorTabSelect = -1;
                    }
                }
                break;
            // edit_type and more_share control mutually exclusive bottom panels: each hides the
            // other panel and toggles its own, and the center line follows the toggled panel.
            case R.id.edit_type:
                isChange= true;
                shareContainer.setVisibility(View.GONE);
                if (textEditContainer.getVisibility() == View.GONE) {
                    textEditContainer.setVisibility(View.VISIBLE);
                    centerLine.setVisibility(View.VISIBLE);
                } else {
                    textEditContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
                break;
            // shareTo codes: 0 for we_chat_share, 1 for share_circle and 2 for qq_share. Only 2
            // exports with the common QR.
            case R.id.share_circle:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(getString(R.string.no_we_chat_notice));
                    return;
                }
                shareTo(1);
                break;
            case R.id.qq_share:
                // QQ availability is reported through a callback, so the share starts inside it.
                JudgeUtils.isQQClientAvailable(getContext(), new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            shareTo(2);
                        } else
                            showTips(getString(R.string.no_qq_notice));
                    }
                });
                break;
            case R.id.we_chat_share:
                if (!JudgeUtils.isWeixinAvilible(getContext())) {
                    showTips(getString(R.string.no_we_chat_notice));
                    return;
                }
                shareTo(0);
                break;
            case R.id.save_local:
                // Below API 29 the storage permissions are requested first, and the click ends
                // here when requestPermissions returns true.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                        return;
                Bitmap bitmap = getShareBitmap(false);
                // The file name is bv plus the current time in milliseconds, so saves made in
                // different milliseconds get different names.
                String imgUrl = "bv" + System.currentTimeMillis() + ".jpg";
                if (Tools.saveImg(getContext(), bitmap, imgUrl)) {
                    showTips(getString(R.string.photo_save_success));
                } else
                    showTips(getString(R.string.photo_save_failed));
                break;
            case R.id.share_more:
                showTips(R.string.loading);
                try {
                    // The bitmap is written to the fixed share.jpg and copied into the media
                    // store. The returned content URI string is then parsed and sent with
                    // ACTION_SEND through a chooser; any exception on the way is printed and
                    // reported with a tip.
                    Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContext().getContentResolver(), saveBitmapFile(getShareBitmap(false)).getPath(), "share_Poster", "share_img"));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                } catch (Exception e) {
                    e.printStackTrace();
                    showTips(getString(R.string.photo_save_failed));
                }
                break;
            case R.id.more_share:
                textEditContainer.setVisibility(View.GONE);
                if (shareContainer.getVisibility() == View.GONE) {
                    shareContainer.setVisibility(View.VISIBLE);
                    centerLine.setVisibility(View.VISIBLE);
                } else {
                    shareContainer.setVisibility(View.GONE);
                    centerLine.setVisibility(View.GONE);
                }
                break;
            case R.id.share_qr_code:
                // The QR block and its replacement image are always shown opposite each other,
                // following the toggle's selected state.
                if (shareQrCode.isSelected()) {
                    shareQrCode.setSelected(false);
                    qrShowContainer.setVisibility(View.GONE);
                    qrDismissShow.setVisibility(View.VISIBLE);
                } else {
                    shareQrCode.setSelected(true);
                    qrShowContainer.setVisibility(View.VISIBLE);
                    qrDismissShow.setVisibility(View.GONE);
                }
                break;
            // word_text_size, text_space and text_more swap the main tool row for one sub-panel,
            // and the matching finish button hides that panel and brings the main row back.
            case R.id.word_text_size:
                fontContainer.setVisibility(View.VISIBLE);
                sizeContainer.setVisibility(View.VISIBLE);
                mainPosterContainer.setVisibility(View.GONE);
                break;
            case R.id.text_space:
                spaceContainer.setVisibility(View.VISIBLE);
                mainPosterContainer.setVisibility(View.GONE);
                break;
            case R.id.text_more:
                alignmentContainer.setVisibility(View.VISIBLE);
                mainPosterContainer.setVisibility(View.GONE);
                break;
            case R.id.font_finish:
                fontContainer.setVisibility(View.GONE);
                sizeContainer.setVisibility(View.GONE);
                rgbContainer.setVisibility(View.GONE);
                textDataChange.setVisibility(View.GONE);
                mainPosterContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.finish_space:
                spaceContainer.setVisibility(View.GONE);
                mainPosterContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.finish_alignment:
                alignmentContainer.setVisibility(View.GONE);
                mainPosterContainer.setVisibility(View.VISIBLE);
                break;
            // Inside the font panel, text_color_rgb swaps the size bar for the RGB bars, and
            // text_data_change swaps back.
            case R.id.text_color_rgb:
                textDataChange.setVisibility(View.VISIBLE);
                rgbContainer.setVisibility(View.VISIBLE);
                sizeContainer.setVisibility(View.GONE);
                break;
            case R.id.text_data_change:
                textDataChange.setVisibility(View.GONE);
                rgbContainer.setVisibility(View.GONE);
                sizeContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.font_style:
                typefacePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            // Each swatch marks only itself in colorImgChooses, records its index in
            // colorTabSelect and moves the RGB bars with setSeek, whose listeners recolor the
            // text.
            case R.id.choose_white:
                colorTabSelect = 0;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 0)
                        colorImgChooses[0].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(Color.WHITE);
                break;
            case R.id.choose_black:
                colorTabSelect = 1;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 1)
                        colorImgChooses[1].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(0xFF333333);
                break;
            case R.id.choose_blue:
                colorTabSelect = 2;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 2)
                        colorImgChooses[2].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(0xFF5FBBFB);
                break;
            case R.id.choose_green:
                colorTabSelect = 3;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 3)
                        colorImgChooses[3].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(0xFF81B214);
                break;
            case R.id.choose_pink:
                colorTabSelect = 4;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 4)
                        colorImgChooses[4].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(0xFFFF674D);
                break;
            case R.id.choose_orange:
                colorTabSelect = 5;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 5)
                        colorImgChooses[5].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(0xFFFA7D09);
                break;
            case R.id.choose_yellow:
                colorTabSelect = 6;
                for (int i = 0; i < colorImgChooses.length; i++) {
                    if (i == 6)
                        colorImgChooses[6].setSelected(true);
                    else
                        colorImgChooses[i].setSelected(false);
                }
                setSeek(0xFFFECA03);
                break;
        }
    }

    /**
     * Creates a ShareWXUtils for each call and always sets a freshly drawn bitmap. The earlier
     * path is passed in only when isChange is false, and the path it reports afterwards is kept
     * for the next share.
     */
    private void shareTo(int what) {
        ShareWXUtils shareWXUtils = new ShareWXUtils(getContext());
        if (!TextUtils.isEmpty(path) &&!isChange)
            shareWXUtils.setSharePath(path);
        // QQ (code 2) exports with the common QR; the other codes use the WeChat QR.
        shareWXUtils.setImageBitmap(getShareBitmap(what != 2));
        shareWXUtils.shareImage(what);
        path = shareWXUtils.getSharePath();
    }

    /**
     * Overwrites the single file share.jpg under AppConstants.downLoadMain with a JPEG at quality
     * 100. On an exception the stack trace is printed and the File is still returned, so the
     * result alone does not show whether the write succeeded.
     */
    private File saveBitmapFile(Bitmap bitmap) {
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The color bars apply on every progress change, including changes made by setProgress, which
     * is how setSeek and the step buttons recolor the text. Only a finger release on a bar clears
     * the preset swatch selection.
     */
    private void setCustomColor() {
        rChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rNum.setText(String.format("R:%s", String.valueOf(progress)));
                // changeColor combines this bar's new progress with the other two bars' current
                // values; the EditText is recolored even in edit mode.
                if (!isEditMode)
                    posterShowText.setTextColor(changeColor(progress, 0));
                posterText.setTextColor(changeColor(progress, 0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (colorTabSelect != -1 ){
                    for (int i = 0; i < colorImgChooses.length; i++) {
                        colorImgChooses[i].setSelected(false);
                    }
                    colorTabSelect = -1;
                }
            }
        });
        bChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The blue bar passes type 2 to changeColor, so its progress fills the lowest
                // byte.
                bNum.setText(String.format("B:%s", String.valueOf(progress)));
                if (!isEditMode)
                    posterShowText.setTextColor(changeColor(progress, 2));
                posterText.setTextColor(changeColor(progress, 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (colorTabSelect != -1 ){
                    for (int i = 0; i < colorImgChooses.length; i++) {
                        colorImgChooses[i].setSelected(false);
                    }
                    colorTabSelect = -1;
                }
            }
        });
        gChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The green bar passes type 1 to changeColor, so its progress fills the middle
                // byte.
                gNum.setText(String.format("G:%s", String.valueOf(progress)));
                if (!isEditMode)
                    posterShowText.setTextColor(changeColor(progress, 1));
                posterText.setTextColor(changeColor(progress, 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (colorTabSelect != -1 ){
                    for (int i = 0; i < colorImgChooses.length; i++) {
                        colorImgChooses[i].setSelected(false);
                    }
                    colorTabSelect = -1;
                }
            }
        });
    }

    /**
     * Splits a packed color into the three bars through its hex string. toHexString gives eight
     * digits only when the alpha byte is 0x10 or more, which holds for the opaque colors passed
     * here. For example, 0xFF5FBBFB gives ff5fbbfb, so R 95, G 187, B 251.
     */
    private void setSeek(int color) {
        String hexColor = Integer.toHexString(color);
        // Red is set first, so its listener fires with the old green and blue, and the text passes
        // through mixed colors until blue is set.
        rChange.setProgress(Integer.parseInt(hexColor.substring(2, 4), 16));
        gChange.setProgress(Integer.parseInt(hexColor.substring(4, 6), 16));
        bChange.setProgress(Integer.parseInt(hexColor.substring(6, 8), 16));
        // The labels are set explicitly because onProgressChanged does not fire when a bar already
        // holds the value.
        rNum.setText(String.format("R:%s", String.valueOf(rChange.getProgress())));
        bNum.setText(String.format("B:%s", String.valueOf(bChange.getProgress())));
        gNum.setText(String.format("G:%s", String.valueOf(gChange.getProgress())));
    }

    private void setAlignment() {
        // Exactly one alignment button is selected, the one matching alignment.
        centerAlignment.setSelected(alignment == 1);
        rightAlignment.setSelected(alignment == 2);
        leftAlignment.setSelected(alignment == 0);
        switch (alignment) {
            case 0:
                posterText.setGravity(Gravity.START);
                posterShowText.setGravity(Gravity.START);
                break;
            case 1:
                posterText.setGravity(Gravity.CENTER_HORIZONTAL);
                posterShowText.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 2:
                posterText.setGravity(Gravity.END);
                posterShowText.setGravity(Gravity.END);
                break;
        }
    }

    /**
     * Same packing as getRgbColor, except the channel named by type (0 red, 1 green, 2 blue) takes
     * the passed progress. For example, type 1 with progress 128 and R and B at 0 gives 0x8000 -
     * 0x1000000 = 0xFF008000.
     */
    private int changeColor(int progress, int type) {
        if (type == 0)
            return progress * 0x010000 - 0x1000000 + gChange.getProgress() * 0x000100 + bChange.getProgress();
        else if (type == 1)
            return rChange.getProgress() * 0x010000 - 0x1000000 + progress * 0x000100 + bChange.getProgress();
        else
            return rChange.getProgress() * 0x010000 - 0x1000000 + gChange.getProgress() * 0x000100 + progress;
    }

    /**
     * Pads to two digits for the labels: 5 becomes 05, while 12 stays 12.
     */
    private String changeNum(int num) {
        if (num < 10)
            return "0" + num;
        return String.valueOf(num);
    }
    /**
     * Lists font names for the popup and shows a check mark on the row equal to selectTypeFace;
     * the check image and text color follow PersonPre.getDark().
     */
    private class TypefaceAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;
        TypefaceAdapter() {
            mContext = SharePosterFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through a ViewHolder kept in the view tag, so every call must reset
            // all row state, including the check mark visibility.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            holder.listSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : R.drawable.hook_red);
            holder.listText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (selectTypeFace.equals(mDataList.get(position)))
                holder.listSelect.setVisibility(View.VISIBLE);
            else
                holder.listSelect.setVisibility(View.GONE);
            holder.listText.setText(mDataList.get(position));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.list_text)
            TextView listText;
            @ViewInject(R.id.list_select)
            ImageView listSelect;

            /**
             * The row's fields are bound by xUtils injection against the inflated row view.
             */
            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
