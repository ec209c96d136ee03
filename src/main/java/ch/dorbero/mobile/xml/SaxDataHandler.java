package ch.dorbero.mobile.xml;

import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.rubric.ConfigInfo;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.data.rubric.MainRubric;
import ch.dorbero.mobile.data.rubric.SubRubric;
import ch.dorbero.mobile.utils.FeedUtils;
import ch.dorbero.mobile.utils.Lang;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sax Data Handler used to parse the config data. 
 *
 */
public class SaxDataHandler extends DefaultHandler {
		
	private static final String EMAIL_ELEMENT = "email";
	private static final String DATE_ELEMENT = "date";
	private static final String AUTHOR_ELEMENT = "author";
	private static final String VERSION_ELEMENT = "version";
	private static final String COPYRIGHT_ELEMENT = "copyright";
	private static final String LANG_ELEMENT = "lang";
	private static final String LANGUAGE_ELEMENT = "language";
	private static final String ENG_ELEMENT = "eng";
	private static final String MAIN_RUBRIC_ELEMENT = "mainRubric";
	private static final String SUB_RUBRIC_ELEMENT = "subRubric";
	private static final String FEED_ELEMENT = "feed";
	private static final String METEO_ELEMENT = "meteo";
	private static final String TRAFIC_ELEMENT = "trafic";
	
	private static final String NAME_ATTRIBUTE = "name";
	private static final String SEQUENCE_ATTRIBUTE = "sequence";
	private static final String DEFAULT_SELECTION_ATTRIBUTE = "defaultSelection";
	private static final String MAX_DISPLAY_NUMBER_ATTRIBUTE = "maxDisplayNumber";
	private static final String GROUP_ATTRIBUTE = "group";
	private static final String TYP_ATTRIBUTE = "typ";
	private static final String URL_ATTRIBUTE = "url";
	private static final String REFRESH_FREQUENCY_ATTRIBUTE = "refreshFrequency";
	
	private static final String YES = "yes";
	private static final String TRANSLATE_ATTRIBUTE = "translate";
	private static final String DISPLAY_TEMPLATE_ATTRIBUTE = "displayTemplate";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String DISPLAY_ACTIV_ATTTRIBUTE = "displayActiv";
	
	private static final String DISPLAY_ATTRIBUTE_PREFIX = "display";
	
	private SubRubric tempSub;
	private ConfigRubric tempLang;
	private MainRubric tempMain;
	private RssFeedInfo tempFeedInfo;
	/**
	 * Scratch values shared with newSubRubric; a max display of -1 stands for an absent
	 * maxDisplayNumber attribute.
	 */
	private int tempMaxDisplay, tempDisplayTemplate;
	private Date tempDate;
	
	private ConfigInfo allRubrics;
	/**
	 * Parses date element text written as two-digit day, two-digit month and four-digit year
	 * separated by dots.
	 */
	private DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Each flag is true only between the start and end tag of its element, which tells characters
	 * where the text belongs.
	 */
	private boolean inDate = false,inVersion = false,inAuthor = false,inCopyright =false;
	
	
	public SaxDataHandler(ConfigInfo allRubrics){
		this.allRubrics = allRubrics;
	}

	/**
	 * Init.
	 */
	@Override
	public void startDocument() throws SAXException {
		// empty
	}

	/**
	 * End.
	 */
	@Override
	public void endDocument() throws SAXException {
		// empty
	}
	
