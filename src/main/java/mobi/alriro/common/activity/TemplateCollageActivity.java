/*
 * Shows the sticker editor over a picture passed in through the static cropbitmap field. onCreate
 * inflates the layout and logs the editor's select and deselect events through KLog. When a
 * picture is set, it hands that picture to StickerImageView with the display's full pixel width
 * and height as the bounds to fit it in. cropbitmap must be set before the activity is created,
 * because only onCreate reads it.
 */
package mobi.alriro.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.socks.library.KLog;

import mobi.alriro.common.R;
import mobi.alriro.common.view.StickerImage.StickerImageView;

public class TemplateCollageActivity extends Activity {

    /** The picture that the app's earlier screen hands on. */
    public static Bitmap cropbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_collage);
        StickerImageView stickerImageView = findViewById(R.id.stickerImageView);
        stickerImageView.setOnstickerchange(new StickerImageView.Onstickerchange() {
            @Override
            public void nosel() {
                KLog.e("nosel");
            }

            @Override
            public void issel() {
                KLog.e("issel");
            }
        });
        if (cropbitmap != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            stickerImageView.setbackImage(cropbitmap, dm.widthPixels, dm.heightPixels);
        }
    }
}
