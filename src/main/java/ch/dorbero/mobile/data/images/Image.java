package ch.dorbero.mobile.data.images;

/**
 * A picture of a feed: its url, title and the size it is shown at.
 */
public class Image implements java.io.Serializable {
	private static final long serialVersionUID = -1942617356083711504L;

	private String url;
	private String title;
	private int width;
	private int height;

	public String getUrl() { return url; }
	public String getTitle() { return title; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public void setUrl(String url) {
		this.url = url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
}
