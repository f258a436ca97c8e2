package com.cyvenor.insta360player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvenor.insta360player.utils.SplashManager;
import com.melsatra.insta360.image.loader.DiskLruCache;
import com.melsatra.insta360.image.loader.ImageCache;
import com.melsatra.insta360.image.loader.ImageFetcher;

public class Insta360PlayerApplication extends Application {

    /** True makes NetworkUtils report a network whatever the device says. */
    public static boolean skipNetworkCheck = false;
    /** True gives the address screen its developer layout. */
    public static boolean isDevMode = false;
    /** True shows the player's FPS and FOV labels and its VR-side switch. */
    public static boolean debugMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The splash refresher started by the first screen reads its locale through this context.
        SplashManager.getInstance().context = this;
        ImageFetcher fetcher = ImageFetcher.getInstance();
        fetcher.setContext(this);
        fetcher.setImageCache(new ImageCache(DiskLruCache.getDiskCacheDir(this, ".thumbs")));
    }

    public static void launch(Activity from, Class<? extends Activity> cls) {
        from.startActivity(new Intent(from, cls));
    }

    public static void launchForResult(Activity from, Class<? extends Activity> cls, int requestCode) {
        from.startActivityForResult(new Intent(from, cls), requestCode);
    }

    public static void launchActivity(Context from, Class<? extends Activity> cls, Bundle extras) {
        Intent intent = new Intent(from, cls);
        intent.putExtras(extras);
        from.startActivity(intent);
    }
}
