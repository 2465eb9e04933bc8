/*
 * Stand-in for ChangeSkin's SkinManager (com.zhy.changeskin): views tagged "skin:name:attr" take
 * the resource "name_<skin>" (plain "name" for the default, empty skin) for that attribute:
 * textColor, textColorHint, background or src. A resource the skin lacks leaves the view as it is,
 * so skins can be layered ("light", then a colour). The skin name is remembered across launches;
 * registered activities are re-skinned on every change.
 */
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * In this stub, skins are only suffixed resources of the app itself, looked up by name. With the
 * skin "night", a tag "skin:title:textColor" reads the colour title_night, and for background or
 * src a drawable or mipmap of that name wins over a colour. Activities are held in a weak set, so
 * this singleton does not keep a registered activity alive.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private static final String PREFS = "changeskin", KEY = "skin_name";

    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());
    private Context context;
    private String skin = "";

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** An empty name keeps the skin chosen last time. */
    public void init(Context context, String skinName) {
        this.context = context.getApplicationContext();
        if (skinName == null || skinName.isEmpty()) {
            skin = prefs().getString(KEY, "");
        } else {
            skin = skinName;
            prefs().edit().putString(KEY, skin).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void register(Activity activity) {
        activities.add(activity);
        injectSkin(activity.getWindow().getDecorView());
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void changeSkin(String skinName) {
        skin = skinName == null ? "" : skinName;
        if (context != null) prefs().edit().putString(KEY, skin).apply();
        for (Activity activity : new ArrayList<>(activities))
            injectSkin(activity.getWindow().getDecorView());
    }

    public void injectSkin(View view) {
        if (view == null) return;
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) apply(view, parts[1], parts[2]);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) injectSkin(group.getChildAt(i));
        }
    }

    private void apply(View view, String name, String attr) {
        Context ctx = view.getContext();
        String resName = skin.isEmpty() ? name : name + "_" + skin;
        int color = ctx.getResources().getIdentifier(resName, "color", ctx.getPackageName());
        if (attr.equals("textColor") || attr.equals("textColorHint")) {
            if (color == 0 || !(view instanceof TextView)) return;
            if (attr.equals("textColor")) ((TextView) view).setTextColor(ContextCompat.getColorStateList(ctx, color));
            else ((TextView) view).setHintTextColor(ContextCompat.getColorStateList(ctx, color));
            return;
        }
        int drawable = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
        if (drawable == 0) drawable = ctx.getResources().getIdentifier(resName, "mipmap", ctx.getPackageName());
        if (attr.equals("background")) {
            if (drawable != 0) view.setBackground(ContextCompat.getDrawable(ctx, drawable));
            else if (color != 0) view.setBackgroundColor(ContextCompat.getColor(ctx, color));
        } else if (attr.equals("src") && view instanceof ImageView) {
            if (drawable != 0) ((ImageView) view).setImageResource(drawable);
            else if (color != 0) ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(ctx, color));
        }
    }
}
