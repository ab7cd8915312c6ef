/*
 * Carries the memory-cache size, in kilobytes, that the ImageCache constructor reads once.
 */
package com.ixdetro.pictalk.cache;

/**
 * Settings for an ImageCache. The disk cache always lives in StorageManager's cache directory.
 */
public class ImageCacheParams {
    /** Default memory cache size in kilobytes: 5MB */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5;

    /** Memory cache size in kilobytes */
    public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;

    /**
     * Sets the memory cache size to a fraction of the app's maximum heap
     * (Runtime.maxMemory()); 0.2f gives a fifth of it.
     */
    public void setMemCacheSizePercent(float percent) {
        // percent times maxMemory gives bytes as a float, and /1024 turns them into kilobytes. For
        // example, 0.2f with a 64 MB heap gives 13107.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }
}
