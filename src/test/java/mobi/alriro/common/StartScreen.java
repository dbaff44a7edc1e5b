/*
 * Sets the picture first, because TemplateCollageActivity reads cropbitmap only in onCreate, then
 * builds and shows the activity through Robolectric and draws its whole window into a bitmap of
 * the window's size.
 */
package mobi.alriro.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.common.activity.TemplateCollageActivity;

/** Starts the app on the picture named by -Dcrop and writes the window to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Without -Dcrop the path is null and FileInputStream throws NullPointerException; a file
        // that BitmapFactory cannot decode gives null, and the activity then skips setbackImage.
        TemplateCollageActivity.cropbitmap = BitmapFactory.decodeStream(new FileInputStream(System.getProperty("crop")));
        Activity activity = Robolectric.buildActivity(TemplateCollageActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The target folder must already exist, or FileOutputStream throws; PNG is lossless, so
        // the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
