/*
 * Robolectric tests for MainActivity that feed accelerometer events through a shadow SensorManager
 * and check the angle text it shows. The sample helper sends each event and applies the same
 * low-pass filter to the test's own x and y, so expected strings can be computed from those fields
 * and formatted by degrees. setUp must register the accelerometer before the activity is set up,
 * and each test then samples first and clicks or reads views afterwards.
 */
package com.example.camber01;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created by the shadow rather than obtained from the system, so the test controls which
     * sensor type each event carries.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Buttons and texts are paired by index, and the wheel test relies on that matching order.
     */
    private final int[] wheelButtons = {R.id.button_fr, R.id.button_fl, R.id.button_rr, R.id.button_rl};
    private final int[] wheelTexts = {R.id.textView_fr, R.id.textView_fl, R.id.textView_rr, R.id.textView_rl};
    private ShadowSensorManager sensors;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Both start at zero because JUnit creates a new test instance for each test, so every trace
     * begins from an unfiltered state.
     */
    private double x, y; // the low-pass filter, worked out here from the samples sent

    @Before
    public void setUp() {
        // The accelerometer is added before setup() takes the activity through create, start and
        // resume, so it already exists whenever the activity registers its listener.
        sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void send(Sensor sensor, float sx, float sy) {
        // The third value is sent but never enters the expected angles, since only x and y are
        // filtered.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {sx, sy, 0.3f}).build());
    }

    private void sample(float sx, float sy) {
        send(accelerometer, sx, sy);
        // Each new value weighs 0.02: from zero, sample(2.0f, 9.5f) leaves x at 0.04 and y at
        // 0.19.
        x = x * 0.98 + sx * 0.02;
        y = y * 0.98 + sy * 0.02;
    }

    private static String degrees(double radians) {
        // Multiplying by 20 and rounding snaps the value to the nearest 0.05 degree, so 1.23
        // degrees becomes 24.6, then 25, printed as 1.25°.
        return String.format(Locale.US, "%.2f°", Math.round(Math.toDegrees(radians) * 20) / 20.0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startsPortraitAwakeAndListening() {
        for (int id : new int[] {R.id.text_view, R.id.button_k, R.id.textView_k, R.id.button_fr, R.id.textView_fr,
                R.id.button_fl, R.id.textView_fl, R.id.button_rr, R.id.textView_rr, R.id.button_rl, R.id.textView_rl}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(sensors.hasListener(activity, accelerometer));
    }

    @Test
    public void showsFilteredAngleOfAccelerometerOnly() {
        sample(2.0f, 9.5f);
        sample(0.5f, 9.8f);
        sample(-1.5f, 9.6f);
        String shown = " 現在の角度 " + degrees(-Math.atan(x / y));
        assertEquals(shown, text(R.id.text_view));

        // The gyroscope is never added to the manager, yet the event still reaches the activity's
        // listener, so the unchanged text shows that only accelerometer events move the angle.
        send(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), 5f, 1f);
        assertEquals(shown, text(R.id.text_view));

        // Pausing must remove every listener and resuming must register the accelerometer again.
        controller.pause();
        assertFalse(sensors.hasListener(activity));
        controller.resume();
        assertTrue(sensors.hasListener(activity, accelerometer));
    }

    @Test
    public void referenceIsFixedWhenPressed() {
        sample(1.0f, 9.7f);
        sample(3.0f, 9.2f);
        click(R.id.button_k);
        String reference = degrees(Math.atan(y / x));
        assertEquals(reference, text(R.id.textView_k));
        // Pressing the reference button resets all four wheel texts to the same fixed string.
        for (int id : wheelTexts) assertEquals("準備OK", text(id));

        sample(-4.0f, 9.0f);
        // This confirms that the new sample changes the rounded reference, so the next assertion
        // really shows that the displayed reference stayed fixed.
        assertNotEquals(reference, degrees(Math.atan(y / x)));
        assertEquals(reference, text(R.id.textView_k));
    }

    @Test
    public void eachWheelShowsAngleLessReference() {
        sample(1.2f, 9.7f);
        // Before the reference button is pressed, each wheel shows the plain filtered angle with
        // no offset.
        for (int i = 0; i < 4; i++) {
            click(wheelButtons[i]);
            assertEquals(degrees(-Math.atan(x / y)), text(wheelTexts[i]));
        }
        click(R.id.button_k);
        double k = Math.atan(y / x);
        for (int i = 0; i < 4; i++) {
            // The values -0.8, -0.4, 0.0 and 0.4 give each wheel a different filtered angle before
            // it is clicked.
            sample(0.4f * i - 0.8f, 9.6f);
            click(wheelButtons[i]);
            assertEquals(degrees(-Math.atan(x / y) - k), text(wheelTexts[i]));
        }
    }

    @Test
    public void marumeRoundsToNearestFiveHundredths() {
        assertEquals(1.25, MainActivity.marume(1.23), 1e-9);
        assertEquals(1.2, MainActivity.marume(1.22), 1e-9);
        // Math.round rounds -6.8 to -7, so negative inputs also go to the nearest 0.05.
        assertEquals(-0.35, MainActivity.marume(-0.34), 1e-9);
    }
}
