/*
 * Dialog that sends a banana, optionally carrying one word, either to a single user or to a list
 * of users. The getInstance factories store the recipient or recipients, and optional prefilled
 * text, in the arguments. onCreate reads them back, and onCreateDialog builds a dialog whose
 * positive button hands the recipients and the word to bananaService. A non-empty list always
 * takes precedence over the single user.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.bean.BananaService;
import sytazo.banana.model.User;
import sytazo.banana.utils.Utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;

@EFragment
public class WordDialog extends DialogFragment
{
	public static final String TAG = WordDialog.class.getSimpleName();

	@Bean
	public BananaService bananaService;

	@SystemService
	public LayoutInflater layoutInflater;
	private User user;
	private ArrayList<User> users;
	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		user = (User) getArguments().getSerializable(User.TAG);
		// The list key is User.TAG plus "s", the same key the list factory uses; the unchecked
		// cast relies on that factory having stored an ArrayList of User.
		users = (ArrayList<User>) getArguments().getSerializable(User.TAG + "s");
		text = getArguments().getString(Intent.EXTRA_TEXT);

		if(Utils.isEmpty(text))
		{
			// Falls back to the subject extra when no text was supplied.
			text = getArguments().getString(Intent.EXTRA_SUBJECT);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = layoutInflater.inflate(R.layout.word_dialog, null);

		final EditText wordView = (EditText) view.findViewById(R.id.word);
		wordView.setHint(Utils.getRandomBananaAdjective(getActivity()));

		if(Utils.isNotEmpty(text))
		{
			// All spaces are removed from the prefill, so "big yellow" becomes "bigyellow" and
			// starts out as one word.
			wordView.setText(text.replace(" ",""));
		}

		wordView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String word = s.toString();

				// Only shows a warning; typing a space is not blocked, and the send handler trims
				// the word instead.
				if (word.contains(" "))
				{
					wordView.setError(getString(R.string.one_word_limit));
				}
				else
				{
					wordView.setError(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.customView(view, false);
		builder.titleColorRes(R.color.accent);

		if(Utils.isNotEmpty(users))
		{
			// With a list, the title shows the recipient count; otherwise the single user's name
			// is read, which requires a user argument.
			builder.title(getString(R.string.banan_for_x, users.size()));
		}
		else
		{
			builder.title(getString(R.string.banana_for, user.getNameOrEmail()));
		}

		builder.positiveText(getString(R.string.send));
		builder.callback(new MaterialDialog.ButtonCallback()
		{
			@Override
			public void onPositive(MaterialDialog dialog)
			{
				super.onPositive(dialog);

				String word = wordView.getText().toString();

				// An empty field sends a plain banana with no word; the random hint is only a
				// placeholder and is never sent.
				if(Utils.isEmpty(word))
				{
					if(Utils.isNotEmpty(users))
					{
						bananaService.sendBananas(users);
					}
					else
					{
						bananaService.sendBananas(Arrays.asList(user));
					}
				}
				else
				{
					// Only the text before the first space is kept, so "ripe banana" sends "ripe".
					// A leading space gives index 0, and the empty word is still passed through
					// word_banana.
					int index = word.indexOf(" ");

					if(index > -1)
					{
						word = word.substring(0, index);
					}

					if(Utils.isNotEmpty(users))
					{
						bananaService.sendBananas(users, getString(R.string.word_banana, word));
					}
					else
					{
						bananaService.sendBananas(Arrays.asList(user), getString(R.string.word_banana, word));
					}
				}
			}
		});
		builder.negativeText(getString(R.string.cancel));
		return builder.build();
	}

	public static DialogFragment getInstance(User user)
	{
		DialogFragment fragment = new WordDialog_();
		Bundle bundle = new Bundle();
		bundle.putSerializable(User.TAG, user);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static DialogFragment getInstance(User user, String text)
	{
		DialogFragment fragment = new WordDialog_();
		Bundle bundle = new Bundle();
		bundle.putSerializable(User.TAG, user);
		// Stored with putSerializable but read in onCreate with getString; a String value
		// satisfies both calls.
		bundle.putSerializable(Intent.EXTRA_TEXT, text);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static DialogFragment getInstance(ArrayList<User> users)
	{
		DialogFragment fragment = new WordDialog_();
		Bundle bundle = new Bundle();
		bundle.putSerializable(User.TAG + "s", users);
		fragment.setArguments(bundle);
		return fragment;
	}
}
