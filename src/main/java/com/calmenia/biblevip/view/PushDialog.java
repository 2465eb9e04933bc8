/*
 * Shows a non-cancelable dialog whose pager cycles through three fixed images every 2000 ms. show
 * starts the cycle by posting the first MSG_UPDATE_IMAGE. Each update message advances the page
 * and posts the next one, so the loop keeps itself going. dismiss sets isDismiss, which makes the
 * handler drop every later message, and that ends the loop. The start button opens the system
 * notification settings for this app before closing the dialog; the close button only closes it.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;

import java.util.ArrayList;
import java.util.List;

public class PushDialog extends Dialog {
   /**
    * Page the next tick moves away from; it is kept in 0..2 by the wrap in the handler.
    */
   private int currentItem = 0;

   public PushDialog(Context context) {
      super(context, R.style.Dialog);
      setContentView(R.layout.dialog_home_push);
      // Only the two buttons can close the dialog, since touches outside it are ignored.
      setCanceledOnTouchOutside(false);
      findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            PushDialog.this.dismiss();
         }
      });
      List<Integer> res = new ArrayList<>();
      res.add(R.drawable.dialog_push_news_one);
      res.add(R.drawable.dialog_push_news_two);
      res.add(R.drawable.dialog_push_news_three);
      this.viewPager = (ViewPager) findViewById(R.id.view_pages);
      viewPager.setAdapter(new ImagePagerAdapter(context, res));
      findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            goToSetNotification(context);
            PushDialog.this.dismiss();
         }
      });
   }
   @Override
   public void dismiss() {
      super.dismiss();
      // The pending update message is not removed; the handler's isDismiss check stops the loop
      // instead.
      isDismiss = true;
   }

   @Override
   public void show() {
      super.show();
      // Resetting the flag lets a dialog that was closed before run its cycle again.
      isDismiss = false;
      // Calling show several times queues several first messages. The handler removes queued
      // updates before it posts the next one, so they merge back into one chain after a tick.
      handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
   }
   private class ImagePagerAdapter extends PagerAdapter {

      List<Integer> list;
      Context context;

      public ImagePagerAdapter(Context context, List<Integer> list) {
         this.list = list;
         this.context = context;
      }

      @Override
      public int getCount() {
         return list.size();
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         ImageView iv_image = new ImageView(this.context);
         FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                 FrameLayout.LayoutParams.WRAP_CONTENT,
                 FrameLayout.LayoutParams.WRAP_CONTENT);
         mParams.gravity = Gravity.CENTER;
         iv_image.setLayoutParams(mParams);
         // The list holds boxed Integer ids; the cast unboxes one of them into a drawable resource
         // id.
         iv_image.setImageResource((int) this.list.get(position));
         container.addView(iv_image);
         return iv_image;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         View mView = (View) object;
         container.removeView(mView);
      }

      @Override
      public boolean isViewFromObject(View arg0, Object arg1) {
         // instantiateItem returns the ImageView itself as the page key, so identity is enough
         // here.
         return arg0 == arg1;
      }

   }

   public static void goToSetNotification(Context context) {
      Intent intent = new Intent();
      // Both branches use the same action. API 26 and later take the package under the platform
      // extra key, while older releases read the app_package and app_uid extras.
      if (Build.VERSION.SDK_INT >= 26) {
         intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
         intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
      } else {
         intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
         intent.putExtra("app_package", context.getPackageName());
         intent.putExtra("app_uid", context.getApplicationInfo().uid);
      }
      // Needed so the settings screen can start from a context that is not an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
   }
   ViewPager viewPager;

   /**
    * A Handler built with no arguments is bound to the looper of the thread that creates the
    * dialog, and all update work runs there.
    */
   Handler handlerImage = new Handler() {
      public void handleMessage(Message msg) {
         if (isDismiss) {
            return;
         }
         switch (msg.what) {
            case MSG_UPDATE_IMAGE:
               currentItem = currentItem + 1;
               // The wrap is fixed at three pages: 2 becomes 3, then falls back to 0.
               if (currentItem > 2) {
                  currentItem = 0;
               }
               viewPager.setCurrentItem(currentItem);
               // Clears any duplicate queued updates, so only one timer chain stays alive.
               if (handlerImage.hasMessages(MSG_UPDATE_IMAGE)) {
                  handlerImage.removeMessages(MSG_UPDATE_IMAGE);
               }
               handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
               break;
            case MSG_PAGE_CHANGED:
               // Syncs the counter with a page given in arg1, so the next tick moves on from that
               // page.
               currentItem = msg.arg1;
               break;
            case MSG_KEEP_SILENT:
               break;
            case MSG_BREAK_SILENT:
               // Restarts the chain. MSG_KEEP_SILENT posts nothing, so the loop stays paused until
               // this message arrives.
               handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
                       MSG_DELAY);
               break;

            default:
               break;
         }
      };
   };

   // 轮播间隔时间

   private final long MSG_DELAY = 2000;

   // 发送更新图片的消息

   public static final int MSG_UPDATE_IMAGE = 1;

   // 保持轮播的消息

   public static final int MSG_KEEP_SILENT = 2;

   // 继续轮播的消息

   public static final int MSG_BREAK_SILENT = 3;

   /**
    * 记录当前的页号，避免播放的时候页面显示不正确。
    */

   public static final int MSG_PAGE_CHANGED = 4;

   /**
    * Checked first on every handler message; once true, every message is ignored.
    */
   boolean isDismiss = false;
}
