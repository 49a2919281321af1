/*
 * Shows a received banana whose sender is not yet a saved contact and lets the user add that
 * sender. onCreate reads the serialized banana from the hosting activity's intent extras and
 * closes the activity when the banana or its user is missing. afterViews picks a title from the
 * banana's kind. The add button saves the user, hands the banana to createBanana and returns to
 * the main screen. The banana and user fields are set in onCreate and read by both later steps.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.bean.BananaService;
import sytazo.banana.bean.UserService;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.new_user_fragment)
public class NewUserFragment extends ParentFragment
{
	@Bean
	public BananaService bananaService;

	@Bean
	public UserService userService;

	private User user;
	private Banana banana;
	@ViewById(R.id.title)
	public TextView titleView;
	@ViewById(R.id.text)
	public TextView textView;

	private static final String TAG = NewUserFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The banana comes from the host activity's intent, not from fragment arguments.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null)
		{
			banana = (Banana) extras.getSerializable(Banana.TAG);
		}

		// finish() does not stop this fragment's remaining lifecycle calls, so banana or user can
		// still be null when afterViews runs, which is why it checks both.
		if (banana == null || banana.getUser() == null)
		{
			bananaApp.sendAppEvent(TAG + "-NewUserOrNullBanana");
			Log.w(TAG, "User or banana can't be null");

			getActivity().finish();
		}
		else
		{
			user = banana.getUser();
		}
	}

	@Override
	public void afterViews()
	{
		super.afterViews();

		// Three kinds are checked. A banana of none of those kinds keeps the layout's title, but
		// the body text is still set.
		if (banana != null && user != null)
		{
			if (banana.isIncoming())
			{
				titleView.setText(getString(R.string.unknown_sent_you, user.getNameOrEmail(), banana.getData()));
			}
			else if (banana.isPeel())
			{
				// A peel banana's remote copy is deleted through bananaService as soon as it is
				// displayed.
				bananaService.deleteBananaFromAppEngine(banana);
				titleView.setText(getString(R.string.left_it_here, user.getNameOrEmail()));
			}
			else if (banana.isPeelOut())
			{
				titleView.setText(getString(R.string.slipped_on_your, user.getNameOrEmail()));
			}

			textView.setText(getString(R.string.you_can_add, user.getNameOrEmail()));
		}
	}

	@Click(R.id.button)
	public void onAddUser()
	{
		// The user is saved first and then reattached before the banana is created. CLEAR_TOP
		// removes any activities above an existing main activity.
		userService.saveOneUser(user);
		banana.setUser(user);
		bananaService.createBanana(banana);

		Intent intent = new Intent(getActivity(), MainActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
		openActivityAnimation();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public String tag()
	{
		return TAG;
	}

	/**
	 * Returns the generated subclass, which performs the annotation-driven injection; a plain
	 * instance of this class would have no beans or views set.
	 */
	public static Fragment newInstance()
	{
		return new NewUserFragment_();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A retained instance keeps banana and user across configuration changes without repeating
		// the intent lookup in onCreate.
		setRetainInstance(true);
	}
}
