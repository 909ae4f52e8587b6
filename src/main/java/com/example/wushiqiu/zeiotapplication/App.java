package com.example.wushiqiu.zeiotapplication;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the server address and user that every screen reads, both taken from the app's settings,
 * and starts the image loader the equipment list uses.
 */
public class App extends Application {
    private static App instance;
    /** 服务器地址，结尾不带 / */
    public static String URL;
    /** "default" 或 "hkhj"，决定图片和监控页面的地址 */
    public static String user;
    /** 报警声音是否已经响过 */
    public static boolean hasRungOnce = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        URL = getString(R.string.server_url);
        user = getString(R.string.server_user);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
