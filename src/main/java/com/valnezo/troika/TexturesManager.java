/*
 * Turns image files into OpenGL ES 1.x textures with full mipmap chains and rewrites image files
 * on disk. init must run first: it supplies the Activity used to open assets and the GL10 handle
 * used for every texture upload, and those uploads must run on the thread that owns that context.
 * The file-based loaders decode through getBitmapFromFile, which downsamples large images. Each
 * loader records the bitmap size in shared static fields, read back by
 * getLastLoadedTextureWidth/Height. loadTextureData sends raw RGBA bytes to FilesManager instead
 * of GL, and the save methods build bitmaps from raw pixel files and compress them to PNG or JPEG.
 */
package com.valnezo.troika;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import static javax.microedition.khronos.opengles.GL10.*;

public class TexturesManager
{
	/**
	 * Activity whose AssetManager serves "assets" paths in getBitmapFromFile; it stays null until
	 * init runs.
	 */
	public static Activity mContext;
	/**
	 * GL handle for all texture uploads; calls through it belong on the thread that owns its
	 * context.
	 */
	static GL10 mGl;
	
	/**
	 * Call before any load method; both values are kept in statics shared by every later call.
	 */
	public static void init(Activity context, GL10 gl)
	{
		mContext = context;
		mGl = gl;
	}

	/**
	 * Size of the last bitmap given to a loader, after any downsampling in getBitmapFromFile;
	 * loadTexture(String) and loadTextureData reset it to 0 when the file cannot be read.
	 */
	static int mLastLoadedTextureWidth;
	static int mLastLoadedTextureHeight;