	/**
	 * Called when we find a new element.
	 * 
	 */
	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException { 	
		
		// The new language stays current until the next lang element, so every mainRubric in
		// between is added to it.
		if (localName.equals(LANG_ELEMENT)){
			tempLang = new ConfigRubric(atts.getValue(VALUE_ATTRIBUTE));
			allRubrics.add(tempLang);
		} else if(localName.equals(MAIN_RUBRIC_ELEMENT)){//if this is a new main
			
			tempMaxDisplay = -1;
			if ( atts.getValue(MAX_DISPLAY_NUMBER_ATTRIBUTE) != null ){
	    		tempMaxDisplay = Integer.parseInt(atts.getValue(MAX_DISPLAY_NUMBER_ATTRIBUTE));
	    	}
			
			// Integer.parseInt throws NumberFormatException when sequence or group is missing,
			// while Boolean.parseBoolean turns a missing defaultSelection into false.
			tempMain = new MainRubric(atts.getValue(NAME_ATTRIBUTE),
					Integer.parseInt(atts.getValue(SEQUENCE_ATTRIBUTE)),
					Boolean.parseBoolean(atts.getValue(DEFAULT_SELECTION_ATTRIBUTE)),
					tempMaxDisplay,
					Integer.parseInt(atts.getValue(GROUP_ATTRIBUTE)));
			
			// Needs a preceding lang element; for the language named "eng" the name itself becomes
			// the translation, otherwise the translate attribute is used.
			if ( !tempLang.getName().equals(ENG_ELEMENT)){
				tempMain.setTranslate(atts.getValue(TRANSLATE_ATTRIBUTE));
			}
			else {
				tempMain.setTranslate(atts.getValue(NAME_ATTRIBUTE));
			}
			
			tempMain.setType(atts.getValue(TYP_ATTRIBUTE));
					
			tempLang.add(tempMain);
		} else if (localName.equals(SUB_RUBRIC_ELEMENT)){// if this is a new sub
			
			// newSubRubric also assigns tempSub, so feeds inside this subRubric attach to it until
			// its end tag clears it.
			tempSub = newSubRubric(atts,true);
			tempMain.addChild(tempSub);
			
		} else if(localName.equals(FEED_ELEMENT) ){ // if this is a feed
			
			// tempSub is null for a feed placed directly under a mainRubric or after a closed
			// subRubric; the implicit sub rubric made here then collects that feed and any later
			// feeds up to the end of the sub or main rubric.
			if ( tempSub == null ){ // if no sub rubric where created before
				tempSub = newSubRubric(atts,false);
				tempMain.addChild(tempSub);
			}
			// refreshFrequency must be present and numeric; maxDisplayNumber is optional and
			// applied afterwards through setMaxDisplay.
			tempFeedInfo = new RssFeedInfo(atts.getValue(URL_ATTRIBUTE),
					atts.getValue(NAME_ATTRIBUTE),
					FeedUtils.getFeedType(atts.getValue(TYP_ATTRIBUTE)),
					Integer.parseInt(atts.getValue(REFRESH_FREQUENCY_ATTRIBUTE)),
					10);
			
			if ( atts.getValue(MAX_DISPLAY_NUMBER_ATTRIBUTE) != null ){
				tempFeedInfo.setMaxDisplay(Integer.parseInt(atts.getValue(MAX_DISPLAY_NUMBER_ATTRIBUTE)));
			}
			
			tempSub.addFeed(tempFeedInfo);
		} else if ( localName.equals(EMAIL_ELEMENT) && tempMain!=null ){
			tempLang.setEmail(atts.getValue(VALUE_ATTRIBUTE));
		} else if ( localName.equals(EMAIL_ELEMENT) && tempMain==null ){
			allRubrics.getConfigData().setEmail(atts.getValue(VALUE_ATTRIBUTE));
		} else if ( localName.equals(DATE_ELEMENT) ){
			inDate = true;
		} else if ( localName.equals(VERSION_ELEMENT) ){
			inVersion = true;
		} else if ( localName.equals(AUTHOR_ELEMENT) ){
			inAuthor = true;
		} else if ( localName.equals(COPYRIGHT_ELEMENT) ){
			inCopyright = true;
		} else if ( localName.equals(METEO_ELEMENT) ){
			// displayActiv must be present; only the exact value "yes" switches the flag on, any
			// other value leaves it unchanged.
			if ( atts.getValue(DISPLAY_ACTIV_ATTTRIBUTE).equals(YES) ){
				allRubrics.getConfigData().setMeteo(true);
			}
		} else if ( localName.equals(TRAFIC_ELEMENT) ){
			if ( atts.getValue(DISPLAY_ACTIV_ATTTRIBUTE).equals(YES) ){
				allRubrics.getConfigData().setTrafic(true);
			}
		} else if ( localName.equals(LANGUAGE_ELEMENT) ){
			// Builds one attribute name per known language, e.g. a code "fr" gives "displayFR",
			// and marks index i as allowed when that attribute is "yes".
			for ( int i = 0 ; i < Lang.langValue.length ; i++ ){
				if ( atts.getValue(DISPLAY_ATTRIBUTE_PREFIX+Lang.langValue[i].toUpperCase())!=null && 
						atts.getValue(DISPLAY_ATTRIBUTE_PREFIX+Lang.langValue[i].toUpperCase()).equals(YES) ){
					allRubrics.setLangAllowed(i);
				}
			}
		}
	}
	
