/*
 * Builds and refreshes the home screen: a layout inflated from the home resource showing the last
 * sync date, a swipeable news pile, a picture teaser, a weather summary, and traffic and podcast
 * shortcuts. Build stores the feeds, menu indices and city, registers this object as observer on
 * each non-null feed and on the GPS weather listener, then fills each block or hides it. When
 * notified, update reloads the affected feed on a new thread. recreateHome then reselects the news
 * feed from the home-style preference and posts redoBuild to the activity's handler, which
 * re-inflates and rebuilds every view from the stored state.
 */
package ch.dorbero.mobile.ui.views;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.IFeed;
import ch.dorbero.mobile.data.Item;
import ch.dorbero.mobile.data.RssFeed;
import ch.dorbero.mobile.data.RssFeedInfo;
import ch.dorbero.mobile.data.meteo.MeteoCurrent;
import ch.dorbero.mobile.data.meteo.MeteoSet;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.data.rubric.MainRubric;
import ch.dorbero.mobile.data.rubric.SubRubric;
import ch.dorbero.mobile.ui.DorberoImageView;
import ch.dorbero.mobile.ui.DorberoMenu;
import ch.dorbero.mobile.ui.views.MeteoWidgets.GPSMeteoListener;
import ch.dorbero.mobile.utils.Common;
import ch.dorbero.mobile.utils.FeedUtils;
import ch.dorbero.mobile.utils.MeteoUtils;
import ch.dorbero.mobile.utils.Prefs;
import ch.dorbero.mobile.utils.SaveLoadUtils;
import ch.dorbero.mobile.utils.loading.LoadingHandler;
import ch.dorbero.mobile.widgets.DorberoWidgetHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class Home implements Observer {
	
	public final static int HOME_SHIFT=1;
	
	private Context _context;
	private LinearLayout _view;
	private LinearLayout _pictureInfo;
	private TextView _PictureTitle;
	private TextView _PictureDescription;
	private TextView _PictureText;
	private LinearLayout _meteoInfo;
	private ImageView _meteoImage;
	private TextView _meteoTitle;
	private TextView _meteoTemperature;
	private ImageView _toolTraffic;
	private ImageView _toolPodcast;
	private DorberoImageView _PictureImage;
	private TextView _updateText;
	
	private DorberoMenu _menu;
	
	private IFeed _feedNews;
	private IFeed _feedMeteo;
	private IFeed _feedPicture;	
	/**
	 * Menu index opened by the traffic tool. Build hides the tool when it is 0, while the click
	 * handler only requires a value above -1.
	 */
	private int _trafficIndex;
	private int _pictureIndex;
	/**
	 * Key passed to loadMeteo and compared against preference cities to decide whether to reload;
	 * _cityDisplay is only the text shown as the weather title.
	 */
	private String _city;
	private String _cityDisplay;
	
	protected LoadingHandler _loadingHandler;
	
	private HomePile _homePile;
	
	private int _meteoIndex;
	private boolean _isTTS;
	private int _podcastIndex;

	/**
	 * initView runs before Build, so until Build is called every index field is 0, which passes
	 * the click handlers' > -1 checks.
	 */
	public Home(Context context,DorberoMenu menu,Date lastUpdate){
		_context=context;
		_menu=menu;
		initView(lastUpdate);
		_loadingHandler=new LoadingHandler(_context);
	}
	
	//=========================================================================
	//Construction
	//=========================================================================
	
	private void initView(Date lastUpdate){
		// A new root is created on each call, so after redoBuild every field points at fresh views
		// and getView returns the new root.
		_view = new LinearLayout(_context);
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater li = (LayoutInflater)_context.getSystemService("layout_inflater");
        li.inflate(R.layout.home, _view);
		
		ImageView updateImage=(ImageView)_view.findViewById(R.id.toolsynchro);
		updateImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Newsactivity._uniqueInstance.launchFullUpdate();
			}
		});
		_updateText=(TextView)_view.findViewById(R.id.datesynchro);
		// Long date and short time in the locale taken from the preferences, escaped before
		// display; updateUpdateDate uses the same format.
		_updateText.setText(Common.escapeHTML(DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.SHORT,Prefs.getPrefs(_context).getLocaleFromPrefs()).format(lastUpdate)));
		_homePile=(HomePile)_view.findViewById(R.id.NewsHome);
		_PictureImage=(DorberoImageView)_view.findViewById(R.id.PictureImage);
		_PictureTitle=(TextView)_view.findViewById(R.id.PictureTitle);
		_PictureDescription=(TextView)_view.findViewById(R.id.PictureDescription);
		_PictureText=(TextView)_view.findViewById(R.id.PictureText);
		_pictureInfo=(LinearLayout)_view.findViewById(R.id.PictureInfo);
		_pictureInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 marks a block with no menu target, so the tap does nothing.
				if(_pictureIndex> -1){
					_menu.goMainMenu(_pictureIndex);
				}
			}
		});
		
		_meteoImage = (ImageView)_view.findViewById(R.id.meteo_day_image);
		_meteoTitle = (TextView)_view.findViewById(R.id.meteo_day_title);
		_meteoTemperature = (TextView)_view.findViewById(R.id.meteo_day_temperature);
		_meteoInfo =(LinearLayout)_view.findViewById(R.id.MeteoInfo);
		_meteoInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(_meteoIndex> -1){
					_menu.goMainMenu(_meteoIndex);
				}
			}
		});
		
		_toolTraffic = (ImageView)_view.findViewById(R.id.tooltraffic);
		_toolTraffic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_trafficIndex > -1) {
					_menu.goMainMenu(_trafficIndex);
				}
			}
		});
	
		_toolPodcast = (ImageView)_view.findViewById(R.id.toolpodcast);
		_toolPodcast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_podcastIndex > -1) {
					_menu.goMainMenu(_podcastIndex);
				}
			}
		});
	}
	
	public void updateUpdateDate(Date newDate){
		_updateText.setText(Common.escapeHTML(DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.SHORT,Prefs.getPrefs(_context).getLocaleFromPrefs()).format(newDate)));
	}
	
	public View getView(){
		return _view;
	}
	
	//Construction de la vue à partir d'un IFeed
	@SuppressWarnings("unchecked")
	public void Build(IFeed feedNews,IFeed feedPicture,IFeed feedMeteo,int trafficIndex,int meteoIndex,int pictureIndex,String location,String displayLocation,int podcastIndex,boolean isTTS){
		// Every argument is kept in a field so that redoBuild can replay this call after the views
		// are re-inflated.
		_feedNews=feedNews;
		_isTTS=isTTS;
		_feedPicture=feedPicture;
		_feedMeteo=feedMeteo;
		_city=location;
		_cityDisplay=displayLocation;
		// Null feeds are skipped, so those blocks receive no change notifications.
		if(_feedNews != null)
			_feedNews.addObserver(this);
		if(_feedPicture != null)
			_feedPicture.addObserver(this);
		if(_feedMeteo != null)
			_feedMeteo.addObserver(this);
		if(Newsactivity.gpsmeteolistener!=null)
			Newsactivity.gpsmeteolistener.addObserver(this);
		
		_trafficIndex=trafficIndex;
		// Here 0 means no traffic entry, whereas the picture and weather blocks use -1 for that.
		if(trafficIndex==0)
			_toolTraffic.setVisibility(View.GONE);
		
		_podcastIndex=podcastIndex;
		// A non-zero podcast index shows the TTS pictogram when isTTS is set, otherwise the
		// podcast pictogram.
		if(_podcastIndex==0)
			_toolPodcast.setVisibility(View.GONE);
		else
			_toolPodcast.setImageResource(_isTTS ? R.drawable.picto_tts : R.drawable.picto_podcast);
		
		_meteoIndex=meteoIndex;
		_pictureIndex=pictureIndex;
		//Construction de la pile d'information
		if(feedNews != null){
			if(_homePile.getChildCount()>0)
				_homePile.removeAllViews();

			// The news feed must be an RssFeed; HomePile.build also clears its children, so the
			// pile shows only this feed.
			_homePile.build((RssFeed)feedNews);
		}
			
		//Construction du teaser de photo
		if(_pictureIndex !=-1 && _feedPicture != null){
			
				RssFeed feed=(RssFeed)feedPicture;
				
				// An empty picture feed leaves the teaser as inflated but still visible.
				if(feed.getNbItems()!=0){
					Item firstItem=(Item)feed.getItem(0);
					// Without a teaser image the image view becomes INVISIBLE, keeping its space
					// so the text does not shift.
					if((firstItem.getImages()!=null)&&(firstItem.getImages().imageTeaser!=null))
						_PictureImage.setInfosWithThread(firstItem.getImages().imageTeaser);
					else
						_PictureImage.setVisibility(LinearLayout.INVISIBLE);
					_PictureText.setText(feed.getName().toUpperCase());
					_PictureTitle.setText(Common.escapeHTML(firstItem.getTitle()));
					_PictureDescription.setText(Common.escapeHTML(firstItem.getDescription()));
				}
		
		}
		else{
			// Views hidden here stay hidden until redoBuild inflates a fresh layout.
			_pictureInfo.setVisibility(LinearLayout.GONE);
		}		
		
			//Construction du module météo 
		if(_meteoIndex!=-1 && _feedMeteo != null){

				// The weather feed must be a MeteoSet.
				MeteoSet meteoset = (MeteoSet)_feedMeteo;
				MeteoCurrent meteocurrent = meteoset.getMeteoCurrent();
				ch.dorbero.mobile.data.meteo.Meteo curr = meteoset.getFirstMeteo();

				// The block is filled only when current conditions exist, yet the image and
				// temperature come from the first forecast entry, curr.
				if(meteocurrent != null) {
					_meteoTitle.setText(_cityDisplay);
					_meteoImage.setImageResource(MeteoUtils.getSmallImage(curr));
					// The boolean passed is whether the temperature-type preference equals the
					// default temperature string.
					_meteoTemperature.setText(MeteoUtils.getTemperatureText(curr,(Prefs.getPrefs(_context).getTempType().equals( _context.getString(R.string.temperature_default)))));		
				}
		}	
		else{
			_meteoInfo.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * The sync date shown becomes the rebuild time. Build then reuses the fields, which update may
	 * have replaced since the last build.
	 */
	public void redoBuild(){
		initView(new Date());
		Build(_feedNews, _feedPicture, _feedMeteo, _trafficIndex, _meteoIndex, _pictureIndex, _city, _cityDisplay,_podcastIndex,_isTTS);
	}
	
	//=========================================================================
	//Observer
	//=========================================================================	
	@SuppressWarnings("unchecked")
	public void update(final Observable observable, final Object arg) { 
		// Each notification starts its own thread, so feed loading runs off the notifier's thread
		// and several updates can overlap on the same fields.
		Thread t=new Thread(new Runnable(){
			@SuppressWarnings("deprecation")
			public void run() {
				// Prepares a Looper so that code creating a Handler on this thread does not fail;
				// each thread is new, so prepare runs once per thread.
				Looper.prepare();
				try{
					if(observable instanceof GPSMeteoListener){
						// A String[] argument carries the city key at index 0 and the display name
						// at index 1. A null argument falls back to the first preference city.
						if (arg!=null){
							if(arg instanceof String[]){
								String[] cities = (String[])arg;
								_city = cities[0];
								_cityDisplay = cities[1];
								try	{
									_feedMeteo = new SaveLoadUtils(_context).loadMeteo(_city, false);
								
								}
								catch (Exception e) { 
									Log.d("Error src","home");
									e.printStackTrace();
								}
							}
						}
						else{
							String city = Prefs.getPrefs(_context).getMeteoCity1();
							// An empty preference falls back to the default city from resources,
							// used as both key and display name.
							if(city.equals("")){
		
								_city = _context.getString(R.string.pref_default_meteo_city1);
								_cityDisplay =_city;
	
								_feedMeteo = new SaveLoadUtils(_context).loadMeteo(_city, false);
							}
							else{	
								// Returns before the widget and home rebuild when the preferred
								// city is already loaded.
								if(_city.equals(city))return;
								_city =city;
								_cityDisplay =city;
		
								_feedMeteo = new SaveLoadUtils(_context).loadMeteo(city, false);
							}
						}
					}
					else if(observable instanceof RssFeedInfo){
						try	{
							RssFeedInfo flux=(RssFeedInfo)observable;
							// Only ImagesNews reloads the picture feed; other types change nothing
							// here but still trigger the rebuild below.
							switch(flux.getType()){
								case ImagesNews:
									_feedPicture=SaveLoadUtils.getRssFeed(flux.getUrlFeed(), flux.getType(), flux.getName(), _context);
									break;
							}
						}
						catch (Exception e) {
							Log.d("Error src","home");
							e.printStackTrace();
						}
					}  
					else if(observable instanceof Prefs){
						if (arg instanceof String){
							// The "homeStyle" key reselects the news feed; recreateHome below runs
							// redefineHomeFeed once more.
							if(((String)arg).equals("homeStyle")){
								redefineHomeFeed();
							}
							else{
								// Other keys reload the weather from the first preference city,
								// but only when GPS is off or has no city of its own.
								if(!Prefs.getPrefs(_context).isGPSActive() || (Prefs.getPrefs(_context).isGPSActive() && Prefs.getPrefs(_context).getMeteoCityGPS().equals(""))){
									String cityname = Prefs.getPrefs(_context).getMeteoCity1();
									// The check runs before the default is substituted, so an
									// empty preference never matches a non-empty _city and the
									// default city is reloaded again.
									if(cityname.equals(_city))return;
									if (cityname.equals("")){
										cityname = _context.getString(R.string.pref_default_meteo_city1);
									}
									_city=cityname;
									_cityDisplay=cityname;
									_feedMeteo =  new SaveLoadUtils(_context).loadMeteo(cityname, false);
								}
						
							}
						}
						else if (arg instanceof String[]){
							String[] cities = (String[])arg;
							_city = cities[0];
							_cityDisplay = cities[1];
							try	{
								_feedMeteo = new SaveLoadUtils(_context).loadMeteo(_city, false);
							
							}
							catch (Exception e) { 
								Log.d("Error src","home");
								e.printStackTrace();
							}
						}
					}
					else{
						// Notifications from any other observable type cause no rebuild.
						return;
					}
				
					// The widget views are regenerated before the home screen is rebuilt.
					DorberoWidgetHandler.createView(_context);
					
					recreateHome();
				}
				catch (Exception e) { 
					// Any failure, including a bad cast or a short cities array, is logged, and
					// that notification is dropped without a rebuild.
					Log.d("Error src","home");
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	public void recreateHome(){
		// The news feed is reselected on the caller's thread. Only the view rebuild is posted to
		// the activity's handler.
		redefineHomeFeed();
		// Refresh the view
		Newsactivity._uniqueInstance._handler.post(new Runnable(){
			public void run(){
				redoBuild();
				View v= getView();
				Newsactivity._uniqueInstance.updateView(v,0,0);
			}
		});
	}
	
	private void redefineHomeFeed(){
		// Walks main rubrics in order and their sub-rubrics in order. The first sub-rubric whose
		// merged feed name matches the home style ignoring case becomes the news feed.
		boolean isFound=false;
		// Requires _feedNews to be non-null. If no rubric matches, the old feed stays in place but
		// is no longer observed.
		_feedNews.deleteObserver(this);
		ConfigRubric rubs = Newsactivity._configRubric; 
		String newHomeStyle = Prefs.getPrefs(_context).getHomeStyle();
		
		for(int ie=0;ie<rubs.getNbMainRubrics();ie++){
			MainRubric rub=rubs.getMainRubric(ie);
			for(int i=0; i<rub.getNbChildren(); i++){
				try{
					SubRubric subRub=(SubRubric)rub.getChild(i);
					RssFeedInfo flux=(RssFeedInfo)FeedUtils.mergeAndFitFeed(subRub,_context);
					if(flux.getName().equalsIgnoreCase(newHomeStyle)){
						_feedNews=SaveLoadUtils.getRssFeed(flux.getUrlFeed(), flux.getType(), flux.getName(), _context);
						_feedNews.addObserver(this);
						isFound=true;
						break;
					}
				}
				catch(Exception ex){
					// A child that fails to cast or merge is skipped instead of ending the search.
					continue;
				}
			}
			// Stops the outer loop too once a match has been loaded and observed.
			if(isFound) break;
		}
	}
}
