package com.calmenia.biblevip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

/**
 * The reader's drawer layout. Its side drawers answer edge swipes only on the home page
 * (setHomePage); elsewhere touches go straight to the content. It exposes the drawer drag helpers
 * as mLeftDragger and mRightDragger, whose edge size the screens widen by reflection.
 */
public class XDrawerLayout extends DrawerLayout {
    private ViewDragHelper mLeftDragger;
    private ViewDragHelper mRightDragger;
    private boolean homePage = true;

    public XDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            mLeftDragger = dragger("mLeftDragger");
            mRightDragger = dragger("mRightDragger");
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private ViewDragHelper dragger(String name) throws ReflectiveOperationException {
        Field field = DrawerLayout.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ViewDragHelper) field.get(this);
    }

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return homePage && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return homePage ? super.onTouchEvent(ev) : false;
    }
}
