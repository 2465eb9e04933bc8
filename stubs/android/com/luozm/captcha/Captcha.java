/*
 * Stand-in for the captcha library's slide captcha (com.luozm.captcha): a picture with a square
 * cut out at a random place and a slider that moves the cut-out piece along its row. Letting go
 * with the piece over the gap passes (onAccess, with the sliding time); otherwise it fails
 * (onFailed), and after the maximum number of failures the slider locks (onMaxFailed). The
 * listener's returned text is shown under the slider. Built in code.
 */
package com.luozm.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class Captcha extends LinearLayout {

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failedCount);

        String onMaxFailed();
    }

    private final Puzzle puzzle;
    private final SeekBar seekBar;
    private final TextView message;
    private final Random random = new Random();
    private CaptchaListener listener;
    private int maxFailed = 3, failed;
    private long startTime;

    public Captcha(Context context) {
        this(context, null);
    }

    /**
     * The attributes pass only to LinearLayout; the captcha library reads its own XML attributes
     * (picture, failure limit, slider drawables), but this stub reads none, so set them through
     * the setters.
     */
    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        puzzle = new Puzzle(context);
        addView(puzzle, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dp2px(context, 160)));
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        addView(message);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                puzzle.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check();
            }
        });
    }

    public void setMaxFailedCount(int count) {
        maxFailed = count;
    }

    public void setSeekBarStyle(int progressDrawable, int thumbDrawable) {
        seekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawable));
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), thumbDrawable));
    }

    public void setBitmap(int drawableRes) {
        puzzle.picture = ContextCompat.getDrawable(getContext(), drawableRes);
        puzzle.rendered = null;
        puzzle.invalidate();
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    /** Back to the start with a new gap; clearFailed also forgets earlier failures. */
    public void reset(boolean clearFailed) {
        if (clearFailed) failed = 0;
        seekBar.setProgress(0);
        seekBar.setEnabled(failed < maxFailed);
        message.setText(null);
        puzzle.gapFraction = 0.3f + random.nextFloat() * 0.65f;
        puzzle.rowFraction = random.nextFloat();
        puzzle.invalidate();
    }

    private void check() {
        if (listener == null) return;
        String text;
        if (Math.abs(puzzle.pieceX() - puzzle.gapX()) <= Math.max(puzzle.size() / 8, Utils.dp2px(getContext(), 3))) {
            seekBar.setEnabled(false);
            text = listener.onAccess(System.currentTimeMillis() - startTime);
        } else if (++failed >= maxFailed) {
            seekBar.setEnabled(false);
            text = listener.onMaxFailed();
        } else {
            seekBar.setProgress(0);
            text = listener.onFailed(failed);
        }
        message.setText(text);
    }

    private class Puzzle extends View {
        Drawable picture;
        Bitmap rendered;
        float gapFraction = 0.6f, rowFraction = 0.5f;
        final Paint paint = new Paint();

        Puzzle(Context context) {
            super(context);
        }

        int size() {
            return getHeight() / 4;
        }

        int gapX() {
            return (int) (gapFraction * (getWidth() - size()));
        }

        int pieceX() {
            return seekBar.getProgress() * (getWidth() - size()) / seekBar.getMax();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (picture == null || getWidth() == 0 || getHeight() == 0) return;
            if (rendered == null || rendered.getWidth() != getWidth() || rendered.getHeight() != getHeight()) {
                rendered = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                picture.setBounds(0, 0, getWidth(), getHeight());
                picture.draw(new Canvas(rendered));
            }
            int size = size(), gap = gapX(), top = (int) (rowFraction * (getHeight() - size));
            canvas.drawBitmap(rendered, 0, 0, null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawRect(gap, top, gap + size, top + size, paint);
            Rect piece = new Rect(pieceX(), top, pieceX() + size, top + size);
            canvas.drawBitmap(rendered, new Rect(gap, top, gap + size, top + size), piece, null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            canvas.drawRect(piece, paint);
        }
    }
}
