/*
 * Hosts a FactFragment in R.id.container under a fact title, and its toolbar up arrow and Back
 * both play the slide-down exit animation.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.main_activity)
public class FactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (!isFromSavedInstance()) {
            showFragment(R.id.container, FactFragment.newInstance());
        }
    }

    @Override
    public void afterViews() {
        super.afterViews();
        getToolbar().setTitle(R.string.banana_fact);
        getToolbar().setNavigationIcon(R.drawable.ic_up);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP brings an existing MainActivity forward and closes the activities
                // above it, instead of opening a second copy.
                MainActivity_.intent(FactActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                closeActivityAnimation();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivityAnimation();
    }
}
