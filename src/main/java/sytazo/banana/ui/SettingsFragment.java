/*
 * Shows three stored preferences as readable labels and lets the user change each one through a
 * single-choice dialog. Each preference has a values array with the strings that are stored and a
 * parallel labels array with the strings that are shown. getIndex finds a stored value's position
 * in the values array, and getIndexValue reads the same position from the labels array. After a
 * choice is saved, mapSettingsToUI reloads all three labels. The rating button opens the store
 * listing, with a web page as fallback.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.utils.Preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.settings_fragment)
public class SettingsFragment extends ParentFragment
{
	/**
	 * Preference keys and defaults; each default must appear in its matching values array or no
	 * label shows.
	 */
	public static final String BANANA_BUTTONS = "bananaButtons";
	public static final String DEFAULT_BANANA_BUTTONS = "bananaWord";
	public static final String BANANA_NOTIFICATION = "bananaNotification";
	public static final String DEFAULT_BANANA_NOTIFICATION = "always";
	public static final String SLIP_NOTIFICATION = "slipNotification";
	public static final String DEFAULT_SLIP_NOTIFICATION = "always";

	public static final String TAG = SettingsFragment.class.getSimpleName();

	@ViewById(R.id.bananaButtonsText)
	public TextView bananaButtonsView;
	@ViewById(R.id.bananaNotificationText)
	public TextView bananaNotificationView;
	@ViewById(R.id.slipNotificationText)
	public TextView slipNotificationView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reported once per creation, not on every resume.
		BananaApp.getInstance().sendScreen(TAG);
	}

	@Override
	public void afterViews()
	{
		super.afterViews();

		// The labels are filled here rather than in mapThingsToUI, so they are refreshed when the
		// views are created and after each dialog choice, not on every resume.
		mapSettingsToUI();
	}

	private void mapSettingsToUI()
	{
		// Example: with nothing stored and the default "bananaWord" returned, if that string sits
		// at position 1 of bananaButtonsValues, position 1 of bananaButtons supplies the shown
		// label.
		String bananaButtons = Preferences.get(getActivity(), BANANA_BUTTONS, DEFAULT_BANANA_BUTTONS);
		int bananaButtonsIndex = getIndex(bananaButtons, R.array.bananaButtonsValues);
		String bananaButtonsText = getIndexValue(R.array.bananaButtons, bananaButtonsIndex);
		bananaButtonsView.setText(bananaButtonsText);

		String bananaNotification = Preferences.get(getActivity(), BANANA_NOTIFICATION, DEFAULT_BANANA_NOTIFICATION);
		int bananaNotificationIndex = getIndex(bananaNotification, R.array.bananaNotificationValues);
		String bananaNotificationText = getIndexValue(R.array.bananaNotification, bananaNotificationIndex);
		bananaNotificationView.setText(bananaNotificationText);

		String slipNotification = Preferences.get(getActivity(), SLIP_NOTIFICATION, DEFAULT_SLIP_NOTIFICATION);
		int slipNotificationIndex = getIndex(slipNotification, R.array.slipNotificationValues);
		String slipNotificationText = getIndexValue(R.array.slipNotification, slipNotificationIndex);
		slipNotificationView.setText(slipNotificationText);
	}

	@Click(R.id.buttons)
	public void onBananaButtonsClick()
	{
		bananaApp.sendClick(TAG+"-Buttons");

		String value = Preferences.get(getActivity(), BANANA_BUTTONS, DEFAULT_BANANA_BUTTONS);
		// The current value's position preselects the dialog item; a -1 from getIndex leaves no
		// item checked.
		int index = getIndex(value, R.array.bananaButtonsValues);
		new MaterialDialog.Builder(getActivity())
				.titleColorRes(R.color.accent)
				.contentColorRes(R.color.primary_text)
				.title(R.string.banana_buttons)
				.items(R.array.bananaButtons)
				.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
					{
						// which indexes the labels shown in the dialog, and the same position in
						// the values array gives the string to store, so both arrays must keep the
						// same order and length.
						String value = getIndexValue(R.array.bananaButtonsValues, which);
						bananaApp.sendAppEvent(TAG+"-Buttons-"+value);
						Preferences.save(getActivity(), BANANA_BUTTONS, value);
						dialog.dismiss();
						// The dialog is dismissed explicitly and the labels are remapped so the
						// new choice shows at once.
						mapSettingsToUI();
						return false;
					}
				}).show();
	}

	@Click(R.id.notification)
	public void onBananaNotificationClick()
	{
		bananaApp.sendClick(TAG+"-Notification");

		String value = Preferences.get(getActivity(), BANANA_NOTIFICATION, DEFAULT_BANANA_NOTIFICATION);
		int index = getIndex(value, R.array.bananaNotificationValues);
		new MaterialDialog.Builder(getActivity())
				.titleColorRes(R.color.accent)
				.contentColorRes(R.color.primary_text)
				.title(R.string.banana_notification)
				.items(R.array.bananaNotification)
				.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
					{
						// Uses the same position mapping as the buttons dialog; only the key,
						// arrays and event name differ.
						String value = getIndexValue(R.array.bananaNotificationValues, which);
						bananaApp.sendAppEvent(TAG+"-Notification-"+value);
						Preferences.save(getActivity(), BANANA_NOTIFICATION, value);
						dialog.dismiss();
						mapSettingsToUI();
						return false;
					}
				}).show();
	}

	@Click(R.id.slipNotification)
	public void onSlipNotificationClick()
	{
		bananaApp.sendClick(TAG+"-SlipNotification");

		String value = Preferences.get(getActivity(), SLIP_NOTIFICATION, DEFAULT_SLIP_NOTIFICATION);
		int index = getIndex(value, R.array.slipNotificationValues);
		new MaterialDialog.Builder(getActivity())
				.titleColorRes(R.color.accent)
				.contentColorRes(R.color.primary_text)
				.title(R.string.slip_notification)
				.items(R.array.slipNotification)
				.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
					{
						// The analytics event uses "-Slip-" while the click above uses
						// "-SlipNotification"; anything that filters these events depends on both
						// strings.
						String value = getIndexValue(R.array.slipNotificationValues, which);
						bananaApp.sendAppEvent(TAG+"-Slip-"+value);
						Preferences.save(getActivity(), SLIP_NOTIFICATION, value);
						dialog.dismiss();
						mapSettingsToUI();
						return false;
					}
				}).show();
	}

	/**
	 * Linear scan with exact, case-sensitive matching. It returns the first matching position, or
	 * -1 when the value is absent. value must not be null, because equals is called on it.
	 */
	private int getIndex(String value, int arrayRes)
	{
		int index = -1;
		String[] stringArray = getResources().getStringArray(arrayRes);
		for (int i = 0; i < stringArray.length; i++)
		{
			if (value.equals(stringArray[i]))
			{
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Returns an empty label for the -1 from getIndex, so a stored value no longer in the array
	 * shows no label.
	 */
	private String getIndexValue(int arrayRes, int index)
	{
		String[] stringArray = getResources().getStringArray(arrayRes);
		return index < 0 ? "" : stringArray[index];
	}

	@Click(R.id.rating)
	public void onRateClick()
	{
		bananaApp.sendClick(TAG+"-Rating");

		// The store app's URI is tried first. When no activity handles it, startActivity throws
		// and the web listing is opened instead. A second failure is only logged.
		Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(rateAppIntent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			try
			{
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getActivity().getPackageName()));
				startActivity(i);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public String tag()
	{
		return TAG;
	}
}
