/*
 * Turns accelerometer readings into menu commands on DorberoMenu. A large x tilt moves the menu
 * left or right, and a low z reading moves it up. Repeated reversals of x direction within a short
 * time count as a shake. onSensorChanged stores a baseline from the first reading, then passes
 * every later reading to checkIfActionOccur and then checkShake. Each detector has its own
 * cooldown timestamp, and a tilt action fires again only after its axis has passed back through a
 * reset zone. Reversal times go into a circular list of five slots.
 */
package ch.dorbero.mobile.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.ArrayList;

public class GestureOnMenu implements SensorEventListener {

	private static final double ACTION_X_MOVE_LIMIT = 3;
	private static final double ACTION_Z_MOVE_LIMIT = 1.0;
	private static final double RESET_X_MOVE_LIMIT = 0.5;
	private static final double RESET_Z_MOVE_LIMIT = 7;
	/**
	 * Cooldowns are in milliseconds, measured with System.currentTimeMillis.
	 */
	private static final long UPDATETIME_ACTION = 1000;
	private static final long UPDATETIME_SHAKE = 1000;
	private static final double CORRECT_X_SHAKE_LIMIT = 3.0;
	/**
	 * A shake needs five recorded reversals, with the first and the last less than SHAKETIME ms
	 * apart.
	 */
	private static final int SHAKELISTSIZE = 5;
	private static final long SHAKETIME = 1500;

	private double _lastX;
	private double _lastZ;
	private long _lastActionTime;
	private long _lastShakeTime;
	private double _lastShakeCheck;

	private MOVE_X_DIRECTION _lastShakeDirection;

	private DorberoMenu _menu;
	private boolean _isFirst = true;
	private boolean _isActionXReset;
	private boolean _isActionZReset;
	private ArrayList<Long> _shakeList;
	private int _shakeindex;

	private enum MOVE_X_DIRECTION {
		MOVE_LEFT, MOVE_RIGHT
	}

	private enum MOVEDIRECTION {
		MOVE_X, MOVE_Z
	}

