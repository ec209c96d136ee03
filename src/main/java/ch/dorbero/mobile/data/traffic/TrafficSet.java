/*
 * Groups TrafficType entries into one serializable feed that reports RSSFeedType.Traffic. Entries
 * go into the public trafficTypes list in the order add is called. The constructor creates that
 * list, so add never meets a null list.
 */
package ch.dorbero.mobile.data.traffic;

import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RSSFeedType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

public class TrafficSet extends IFeed implements Serializable {
	private static final long serialVersionUID = -2029153017008152051L;

	public ArrayList<TrafficType> trafficTypes;

	public TrafficSet() {
		trafficTypes = new ArrayList<TrafficType>();
	}

	public void add(TrafficType traffic) {
		trafficTypes.add(traffic);
	}

	@Override
	public RSSFeedType getType() {
		return RSSFeedType.Traffic;
	}

	@Override
	public void update(Observable observable, Object data) {

	}

}
