package it.taldalor.flipper.Article;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import it.taldalor.utility.network.NetworkCover;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a reference to the last bitmap set, so it can be written to a file later.
 */
public class ArticleImageView extends NetworkCover{
	
	private Bitmap mBitmap;

	public ArticleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		
		super.setImageBitmap(bm);
	}
	
	/**
	 * Writes the bitmap as a quality-90 JPEG. Returns the filename on success, or null when there
	 * is no bitmap or the file cannot be opened or written.
	 */
	public String saveImage(String filename){
		
		if (mBitmap != null) {
			FileOutputStream bos;
	        try {
	            bos = new FileOutputStream(filename);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.close();
				return filename;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the bitmap reference once the view leaves the window, so saveImage returns null
		// after that.
		mBitmap = null;
		super.onDetachedFromWindow();
	}
	
}