	/**
	 * Catch the end of an element.
	 */
	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
		
		// Ending a subRubric or mainRubric clears tempSub, which is what makes the next loose feed
		// get its own implicit sub rubric.
		if (localName.equals(DATE_ELEMENT)){
			inDate = false;
		} else if (localName.equals(VERSION_ELEMENT)){
			inVersion = false;
		} else if (localName.equals(AUTHOR_ELEMENT)){
			inAuthor = false;
		} else if (localName.equals(COPYRIGHT_ELEMENT)){
			inCopyright = false;
		} else if(localName.equals(SUB_RUBRIC_ELEMENT)){//end of a sub
			tempSub = null;
		} else if(localName.equals(MAIN_RUBRIC_ELEMENT)){//end of a main
			tempSub = null;
		}
	}
	
	/**
	 * Called to get tag characters.
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// Only one flag can be set at a time here because the branches are checked in order and
		// each element clears its own flag.
		if ( inDate ){
			try {
				tempDate = formatter.parse(new String(ch, start, length));
				allRubrics.getConfigData().setDate(tempDate);
			} catch (ParseException e) {
				// An unparsable date is only printed; the config date keeps its previous value.
				e.printStackTrace();
			}
		} else if ( inAuthor ){
			allRubrics.getConfigData().setAuthor(new String(ch, start, length));
		} else if( inVersion ){
			// Version text such as "1.2" becomes 1.2f; non-numeric text throws
			// NumberFormatException out of the callback.
			allRubrics.getConfigData().setVersion( Float.parseFloat( new String(ch, start, length) ) );
		} else if ( inCopyright ){
			allRubrics.getConfigData().setCopyright(new String(ch, start, length));
		}
		
	}

	/**
	 * With standard true all values come from the subRubric attributes; with false the sequence,
	 * default selection and max display are copied from tempMain, template index 1 is used, and
	 * name and translate come from the feed's attributes.
	 */
	public SubRubric newSubRubric (Attributes atts, Boolean standard){
		
		if ( standard){
			tempMaxDisplay = -1;
			tempDisplayTemplate = 1;
			
			if ( atts.getValue(MAX_DISPLAY_NUMBER_ATTRIBUTE) != null ){
	    		tempMaxDisplay = Integer.parseInt(atts.getValue(MAX_DISPLAY_NUMBER_ATTRIBUTE));
	    	}
			// Looks up the template name in SubRubric.TEMPLATES and keeps its index; a name not in
			// the array leaves the default index 1.
			if ( atts.getValue(DISPLAY_TEMPLATE_ATTRIBUTE) != null ){
				for (int i=0;i<SubRubric.TEMPLATES.length;i++){
					if ( SubRubric.TEMPLATES[i].equals(atts.getValue(DISPLAY_TEMPLATE_ATTRIBUTE))){
						tempDisplayTemplate = i;
						break;
					}
				}
			}
			
			tempSub = new SubRubric(atts.getValue(NAME_ATTRIBUTE),
					Integer.parseInt(atts.getValue(SEQUENCE_ATTRIBUTE)),
					Boolean.parseBoolean(atts.getValue(DEFAULT_SELECTION_ATTRIBUTE)),
					tempMaxDisplay,
					tempDisplayTemplate);
		}else{
			tempSub = new SubRubric(atts.getValue(NAME_ATTRIBUTE),
					tempMain.getSequence(),
					tempMain.isDefaultSelected(),
					tempMain.getMaxDisplay(),
					1);
		}
		
		// Same translation rule as for main rubrics, again requiring tempLang to be set.
		if ( !tempLang.getName().equals(ENG_ELEMENT)){
			tempSub.setTranslate(atts.getValue(TRANSLATE_ATTRIBUTE));
		}
		else {
			tempSub.setTranslate(atts.getValue(NAME_ATTRIBUTE));
		}
		
		return tempSub;
	}
}
