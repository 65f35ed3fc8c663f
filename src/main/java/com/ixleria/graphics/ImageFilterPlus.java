/*
 * Adjusts two steps of the image producer-consumer protocol for a stored producer reference. It
 * can drop the top-down-left-to-right delivery hint before passing hints on, and it detaches
 * itself from the stored producer when an image ends with any status other than one finished
 * frame. imageComplete removes the filter from whatever setSource last stored, so that must be the
 * producer this filter is attached to.
 */
package com.ixleria.graphics;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

/**
 * Very simple adjustments of ImageFilter.
 */
public class ImageFilterPlus extends ImageFilter
{
//	----------------------------------------------------------------------------------------------
	private ImageProducer source;
	
	public static final ColorModel rgbModel = ColorModel.getRGBdefault();
	
	private boolean stripScanlineHint;
		
//	----------------------------------------------------------------------------------------------
	public ImageFilterPlus ( ImageProducer source )
	{
		this ( source, false );	
	}
	
//	----------------------------------------------------------------------------------------------
	public ImageFilterPlus ( ImageProducer source, boolean stripScanlineHint )
	{
		setSource ( source );

		this.stripScanlineHint = stripScanlineHint;
	}

//	----------------------------------------------------------------------------------------------
	/** getSource. */
	public ImageProducer getSource() {
            return source;
        }

//	----------------------------------------------------------------------------------------------
	/** setSource. */
	public void setSource(ImageProducer source) {
            this.source = source;
        }

//	----------------------------------------------------------------------------------------------
	@Override
	public void setHints ( int hints )
	{
		// Clearing this bit tells the consumer that pixels may not arrive in top-down,
		// left-to-right order; the other hint bits pass through unchanged.
		if ( stripScanlineHint )
       		hints &= ~TOPDOWNLEFTRIGHT;

        consumer.setHints ( hints );
	}
	
//	----------------------------------------------------------------------------------------------
	@Override
	public void imageComplete(int status) {
    // After a single finished frame the filter stays registered; for any other status it is
    // removed before the consumer hears the status.
    if (status != SINGLEFRAMEDONE) {
        source.removeConsumer(this);
	}
	
	super.imageComplete(status);
    }
	
//	----------------------------------------------------------------------------------------------
}