	public static int getLastLoadedTextureWidth()
	{
		return mLastLoadedTextureWidth;
	}
	public static int getLastLoadedTextureHeight()
	{
		return mLastLoadedTextureHeight;
	}
	/**
	 * Decodes without density scaling into ARGB_8888 and passes the pixels to FilesManager as
	 * packed bytes, four per pixel in R,G,B,A order, row by row from the top; no GL call is made.
	 */
	public static void loadTextureData(String fileName) 
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		o.inDither=false;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	Bitmap bmp = getBitmapFromFile(fileName, o);
    	// A missing or undecodable file gives a size of 0x0, as in loadTexture.
    	if (bmp == null)
    	{
    		mLastLoadedTextureWidth = 0;
    		mLastLoadedTextureHeight = 0;
    		return;
    	}
    	// Four bytes per pixel, so 256x128 gives 131072 bytes; big-endian order makes each int
    	// below land in memory high byte first.
    	ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4);
    	byteBuffer.order(ByteOrder.BIG_ENDIAN);
    	IntBuffer ib = byteBuffer.asIntBuffer();
        byteBuffer.position(0);
        {
    		mLastLoadedTextureWidth = bmp.getWidth();
    		mLastLoadedTextureHeight = bmp.getHeight();
        
    	
        	int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        	bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        	
        	// ARGB -> RGBA
        	for (int j = 0; j < pixels.length; j++) 
        	{
            	// Rotating left by 8 moves alpha from the top byte to the bottom: 0x80FF2010
            	// becomes 0xFF201080, stored as bytes FF 20 10 80, which is R,G,B,A.
            	ib.put((pixels[j] << 8) | (pixels[j] >>> 24));
            }
    	}
        byteBuffer.rewind();
        
	    byteBuffer.position(0);
	    // Writes through the IntBuffer view did not move byteBuffer's position, so from position 0
	    // the whole buffer remains to copy.
	    byte[] bytes = new byte[byteBuffer.remaining()];
	    byteBuffer.get(bytes);
	    FilesManager.setJavaReturnedBytes(bytes);
    }
	
	/**
	 * Returns the largest power of two not above number, e.g. 600 gives 512 and 512 gives 512;
	 * values below 2 give 1, and values of 2048 or more come back unchanged because the loop stops
	 * after 1024.
	 */
	public static int findClosestPOT(int number) 
	{
		for(int i = 1;i <= 1024;i*=2)
		{
			if(i == number)
			{
				return i;
			}
			else if((i * 2) > number)
			{
				return i;
			}
		}
		return number;
    }
	
	/**
	 * Returns the whole bitmap as packed ARGB ints, row by row from the top, with the stride equal
	 * to the width.
	 */
	public static int[] extractPixels(Bitmap src) 
	{
		int x = 0;
		int y = 0;
		int w = src.getWidth();
		int h = src.getHeight();	
		int [] colors = new int[w*h];
		src.getPixels(colors, 0, w, x, y, w, h);
		return colors;
	}

	/**
	 * Uploads the bitmap as one RGBA mip level of the currently bound texture. With
	 * unmultiplyAlpha set, each int is repacked so its bytes in memory read R,G,B,A on either byte
	 * order, and the channel values are left as they are; without it the ARGB ints go to GL
	 * unchanged.
	 */
	static void myTexImage2D(GL10 gl, Bitmap bitmap, int level, boolean unmultiplyAlpha) 
	{
		int[] pixels = extractPixels(bitmap);

		if (unmultiplyAlpha) 
		{
			for (int i = pixels.length - 1; i >= 0; i--) 
			{
				int p = pixels[i];
				int r = (p >> 16) & 0xff;
				int g = (p >> 8) & 0xff;
				int b = p & 0xff;
				int a = (p >> 24) & 0xff;
				// On little-endian memory an int's low byte comes first, so R goes in the low
				// byte: A=0x80, R=0x10, G=0x20, B=0x30 gives 0x80302010, laid out as 10 20 30 80.
				if (IS_LITTLE_ENDIAN) 
				{
					pixels[i] = (a << 24) | (b << 16) | (g << 8) | (r << 0);
				} 
				else 
				{
					pixels[i] = (r << 24) | (g << 16) | (b << 8) | (a << 0);
				}
			}
		}
		IntBuffer pixelBuffer = IntBuffer.wrap(pixels);
		gl.glTexImage2D(GL_TEXTURE_2D, level, GL_RGBA,
                       bitmap.getWidth(), bitmap.getHeight(), 0,
                       GL_RGBA, GL_UNSIGNED_BYTE, pixelBuffer);
	}
	
	/**
	 * Builds one RGBA level from a colour bitmap and a mask bitmap and uploads it to the bound
	 * texture. Pixels are indexed in sequence, so width and height must equal the size of both
	 * bitmaps.
	 */
	private static void myTexImage2D_with_alpha(GL10 gl, Bitmap temp, Bitmap tempAlpha, int level,
			int width, int height) 
	{
		
		int[] pixels = extractPixels(temp);
		int[] pixelsAlpha = extractPixels(tempAlpha);
		int[] outpixels = new int[pixels.length];

		// Colour from temp, alpha from the red channel of tempAlpha; rows are flipped vertically
		int i = 0;
		for (int y = 0; y < height; y++) 
		{
			for (int x = 0; x < width; x++, i++) 
			{
				int p = pixels[i];
				int pa = pixelsAlpha[i];
				int r = (p >> 16) & 0xff;
				int g = (p >> 8) & 0xff;
				int b = p & 0xff;
				int a = (pa >> 16) & 0xff;
				if (IS_LITTLE_ENDIAN) 
				{
					// Source row y goes to row height-y-1, so with height 4 row 0 becomes row 3;
					// the byte packing follows the same rule as myTexImage2D.
					outpixels[(height - y - 1) * width + x] = (a << 24) | (b << 16) | (g << 8) | (r << 0);
				} 
				else 
				{
					outpixels[(height - y - 1) * width + x] = (r << 24) | (g << 16) | (b << 8) | (a << 0);
				}	
			}
		}
		IntBuffer pixelBuffer = IntBuffer.wrap(outpixels);
		gl.glTexImage2D(GL_TEXTURE_2D, level, GL_RGBA,
                       temp.getWidth(), temp.getHeight(), 0,
                       GL_RGBA, GL_UNSIGNED_BYTE, pixelBuffer);
		pixelBuffer.clear();
	}
	/**
	 * Native byte order decides how each RGBA int is packed so its bytes reach GL as R,G,B,A.
	 */
	private static final boolean IS_LITTLE_ENDIAN =
        ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);	
	/**
	 * Returns 0 if either file cannot be decoded; otherwise returns a new texture name with linear
	 * filtering, repeat wrapping, modulate mode and mip levels down to 1x1. Each image goes
	 * through getBitmapFromFile's downsampling on its own, so the two must still decode to the
	 * same size.
	 */
	public static int loadTextureWithAlpha(String fileName, String alphaFileName) 
	{
		Bitmap temp = getBitmapFromFile(fileName, null);
		Bitmap tempAlpha = getBitmapFromFile(alphaFileName, null);
		
		if(temp == null)
		{
			return 0;
		}
		if(tempAlpha == null)
		{
			return 0;
		}
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inScaled = false;
		o.inDither=false;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// The slot starts at -1, and the loop repeats until glGenTextures writes a non-negative
		// name into it.
		int[] textures = { -1 };
		while(textures[0] < 0)
		{
			mGl.glGenTextures(1, textures, 0);
		}
		mLastLoadedTextureWidth = temp.getWidth();
		mLastLoadedTextureHeight = temp.getHeight();
		
		
		mGl.glBindTexture(GL_TEXTURE_2D, textures[0]);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
		mGl.glTexEnvf(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_MODULATE);
		int level = 0;
        int height = temp.getHeight();
        int width = temp.getWidth();
		
		// Each pass uploads a level, then halves both sides and clamps them at 1, so 8x2 gives
		// levels 8x2, 4x1, 2x1 and 1x1. Both bitmaps are rescaled to the same size, which keeps
		// the shared index in myTexImage2D_with_alpha in step, and each old bitmap is recycled
		// once its scaled copy exists.
		while (true) 
        {
			myTexImage2D_with_alpha(mGl, temp, tempAlpha, level, width, height);
            if (height == 1 && width == 1)
            {
                break;
            }
            width >>= 1;
            height >>= 1;
            if (width < 1) 
            {
                width = 1;
            }
            if (height < 1) 
            {
                height = 1;
            }
            
            Bitmap scaledTemp;

            scaledTemp = Bitmap.createScaledBitmap(temp, width, height, true);
            temp.recycle();
            temp = scaledTemp;
            
            Bitmap scaledTempAlpha;
            scaledTempAlpha = Bitmap.createScaledBitmap(tempAlpha, width, height, true);
            tempAlpha.recycle();
            tempAlpha = scaledTempAlpha;
            
            level++;
        
        }
        // Frees the 1x1 bitmaps left from the last level.
        temp.recycle();
        tempAlpha.recycle();

		return textures[0];
	}

	/**
	 * Returns at once; the texture is created later on the queued event, and the size fields
	 * change only when that load runs.
	 */
	public static void loadTextureInSeparateThread(String path, final int textureId)
	{
		final String fileName = path;
		Runnable r = new Runnable()
	    {
	    	public void run() 
	    	{
	    		loadTexture(fileName);
	    	}
	    };
	    // The returned texture name is discarded, and textureId is not used. The load runs on the
	    // GL thread, the one with the GL context.
	    MainActivity.mView.queueEvent(r);
	}
	/**
	 * Decodes the file, flips it vertically and uploads a mip chain into a new texture with linear
	 * filtering and repeat wrapping. Returns the texture name, or 0 with size 0x0 if the file
	 * cannot be read; an exception during upload is logged and the name is still returned.
	 */
	public static int loadTexture(String fileName)
	{
		
		Log.w("RRR", "RRR: loading texture " + fileName);
		
		Bitmap temp = getBitmapFromFile(fileName, null);
		if(temp == null)
		{
			mLastLoadedTextureWidth = 0;
			mLastLoadedTextureHeight = 0;
			return 0;
		}

		int[] textures = { -1 };
		while(textures[0] < 0)
		{
			mGl.glGenTextures(1, textures, 0);
		}
		// Scaling y by -1 mirrors the rows, so the image's bottom row is uploaded first.
		Matrix flip = new Matrix();
		flip.postScale(1f, -1f);
	
		Bitmap bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flip, true);
		
		mLastLoadedTextureWidth = temp.getWidth();
		mLastLoadedTextureHeight = temp.getHeight();
		
		// The size is taken before the source is recycled; only the flipped copy is used after
		// this.
		temp.recycle();
		
		mGl.glBindTexture(GL_TEXTURE_2D, textures[0]);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
		
		int level = 0;
		
		try
		{
				
	        int height = bmp.getHeight();
	        int width = bmp.getWidth();
	        while (true) 
	        {
	        	// Upload this mipmap level to the currently bound texture.
	        	if(fileName.contains(".jpg"))
	        	{
	        		GLUtils.texImage2D(GL_TEXTURE_2D, level, bmp, 0);
	        	}
	        	else
	        	{
	        		myTexImage2D(mGl, bmp, level, true);
	        	}
	            if (height == 1 && width == 1)
	            {
	                break;
	            }
	            width >>= 1;
	            height >>= 1;
	            if (width < 1) 
	            {
	                width = 1;
	            }
	            if (height < 1) 
	            {
	                height = 1;
	            }
	            
	            Bitmap scaled;

	            // Halving with a floor of 1 turns 300x100 into 150x50, 75x25, 37x12, 18x6, 9x3,
	            // 4x1, 2x1 and 1x1, and each level's bitmap is recycled once the next one exists.
	            scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
	            bmp.recycle();
	            bmp = scaled;
	            
	            level++;
	        
	        }
            // Frees the 1x1 bitmap left after the final level.
            bmp.recycle();

		}
		catch(Exception e)
		{
			Log.e("RRR", "RRR: loading texture", e);
		}
		
		return textures[0];
	}
	/**
	 * Same steps as loadTexture(String), but from a bitmap and always through GLUtils. temp is
	 * recycled, so the caller must not use it afterwards; null returns 0 and leaves the recorded
	 * size as it was.
	 */
	public static int loadTexture(Bitmap temp)
	{
		
		Log.w("RRR", "RRR: loading texture from bitmap ");
		
		if(temp == null)
		{
			return 0;
		}

		int[] textures = { -1 };
		while(textures[0] < 0)
		{
			mGl.glGenTextures(1, textures, 0);
		}
		Matrix flip = new Matrix();
		flip.postScale(1f, -1f);
	
		Bitmap bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flip, true);
		
		mLastLoadedTextureWidth = temp.getWidth();
		mLastLoadedTextureHeight = temp.getHeight();
		
		temp.recycle();
		
		mGl.glBindTexture(GL_TEXTURE_2D, textures[0]);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
		mGl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
		
		int level = 0;
		
		try
		{
				
	        int height = bmp.getHeight();
	        int width = bmp.getWidth();
	        while (true) 
	        {
	        	// Upload this mipmap level to the currently bound texture.
	        	GLUtils.texImage2D(GL_TEXTURE_2D, level, bmp, 0);
	            if (height == 1 && width == 1)
	            {
	                break;
	            }
	            width >>= 1;
	            height >>= 1;
	            if (width < 1) 
	            {
	                width = 1;
	            }
	            if (height < 1) 
	            {
	                height = 1;
	            }
	            
	            Bitmap scaled;

	            scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
	            bmp.recycle();
	            bmp = scaled;
	            
	            level++;
	        
	        }
            bmp.recycle();

		}
		catch(Exception e)
		{
			Log.e("RRR", "RRR: loading texture", e);
		}
		
		return textures[0];
	}
	
	/**
	 * Picks the source by prefix: "assets" reads through mContext's AssetManager, "internal/" and
	 * "external/" resolve under FilesManager's directories, and anything else is a plain path.
	 * Each source is opened twice. Returns null when opening fails or the file is missing.
	 */
	static Bitmap getBitmapFromFile(String fileName, BitmapFactory.Options o)
	{
		// One stream is used to read the bounds, the other to decode the bitmap
		InputStream inputStream1;
		InputStream inputStream2;
		
		if(fileName.startsWith("assets"))
		{
			// replaceAll treats the pattern as a regex and removes every "assets/", not only the
			// leading one.
			fileName = fileName.replaceAll("assets\\/", "");
		    try 
		    {
		    	inputStream1 = mContext.getAssets().open(fileName);
		        inputStream2 = mContext.getAssets().open(fileName);

		    }
			catch (Exception e) 
			{
				Log.e("RRR", "RRR: Loading texture " + fileName, e);
				return null;
			} 
		}
		else if(fileName.startsWith("internal/"))
		{
			try 
			{
				fileName = fileName.replaceAll("internal\\/", "");
				Log.v("", "java loading tex from internal: " + fileName);
				File texFile = new File(FilesManager.getInternalMemoryPath(), fileName);
				if(!texFile.exists() ||
						!texFile.isFile())
				{
					Log.e("RRR", "RRR: failed to load texture file from internal: " + fileName);
					return null;
				}
				inputStream1 = new FileInputStream(texFile);
				inputStream2 = new FileInputStream(texFile);
			} 
		    catch (Exception e) 
		    {
		    	Log.e("RRR", "RRR: failed to load texture file from internal: " + fileName);
		    	return null;
		    }
		}
		else if(fileName.startsWith("external/"))
		{
			try 
			{
				fileName = fileName.replaceAll("external\\/", "");
				Log.v("", "java loading tex from external: " + fileName);
				File texFile = new File(FilesManager.getExternalMemoryPath(), fileName);
				if(!texFile.exists() ||
						!texFile.isFile())
				{
					Log.e("RRR", "RRR: failed to load texture from external: " + fileName);
					return null;
				}
				inputStream1 = new FileInputStream(texFile);
				inputStream2 = new FileInputStream(texFile);
			} 
		    catch (Exception e) 
		    {
		    	Log.e("RRR", "RRR: failed to load texture from external: " + fileName);
		    	return null;
		    }
		}
		else
		{
		    try 
		    {
		    	Log.v("", "java loading tex from file: " + fileName);
		    	File texFile = new File(fileName);
		    	if(!texFile.exists() ||
		    			!texFile.isFile())
		    	{
		    		Log.e("RRR", "RRR: failed to load texture from file: " + fileName);
		    		return null;
		    	}
		    	inputStream1 = new FileInputStream(texFile);
		    	inputStream2 = new FileInputStream(texFile);
		    	
		    }
			catch (Exception e) 
			{
				Log.e("RRR", "RRR: failed to load texture from file: " + fileName);
				return null;
			}
		}
			BitmapFactory.Options tempOptions = new BitmapFactory.Options();
			tempOptions.inJustDecodeBounds = true;
			// The bounds-only pass reads the first stream and fills outWidth/outHeight without
			// making a bitmap; the real decode needs the second stream because the first has been
			// consumed.
			BitmapFactory.decodeStream(inputStream1, null, tempOptions);
			int samplesize = 1;
			// A side over 1024 halves the image and a side over 2048 quarters it: 1500x800 gets
			// sample size 2 and decodes near 750x400, while 3000x1000 gets 4 and decodes near
			// 750x250.
			if((tempOptions.outWidth > 1024) ||
					(tempOptions.outHeight > 1024))
			{
				samplesize = 2;
			}
			if((tempOptions.outWidth > 2048) ||
					(tempOptions.outHeight > 2048))
			{
				samplesize = 4;
			}
			
			if(samplesize>1)
			{
				// Options supplied by the caller are changed in place, so inSampleSize stays set
				// on them afterwards.
				if(o == null)
				{
					o = new BitmapFactory.Options();
				}
				o.inSampleSize = samplesize;
			}
			Bitmap temp = BitmapFactory.decodeStream(inputStream2, null, o);
			// Both streams are closed after decoding; an error while closing is only printed, and
			// the bitmap is still returned.
			try
			{
				inputStream1.close();
				inputStream2.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return temp;
	}
	
	/**
	 * Overwrites aFileName with the image scaled to width x height, as PNG if the name contains
	 * ".png" and otherwise as JPEG at quality 80. The input is closed before the output stream
	 * truncates the same file.
	 */
	public static void scaleBitmap(String aFileName, int width, int height)
	{
   	    InputStream in = null;
   						
		try 
		{
			in = new FileInputStream(aFileName);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return;
		}
		
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
	

		try
		{
			in.close();
			FileOutputStream out = new FileOutputStream(aFileName);

			if(aFileName.contains(".png"))
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			else
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
        }
        catch(IOException e)
        {
                e.printStackTrace();
        }   
	}
	
	/**
	 * Halves the decode while half the width stays at 257 or more: 2000 wide gives 1000 at scale
	 * 2, then 500 at scale 4, then stops because 250 is below 257. Landscape images are then
	 * cropped to a centred strip before scaling to width x height, and the result is written as
	 * PNG over the original file.
	 */
	public static void cropAndScaleBitmap(String aFileName, int width, int height)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aFileName, options);

		int widthTmp = options.outWidth, heightTmp = options.outHeight;
		int scale = 1;
		
        while (true) {
            if (widthTmp/2 < 257) 
            {
                    break;
            }
		widthTmp /= 2; heightTmp /= 2; scale *= 2;
        }
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;


		Bitmap bitmap = BitmapFactory.decodeFile(aFileName, opts);
		int bHeight = bitmap.getHeight();
		Bitmap scaledBitmap;
		if(bitmap.getWidth() > bHeight)
		{
			// The strip is height divided by the square root of 2 wide: a 500x375 image gives newW
			// 265, taken from x = 250 - 132 = 118.
			int newW = (int)(bHeight/Math.sqrt(2));
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - newW/2, 0, newW, bHeight);
			
			scaledBitmap = Bitmap.createScaledBitmap(bitmap2, width, height, true);

		}
		else
		{
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

		}

    	try 
    	{
			FileOutputStream out = new FileOutputStream(aFileName);
			
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			
			out.flush();
	    	out.close();
	    	scaledBitmap.recycle();
		} 
    	catch (FileNotFoundException e) 
    	{
			e.printStackTrace();
		}
    	catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * Fills a width x height ARGB_8888 bitmap from the raw bytes in pixelsDataFileName and writes
	  * it as PNG at quality 90. The file must hold at least width*height*4 bytes; any exception is
	  * logged and swallowed.
	  */
	 static void saveBitmapToFile(String pixelsDataFileName, 
			String filename,
            int width, int height) 
	{
		 try
		 {
			InputStream in = new FileInputStream(pixelsDataFileName);
			byte[] pixelbytes = FilesManager.getBytesFromInputStream(in);
		    Bitmap  bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		    bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixelbytes));
			try (FileOutputStream out = new FileOutputStream(filename))
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			}
		 }
		 catch(Exception e)
		 {
			 Log.e("RRR", "saveBitmapToFile", e);
			 e.printStackTrace();
		 }
	}
	
	 /**
	  * Same as saveBitmapToFile, but the options string steers the output: "flipX" and "flipY"
	  * mirror those axes, ".jpg" switches to JPEG at quality 90, and the saved bitmap's density is
	  * set to medium.
	  */
	 static void saveBitmapToFileWithOptions(String  pixelsDataFileName, 
			String filename,
			String options, 
            int width, int height) 
	{
		 try
		 {
			InputStream in = new FileInputStream(pixelsDataFileName);
			byte[] pixelbytes = FilesManager.getBytesFromInputStream(in);
		    Bitmap  bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		    bmp.copyPixelsFromBuffer(ByteBuffer.wrap(pixelbytes));			      
		    
		    Bitmap.CompressFormat cf = Bitmap.CompressFormat.PNG;
		    float sX = 1;
		    float sY = 1;
		    if(options.contains("flipX"))
		    {
		    	sX = -1;
		    }
		    if(options.contains("flipY"))
		    {
		    	sY = -1;
		    }
		    if(options.contains(".jpg"))
		    {
		    	cf = Bitmap.CompressFormat.JPEG;
		    }
		    options.contains("scale=");
		    
		    Matrix m = new Matrix();
		    // A scale of -1 mirrors its axis; createBitmap applies the matrix to make the copy
		    // that gets compressed, and with no flip the copy is unchanged.
		    m.preScale(sX, sY);
	    	try (FileOutputStream out = new FileOutputStream(filename))
	    	{
			    Bitmap dst =  Bitmap.createBitmap(bmp, 0, 0, 
						bmp.getWidth(), bmp.getHeight(), m, false);
			    dst.setDensity(DisplayMetrics.DENSITY_MEDIUM);
			    bmp = dst;

				bmp.compress(cf, 90, out);
	    	}

		 }
		 catch(Exception e)
		 {
			 Log.e("RRR", "saveBitmapToFile", e);
			 e.printStackTrace();
		 }
	}
	
}
