/*
 * Contract for observer views that build a View from a feed, given a home flag.
 */
package ch.dorbero.mobile.ui.views;

import android.view.View;

import ch.dorbero.mobile.data.IFeed;

import java.util.Observer;

public interface IContentable extends Observer {
	View build(IFeed feedNews,boolean isHome);
}
