/*
 * Fills the RssFeed passed to the constructor from an RSS document through SAX callbacks.
 * characters collects element text into one shared buffer, startElement creates the objects a
 * subtree will populate (items, image sets, images, related items, gallery images), and endElement
 * assigns the buffered text to whichever object is current and then empties the buffer. A non-null
 * item means parsing is inside an item, imgStatus marks the feed-level image, and tmpImg,
 * tmpRelated and tmpGalleryImage are the targets for nested fields. Some element names are matched
 * ignoring case and others exactly.
 */
package ch.dorbero.mobile.xml;

import android.util.Log;

import ch.dorbero.mobile.data.GalleryImage;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.RelatedItem;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.images.Image;
import ch.dorbero.mobile.data.images.ImagesSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sax Parser used to get all news from one feed.
 *
 */
public class SaxFeedHandler extends DefaultHandler {
	
	private static final String EMPTY_STRING = "";
	
	private static final String ITEM_ELEMENT = "item";
	private static final String TITLE_ELEMENT = "title";
	private static final String LINK_ELEMENT = "link";
	private static final String DESCRIPTION_ELEMENT = "description";
	private static final String CONTENT_ELEMENT = "content";
	private static final String PUB_DATE_ELEMENT = "pubDate";
	private static final String TYP_ELEMENT = "typ";
	private static final String AUTHOR_ELEMENT = "author";
	private static final String CID_ELEMENT = "cid";
	
	private static final String IMAGE_TEASER_ELEMENT = "imageTeaser";
	private static final String IMAGE_MEDIUM_ELEMENT = "imageMedium";
	private static final String IMAGE_BIG_ELEMENT = "imageBig";
	private static final String IMAGE_URL_ELEMENT = "imageUrl";
	private static final String IMAGE_WIDTH_ELEMENT = "imageWidth";
	private static final String IMAGE_HEIGHT_ELEMENT = "imageHeight";
	
	private static final String URL_ELEMENT = "url";
	
	
	private static final String RELATED_ELEMENT = "related";
	private static final String RELATED_PUB_DATE_ELEMENT = "relatedPubDate";
	private static final String RELATED_TITLE_ELEMENT = "relatedTitle";
	private static final String RELATED_URL_ELEMENT = "relatedUrl";
	private static final String RELATED_TYP_ELEMENT = "relatedTyp";
	private static final String RELATED_C_ID_ELEMENT = "relatedCId";
	
	private static final String ENCLOSURE_ELEMENT = "enclosure";
	
	private static final String GALLERY_IMAGE_DETAIL_ELEMENT = "galleryImageDetail";
	private static final String GALLERY_IMAGE_TEXT_ELEMENT = "galleryImageText";
	private static final String GALLERY_IMAGE_DETAIL_URL_ELEMENT = "galleryImageDetailUrl";
	private static final String GALLERY_IMAGE_DETAIL_WIDTH_ELEMENT = "galleryImageDetailWidth";
	private static final String GALLERY_IMAGE_DETAIL_HEIGHT_ELEMENT = "galleryImageDetailHeight";
	private static final String GALLERY_LONG_DESCRIPTION_ELEMENT = "galleryLongDescription";
	
	private static final String IMAGE_ELEMENT = "image";
	
	private static final String URL_ATTRIBUTE = "url";
	private static final String LENGTH_ATTRIBUTE = "length";
	
	private static final String LANGUAGE_ELEMENT = "language";
	private static final String GENERATOR_ELEMENT = "generator";
	private static final String COPYRIGHT_ELEMENT = "copyright";
	
	/**
	 * Zone used for publish dates that carry none of the recognised zone names.
	 */
	private static final String DEFAULT_TIMEZONE = "CET";
	
	/**
	 * Default item date pattern with day name, month name, day, time and four-digit year; zone
	 * tokens are stripped from the text before parsing.
	 */
	private static final String DATE_FORMAT = "EE MMM d HH:mm:ss yyyy";
	private static final String CET ="CET";
	private static final String CEST ="CEST";
	private static final String CEST_OFFSET ="GMT+02:00";
	private static final String GMT ="GMT";
	
