/*
 * Shows a live tilt angle computed from a smoothed accelerometer reading and lets the user store
 * angles relative to a chosen reference. Accelerometer events arrive only between onResume and
 * onPause, and each one updates the filtered X and Y fields and the angles theta and theta_k.
 * Button handlers read those fields at click time. Pressing button_k stores the reference k; each
 * of the four other buttons then saves theta minus k into its own field and shows it rounded to
 * 0.05 with two decimals.
 */
package com.example.camber01;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    private SensorManager sensorManager;
    private TextView textView;
    private TextView textView_fr;
    private TextView textView_fl;
    private TextView textView_rr;
    private TextView textView_rl;
    private TextView textView_k;
    private Button button_fr;
    private Button button_fl;
    private Button button_rr;
    private Button button_rl;
    private Button button_k;

    DecimalFormat f00 = new DecimalFormat("0");
    DecimalFormat f01 = new DecimalFormat("0.0");
    DecimalFormat f02 = new DecimalFormat("0.00");
    DecimalFormat f03 = new DecimalFormat("0.000");
    DecimalFormat f04 = new DecimalFormat("0.0000");
    DecimalFormat f05 = new DecimalFormat("0.00000");

    /**
     * These hold the last stored angles; k stays zero until button_k is pressed, so earlier
     * presses record theta itself.
     */
    double fr, fl, rr, rl, k;
    double sensorX = 0, sensorY = 0, sensorZ = 0; //センサーの値
    /**
     * The filter state starts at zero, so the first events pull X and Y up from zero and the shown
     * angle needs many events to settle.
     */
    double X = 0, Y = 0, Z = 0; //ローパスフィルターした後のセンサーの値
    double theta = 0, theta_k = 0; //傾き


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //画面スリープ防止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //画面固定
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        textView_fr = findViewById(R.id.textView_fr);
        textView_fl = findViewById(R.id.textView_fl);
        textView_rr = findViewById(R.id.textView_rr);
        textView_rl = findViewById(R.id.textView_rl);
        textView_k = findViewById(R.id.textView_k);
        textView = findViewById(R.id.text_view);

        button_fr = findViewById(R.id.button_fr);
        button_fl = findViewById(R.id.button_fl);
        button_rr = findViewById(R.id.button_rr);
        button_rl = findViewById(R.id.button_rl);
        button_k = findViewById(R.id.button_k);

        button_k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reference comes from theta_k, the angle built from the swapped ratio in
                // onSensorChanged, not from theta.
                k = theta_k;
                textView_k.setText(f02.format(marume(k)) + "°");
                // The four readouts are reset to the ready text, but their stored values stay
                // until their buttons are pressed again.
                textView_fr.setText("準備OK");
                textView_fl.setText("準備OK");
                textView_rr.setText("準備OK");
                textView_rl.setText("準備OK");
            }
        });


        button_fr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses whatever theta the most recent sensor event left; fl, rr and rl follow
                // the same pattern.
                fr = theta - k;
                textView_fr.setText(f02.format(marume(fr)) + "°");
            }
        });

        button_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl = theta - k;
                textView_fl.setText(f02.format(marume(fl)) + "°");
            }
        });

        button_rr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rr = theta - k;
                textView_rr.setText(f02.format(marume(rr)) + "°");
            }
        });

        button_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl = theta - k;
                textView_rl.setText(f02.format(marume(rl)) + "°");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //センサーのライフサイクル処理 生成(onResume)と破棄(onPause)
        Sensor sensorAcc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registering here and unregistering in onPause delivers events only while the activity is
        // in front; SENSOR_DELAY_GAME asks for a fairly fast rate.
        sensorManager.registerListener(MainActivity.this, sensorAcc, SensorManager.SENSOR_DELAY_GAME);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops every sensor callback to this activity, so no readings change while it is
        // paused.
        sensorManager.unregisterListener(MainActivity.this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
            //センサーの値を受け取る
            sensorX = sensorEvent.values[0];
            sensorY = sensorEvent.values[1];
            sensorZ = sensorEvent.values[2];

            //ローパスフィルター
            final double rate = 0.98; //フィルター係数
            // Each event moves the filtered value 2% toward the new reading, and the old value
            // keeps weight 0.98^n after n events, so about 114 events are needed to reach 90% of a
            // steady reading.
            X = X * rate + sensorX * 0.02;
            Y = Y * rate + sensorY * 0.02;
            //最終的な係数は合計1になるように設定されている (0.98+0.02=1)

            theta = -Math.atan(X/Y) * (180/Math.PI); //傾き角（度）
            // With X = 1 and Y = 9.8, theta_k is atan(9.8), about 84.17°, while theta is about
            // -5.83°.
            theta_k = Math.atan(Y/X) * (180/Math.PI);  //基準となる角度を設定するための傾き
            // The -5.83° from that example scales to -116.5, rounds to -117 and is shown as
            // -5.85°.
            textView.setText(" 現在の角度 " + f02.format(marume(theta)) + "°");

        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    //0.05刻みに丸める
    public static double marume (double x) {
        // Scaling by 20, rounding to a whole number and scaling back gives the nearest multiple of
        // 0.05: 1.234 becomes 24.68, then 25, then 1.25. Math.round rounds halves upward, so
        // -0.125 becomes -2.5, then -2, then -0.10.
        return (double) Math.round(x*20) / 20;
    }
}
