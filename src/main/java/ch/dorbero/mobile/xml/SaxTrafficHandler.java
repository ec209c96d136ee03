/*
 * Builds a list of TrafficType entries from traffic XML, appending them to a list the caller
 * supplies. Each trafficTyp start creates a type from its name and time attributes. Each message
 * start attaches a new TrafficMessage to the latest type. Element text is gathered in characters
 * and written to the current message's fields on the matching end tag. A message therefore needs
 * an earlier trafficTyp, and a status or text field needs an earlier message.
 */
package ch.dorbero.mobile.xml;

import ch.dorbero.mobile.data.traffic.TrafficMessage;
import ch.dorbero.mobile.data.traffic.TrafficType;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxTrafficHandler extends DefaultHandler {
	private static final String TRAFFIC_TYP_ELEMENT = "trafficTyp";
	private static final String MESSAGE_ELEMENT = "message";
	private static final String ROAD_CODE_ELEMENT = "roadCode";
	private static final String TITLE_ELEMENT = "title";
	private static final String DESCRIPTION_ELEMENT = "description";	
	private static final String STATUS_ELEMENT = "status";
	private static final String INFOS_ELEMENT = "infos";

	private static final String NAME_ATTRIBUTE = "name";
	private static final String TIME_ATTRIBUTE = "time";
	private static final String CODE_ATTRIBUTE = "code";

	private TrafficType tempType;
	private TrafficMessage tempMsg;
	private ArrayList<TrafficType> mainSet;
	/**
	 * Shared text buffer for every element. It is emptied only at end tags, never at start tags.
	 */
	private StringBuilder text;

	public SaxTrafficHandler(ArrayList<TrafficType> set) {
		super();
		mainSet = set;
		text = new StringBuilder();
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if (localName.equals(TRAFFIC_TYP_ELEMENT)) {
			tempType = new TrafficType(atts.getValue(NAME_ATTRIBUTE),
					atts.getValue(TIME_ATTRIBUTE));
			// The type goes into the caller's list at once, so the list grows while parsing
			// continues.
			mainSet.add(tempType);
		} else if (localName.equals(MESSAGE_ELEMENT)) {
			tempMsg = new TrafficMessage();
			tempType.addMessage(tempMsg);
		} else if (localName.equals(STATUS_ELEMENT)) {
			// The numeric code comes from the attribute, while the status text is set at the end
			// tag. A non-integer code throws NumberFormatException.
			tempMsg.setStatus(Integer.parseInt(atts.getValue(CODE_ATTRIBUTE)));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals(ROAD_CODE_ELEMENT)) {
			tempMsg.setRoadCode(text.toString().trim());
		} else if (localName.equals(TITLE_ELEMENT)) {
			tempMsg.setTitle(text.toString().trim());
		} else if (localName.equals(DESCRIPTION_ELEMENT)) {
			tempMsg.setDesc(text.toString().trim());
		} else if (localName.equals(INFOS_ELEMENT)) {
			tempMsg.setInfos(text.toString().trim());
		} else if (localName.equals(STATUS_ELEMENT)) {
			tempMsg.setStatusStr(text.toString().trim());
		}
		// Whitespace that comes between tags stays in the buffer until the next end tag and is
		// removed by trim. For example, "\n  <title>Jam</title>" leaves "\n  Jam" in the buffer,
		// and trim turns it into "Jam".
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so the chunks are appended rather
		// than assigned.
		text.append(ch, start, length);
	}
}
