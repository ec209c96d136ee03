/*
 * Holds three Image references, big, medium and teaser, as public fields.
 */
package ch.dorbero.mobile.data.images;

public class ImagesSet implements java.io.Serializable {
	private static final long serialVersionUID = 3683302756281012327L;

	public Image imageBig;
	public Image imageMedium;
	public Image imageTeaser;
}
