/*
 * Stores the screen density in the static dpsize at start-up, before any activity runs.
 */
package mobi.alriro.common.application;

import android.app.Application;

public class FotoCollageApplication extends Application {

    public static float dpsize;

    @Override
    public void onCreate() {
        super.onCreate();
        dpsize = getResources().getDisplayMetrics().density;
    }
}
