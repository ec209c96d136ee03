package ch.dorbero.mobile.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import ch.dorbero.mobile.R;
import ch.dorbero.mobile.data.rubric.ConfigRubric;

/**
 * Menu Class.
 *
 * This kind of menu is decomposed as following :
 * -main menu (all the items which will allow to navigate though the feeds) (top of the screen) -
 * sub menu (below the main menu) - submenu description(below the submenu) - logo - submenu content
 * when main menu element is clicked.
 *
 * A DorberoMenu object is composed of a dorberoMainMenu and a dorberoSubMenu.
 */
public class DorberoMenu extends LinearLayout implements AdapterView.OnItemClickListener {
  /**
   * Vibration length in milliseconds, used for every accepted menu move.
   */
  private static final long VIBRATIONTIME = 100;

  private DorberoMainMenu _mainMenu;
  private DorberoSubMenu  _subMenu;
  private GestureOnMenu _gestureOnMenu;
  private SensorManager _sensorManager;
  private Vibrator      _vibrator;



  /**
   * Constructor of the Menu.
   *
   * @param context : main context of the application.
   * @param attrs
   */
  public DorberoMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }



  public DorberoMenu(Context context) {
    super(context);
    init(context);
  }



  private void init(Context context) {
    ((LayoutInflater) this.getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu, this, true);

    // The inflated layout is attached to this view, so both menus are looked up here and the main
    // menu is linked to the sub menu before it receives any rubric.
    _subMenu = (DorberoSubMenu) findViewById(R.id.subMenu);
    _mainMenu = (DorberoMainMenu) findViewById(R.id.mainMenu);
    _mainMenu.setSubMenu(_subMenu);
    _mainMenu.setOnItemClickListener(this);
    _mainMenu.setDrawingCacheEnabled(true);
    _subMenu.setDrawingCacheEnabled(true);
    
    _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    _vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    _gestureOnMenu = new GestureOnMenu(context, this);
  }



  /**
   * Launch/Suspend the process used to detect gestures through the accelerometer.
   *
   */
  public void gestureActivation(boolean on) {
    // Calls must be paired: each true registers the gesture listener again, and false removes it
    // for the accelerometer only.
    if (on)
      _sensorManager.registerListener(_gestureOnMenu, _sensorManager
          .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    else
      _sensorManager.unregisterListener(_gestureOnMenu, _sensorManager
          .getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
  }



  public void setConfigRubric(ConfigRubric configRubric) {
    _mainMenu.setConfigRubric(configRubric);
  }



  /**
   * Moves whichever menu is active. It vibrates only when a move is possible, so nothing happens
   * at the last position, e.g. position 4 of 5 items.
   */
  public void moveMenuRight() {
    if (_mainMenu.isSubMenuActive()) {
      if (_subMenu.getPosition() < _subMenu.getCount() - 1) {
        _vibrator.vibrate(VIBRATIONTIME);
        _subMenu.moveMenuRight();
      }
    } else {
      if (_mainMenu.getPosition() < _mainMenu.getCount() - 1) {
        _vibrator.vibrate(VIBRATIONTIME);
        _mainMenu.moveMenuRight();
      }
    }
  }



  /**
   * Same as moveMenuRight, but blocked at position 0.
   */
  public void moveMenuLeft() {
    if (_mainMenu.isSubMenuActive()) {
      if (_subMenu.getPosition() > 0) {
        _vibrator.vibrate(VIBRATIONTIME);
        _subMenu.moveMenuLeft();
      }
    } else {
      if (_mainMenu.getPosition() > 0) {
        _vibrator.vibrate(VIBRATIONTIME);
        _mainMenu.moveMenuLeft();
      }
    }
  }



  public void moveMenuUp() {
    if (_mainMenu.isSubMenuActive()) {
      _vibrator.vibrate(VIBRATIONTIME);
      _mainMenu.setSubMenuUnActive();
    }
  }



  /**
   * Closes the sub menu and returns to the first main entry. It does nothing when the main menu is
   * already at index 0, even if the sub menu is open.
   */
  public void shake() {
    if (_mainMenu.getPosition() > 0) {
      _vibrator.vibrate(VIBRATIONTIME);
      _mainMenu.setSubMenuUnActive();
      _mainMenu.goIndex(0);
    }
  }



  public void goMainMenu(int position) {
    _mainMenu.goIndex(position);
  }


  /**
   * Click on the menu.
   * 
   * Re-opens the main menu entry when the already selected element is clicked.
   * 
   * @param parent = adapter view which represents the different element of the menu
   * @param v = view associated to the click.
   * @param position = position of the clicked element
   * @param id = unused
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // Only a click on the entry that is already selected is handled here. Clicks on other entries
    // are ignored.
    if (position == _mainMenu.getPosition())
      _mainMenu.goIndex(position);

  }
}
