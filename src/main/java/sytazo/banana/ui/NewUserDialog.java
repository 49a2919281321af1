/*
 * Dialog that asks for an email address to add as a user. The field is prefilled from the email
 * argument and suggests addresses from cache.getEmails(). The Add button has three outcomes: for
 * the phrase banana fact it shows a random banana fact, for an invalid address it marks the field
 * with an error and keeps the dialog open, and otherwise it saves the user through UserService and
 * closes. Instances come from getInstance, which puts the address into the arguments that onCreate
 * reads.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.bean.Cache;
import sytazo.banana.bean.NotificationService;
import sytazo.banana.bean.UserService;
import sytazo.banana.model.User;
import sytazo.banana.utils.Utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;

@EFragment
public class NewUserDialog extends DialogFragment {

    public static final String TAG = NewUserDialog.class.getSimpleName();

    public static final String EXTRA_EMAIL = "extraEmail";

    @App
    public BananaApp bananaApp;

    @Bean
    public UserService userService;

    @Bean
    public NotificationService notificationService;

    @Bean
    public Cache cache;

    @SystemService
    public LayoutInflater layoutInflater;

    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance(null) stores a null address, which leaves the field empty.
        email = (String) getArguments().get(EXTRA_EMAIL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.new_user_dialog, null);
        final AppCompatAutoCompleteTextView emailView = (AppCompatAutoCompleteTextView)view.findViewById(R.id.email);
        emailView.setText(email);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.account_item, R.id.text, cache.getEmails());
        emailView.setAdapter(adapter);

        MaterialDialog.Builder mdb = new MaterialDialog.Builder(getActivity());
        mdb.customView(view, false);
        mdb.title(R.string.add_user);
        // The buttons don't close the dialog on their own, so an invalid address keeps it open;
        // only the explicit dismiss calls close it.
        mdb.autoDismiss(false);
        mdb.titleColorRes(R.color.accent);
        mdb.positiveText(getString(R.string.add));
        mdb.negativeText(getString(R.string.cancel));

        mdb.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                bananaApp.sendClick(TAG + "-" + "Create");
                String email = emailView.getText().toString();
                // Case is ignored on both sides, so "Banana Fact" matches; the field is cleared
                // and the dialog stays open for another entry.
                if ("banana fact".toUpperCase().equals(email.toUpperCase())) {
                    bananaApp.sendClick(TAG + "-" + "Fact");
                    notificationService.showBananaFact(Utils.getRandomFact(getActivity()));
                    emailView.setText(null);
                } else if (!Utils.validEmail(email)) {
                    emailView.setError(getString(R.string.invalid_email));
                    emailView.requestFocus();
                } else {
                    userService.saveNewUser(email, true);
                    dismiss();
                }

            }
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dismiss();
            }
        });
        return mdb.build();
    }

    public static DialogFragment getInstance(String email) {
        DialogFragment dialog = new NewUserDialog_();
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL, email);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds a WordDialog_, not this dialog, with the user and text stored as serializable
     * arguments under User.TAG and EXTRA_TEXT.
     */
    public static DialogFragment getInstance(User user, String text) {
        DialogFragment dialog = new WordDialog_();
        Bundle args = new Bundle();
        args.putSerializable(User.TAG, user);
        args.putSerializable(Intent.EXTRA_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

}
