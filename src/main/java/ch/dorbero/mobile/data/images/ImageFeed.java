/*
 * Extends Image with a description and a link, each stored and returned unchanged by its setter
 * and getter.
 */
package ch.dorbero.mobile.data.images;

public class ImageFeed extends Image implements java.io.Serializable {
	private static final long serialVersionUID = 8688610820220733044L;
	
	private String description;
	private String link;
	
	public void setDesc(String desc) {
		description = desc;
	}
	public void setLink(String link) {
			this.link = link;
	}
	
	public String getDesc() { return description; }
	public String getLink() { return link; }
}
