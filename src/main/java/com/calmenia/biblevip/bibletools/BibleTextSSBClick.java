/*
 * Builds ClickableSpan objects that colour linked text and pass taps to an OnSSBClick callback.
 * Title and word spans take their underline from the verse-underline setting in PersonPre, and
 * they can close a single-button dialog after a tap. Body-text and image spans are never
 * underlined. Title spans call the callback only when verse-link clicks are enabled, while the
 * other spans always call it.
 */
package com.calmenia.biblevip.bibletools;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;

/**
 * Span 点击事情
 */

public class BibleTextSSBClick {

    public BibleTextSSBClick() {

    }

    /**
     * The color is applied in updateDrawState; onSSBClick must not be null, because taps call it
     * without a check.
     */
    public ClickableSpan getLickClick(int color, OnSSBClick onSSBClick) {
        return new TitleTextClick(onSSBClick, color);
    }


    /**
     * Passing a dialog makes the span dismiss it after each tap, even when the callback is
     * skipped.
     */
    public ClickableSpan getLickClick(int color, Alert_Dialog_SingleBtn alertDialogDoubleBtn, OnSSBClick onSSBClick) {
        return new TitleTextClick(onSSBClick, color, alertDialogDoubleBtn);
    }

    public ClickableSpan getWordText(int color, OnSSBClick onSSBClick) {
        return new TextWordsClick(onSSBClick, color);
    }

    public ClickableSpan getWordText(int color, Alert_Dialog_SingleBtn alertDialogDoubleBtn, OnSSBClick onSSBClick) {
        // Word spans built with a dialog call the callback first and then dismiss the dialog.
        return new TextWordsClick(onSSBClick, color, alertDialogDoubleBtn);
    }

    public ClickableSpan getBodyText(int color, OnSSBClick onSSBClick) {
        return new TextClick(onSSBClick, color);
    }

    public ClickableSpan getTextImage(int color, OnSSBClick onSSBClick) {
        return new TextImageClick(onSSBClick, color);
    }

    /**
     * Span for titles, whose tap depends on the verse-link click setting.
     */
    class TitleTextClick extends ClickableSpan {
        int contrastTitleTextColor;
        OnSSBClick onSSBClick;
        Alert_Dialog_SingleBtn dialogDoubleBtn;

        public TitleTextClick(OnSSBClick onSSBClick, int color) {
            this.onSSBClick = onSSBClick;
            contrastTitleTextColor = color;
        }

        public TitleTextClick(OnSSBClick onSSBClick, int color, Alert_Dialog_SingleBtn alertDialogDoubleBtn) {
            this.onSSBClick = onSSBClick;
            dialogDoubleBtn = alertDialogDoubleBtn;
            contrastTitleTextColor = color;
        }

        @Override
        public void onClick(View widget) {
            // With verse-link clicks off, a tap does nothing except dismiss the dialog.
            if (PersonPre.getVerseUnderlinkClick()) {
                onSSBClick.onClick();
            }
            if (dialogDoubleBtn != null) {
                dialogDoubleBtn.dismiss();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the default link colour and underline first, so the values set
            // after it override them.
            super.updateDrawState(ds);
            ds.setUnderlineText(PersonPre.getVerseUnderlink());
            ds.setColor(contrastTitleTextColor);
        }
    }

    class TextWordsClick extends ClickableSpan {
        int contrastTextColor;
        OnSSBClick onSSBClick;
        Alert_Dialog_SingleBtn dialogDoubleBtn;

        public TextWordsClick(OnSSBClick onSSBClick, int color) {
            this.onSSBClick = onSSBClick;
            contrastTextColor = color;
        }

        public TextWordsClick(OnSSBClick onSSBClick, int color, Alert_Dialog_SingleBtn alertDialogDoubleBtn) {
            this.onSSBClick = onSSBClick;
            dialogDoubleBtn = alertDialogDoubleBtn;
            contrastTextColor = color;
        }

        @Override
        public void onClick(View widget) {
            // Unlike TitleTextClick, the callback runs on every tap, whatever the settings.
            onSSBClick.onClick();
            if (dialogDoubleBtn != null) {
                dialogDoubleBtn.dismiss();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(contrastTextColor);
            ds.setUnderlineText(PersonPre.getVerseUnderlink());
        }
    }

    class TextClick extends ClickableSpan {
        int contrastTextColor;
        OnSSBClick onSSBClick;
        public TextClick(OnSSBClick onSSBClick, int color) {
            this.onSSBClick = onSSBClick;
            contrastTextColor = color;
        }

        @Override
        public void onClick(View widget) {
            onSSBClick.onClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(contrastTextColor);
            // Body text never shows an underline, whatever the verse-underline setting.
            ds.setUnderlineText(false);
        }
    }

    class TextImageClick extends ClickableSpan {
        int contrastTextColor;
        OnSSBClick onSSBClick;
        public TextImageClick(OnSSBClick onSSBClick, int color) {
            this.onSSBClick = onSSBClick;
            contrastTextColor = color;
        }

        @Override
        public void onClick(View widget) {
            onSSBClick.onClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Image spans also never show an underline.
            ds.setUnderlineText(false);
            ds.setColor(contrastTextColor);
        }
    }
}
