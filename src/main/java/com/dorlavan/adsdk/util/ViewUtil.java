/*
 * Builds image views and drawables and converts units and colors. createImgView decodes an
 * absolute path from disk at the device density, or loads a packaged asset through
 * ResourceUtil.loadImg with density scaling, then wraps the bitmap in a centred ImageView. The
 * remaining helpers detect GIF headers, wrap nine-patch bitmaps and parse colors.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ViewUtil {

    public static float dp2px(float dp, Context context)
    {
        // Falls back to system resources without a context; at a density of 3.0, 10 dp gives 30
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics());
    }

    public static float sp2px(float sp, Context context)
    {
        // Uses the scaled density, so the user's font size setting changes the result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics());
    }
    
    public static View createImgView(String relPath, Context context, Object baseClass) {
        if (relPath != null && relPath.length() > 0 && context != null) {
        	if (relPath.startsWith("/")) { //如果从sd卡加载
        		File imgFile = new File(relPath);
        		if (imgFile.exists() && !imgFile.isDirectory()) {
        	    	// The stream only proves the file can be opened; the bitmap is decoded from
        	    	// the path, and the stream is closed afterwards.
        	    	FileInputStream ins = null;
        	    	try {
						ins = new FileInputStream(imgFile);
					} catch (Exception e) {
						LogUtil.e(e);
					}
        	    	
        	    	if (ins == null) {
        	    		return null;
        	    	}
        	    	
                    int targetDpi = context.getResources().getDisplayMetrics().densityDpi;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Equal source and target densities mean the file is decoded at its own pixel
                    // size without scaling.
                    opts.inDensity = targetDpi;
                    opts.inTargetDensity = targetDpi;
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);

                    View imgView = createImageView(bitmap, context);
                    StorageUtil.close(ins);
                    return imgView;
        		}
        		else {
        			return null;
        		}
        	}
        	else {
        		Bitmap img = ResourceUtil.loadImg(relPath, (baseClass == null ? new ViewUtil() : baseClass),
                        context.getResources());
                // createImageView returns null when the asset was not found.
                return createImageView(img, context);	
        	}
        }
        else {
            return null;
        }
    }
    
    public static void setScaleType(View iv, ImageView.ScaleType type){
    	// Null and non-ImageView views are left unchanged.
    	if(iv != null && ImageView.class.isInstance(iv)){
    		((ImageView)iv).setScaleType(type);
    	}
    	
    	
    }

    public static ImageView createImageView(Bitmap bmp, Context context) {
        if (bmp != null && context != null) {
            ImageView iv = new ImageView(context);
            iv.setImageBitmap(bmp);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            // A newly built view has no size yet, so it is laid out to the bitmap's dimensions.
            if (iv.getWidth() <= 0 || iv.getHeight() <= 0) {
                iv.layout(0, 0, bmp.getWidth(), bmp.getHeight());
            }
            return iv;
        } else {
            LogUtil.d("ViewUtil", "not found bmp or context");
            return null;
        }
    }
    
    

    public static boolean isGif(InputStream stream)
    {
        if (stream == null)
            return false;

		byte[] buff = new byte[6];
		try {
			// The six header bytes are consumed from the stream, and a short single read counts as
			// not GIF.
			if (stream.read(buff, 0, buff.length) < buff.length)
				return false;
			String sig = new String(buff);
			return (sig.compareTo("GIF89a") == 0 || sig.compareTo("GIF87a") == 0); //第六位是字母a。
		} catch (Exception e) {
		}

		return false;
    }

    public static Drawable getDrawable(Bitmap bmp, Resources res)
    {
        if (bmp == null || res == null) {
            return null;
        }
        // Bitmaps carrying a nine-patch chunk become stretchable drawables with padding read from
        // the chunk.
        byte[] chunk = bmp.getNinePatchChunk();

        if (chunk == null)
            return new BitmapDrawable(res, bmp);

        Rect rect = ninePath2Rect(chunk);

        return new NinePatchDrawable(res, bmp, chunk, rect, null);
    }

    public static Rect ninePath2Rect(byte[] nine)
    {
        Rect rect = new Rect();
        // Fields are filled in the order left, right, top, bottom from four consecutive ints; a
        // chunk shorter than 28 bytes yields zeros for the missing ones.
        rect.left = readLittleEndianInt(nine, 12);
        rect.right = readLittleEndianInt(nine, 16);
        rect.top = readLittleEndianInt(nine, 20);
        rect.bottom = readLittleEndianInt(nine, 24);
        return rect;
    }

    public static int readLittleEndianInt(byte[] buff, int off)
    {
        if (buff == null || buff.length < off + 4 || off < 0)
            return 0;

        int ret = 0;
        // Assembles from the highest byte down: bytes 01 02 00 00 at off give 0x0201, which is
        // 513. Out-of-range offsets give 0.
        for (int i = off + 3; i >= off; --i) {
            ret = ret << 8 | (0xff & buff[i]);
        }
        return ret;
    }

    public static int parseColor(String color, int defaultColor)
    {
        int ret = defaultColor;
        if (color != null && color.length() > 0) {
            try {
                // Accepts forms such as #RRGGBB; an unparsable string logs the error and returns
                // defaultColor.
                ret = Color.parseColor(color);
            } catch (Exception e) {
                ret = defaultColor;
                LogUtil.e(e);
            }
        }
        return ret;
    }
}
