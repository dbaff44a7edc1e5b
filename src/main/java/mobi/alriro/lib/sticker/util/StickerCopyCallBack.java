/*
 * Events that a sticker canvas reports to its owner. Of these, StickerCanvasView calls only
 * noStickerSelected and onImageDown, once on each finger-down.
 */
package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;

public interface StickerCopyCallBack {

    void editButtonClicked(Sticker removeSticker);

    void stickerSelected(Sticker currentSticker);

    void onlongtouch(Sticker currentSticker);

    void onChoosesel(Sticker currentSticker);

    void noStickerSelected();

    void onStickerUpTouch(Sticker currentSticker);

    void onDoubleClicked(Sticker sticker);

    void onImageDown(Sticker sticker);

    void bringToFront(StickerRenderable sticker);

    void mirror(Sticker currentSticker);

    void copySticker();
}
