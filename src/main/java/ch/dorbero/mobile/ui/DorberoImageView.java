/*
 * An ImageView that first shows a placeholder drawable sized to an Image, then fetches the image
 * through SaveLoadUtils and scales it to that size. setInfos does the fetch on the calling thread,
 * while setInfosWithThread does it on a new thread and sends the bitmap back through a Handler,
 * which sets it with a fade-in. Both share getImageBitmap, which retries and returns null when
 * every attempt fails, leaving the placeholder visible.
 */
package ch.dorbero.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DorberoImageView extends ImageView{

	 private Context _context;
	
	 
		public DorberoImageView(Context context) {
	    super(context);
	     init(context);
	    
	}
	
	public DorberoImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	        init(context);
	        // The two- and three-argument constructors replace any layout params with fill-parent
	        // in both directions; the one-argument constructor leaves them unset.
	        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}

	public DorberoImageView(Context context, AttributeSet attrs, int defStyle) 
	{
	     super(context, attrs, defStyle); 
	     init(context);
	     
	     setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}
	
	private void init (Context c)
	{
		_context = c;
	}

	public void setInfosWithThread (final Image pimage)
	{
		this.initimage(pimage);
		  
		  // Created on the calling thread, so that thread needs a Looper; handleMessage, and with
		  // it setImageBitmap, runs there rather than on the download thread.
		  final android.os.Handler h = new Handler (){
			  public   void  handleMessage (Message m) {
				  setImageBitmap((Bitmap) m.obj);
				  
				  Animation ain = new AlphaAnimation(0.0f, 1.0f);
				  // Fades the new bitmap from fully transparent to opaque over 3000 ms.
				  ain.setDuration(3000);
				  setAnimation(ain);
				  
			  }
		  };
		  
		  
		  Thread thread = new Thread (){
			  
			  
			  public void run (){
				  	
				    // The download and its retries block only this thread; when all attempts fail,
				    // no message is sent and the placeholder stays.
				    Bitmap b = getImageBitmap(pimage);
				    
				    if (b != null)
				    {
	     			   
	     			    // The bitmap travels as the message's obj field, which handleMessage casts
	     			    // back to a Bitmap.
	     			    Message m = h.obtainMessage (1, b);
		     				h.sendMessage( m );
				    }
					
			  }
		  };
		  thread.start();
	}
	
	
	
	public void setInfos (Image pimage)
	{
		this.initimage(pimage);

		    // Unlike setInfosWithThread, this blocks the caller for the whole download and every
		    // retry.
		    Bitmap b = getImageBitmap(pimage);
		    
		    if (b != null)
		    {
			    setImageBitmap(b);

		    }
	}
	
	
	private void initimage (Image pimage) {
		
	// The placeholder is shown, and the minimum size reserved, before any download starts, so the
	// layout does not jump when the bitmap arrives.
	this.setImageResource(R.drawable.back_pictures);
	this.setMinimumHeight(pimage.getHeight());
	this.setMinimumWidth(pimage.getWidth());
	}

	

	/**
	 * Makes up to three attempts and returns null when all fail. A null stream, an
	 * OutOfMemoryError or any exception only ends that attempt. The result is scaled to the
	 * image's width and height, and the decoded original is recycled unless it is already that size.
	 */
	private Bitmap getImageBitmap (Image pimage){
		
		String imageUrl = pimage.getUrl();
	    int          nbAttampt               = 0;
	    Boolean      isImageSetted        = false;
	    InputStream in                        = null;
	    Bitmap       resizedBitmap       = null;

	    // Stops on the first decoded bitmap or after the third attempt, whichever comes first.
	    while (!isImageSetted && nbAttampt < 3) 
	     {
	       nbAttampt ++;    
		    try {

			    in = SaveLoadUtils.getImage(imageUrl, this._context);
	            if (in != null)
	            {
	            // Buffers the raw stream in 1024-byte chunks for the decoder.
	            BufferedInputStream bi = new BufferedInputStream(in, 1024);
	            Bitmap bm = null;
	    	    
	            try{
	            	bm = BitmapFactory.decodeStream(bi, null, null);
	            }
	            
	            catch (OutOfMemoryError e){
	            	//could have to compress the image =)
	            }  
	            
	            
	            if (bm!= null){

	            	        resizedBitmap = Bitmap.createScaledBitmap (bm, pimage.getWidth(),pimage.getHeight(), true);
	            	        // At the same size the scaled bitmap is the decoded one itself.
	            	        if (resizedBitmap != bm)
	   	                     bm.recycle ();		
	            	
	            	isImageSetted = true;
	            }
			    }
	            
	        }
	        catch (Exception e)
	        { //attempting 3 times
	        }
	        catch (OutOfMemoryError e)
	        { //attempting 3 times
	        }
	        finally
	        {
	        	try {
	        		// Closes the stream after every attempt, including failed ones, so retries do
	        		// not leave earlier streams open.
	        		if (in != null) in.close();
	        	} catch (IOException e) {
	        	}
	        }
	     } //while
	    
	    return resizedBitmap;
	}

}
