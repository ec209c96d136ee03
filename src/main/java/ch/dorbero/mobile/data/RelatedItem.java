package ch.dorbero.mobile.data;

import java.io.Serializable;

/**
 * An article that a feed item names as related; the date is kept as the feed gives it.
 */
public class RelatedItem implements Serializable {
	private static final long serialVersionUID = -5531183312574092275L;

	private String _pubDate;
	private String _title;
	private String _url;
	private String _type;
	private int _cid;

	public void setPubDate(String pubDate) {
		this._pubDate = pubDate;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	public void setUrl(String url) {
		this._url = url;
	}
	public void setType(String type) {
		this._type = type;
	}
	public void setCid(int cid) {
		this._cid = cid;
	}
}
