/*
 * Checks tilt and shake recognition by feeding built accelerometer readings into GestureOnMenu. It
 * does so first with a DorberoMenu whose moves only record their names in moves, then through the
 * sensor manager of a running news activity. What each reading does depends on the readings and
 * pauses before it, so the steps of a test can't be reordered or merged.
 */
package ch.dorbero.mobile.ui;

import static ch.dorbero.mobile.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import ch.dorbero.mobile.R;
import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.utils.Prefs;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Tilt gestures: GestureOnMenu's rules, then the job on the running app's menu. */
@RunWith(RobolectricTestRunner.class)
public class GestureOnMenuTest {
    private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Action names in call order, written by the overridden menu methods; JUnit makes a new test
     * object for each test, so every test starts from an empty list.
     */
    private final List<String> moves = new ArrayList<String>();

    /**
     * x goes to index 0 and z to index 2, with y at 0, so a flat device at rest reads about (0,
     * 9.8), with gravity lying on z.
     */
    private static SensorEvent reading(double x, double z) {
        return SensorEventBuilder.newBuilder(ACCELEROMETER, new float[] {(float) x, 0, (float) z}).build();
    }

    /** Just over a second, the least time between two actions and before the first shake. */
    private static void pause() throws InterruptedException {
        Thread.sleep(1050);
    }

    private GestureOnMenu recordingGestures() {
        // Each override records a name instead of moving the menu, so the assertions see only what
        // GestureOnMenu decided to call.
        return new GestureOnMenu(app(), new DorberoMenu(app()) {
            @Override
            public void moveMenuRight() {
                moves.add("right");
            }

            @Override
            public void moveMenuLeft() {
                moves.add("left");
            }

            @Override
            public void moveMenuUp() {
                moves.add("up");
            }

            @Override
            public void shake() {
                moves.add("shake");
            }
        });
    }

    @Test
    public void tiltsActBeyondTheirLimitsOncePerSecondAndRearmNearRest() throws Exception {
        GestureOnMenu g = recordingGestures();
        g.onSensorChanged(reading(9, 9.8)); // the first reading only sets the baselines
        pause();
        g.onSensorChanged(reading(2.9, 9.8)); // within the X limit
        // 5 acts as a right tilt and, later, -5 acts as a left one, so the X limit lies between
        // 2.9 and 5 on either side.
        g.onSensorChanged(reading(5, 9.8));
        g.onSensorChanged(reading(-5, 9.8)); // less than a second after an action
        assertEquals(Arrays.asList("right"), moves);
        pause();
        g.onSensorChanged(reading(-5.5, 9.8)); // X has not come back to rest yet
        g.onSensorChanged(reading(0.2, 9.8));
        g.onSensorChanged(reading(-5, 9.8));
        assertEquals(Arrays.asList("right", "left"), moves);

        pause();
        // x stays at -5, but no left follows, as x has not come back to rest since the last left.
        g.onSensorChanged(reading(-5, -2)); // Z fell further than X moved, and below zero
        pause();
        g.onSensorChanged(reading(-5, -3)); // Z has not climbed back yet
        g.onSensorChanged(reading(-5, 9));
        g.onSensorChanged(reading(-5, 0.5)); // below the limit, but not below zero
        g.onSensorChanged(reading(-5, -1));
        assertEquals(Arrays.asList("right", "left", "up", "up"), moves);
    }

    @Test
    public void fiveReversalsWithinTheWindowMakeAShake() throws Exception {
        GestureOnMenu g = recordingGestures();
        g.onSensorChanged(reading(0, 9.8));
        g.onSensorChanged(reading(4, 9.8)); // within the first second, no shake is checked
        pause();
        for (double x : new double[] {1.4, -1.4, 1.4, -1.4, 1.4, -1.4}) {
            g.onSensorChanged(reading(x, 9.8)); // swings of 2.8 are too small
        }
        // From -1.4 to 4 is a swing of 5.4, the first of the five reversals counted below; the
        // four readings after it follow 400 ms apart.
        g.onSensorChanged(reading(4, 9.8));
        for (double x : new double[] {-4, 4, -4, 4}) {
            Thread.sleep(400);
            g.onSensorChanged(reading(x, 9.8));
        }
        assertFalse("five reversals over 1.6 s", moves.contains("shake"));
        // The last five reversals now run from 0.4 to 1.6 s, a span of 1.2 s, so the shake window
        // is at least 1.2 s and shorter than 1.6 s.
        g.onSensorChanged(reading(-4, 9.8)); // the last five span 1.2 s
        assertEquals("shake", moves.get(moves.size() - 1));
    }

    @Test
    public void tiltingMovesTheAppMenuAndAShakeReturnsHome() throws Exception {
        // The accelerometer is added before gestureActivation, so that there is a sensor for the
        // listener that sendSensorEventToListeners reaches.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ACCELEROMETER);
        offline();
        Newsactivity news = startNews("eng").get();
        DorberoMainMenu main = news.findViewById(R.id.mainMenu);
        Prefs.getPrefs(news).setGestureActive(true);
        news.gestureActivation(true);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        shadowOf(sensors).sendSensorEventToListeners(reading(0, 9.8));
        pause();
        shadowOf(sensors).sendSensorEventToListeners(reading(5, 9.8));
        // idleUntil waits for the sub menu to show; after that the main menu sits at position 1
        // and the device has vibrated for 100 ms.
        idleUntil("the sub menu of the first rubric", () -> news.findViewById(R.id.subMenu).getVisibility() == View.VISIBLE);
        assertEquals(1, main.getPosition());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        pause();
        // Z at -2 is an up gesture, and it hides the sub menu at once, as the assertion without
        // idling shows.
        shadowOf(sensors).sendSensorEventToListeners(reading(0, -2));
        assertEquals(View.GONE, news.findViewById(R.id.subMenu).getVisibility());
        // Five reversals of 8 each, sent without pauses, fall well inside the shake window, and
        // the shake takes the main menu back to position 0.
        for (double x : new double[] {4, -4, 4, -4, 4}) {
            shadowOf(sensors).sendSensorEventToListeners(reading(x, 9.8));
        }
        idleUntil("home", () -> main.getPosition() == 0);

        news.gestureActivation(false);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
