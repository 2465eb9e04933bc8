/*
 * Maps character offsets of a laid-out TextView to pixel rectangles, and finds the character under
 * a touch point by testing each offset's rectangle in turn.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.widget.TextView;

public class TextViewUtils {
    /**
     * 获取TextView中指定位置字符的区域
     */
    public static Rect getTextViewSelectionRect(TextView textView,int start) {
        // Vertical extent comes from the whole line and horizontal extent from the cursor
        // positions at start. When both positions coincide, as for ordinary left-to-right text,
        // the right edge is the measured width of that one character. The scroll offset is added
        // so the rectangle is in content coordinates. start must be below the text length.
        Layout layout = textView.getLayout();
        final Rect selectionRect = new Rect();
        int line = layout.getLineForOffset(start);
        layout.getLineBounds(line, selectionRect);
        int bottom = selectionRect.bottom;
        int top = selectionRect.top;
        int left = (int) layout.getPrimaryHorizontal(start);
        int right = (int) layout.getSecondaryHorizontal(start);
        if(left == right){
            String restStr = textView.getText().toString().substring(start, start+1);
            int restsLen = (int) textView.getPaint().measureText(restStr);
            right = right+restsLen;
        }
        int y = textView.getScrollY();
        return new Rect(left, top+y, right, bottom+y);
    }

    /**
     * 根据手指位置获取当前位置的字
     */
    public static String getTextViewSelectionByTouch(TextView textView,int x,int y) {
        // Linear scan over every offset. The bounds are strict, so a point exactly on an edge
        // matches nothing and "" is returned.
        for(int i = 0;i<textView.getText().length();i++){
            Rect rect = getTextViewSelectionRect(textView,i);
            if(x < rect.right && x > rect.left && y < rect.bottom && y >rect.top){
                return textView.getText().toString().substring(i, i+1);
            }
        }
        return "";
    }

}
