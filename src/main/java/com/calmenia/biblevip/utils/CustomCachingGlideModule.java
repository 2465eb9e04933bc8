/*
 * Glide setup for the app, which sizes the in-memory caches and gives images a 500 MB disk cache
 * in the app's internal cache directory.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomCachingGlideModule extends AppGlideModule {

    // Disk cache limit: 500 MB
    private final static int MAX_IMAGE_DISK_CACHE_SIZE_BYTES = 500 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(2) //可以存放进多少张屏幕大小的bitmap在内存中
                .build();

        // This memory cache is replaced by the later setMemoryCache call, so the larger size is
        // the one that takes effect.
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, MAX_IMAGE_DISK_CACHE_SIZE_BYTES));


        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        // Both pools get 1.2 times the calculated size. For example, a 20 MB calculated memory
        // cache becomes 24 MB.
        builder.setMemoryCache(new LruResourceCache((int) (memoryCacheSize * 1.2)));
        builder.setBitmapPool(new LruBitmapPool((int) (bitmapPoolSize * 1.2))); //重新设置下
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With false, Glide does not look for modules declared in the manifest, so only this
        // annotated module is applied.
        return false;
    }
}
