package com.calvomex.example;

import android.app.Activity;

/**
 * The example host app's activity; it shows no layout.
 */
public class ExampleActivity extends Activity {
}
