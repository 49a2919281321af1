/*
 * Shows a splash image for SPLASH_TIME milliseconds (2000, so two seconds), then opens the main
 * screen when isLogged reports a signed-in user, or the sign-in screen otherwise, and finishes
 * itself in both cases. The delay runs on a Handler created on the main thread. onDestroy removes
 * the pending runnable, so a splash closed early never navigates.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.splash_activity)
public class SplashActivity extends BaseActivity
{
	public static final String TAG = SplashActivity.class.getSimpleName();
	public static final int SPLASH_TIME = 2000;

	@ViewById(R.id.image)
	public ImageView imageView;

	private Handler handler = new Handler();
	private Runnable splashRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Scheduled on every creation; the posted runnable is removed in onDestroy, so a recreated
		// splash posts its own navigation.
		splashRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (isLogged())
				{
					MainActivity_.intent(SplashActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
				}
				else
				{
					SignInActivity_.intent(SplashActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
				}

				// Finishing here, together with CLEAR_TOP, keeps the splash out of the back stack.
				finish();
			}
		};

		handler.postDelayed(splashRunnable, SPLASH_TIME);
	}

	@AfterViews
	@Override
	public void setUpViews()
	{
		// Intentionally skips the parent's view setup
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handler.removeCallbacks(splashRunnable);
	}

	/**
	 * The splash does its own login routing in the runnable, so it opts out of both base checks.
	 */
	@Override
	protected boolean shouldCheckSignIn()
	{
		return SHOULD_NOT;
	}

	@Override
	protected boolean shouldCheckRegistrationId()
	{
		return SHOULD_NOT;
	}
}
