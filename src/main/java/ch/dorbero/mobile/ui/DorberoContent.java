package ch.dorbero.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.RSSFeedType;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.data.rubric.MainRubric;
import ch.dorbero.mobile.data.rubric.SubRubric;
import ch.dorbero.mobile.data.traffic.TrafficSet;
import ch.dorbero.mobile.ui.views.Galleries;
import ch.dorbero.mobile.ui.views.Home;
import ch.dorbero.mobile.ui.views.IContentable;
import ch.dorbero.mobile.ui.views.ImageNews;
import ch.dorbero.mobile.ui.views.Meteo;
import ch.dorbero.mobile.ui.views.News;
import ch.dorbero.mobile.ui.views.Podcast;
import ch.dorbero.mobile.ui.views.Traffic;
import ch.dorbero.mobile.utils.FeedUtils;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Child 0 holds the home view and child i+1 holds main rubric i. Every child is itself a
 * ViewFlipper of sub views, which the casts in changeSubRubric and setSubView rely on.
 */
public class DorberoContent extends ViewFlipper   {
  
	private ConfigRubric 		_configRubric;
	private Home _home;
	private Context				_context;


  public DorberoContent(Context context) {
            super(context);
            
    _context = context;         
  }


  public DorberoContent(Context context, AttributeSet attrs) 
  {
          super(context, attrs);
          
          _context = context;
  }
  
 public void flipperfilling   (Home home, ConfigRubric configRubric){

	  _configRubric = configRubric;
	  _home = home;
	  //add the Home view (the first view of this viewflipper flipper)
	  ViewFlipper view = new ViewFlipper (_context);
	  // Home gets its own flipper so the cast in changeSubRubric also works while home is shown.
	  view.addView(home.getView (), 0);
	  this.addView(view,0);

	  //fill the home content
	  createHomeView();

	  //  loop on rubrics

	  for (int  i = 0; i < _configRubric.getNbMainRubrics(); i++)
	  {
		  //load the view of the rubric
		  ViewFlipper crtViewFlipper   = new ViewFlipper (_context);
		  
		  MainRubric lo_crtRub =  _configRubric.getMainRubric(i);

		  // One progress placeholder per sub rubric keeps every sub index valid until the built
		  // flipper replaces the whole rubric.
		  for (int  j = 0; j < lo_crtRub.getNbChildren(); j++)
		  {

		  	LinearLayout progressLayout = new LinearLayout(_context);
		  	
		  	//request layout inflater
		  	String ls = Context.LAYOUT_INFLATER_SERVICE;
		  	LayoutInflater li;
		  	li = (LayoutInflater)_context.getSystemService(ls);
		  	
		    //parse the layout
		  	li.inflate(R.layout.progressbar, progressLayout);

			crtViewFlipper.addView(progressLayout);		  	
		  }
		  this.addView(crtViewFlipper, i+Home.HOME_SHIFT);        
		    // The Handler binds to the calling thread's Looper, so the built rubric is installed
		    // on this thread, not on the worker.
		    Handler mHandler = new Handler();
		       
		       DorberoContentCreator thread = new DorberoContentCreator
		                     ( i+Home.HOME_SHIFT, this, mHandler);
		      //launch the thread
		       thread.start();
	  } 

  }

  /**
   * The sub reset runs before the switch, so it applies to the rubric shown until now.
   */
  public void changeMainRubric(int PiID) {
    //start at top rubric
    changeSubRubric(0);
    //show the view corresponding to the mainmenus
    this.setDisplayedChild(PiID);
  }
  
  public void changeSubRubric(int PiID) {
    ViewFlipper viewfliper     = (ViewFlipper) this.getChildAt(this.getDisplayedChild());
    //show the sub view corresponding to the submenus

    viewfliper.setDisplayedChild(PiID);

  }
  

