/*
 * Sign-in screen that collects an email chosen from the device's accounts plus a username, then
 * registers the device with them. The sign-in button first requests contacts and fine-location
 * permissions. Once both are granted, it validates the selected email and passes a Device to
 * bananaEndpointService, whose outcome comes back as a bus event handled in onEvent. setUpViews
 * fills the username and email list, and mapThingsToUI sets the button label from the permission
 * state. Both run again after a permission answer so the lists and label are refreshed.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.bean.AccountService;
import sytazo.banana.model.Device;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.sign_in_activity)
public class SignInActivity extends BaseActivity
{
	@Bean
	public AccountService accountService;

	@ViewById(R.id.emails)
	public Spinner emailsSpinner;
	@ViewById(R.id.signIn)
	public TextView signInView;
	@ViewById(R.id.username)
	public EditText usernameView;

	private List<String> systemEmails = new ArrayList<>();

	private static final String TAG = SignInActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle data)
	{
		super.onCreate(data);
		BananaApp.getInstance().sendScreen(TAG);
	}

	@Override
	public void setUpViews()
	{
		super.setUpViews();

		getToolbar().setTitle(getString(R.string.app_name));

		//Retrieve the emails from system
		systemEmails = accountService.getSystemEmails();

		// After recreation, or once a name was typed before the permission answer, the edit text
		// already holds the user input, which must not be overwritten.
		if (!isFromSavedInstance() && Utils.isEmpty(usernameView.getText().toString()))
		{
			String username = accountService.getSystemUsername();
			usernameView.setText(username);
		}


		// With no accounts no adapter is set, so the spinner reports an invalid position and a
		// sign-in tap ends in the invalid-email toast.
		if (Utils.isNotEmpty(systemEmails))
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.account_item, R.id.text, systemEmails);
			adapter.setDropDownViewResource(R.layout.account_item);
			emailsSpinner.setAdapter(adapter);
		}
	}

	@Override
	public void mapThingsToUI()
	{
		super.mapThingsToUI();

		// Both permissions must be granted; if either is missing, the label keeps asking for
		// access.
		if (!Assent.isPermissionGranted("android.permission.READ_CONTACTS") || !Assent.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION"))
		{
			signInView.setText(R.string.allow_contact);
		}
		else
		{
			signInView.setText(R.string.enter_banana);
		}
	}

	@Click(R.id.signIn)
	public void onSignInClick()
	{
		if (!Assent.isPermissionGranted("android.permission.READ_CONTACTS") || !Assent.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION"))
		{
			// After any answer, granted or denied, the views and label are rebuilt. The user must
			// tap again to register.
			Assent.requestPermissions(new AssentCallback()
			{
				@Override
				public void onPermissionResult(PermissionResultSet result)
				{
					setUpViews();
					mapThingsToUI();
				}
			}, 69, "android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION");
		}
		else
		{
			int item = emailsSpinner.getSelectedItemPosition();
			String email = null;
			// The bounds check also covers a spinner position left over after a later setUpViews
			// replaced systemEmails with a shorter list.
			if (item >= 0 && item < systemEmails.size())
			{
				email = systemEmails.get(item);
			}

			if (Utils.isEmpty(email) || !Utils.validEmail(email))
			{
				showToast(getString(R.string.invalid_email));
			}
			else
			{
				String username = usernameView.getText().toString();
				Device device = new Device();
				device.setEmail(email);
				device.setUsername(username);
				// No navigation happens here; the screen moves on only when onEvent receives the
				// success code.
				bananaEndpointService.registerDevice(device);
			}
		}
	}

	@Override
	public void onEvent(Event event)
	{
		super.onEvent(event);

		if (event.isEventCode("registrationFail"))
		{
			showToast(getString(R.string.registration_id_empty));
		}
		else if (event.isEventCode("registrationSuccess"))
		{
			// CLEAR_TOP together with finish leaves the main activity with this screen no longer
			// behind it.
			Intent intent = new Intent(this, MainActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			openActivityAnimation();
		}
	}

	@Override
	public void home()
	{
		//To disable homeButtons Action
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		closeActivityAnimation();
	}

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