	public GestureOnMenu(Context context, final DorberoMenu menu) {
		this._menu = menu;
		_shakeList = new ArrayList<Long>(SHAKELISTSIZE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor mySensor = event.sensor;

		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] evaleur = event.values;

			double crtX = evaleur[0];
			double crtZ = evaleur[2];

			if (_isFirst) {
				// first Init
				_lastX = crtX;
				_lastZ = crtZ;

				_lastShakeCheck = crtX;
				_lastShakeDirection = MOVE_X_DIRECTION.MOVE_RIGHT;

				_lastActionTime = System.currentTimeMillis();
				_lastShakeTime = System.currentTimeMillis();
				_isFirst = false;
				_isActionXReset = true;
				_isActionZReset = true;

				// Starting at -1 makes the first addToShakeList call write slot 0.
				_shakeindex = -1;
			} else {
				checkIfActionOccur(crtX, crtZ);
				checkShake(crtX);
			}
		}
	}

	private boolean isTimeForNewShake() {
		return checkTime(_lastShakeTime, UPDATETIME_SHAKE);
	}

	private void checkShake(double crtX) {
		if (isTimeForNewShake()) {
			// Only a swing larger than 3 from the reference x counts. Smaller jitter leaves the
			// reference unchanged.
			if (Math.abs(_lastShakeCheck - crtX) > CORRECT_X_SHAKE_LIMIT) {
				MOVE_X_DIRECTION direction = MOVE_X_DIRECTION.MOVE_LEFT;
				if (crtX < _lastShakeCheck) {
					direction = MOVE_X_DIRECTION.MOVE_RIGHT;
				}

				// A swing in the same direction as the last one only moves the reference. A time
				// is recorded only on a reversal.
				if (direction != _lastShakeDirection) {
					Log.i("GestureOnMenu", "add check direction " + direction
							+ "_" + _lastShakeDirection + "_" + crtX
							+ "_" + _lastShakeCheck);
					_lastShakeDirection = direction;

					addToShakeList(System.currentTimeMillis());
					if (isShake()) {
						Log.i("GestureOnMenu", "Shake");
						_menu.shake();
						// After a shake the shake cooldown restarts and the ring buffer is
						// emptied, so five fresh reversals are needed.
						_lastShakeTime = System.currentTimeMillis();
						_shakeindex = -1;
						_shakeList.clear();
					}
				}
				_lastShakeCheck = crtX;
			}
		}

	}

	private boolean isShake() {
		boolean b;
		if (_shakeList.size() != SHAKELISTSIZE) {
			Log.i("GestureOnMenu",
					"no go number of shake size" + _shakeList.size());
			b = false;
		} else {
			// _shakeindex is the newest slot and the next slot, wrapping around, is the oldest.
			// For example, with index 2, slot 2 is compared against slot 3.
			long lasttime = _shakeList.get(_shakeindex);
			long firttime = _shakeList.get((_shakeindex + 1) % SHAKELISTSIZE);

			if ((lasttime - firttime) < SHAKETIME) {
				b = true;
			} else {
				b = false;
			}
		}
		return b;
	}

	private void addToShakeList(long time) {
		_shakeindex = (_shakeindex + 1) % SHAKELISTSIZE;

		if (_shakeList.size() != SHAKELISTSIZE) {
			// While the list is filling, _shakeindex equals the list size, so add appends. Slots 0
			// to 4 fill in turn, and after that set overwrites the oldest entry.
			_shakeList.add(_shakeindex, time);
		} else {
			_shakeList.set(_shakeindex, time);
		}

	}

	private void actionXReset(double crtX) {
		// X counts as reset only once the reading comes back within 0.5 of zero.
		if (Math.abs(crtX) < RESET_X_MOVE_LIMIT) {
			_isActionXReset = true;
		}
	}

	private void actionZReset(double crtZ) {
		// Z counts as reset only once the reading rises above 7.
		if (crtZ > RESET_Z_MOVE_LIMIT) {
			_isActionZReset = true;
		}
	}

	private void checkIfActionOccur(double crtX, double crtZ) {

		if (isTimeForNewAction()) {
			switch (getMoveDirection(crtX, crtZ)) {
			case MOVE_X:

				actionXReset(crtX);

				if (isCorrectMoveX(crtX)) {
					// A positive x moves the menu right and a negative x moves it left. Both clear
					// the x reset flag and restart the action cooldown.
					if (isMoveLeft(crtX)) {
						_menu.moveMenuRight();
						_isActionXReset = false;
						_lastActionTime = System.currentTimeMillis();
					} else {
						_menu.moveMenuLeft();
						_isActionXReset = false;
						_lastActionTime = System.currentTimeMillis();
					}
				}
				break;
			case MOVE_Z:

				actionZReset(crtZ);

				// Z must fall below 1, and isMoveFront then also needs it below 0, before the menu
				// moves up.
				if (isCorrectMoveZ(crtZ)) {
					if (isMoveFront(crtZ)) {
						_menu.moveMenuUp();
						_isActionZReset = false;
						_lastActionTime = System.currentTimeMillis();
					}

				}
				break;
			}

			// The baseline is refreshed only after the cooldown has passed, so getMoveDirection
			// compares against the reading taken at the last check.
			_lastX = crtX;
			_lastZ = crtZ;
		}
	}

	private MOVEDIRECTION getMoveDirection(double crtX, double crtZ) {
		MOVEDIRECTION move;
		// The axis that changed more since the baseline wins, and a tie goes to MOVE_Z.
		if (Math.abs((_lastX - crtX)) > Math.abs((_lastZ - crtZ))) {
			move = MOVEDIRECTION.MOVE_X;
		} else {
			move = MOVEDIRECTION.MOVE_Z;
		}
		return move;
	}

	private boolean checkTime(long lastTime, long timeLimit) {
		long crTime = System.currentTimeMillis();
		// The elapsed time must be strictly greater than the limit. At exactly 1000 ms the check
		// still returns false.
		if ((crTime - lastTime) > timeLimit) {
			return true;
		}
		return false;
	}

	private boolean isTimeForNewAction() {
		return checkTime(_lastActionTime, UPDATETIME_ACTION);
	}

	private boolean isCorrectMoveX(double crtX) {
		return (_isActionXReset && (Math.abs(crtX) > ACTION_X_MOVE_LIMIT));
	}

	private boolean isCorrectMoveZ(double crtZ) {
		return (_isActionZReset && (crtZ < ACTION_Z_MOVE_LIMIT));
	}

	private boolean isMoveRight(double crtX) {
		return (crtX > 0);
	}

	private boolean isMoveLeft(double crtX) {
		return (crtX > 0);
	}

	private boolean isMoveFront(double crtZ) {
		return (crtZ < 0);
	}

	private boolean isMoveBack(double crtZ) {
		return (crtZ > 0);
	}

}
