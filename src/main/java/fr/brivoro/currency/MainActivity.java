/*
 * Inflates activity_main as the content view and does nothing else on creation.
 */
package fr.brivoro.currency;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.currency.converter.china.R;

/**
 * Launcher activity, showing the home screen
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
