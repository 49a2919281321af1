/*
 * Screen for adding a user. On a fresh start it puts NewUserFragment into the container. The
 * toolbar's up button returns to the main screen with CLEAR_TOP, which closes the activities above
 * it, and plays the same close animation as back.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.main_activity)
public class NewUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already shown, so adding it
        // again would create a duplicate.
        if (!isFromSavedInstance()) {
            showFragment(R.id.container, NewUserFragment.newInstance());
        }
    }

    @Override
    public void afterViews() {
        super.afterViews();
        getToolbar().setTitle(R.string.app_name);
        getToolbar().setNavigationIcon(R.drawable.ic_up);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_.intent(NewUserActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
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
