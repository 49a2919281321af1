/*
 * Hosts the settings fragment in the shared main layout and gives the toolbar a title and an up
 * arrow. The fragment is added only on a fresh start, because after recreation the fragment
 * manager restores the existing one. Both back and the up arrow play the closing slide animation,
 * and up returns to the main activity through CLEAR_TOP.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.main_activity)
public class SettingsActivity extends BaseActivity
{
	private static final String TAG = SettingsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(!isFromSavedInstance())
		{
			showFragment(R.id.container, SettingsFragment_.builder().build());
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		closeActivityAnimation();
	}

	@Override
	public void afterViews()
	{
		super.afterViews();
		getToolbar().setTitle(R.string.settings);
		getToolbar().setNavigationIcon(R.drawable.ic_up);
		getToolbar().setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity_.intent(SettingsActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
				closeActivityAnimation();
			}
		});
	}
}