  /**
   * If the picture feed, news feed or preferences fail, this returns before Build and the home
   * view stays unbuilt. Meteo failures only leave feedMeteo null.
   */
  private void createHomeView (){

	  IFeed feedPicture = null;
	  IFeed feedNews = null;
	  IFeed feedMeteo = null;

	  String crtMeteoCity = null;
	  String crtMeteoCityDisplay = null;
	  
	  try
	  {

		  //load homescreen images content
		  SubRubric subRubric =   _configRubric.getMainRubric(_configRubric.getPictureIndex()).getChild(0);
		  feedPicture = FeedUtils.mergeAndFitFeed(subRubric, _context) ;

		  //load homescreen news content
		  subRubric =   _configRubric.getMainRubric(_configRubric.getNewsIndex()).getChild(0);
		  feedNews = FeedUtils.mergeAndFitFeed(subRubric, _context) ;

		  //load homescreen meteo content
		  subRubric =   _configRubric.getMainRubric(_configRubric.getMeteoIndex()).getChild(0);

		  try {
			  //if no data to load .. don't want to generate an exception
			  FeedUtils.mergeAndFitFeed(subRubric, _context) ;

		  }
		  catch (Exception e){/*No meteo! the feed is not yet loaded*/}
		  
		  Prefs p = Prefs.getPrefs( _context);

		  // The GPS city is used only when GPS is on and a GPS city is stored. Otherwise city1 is
		  // used, or the default string when city1 is empty, and the display name equals the key.
		  if (p.isGPSActive() && !p.getMeteoCityGPS().equals("")) {
			  crtMeteoCity = p.getMeteoCityGPS();
			  crtMeteoCityDisplay =p.getMeteoCityGPSDisplay();
		  }
		  else {
			  crtMeteoCity =
				  (p.getMeteoCity1().equals("") )
				  ?  _context.getString(R.string.pref_default_meteo_city1)
						  : p.getMeteoCity1();
				  crtMeteoCityDisplay = crtMeteoCity;
		  }


	  }
	  catch (Exception e){
		  //stay at a text content...
		  return;

	  }
	  try {
		  feedMeteo = new SaveLoadUtils(_context).loadMeteo(crtMeteoCity, false);

	  }
	  catch (Exception e){/*No meteo! the feed is not yet loaded*/}

	  try {
		  // Each rubric index gets one added to become a child index of this flipper, because
		  // child 0 is home.
		  _home.Build(feedNews, feedPicture, feedMeteo , _configRubric.getTrafficIndex()+Home.HOME_SHIFT, _configRubric.getMeteoIndex()+Home.HOME_SHIFT
				 , _configRubric.getPictureIndex()+Home.HOME_SHIFT, crtMeteoCity, crtMeteoCityDisplay, _configRubric.getPodcastIndex()+Home.HOME_SHIFT, _configRubric.isTTS());
	  }
	  catch (Exception e){
	  }

  }
  
  
  
