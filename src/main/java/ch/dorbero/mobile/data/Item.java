/*
 * Holds one news item parsed from an RSS 2.0 feed, with its texts, publish date, images, related
 * items, gallery images and text-to-speech link. compareTo orders items newest first, so sorting a
 * list of items puts the latest at the front. getImagesUrl collects the image addresses an item
 * needs, with big pictures and galleries included only on request.
 */
package ch.dorbero.mobile.data;

import ch.dorbero.mobile.data.images.ImagesSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Contains the information of a given RSS 2.0 Item element
 */

public class Item implements Comparable<Item>, Serializable{
	private static final long serialVersionUID = -2338509855262266245L;
	private String _title;
	private String _link;
	private String _text;		
	private String _description;
	
	private ImagesSet _images;	
	/**
	 * Empty by default; it stays empty unless setTxt2SpeechUrl is called.
	 */
	private String _txt2SpeechUrl = "";
	/**
	 * -1 stands for a size that was never set.
	 */
	private int _txt2SpeechSize = -1;
	
	private Date _publishDate; // Contains pubDate value
    private ArrayList<RelatedItem> _relatedItems = new ArrayList<RelatedItem>();
    private ArrayList<GalleryImage> _galleryImages = new ArrayList<GalleryImage>();
    private int _cid;
    private String _type;
    private String _author;
    
    public String toString() {
        // Needs a publish date; a null _publishDate throws here.
        return _title + ": " + _publishDate.toLocaleString() + "n" + _description;
    }
    
    public void addRelatedItem(final RelatedItem relatedItem) { 
        _relatedItems.add(relatedItem);
    }   
    
    public void addGalleryImages(final GalleryImage galleryImage) { 
        _galleryImages.add(galleryImage);
    }   
    
    public RelatedItem getRelatedItem(int location) {
        return _relatedItems.get(location);
    }
    
    public GalleryImage getGalleryImages(int location) {
        return _galleryImages.get(location);
    }
    
    public int getNbRelatedItem() {        
        return _relatedItems.size();
    }
    
    public int getNbGalleryImages() {        
        return _galleryImages.size();
    }
    
    /**
     * The argument is compared against this item, the reverse of the natural order, so a later
     * date sorts first. For example, an item from Monday comes before one from Sunday. Both items
     * must have a publish date.
     */
    public int compareTo(Item another) {
		return another._publishDate.compareTo(this._publishDate);
	}

    /**
     * Urls come in a fixed order: teaser, then medium and big if loadBigPics is true, then each
     * gallery image if loadGalleries is true. Missing images are skipped, and a null ImagesSet
     * leaves only the gallery urls.
     */
    public ArrayList<String> getImagesUrl(boolean loadBigPics, boolean loadGalleries) {
		ArrayList<String> urls = new ArrayList<String>();
		if(_images != null) {
			if(_images.imageTeaser != null) {
				urls.add(_images.imageTeaser.getUrl());
			}
			
			if(loadBigPics) {
				if(_images.imageMedium != null) {
					urls.add(_images.imageMedium.getUrl());
				}
				
				if(_images.imageBig != null) {
					urls.add(_images.imageBig.getUrl());
				}
			}
		}
		
		if(loadGalleries) {
			for (GalleryImage g : _galleryImages) {
				urls.add(g.getUrl());
			}
		}
		
		return urls;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setTitle(String title) {
		this._title = title;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public void setDescription(String description) {
		this._description = description;
	}
	
	public String getLink() {
		return _link;
	}
	
	public void setLink(String link) {
		this._link = link;
	}
	
	public String getText() {
		return _text;
	}
	
	public void setText(String text) {
		this._text = text;
	}
	
	public ImagesSet getImages() {
		return _images;
	}
	
	public void setImages(ImagesSet images) {
		this._images = images;
	}
	
	public Date getPublishDate() {
		return _publishDate;
	}
	
	public void setPublishDate(Date publishDate) {
		this._publishDate = publishDate;
	}
	
	public int getCid() {
		return _cid;
	}

	public void setCid(int cid) {
		this._cid = cid;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getAuthor() {
		return _author;
	}

	public void setAuthor(String author) {
		this._author = author;
	}

	/**
	 * Replaces the default empty link.
	 */
	public void setTxt2SpeechUrl(String _txt2SpeechUrl) {
		this._txt2SpeechUrl = _txt2SpeechUrl;
	}

	public String getTxt2SpeechUrl() {
		return _txt2SpeechUrl;
	}

	public void setTxt2SpeechSize(int size) {
		this._txt2SpeechSize = size;
	}
	
	public int getTxt2SpeechSize() {
		return _txt2SpeechSize;
	}
	
}
