/*
 * Serializable holder for one gallery picture: its url, its caption and its pixel size, each set
 * and read one field at a time.
 */
package ch.dorbero.mobile.data;

import java.io.Serializable;

/**
 * One picture of a gallery item, with its caption text and size.
 */
public class GalleryImage implements Serializable {
	/**
	 * Keeps the serialized form's identity fixed, so stored objects still load while this value
	 * stays the same.
	 */
	private static final long serialVersionUID = 7046370281367563934L;

	private String _url;
	private String _text;
	/**
	 * Width and height stay 0 until a setter runs.
	 */
	private int _width;
	private int _height;

	public String getUrl() { return _url; }
	public String getText() { return _text; }
	public int getWidth() { return _width; }
	public int getHeight() { return _height; }

	public void setUrl(String url) {
		this._url = url;
	}
	public void setText(String text) {
		this._text = text;
	}
	public void setWidth(int width) {
		this._width = width;
	}
	public void setHeight(int height) {
		this._height = height;
	}
}