  /**
   * Called on a worker thread. PiID is a child index, so the rubric is PiID-1. A sub rubric whose
   * feed type has no view takes no position, so later views sit below their j.
   */
  protected ViewFlipper createMainView(int PiID) 
  {
	  ViewFlipper crtViewFlipper   = new ViewFlipper (_context);
	  SubRubric s ;
	  MainRubric lo_crtRub =  _configRubric.getMainRubric(PiID-Home.HOME_SHIFT);
	  
	  IContentable lo_view = null;
	  IFeed lo_crtFeed = null;
	  
	  
	  int idx = 0;
	  
	  for (int  j = 0; j < lo_crtRub.getNbChildren(); j++)
	  {
		  s = lo_crtRub.getChild(j);

		  try {

			  lo_crtFeed = FeedUtils.mergeAndFitFeed(s, this._context);

			  lo_view = null;
			  switch (lo_crtFeed.getType())
			  {
			  
				  case Meteo:
					  lo_view  = new Meteo(_context, PiID , j);
					  Newsactivity._uniqueInstance._meteo = (Meteo) lo_view;
					  ((Meteo) lo_view).setObservers(_context);
	
					  break;
	
				  case Podcast :
				  case TextToSpeech :
					  lo_view = new Podcast(_context, PiID, j);
	
					  break;
	
	
				  case Gallery:
					  lo_view = new Galleries(_context, PiID, j);
	
					  break;
	
				  case ImagesNews:
					  lo_view = new ImageNews(_context, PiID, j);
					  break;
	
				  case Story:
				  case Ticker:
				  case NewsDigest:			  
					  lo_view = new News (_context, PiID,j);
					  ((News) lo_view).createUI(s.getTemplate() == 1);
	
					  break;
				  case Traffic : 
					  
					  lo_view = new Traffic (_context, PiID,j);
					  
					  break;

				  default:
					  break;
			  
			  }
			  if (lo_view == null ) continue;
			  
			  View infos;
			  
			  // the position is consumed even if the view could not be added
			  if ( lo_view instanceof Traffic) {
				  infos = lo_view.build ( (TrafficSet) lo_crtFeed, false);
				  crtViewFlipper.addView(infos, idx++);
				  
				  
			  }
			  else if ( lo_view instanceof Meteo) {
				  // The merged feed is not passed; the view starts from an empty MeteoSet.
				  infos = lo_view.build ( new MeteoSet(), false);
				  crtViewFlipper.addView(infos, idx++);
			  }
			  
			  else if ( lo_view != null) {
				  
				  infos = lo_view.build(lo_crtFeed,false);
				  crtViewFlipper.addView(infos, idx++);
			  }

			  // a view with a single feed observes that feed
			  for (int i = 0; i < _configRubric.getMainRubric(PiID-Home.HOME_SHIFT).getChild(j).getNbFeed(); i ++ )
			  {
				  if (Newsactivity._configRubric.getMainRubric(PiID-Home.HOME_SHIFT).getChild(j).getNbFeed() == 1 )
				  {  
					  Newsactivity._configRubric.getMainRubric(PiID-Home.HOME_SHIFT).getChild(j).getFeed(i).addObserver(lo_view);
				  }
			  }
			  
			  continue;
			 
		  }
		  catch (Exception e)
		  {
			  // A failing sub rubric is skipped and the remaining ones are still built.
			  e.printStackTrace();
		  }
		  

	  }
	  return crtViewFlipper;
  }
  
  
  // Thread operations
  protected void setMainView(int PiID, ViewFlipper view)
  {
	  ReentrantLock plock = new ReentrantLock();

	  plock.lock();
	  
	  try {

		
		  // Home is shown while child PiID is removed and re-added, then the former main rubric and
		  // its sub view, read before changeMainRubric resets it, are shown again. A failure leaves
		  // the placeholder in place.
		  int mainID = this.getDisplayedChild();
		  int subID = ((ViewFlipper)this.getChildAt(mainID)).getDisplayedChild();
		  this.changeMainRubric(0);
		  
		  this.removeViewAt(PiID);
		  this.addView(view, PiID);
		  
		  this.changeMainRubric(mainID);
		  this.changeSubRubric(subID);

	  }
	  catch (Exception e){
		  return;
	  }
	  finally {
		  plock.unlock();
	  }
	  

  }

	// update the structure without change the display
	public void setSubView(int mainID, int subID, View view)
	{
		// The display is refreshed only when the replaced view is the one on screen. It goes
		// through home and back to the same main and sub index.
		ViewFlipper mainView = (ViewFlipper)this.getChildAt(mainID);
		int crtSubView = mainView.getDisplayedChild();
		int crtMainView = this.getDisplayedChild();
		
	
		  mainView.removeViewAt(subID);
		  mainView.addView(view, subID);  
		  
		  //keep the current displayed view
		 if (crtMainView == mainID && crtSubView ==subID) {
		  this.changeMainRubric(0);
		  this.changeMainRubric(mainID);
		  this.changeSubRubric(subID);
		 }
		
		 
		  
	}


	


}