	private RssFeed rssFeed;
	
	private Date tmpDate;
	private Image tmpImg;
	private Item item;
	private RelatedItem tmpRelated;
	private GalleryImage tmpGalleryImage;
	
	/**
	 * True only between the start and end of an image element outside any item, so title, link and
	 * url are routed to the feed image.
	 */
	private boolean imgStatus = false;
		
	/**
	 * Container for the text between the tags.
	 */
	private StringBuilder text;

	/**
	 * Creates a handler that fills the given feed. 
	 * 
	 * @param rssFeed the feed to fill
	 */
	public SaxFeedHandler(final RssFeed rssFeed) {
		// The buffer is created once and reused for every element, being emptied at each end tag.
		this.rssFeed = rssFeed;
		text = new StringBuilder();
	}

	/**
	 * Init parsing.
	 */
	@Override
	public void startDocument() throws SAXException {
		// empty
	}

	/**
	 * End parsing.
	 */
	@Override
	public void endDocument() throws SAXException {
		// empty
	}

	/**
	 * Called on each element.
	 * 
	 */
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		
		if (localName.equalsIgnoreCase(ITEM_ELEMENT)){
			
			
			// The item is added to the feed before its children are read, so fields set later are
			// already part of the feed; tmpImg is cleared so the bare imageUrl rule applies
			// afresh.
			item = new Item();
			rssFeed.addItem(item);
			tmpImg = null;
			
		} else if (localName.equalsIgnoreCase(PUB_DATE_ELEMENT) && item !=null ){
			
			// Current time is a placeholder that stays if the pubDate text fails to parse at the
			// end tag.
			tmpDate = new Date();
			item.setPublishDate(tmpDate);
			
		} else if ( localName.equalsIgnoreCase(IMAGE_ELEMENT) && item == null ){
			
			imgStatus = true;
			
		} else if ( localName.equalsIgnoreCase(IMAGE_ELEMENT) && item != null ){
			
			// Each image element inside an item replaces the item's image set with an empty one.
			item.setImages(new ImagesSet());
			
		} else if( localName.equalsIgnoreCase(ENCLOSURE_ELEMENT) && item !=null ){
			
			if ( attributes.getValue(URL_ATTRIBUTE) != null ){
				item.setTxt2SpeechUrl(attributes.getValue(URL_ATTRIBUTE));
			}
			if ( attributes.getValue(LENGTH_ATTRIBUTE) != null ){
				// A non-numeric length throws NumberFormatException, which propagates out of the
				// callback.
				item.setTxt2SpeechSize(Integer.parseInt(attributes.getValue(LENGTH_ATTRIBUTE)));
			}
			
		} else if (localName.equalsIgnoreCase(RELATED_ELEMENT) && item!=null ){
			
			tmpRelated = new RelatedItem();
			// The related item is attached at once, and tmpRelated stays set afterwards, so
			// related fields always go to the most recent one.
			item.addRelatedItem(tmpRelated);
			
		} else if ( localName.equalsIgnoreCase(IMAGE_TEASER_ELEMENT) && item!=null ){
			
			tmpImg = new Image();
			item.getImages().imageTeaser = tmpImg;
			
		} else if ( localName.equalsIgnoreCase(IMAGE_MEDIUM_ELEMENT) && item!=null ){
			
			tmpImg = new Image();
			item.getImages().imageMedium = tmpImg;
			
		} else if ( localName.equalsIgnoreCase(IMAGE_BIG_ELEMENT) && item!=null ){
			
			tmpImg = new Image();
			item.getImages().imageBig = tmpImg;
			
		} else if ( localName.equalsIgnoreCase(GALLERY_IMAGE_DETAIL_ELEMENT) && item!=null ){
			
			// The gallery image is only attached to the item when its galleryImageDetail end tag
			// arrives.
			tmpGalleryImage = new GalleryImage();
			
		} else if ( localName.equalsIgnoreCase(IMAGE_URL_ELEMENT) && item!=null && tmpImg == null ){
			
			// A bare imageUrl with no size element before it becomes the teaser. tmpImg is cleared
			// at each item, so this applies only before the item's first image.
			tmpImg = new Image();
			// imageUrl is an element, not an attribute; later imageUrl, imageWidth and imageHeight
			// text goes to tmpImg at their end tags.
			item.getImages().imageTeaser = tmpImg;
			
		}
		
	}

	/**
	 * Catch the end of an element.
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		
		if (localName.equals(ITEM_ELEMENT)){ //Set back item to null so we are not anymore in an item
			// With item null, subsequent title, link and description belong to the feed or its
			// image again.
			item = null;
		} else if ( localName.equalsIgnoreCase(IMAGE_ELEMENT) && item == null ){ // end of a picture info
			imgStatus = false;
		} else if (localName.equalsIgnoreCase(TITLE_ELEMENT)) { // title of an item, the feed image or the feed
			// Item takes priority, then the feed image, then the feed itself.
			if ( item!=null ){
				item.setTitle(text.toString().trim());
			} else if (imgStatus) {
				rssFeed.getImage().setTitle(text.toString().trim());
			} else{
				rssFeed.setTitle(text.toString().trim());
			}
		} else if (localName.equalsIgnoreCase(LINK_ELEMENT)) {
			if ( item!=null ){
				item.setLink(text.toString().trim());
			} else if ( imgStatus){
				rssFeed.getImage().setLink(text.toString().trim());
			} else {
				rssFeed.setLink(text.toString().trim());
			}
		} else if (localName.equalsIgnoreCase(DESCRIPTION_ELEMENT)) {
			if ( item!=null ){
				item.setDescription(text.toString().trim());
			} else {
				rssFeed.setDescription(text.toString().trim());
			}
		} else if (localName.equalsIgnoreCase(URL_ELEMENT) && imgStatus) {
			rssFeed.getImage().setUrl(text.toString().trim());
		} else if (localName.equalsIgnoreCase(LANGUAGE_ELEMENT)) {
			rssFeed.setLanguage(text.toString().trim());
		} else if (localName.equalsIgnoreCase(GENERATOR_ELEMENT)) {
			rssFeed.setGenerator(text.toString().trim());
		} else if (localName.equalsIgnoreCase(COPYRIGHT_ELEMENT)) {
			rssFeed.setCopyright(text.toString().trim());
		} else if (localName.equalsIgnoreCase(PUB_DATE_ELEMENT) && item !=null ) {
			
			SimpleDateFormat sdf;
			// Podcast feeds use a comma after the day name and the day before the month.
			if ( rssFeed.getType().equals(RSSFeedType.Podcast)){
				sdf = new SimpleDateFormat("EE, d MMM yyy HH:mm:ss",Locale.US);
			}
			else{
				sdf = new SimpleDateFormat(DATE_FORMAT,Locale.US);
			}
			
			try {
				String tempDate = text.toString().trim();
				TimeZone tz;
				// The first zone name found picks the zone and is removed from the text: CET and
				// GMT map to those zones, CEST to a fixed GMT+02:00 offset, and text with none of
				// them is parsed as CET.
				if ( tempDate.contains(CET) ){
					tz = TimeZone.getTimeZone(CET);
					tempDate = tempDate.replaceAll(CET, EMPTY_STRING);
				}else if ( tempDate.contains(CEST) ){
					tz = TimeZone.getTimeZone(CEST_OFFSET);
					tempDate = tempDate.replaceAll(CEST, EMPTY_STRING);
				}else if ( tempDate.contains(GMT) ){
					tz = TimeZone.getTimeZone(GMT);
					tempDate = tempDate.replaceAll(GMT, EMPTY_STRING);
				}
				else {
					tz = TimeZone.getTimeZone(DEFAULT_TIMEZONE);
				}
							
				sdf.setTimeZone(tz);

				tmpDate = sdf.parse(tempDate);
				item.setPublishDate(tmpDate);
			} catch (ParseException e) {
				// On failure the item keeps the placeholder date set in startElement and the raw
				// text is logged with the item title.
				tmpDate = null;
				Log.d("error","date: "+text.toString().trim()+" on "+item.getTitle());
			}
		} else if (localName.equals(CONTENT_ELEMENT) && item!=null ){
			
			item.setText(text.toString().trim());
			
		} else if ( localName.equals(TYP_ELEMENT) && item!=null ){
			
			item.setType(text.toString().trim());
			
		} else if ( localName.equals(AUTHOR_ELEMENT) && item!=null ){
			
			item.setAuthor(text.toString().trim());
			
		} else if ( localName.equals(CID_ELEMENT) && item!=null ){
			
			// A non-numeric cid throws NumberFormatException out of the callback and stops the
			// parse.
			item.setCid(Integer.parseInt(text.toString().trim()));
			
		} else if ( localName.equals(IMAGE_URL_ELEMENT) && item!=null ){
			
			// tmpImg is the image most recently opened for this item, teaser, medium, big or the
			// implicit teaser.
			tmpImg.setUrl(text.toString().trim());
			
		} else if ( localName.equals(IMAGE_WIDTH_ELEMENT) && item!=null ){
			
			tmpImg.setWidth(Integer.parseInt(text.toString().trim()));
			
		} else if ( localName.equals(IMAGE_HEIGHT_ELEMENT) && item!=null ){
			
			tmpImg.setHeight(Integer.parseInt(text.toString().trim()));
			
		} else if ( localName.equals(RELATED_PUB_DATE_ELEMENT) && tmpRelated != null){
			
			tmpRelated.setPubDate(text.toString().trim());
			
		} else if ( localName.equals(RELATED_TITLE_ELEMENT) && tmpRelated != null){
			
			tmpRelated.setTitle(text.toString().trim());
			
		} else if ( localName.equals(RELATED_URL_ELEMENT)&& tmpRelated != null){
			
			tmpRelated.setUrl(text.toString().trim());
			
		} else if ( localName.equals(RELATED_TYP_ELEMENT)&& tmpRelated != null){
			
			tmpRelated.setType(text.toString().trim());
			
		} else if ( localName.equals(RELATED_C_ID_ELEMENT)&& tmpRelated != null){
			
			tmpRelated.setCid(Integer.parseInt(text.toString().trim()));
			
		} else if ( localName.equals(GALLERY_IMAGE_TEXT_ELEMENT) && !text.toString().trim().equals(EMPTY_STRING) ){
			
			if ( tmpGalleryImage != null ){
				
				tmpGalleryImage.setText(text.toString().trim());
				
			}
			
			
		} else if ( localName.equals(GALLERY_IMAGE_DETAIL_URL_ELEMENT)&& tmpGalleryImage != null){
			
			tmpGalleryImage.setUrl(text.toString().trim());
			
		} else if ( localName.equals(GALLERY_IMAGE_DETAIL_WIDTH_ELEMENT)&& tmpGalleryImage != null){
			
			tmpGalleryImage.setWidth(Integer.parseInt(text.toString().trim()));
			
		} else if ( localName.equals(GALLERY_IMAGE_DETAIL_HEIGHT_ELEMENT)&& tmpGalleryImage != null){
			
			tmpGalleryImage.setHeight(Integer.parseInt(text.toString().trim()));
			
		} else if ( localName.equals(GALLERY_IMAGE_DETAIL_ELEMENT)&& tmpGalleryImage != null){
			
			// Adds the completed gallery image to the current item.
			item.addGalleryImages(tmpGalleryImage);
			
		} else if ( localName.equals(GALLERY_LONG_DESCRIPTION_ELEMENT) && !text.toString().trim().equals(EMPTY_STRING) ){
			
			// Both content and a non-blank galleryLongDescription call setText, so whichever ends
			// later decides the item text.
			item.setText(text.toString().trim());
			
		}
		
		// Emptying after every end tag, matched or not, means the buffer holds only text since the
		// previous end tag, including whitespace between tags, which is why values are trimmed.
		text.setLength(0);
	}
	
	/**
	 * Called to get tag characters.
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may deliver one element's text in several chunks; appending joins them before
		// endElement reads the buffer.
		text.append(ch, start, length);
	}

	

}
