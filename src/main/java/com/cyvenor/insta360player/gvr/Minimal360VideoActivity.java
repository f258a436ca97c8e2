/*
 * Shows a screen that only inflates the activity_minimal360_video layout, with no behaviour added
 * beyond the base activity's own creation.
 */
package com.cyvenor.insta360player.gvr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvenor.insta360player.R;

public class Minimal360VideoActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_minimal360_video);
  }
}
