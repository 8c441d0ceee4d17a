/*
 * Subclass of SpriteAtlas that only forwards the texture bitmap to its constructor.
 */
package com.melvinor.appwidget;

import android.graphics.Bitmap;

import com.melvinor.appwidget.atlas.SpriteAtlas;

public class BitmapWrapper extends SpriteAtlas {

  public BitmapWrapper(Bitmap texture) {
    super(texture);
  }

}
