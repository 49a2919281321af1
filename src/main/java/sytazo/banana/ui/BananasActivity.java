/*
 * Hosts the bananas fragment, adding it only on a fresh launch so that a restored instance keeps
 * the fragment the system recreates, and reports the screen view. Home returns to the main
 * activity with clear-top, and both home and back play the closing slide-down animation.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

/**
 * View that holds the Bananas Fragment.
 */
@EActivity(R.layout.bananas_activity) public class BananasActivity extends BaseActivity {

  private static final String TAG = BananasActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If first launch, then show bananas fragment.
    if (!isFromSavedInstance()) {
      showFragment(R.id.container, BananasFragment.newInstance());
    }
    bananaApp.sendScreen(TAG);
  }

  @Override public void home() {
    MainActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
    closeActivityAnimation();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Close activity with animation.
    closeActivityAnimation();
  }
}
