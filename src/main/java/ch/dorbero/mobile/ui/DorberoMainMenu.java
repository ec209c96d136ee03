/*
 * A horizontal Gallery of main rubrics that keeps the selected position, highlights it in
 * MenuAdapter, shows or hides the attached DorberoSubMenu and tells the hosting Newsactivity to
 * switch content. setSubMenu must run before setConfigRubric, which dereferences the submenu. A
 * tap or fling shows the submenu at once, while moves from moveMenuLeft or moveMenuRight delay it
 * by 3000 ms and drop it if the selection has changed by then.
 */
package ch.dorbero.mobile.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.rubric.ConfigRubric;
import ch.dorbero.mobile.ui.views.Home;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Position 0 is home and position p maps to main rubric p-1, matching the children of
 * DorberoContent.
 */
public class DorberoMainMenu extends Gallery implements AdapterView.OnItemSelectedListener
{
	private Context _context;
	private ConfigRubric _configRubric;
	private DorberoSubMenu _subMenu;
	private MenuAdapter _mainMenuAdapter;
	/**
	 * Last selected position; 0 is home.
	 */
	private int _crtPosition;
	/**
	 * True only while moveMenuLeft or moveMenuRight runs setSelection, so only a listener call
	 * made inside that window takes the delayed path.
	 */
	private boolean _isGestureTrigger = false;
	private Timer _showSubMenuTimer = new Timer();
	/**
	 * Built on the constructing thread; timer tasks post doShowSubMenu through it so the submenu
	 * is changed on that thread, not on the Timer's.
	 */
	protected Handler  _showSubMenuTimerHandler = new Handler();
	private boolean _isSubMenuActive = false;
	
	public DorberoMainMenu(Context context) {

        super(context);
		init(context);
}
	 public DorberoMainMenu(Context context, AttributeSet attrs) 
	 {
		 super(context, attrs);
		 init(context);
	 }

	 
	 public boolean isSubMenuActive(){
		 return _isSubMenuActive;
	 }
	 
	 public void setSubMenuUnActive (){
		 
		 _subMenu.setVisibility(GONE);
		 _isSubMenuActive = false;
	 }
	 
	    public void setSubMenu (DorberoSubMenu PsubMenu)
	    {
	    	_subMenu = PsubMenu;

	    }
	    public void setConfigRubric ( ConfigRubric configRubric)
	    {
	    	_configRubric = configRubric;
	    	
	    	_mainMenuAdapter = new MenuAdapter(_context, _configRubric);
	        this.setAdapter(_mainMenuAdapter);
	        
	        // Starts the submenu on the first main rubric.
	        _subMenu.setMainRubric(configRubric.getMainRubric(0));
	    }
	    
	    public int getPosition () { return _crtPosition;}
	    
	    private void init (Context c)
	    {
	        _context = c;
	        _crtPosition = 0;
	        // The Gallery reports a selection only once a fling settles, not for every item passed
	        // during it.
	        this.setCallbackDuringFling(false);
	        this.setOnItemSelectedListener((OnItemSelectedListener) this); // Fournit le onItemSelected()
	    }
	    


		@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				_crtPosition = position;
				_mainMenuAdapter.setSelected(position);
				
				
				if (!_isGestureTrigger) {
					this.showSubMenu(position);
				}
				else {
					this.initShowSubMenu();
				}
				
				
		        ((Newsactivity) _context).changeMainContent(position);
				
			}
			
		private void initShowSubMenu () {
			//Hide the submenu ...
			if (this._crtPosition == 0) {
				_subMenu.setVisibility(GONE);
				_isSubMenuActive = false;
			}
			else {
				//how many sub rubrics?
				int nChildren = _configRubric.getMainRubric(_crtPosition-Home.HOME_SHIFT).getNbChildren();
					
				//more than one sub rubric?
				if ( nChildren > 1 ) {
					
					// purge only drops cancelled tasks, so earlier pending tasks still fire; each
					// one posts only if the position it captured is still current. Example: moving
					// to 2 and then to 3 within 3 s makes the task for 2 see 3 and skip.
					_showSubMenuTimer.purge();
					_showSubMenuTimer.schedule(new TimerTask() {
						
						// Captured when the task is created, for comparison when it fires 3000 ms
						// later.
						private int _menuIndex = _crtPosition;
						
						@Override
						public void run() {
							if (_menuIndex == _crtPosition)
								_showSubMenuTimerHandler.post(doShowSubMenu);
						}
					}, 3000);
				}
				
			}
			
		}
		private void showSubMenu (int position) {
		 
			//Hide the submenu ...
			if (this._crtPosition == 0) {
				_subMenu.setVisibility(GONE);
				_isSubMenuActive = false;
			}
			else {
				//maybe there are any submenu to display =)
				
				//how many sub rubrics?
				int nChildren = _configRubric.getMainRubric(_crtPosition-Home.HOME_SHIFT).getNbChildren();
					
				//more than one sub rubric?
				if ( nChildren > 1 )
				{
					// The count above is read from _crtPosition; both callers pass a position
					// equal to it.
					_subMenu.setMainRubric(_configRubric.getMainRubric(position-Home.HOME_SHIFT));
					_subMenu.setVisibility(VISIBLE);
					_isSubMenuActive = true;
				}
				else {
					_subMenu.setVisibility(GONE);
					_isSubMenuActive = false;
				}
				
			}
		}
		
		
	public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
		private Runnable doShowSubMenu = new Runnable() {
			public void run() {
				showSubMenu(_crtPosition);
			}
		};
		
		
		public void moveMenuRight () {
			// Does nothing on the last item, getCount()-1.
			if (this._crtPosition != this.getCount()-1)
	    	{
				_isGestureTrigger = true;
				// Highlights the target in the adapter before the Gallery scrolls to it.
				_mainMenuAdapter.setSelected(_crtPosition+1);
	    		this.setSelection(_crtPosition +1, true);
	    		_isGestureTrigger = false;
	    	}
		}
		public void moveMenuLeft () {
			if (_crtPosition != 0)
	    	{
				_isGestureTrigger = true;
	    		_mainMenuAdapter.setSelected(_crtPosition -1);
	    		this.setSelection(_crtPosition -1, true);
	    		_isGestureTrigger = false;
	    	}
			
		}
		
		public void goIndex (int Pindex){
			_mainMenuAdapter.setSelected(Pindex);
			// Jumps without animation and leaves _isGestureTrigger false, so the submenu follows
			// the immediate path.
			this.setSelection(Pindex, false);
		}

}
