/*
 * Keeps a bitmap together with its screen position, scale and rotation, and loads bitmaps from the
 * app's assets. width and height come from the scale times the bitmap size, so bmp must be set
 * before any sizing method and both stay 0 until one of them runs.
 */
package com.dalnelia.studio.findball;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Sprite {

    public Sprite(){
        x = 0; y = 0;
        scal_x = 1.0f;  scal_y = 1.0f; rotate = 0.0f;
    }

    public int x, y, width, height;
    public float scal_x,scal_y, rotate;

    public void setScale(float ascal_x, float ascal_y){
        scal_x = ascal_x;  scal_y = ascal_y;
        width  = (int)(scal_x*bmp.getWidth());
        height = (int)(scal_y*bmp.getHeight());
    }
    public void setSize(int awidth, int aheight){
        // Each axis is scaled separately to reach the requested size.
        float ascal_x = (awidth*1.0f)/bmp.getWidth();
        float ascal_y = (aheight*1.0f)/bmp.getHeight();
        setScale(ascal_x,ascal_y);
    }
    public void setSizeW(int awidth){
        // The width ratio is used for both axes to keep the aspect ratio, e.g. a 200x100 bitmap
        // sized to width 50 gets scale 0.25 and height 25.
        float ascal_x = (awidth*1.0f)/bmp.getWidth();
        setScale(ascal_x,ascal_x);
    }

    public void free(){
        // The isRecycled check stops the bitmap from being recycled twice.
        if(bmp != null && !bmp.isRecycled()) bmp.recycle();
    }

    public Bitmap bmp;

    public static Bitmap loadImage(AssetManager am, String imageFileName)
    {
        Bitmap img = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try
        {
            // Names are relative to the gfx folder of the assets; on IOException the stack trace
            // is printed and null is returned.
            InputStream istr = am.open("gfx/"+imageFileName);
            BufferedInputStream bis = new BufferedInputStream(istr);

            img = BitmapFactory.decodeStream(bis, null, options);
            bis.close();
        }
        catch (IOException ex) { ex.printStackTrace(); }
        return img;
    }


}
