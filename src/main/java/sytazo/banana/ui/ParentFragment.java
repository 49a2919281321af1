/*
 * Base for the app's fragments: it keeps each instance registered on the event bus from onCreate
 * until onDestroy, records whether it was restored from saved state, and offers empty hooks for
 * subclasses. Views are set up once through afterViews, which marks them ready and calls
 * setUpViews. mapThingsToUI runs on every resume, and bus events arrive through onEvent.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.bean.BusProvider;
import sytazo.banana.model.event.Event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class ParentFragment extends Fragment
{

	@Bean
	public BusProvider busProvider;

	/**
	 * The generated subclass saves and restores this field with the instance state;
	 * fromSavedInstance and afterViews start over on recreation.
	 */
	@InstanceState
	public boolean working;
	public boolean fromSavedInstance;
	private boolean afterViews;
	@App
	public BananaApp bananaApp;

	public abstract String tag();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fromSavedInstance = savedInstanceState != null;
		// Registration is paired with unregister in onDestroy rather than pause and resume, so a
		// stopped fragment or one in the back stack still receives events.
		busProvider.register(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapThingsToUI();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		busProvider.unregister(this);
	}

	public void mapThingsToUI()
	{
		//For child to override if needed
	}

	@UiThread
	public void showToast(String text)
	{
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	@Subscribe
	public void onEvent(Event event)
	{
		//For child to override if needed
	}

	public void openActivityAnimation()
	{
		getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	public void closeActivityAnimation()
	{
		getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	public Toolbar getToolbar()
	{
		// Casts the host activity, so this throws ClassCastException unless the fragment sits in a
		// BaseActivity.
		return ((BaseActivity) getActivity()).getToolbar();
	}

	@AfterViews
	public void afterViews()
	{
		afterViews = true;
		setUpViews();
	}

	public void setUpViews()
	{
		//For child to override if needed
	}

	public boolean isFromSavedInstance()
	{
		return fromSavedInstance;
	}

	public boolean isWorking()
	{
		return working;
	}

	public boolean isAfterViews()
	{
		return afterViews;
	}
}
