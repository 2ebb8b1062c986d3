/*
 * Application subclass that stores itself in a static field when it is created and sets up the
 * network service and the download library with the application context. It also builds a shared
 * in-memory cache the first time it is requested, sizing each entry by its serialized byte length.
 */
package com.milerex.fluidguy.application;

import android.app.Application;
import android.util.LruCache;

import com.milerex.fluidguy.service.NetworkService;
import com.downloader.PRDownloader;

import dagger.hilt.android.HiltAndroidApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

@HiltAndroidApp(Application.class)
public class SnapSupportApp extends Hilt_SnapSupportApp {

    /**
     * Assigned in onCreate, so this returns null until the application has been created.
     */
    private static SnapSupportApp instance;

    public static SnapSupportApp getInstance() {
        return instance;
    }

    LruCache<String,Object> appCache;
    /**
     * Capacity is in the units that sizeOf returns, which are bytes here: 10 * 1024 * 1024 =
     * 10,485,760.
     */
    int cacheSize=10 * 1024 * 1024;

    public void onCreate() {
        super.onCreate();
        instance=this;
        NetworkService.initialize(getApplicationContext());
        PRDownloader.initialize(getApplicationContext());
    }

    private void initCache(){
        appCache=new LruCache<String,Object>(cacheSize){
            // Measures an entry by Java-serializing it into memory and counting the bytes; a value
            // that fails to serialize throws an IOException and counts as 0 toward the capacity.
            protected int sizeOf(String key, Object value) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(value);
                    return bos.toByteArray().length;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };
    }

    public LruCache<String,Object> getCache(){
        // The cache is built on the first request, and later calls reuse that same instance.
        if(appCache == null) initCache();
        return appCache;
    }

}
