/*
 * Base feed type: an Observable that receives updates and reports its type.
 */
package ch.dorbero.mobile.data;

import java.util.Observable;

public abstract class IFeed extends Observable {
	
	public abstract void update(Observable observable, Object data);
	
	public abstract RSSFeedType getType();
}
