/*
 * Runs the main screens under Robolectric against the test backend: sign-in with permissions and
 * accounts, re-registration after an app upgrade, the main tabs and menu, the add-friend dialog,
 * settings, the buy dialog and sign-out. Helpers build the main activity, find support fragments
 * by type, read the class of the next started activity, and make a URL that no server listens on.
 * Backend results arrive later, so tests poll with waitFor before asserting on stored devices,
 * server users and toasts. idle lets dialogs and fragment transactions settle.
 */
package sytazo.banana;

import sytazo.banana.bean.BananaEndpointService;
import sytazo.banana.bean.DeviceService_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.model.Banana;
import sytazo.banana.model.Device;
import sytazo.banana.model.User;
import sytazo.banana.ui.ChannelsFragment;
import sytazo.banana.ui.FactActivity_;
import sytazo.banana.ui.MainActivity_;
import sytazo.banana.ui.MainFragment;
import sytazo.banana.ui.NewUserDialog;
import sytazo.banana.ui.SettingsActivity_;
import sytazo.banana.ui.SettingsFragment;
import sytazo.banana.ui.SignInActivity_;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;
import sytazo.bananaEndpoint.model.RegistrationRequest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends BananaTestCase {

    /**
     * Contacts comes first. It is the permission checked as the first one requested, and the
     * result arrays below follow this order.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Builds and sets up MainActivity_, then idles so the work it posted during setup has run
     * before the caller asserts.
     */
    private MainActivity_ main() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the first support fragment of the given type. It throws AssertionError when none is
     * found, which fails the test with the type's name.
     */
    private static <T> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns null when no activity was started. Each call takes the next queued intent, so two
     * calls see two different starts.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Port 0 lets the system choose a free port. Closing the socket leaves nothing listening
     * there, so requests to this endpoint URL fail to connect.
     */
    private static String closedPortUrl() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return "http://127.0.0.1:" + port + "/_ah/api/";
    }

    /**
     * A one-minute tolerance, because the test and the app read the clock at slightly different
     * moments.
     */
    private static boolean near(long expected, long actual) {
        return Math.abs(expected - actual) < 60000;
    }

    @Test
    public void signInAsksPermissionsOffersAccountsAndRegisters() throws Exception {
        SignInActivity_ activity = Robolectric.buildActivity(SignInActivity_.class).setup().get();
        // Without permissions, the button text asks for access to contacts, and a click requests
        // the permissions.
        assertEquals(app.getString(R.string.allow_contact), activity.signInView.getText().toString());
        activity.signInView.performClick();
        assertEquals(PERMISSIONS[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED. With both denied, the text stays on the permission request.
        activity.onRequestPermissionsResult(69, PERMISSIONS, new int[]{-1, -1});
        assertEquals(app.getString(R.string.allow_contact), activity.signInView.getText().toString());
        activity.signInView.performClick();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // 0 is PERMISSION_GRANTED. With both granted, the button turns into the sign-in action.
        activity.onRequestPermissionsResult(69, PERMISSIONS, new int[]{0, 0});
        assertEquals(app.getString(R.string.enter_banana), activity.signInView.getText().toString());

        // No Google account: no e-mail to sign in with.
        activity.signInView.performClick();
        // With no account there is no e-mail to sign in with, so the click only shows the
        // invalid_email toast.
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        String email = "signin@example.com";
        // The Google account type is registered first, then a new activity is built; its spinner
        // offers the account's e-mail.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        activity = Robolectric.buildActivity(SignInActivity_.class).setup().get();
        assertEquals(email, activity.emailsSpinner.getSelectedItem());
        activity.usernameView.setText("Sid");

        // The backend can't be reached: registration fails with a toast, nothing stored.
        String url = Preferences.get(app, "backendUrl", "");
        Preferences.save(app, "backendUrl", closedPortUrl());
        activity.signInView.performClick();
        waitFor(() -> app.getString(R.string.registration_id_empty).equals(ShadowToast.getTextOfLatestToast()));
        // A failed registration stores no local device and no user on the server.
        assertNull(DeviceService_.getInstance_(app).getOne());
        assertNull(server.user(email));

        // With the URL restored, the second click succeeds. The activity finishes, the server
        // holds the username, the local device keeps the e-mail and the server's registration id,
        // and MainActivity_ is started.
        Preferences.save(app, "backendUrl", url);
        activity.signInView.performClick();
        // A final copy for the lambda, because activity is reassigned above and so is not
        // effectively final.
        final SignInActivity_ signIn = activity;
        waitFor(() -> signIn.isFinishing());
        assertEquals("Sid", server.user(email).get("username").getAsString());
        Device device = DeviceService_.getInstance_(app).getOne();
        assertEquals(email, device.getEmail());
        assertEquals(server.user(email).get("registrationId").getAsString(), device.getRegistrationId());
        assertEquals(MainActivity_.class.getName(), nextStarted(activity));
    }

    @Test
    public void registrationFromAnotherAppVersionIsRenewed() throws Exception {
        String email = "upgrade@example.com";
        // signIn returns the stored Device. Lowering its version by one makes its registration
        // belong to another app version.
        Device device = signIn(email, "Una");
        device.setAppVersion(Utils.getAppVersion(app) - 1);
        DeviceService_.getInstance_(app).save(device);
        // Opening the main screen triggers re-registration. The wait covers both the updated
        // version and the registrationSuccess event.
        main();
        waitFor(() -> DeviceService_.getInstance_(app).getOne().getAppVersion() == Utils.getAppVersion(app)
                && events.contains("registrationSuccess"));
        String id = server.user(email).get("registrationId").getAsString();
        // The server's id has been replaced by a new one, no longer "id-" plus the e-mail, and the
        // local device holds the same new id.
        assertNotEquals("id-" + email, id);
        assertEquals(id, DeviceService_.getInstance_(app).getOne().getRegistrationId());
    }

    @Test
    public void mainScreenHasTabsMenuAndChannels() throws Exception {
        signIn("tabs@example.com", "Tab");
        MainActivity_ activity = main();
        // The strip is the sliding tabs view's first child. It holds three tabs: friends, map and
        // channels, in that order.
        ViewGroup strip = (ViewGroup) activity.slidingTabsView.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        int[] titles = {R.string.tab_friends, R.string.tab_map, R.string.tab_channels};
        for (int i = 0; i < 3; i++) {
            assertEquals(app.getString(titles[i]), ((TextView) strip.getChildAt(i)).getText().toString());
        }
        for (int id : new int[]{R.id.settings, R.id.feedback, R.id.buy, R.id.signOut}) {
            // Each of the four menu items must exist on the toolbar.
            assertTrue(activity.getToolbar().getMenu().findItem(id) != null);
        }

        activity.getToolbar().getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity_.class.getName(), nextStarted(activity));
        activity.getToolbar().getMenu().performIdentifierAction(R.id.feedback, 0);
        // Feedback starts an ACTION_SEND intent whose first recipient is the email_sytazo address.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.email_sytazo), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A tap on the channels tab shows the channels page.
        strip.getChildAt(2).performClick();
        idle();
        // Page index 2 is the channels tab.
        assertEquals(2, activity.viewPager.getCurrentItem());
        ChannelsFragment channels = fragment(activity, ChannelsFragment.class);
        // Each click toggles the subscription and swaps the label between subscribed and
        // subscribe.
        channels.subscribeView.performClick();
        assertEquals(app.getString(R.string.subscribed), channels.subscribeView.getText().toString());
        channels.subscribeView.performClick();
        assertEquals(app.getString(R.string.subscribe), channels.subscribeView.getText().toString());
    }

    @Test
    public void addFriendDialogRefusesInvalidSavesValidAndTellsFacts() throws Exception {
        signIn("adder@example.com", "Ada");
        String email = "added@example.com";
        // Registers Bert on the backend first, so adding his e-mail finds him and the server
        // supplies his name.
        BananaEndpointService.getEndpoint(app).registerDevice(new RegistrationRequest()
                .setEmail(email).setUsername("Bert").setRegistrationId("id-" + email)).execute();
        MainActivity_ activity = main();
        // The floating button opens NewUserDialog, a framework DialogFragment, so it is looked up
        // by tag in the non-support fragment manager.
        fragment(activity, MainFragment.class).fabView.performClick();
        idle();
        DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(NewUserDialog.TAG);
        MaterialDialog dialog = (MaterialDialog) dialogFragment.getDialog();
        TextView emailView = (TextView) dialog.findViewById(R.id.email);

        emailView.setText("not an email");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Invalid input sets an error on the field, keeps the dialog open and adds no user.
        assertEquals(app.getString(R.string.invalid_email), String.valueOf(emailView.getError()));
        assertTrue(dialog.isShowing());
        assertTrue(UserService_.getInstance_(app).getUsers().isEmpty());

        // The text "Banana Fact" is handled as a special input. It posts one notification opening
        // FactActivity_ with a non-empty fact and adds no user.
        emailView.setText("Banana Fact");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent fact = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(FactActivity_.class.getName(), fact.getComponent().getClassName());
        assertTrue(Utils.isNotEmpty(fact.getStringExtra("fact")));
        FactActivity_ factScreen = Robolectric.buildActivity(FactActivity_.class, fact).setup().get();
        // The fact screen shows the same fact text that the notification intent carried.
        assertEquals(fact.getStringExtra("fact"), ((TextView) factScreen.findViewById(R.id.text)).getText().toString());
        assertTrue(UserService_.getInstance_(app).getUsers().isEmpty());

        // A valid e-mail closes the dialog at once. The user appears later with the name "Bert",
        // which came from the server since no name was typed.
        emailView.setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        waitFor(() -> {
            User user = UserService_.getInstance_(app).getExistingUser(email);
            return user != null && "Bert".equals(user.getName());
        });
    }

    @Test
    public void settingsShowAndSaveChoicesAndRate() throws Exception {
        signIn("settings@example.com", "Set");
        Activity activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        idle();
        SettingsFragment settings = fragment((SettingsActivity_) activity, SettingsFragment.class);
        String[] buttons = app.getResources().getStringArray(R.array.bananaButtons);
        // Default labels: the buttons setting shows the second choice, and both notification
        // settings show the first choice, always.
        assertEquals(buttons[1], settings.bananaButtonsView.getText().toString());
        String always = app.getResources().getStringArray(R.array.bananaNotification)[0];
        assertEquals(always, settings.bananaNotificationView.getText().toString());
        assertEquals(always, settings.slipNotificationView.getText().toString());

        activity.findViewById(R.id.buttons).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // idle lets the list in the dialog lay out. Until then findViewHolderForAdapterPosition
        // can return null.
        idle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // Picking position 2 stores "both", updates the label to the third choice and closes the
        // dialog.
        assertEquals("both", Preferences.get(app, SettingsFragment.BANANA_BUTTONS, ""));
        assertEquals(buttons[2], settings.bananaButtonsView.getText().toString());
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.rating).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens a market details link for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // A stored value no longer among the choices shows no label instead of failing.
        Preferences.save(app, SettingsFragment.SLIP_NOTIFICATION, "sometimes");
        // A new activity reads the changed preference again.
        activity = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        idle();
        settings = fragment((SettingsActivity_) activity, SettingsFragment.class);
        assertEquals("", settings.slipNotificationView.getText().toString());
    }

    @Test
    public void buyDialogComesBackAsChosenAndTheStoreAnswersUnpaid() throws Exception {
        signIn("buyer@example.com", "Bo");
        long now = System.currentTimeMillis();
        MainActivity_ activity = main();
        // The first opening shows no dialog and schedules the next showing seven days from now.
        assertTrue(near(now + DateUtils.DAY_IN_MILLIS * 7, Preferences.get(app, "buyDialog", 0L)));
        assertNull(ShadowDialog.getLatestDialog());

        // A stored time in the past makes the dialog due on the next opening. NEGATIVE puts it off
        // another seven days.
        Preferences.save(app, "buyDialog", now - 1000);
        activity = main();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(near(now + DateUtils.DAY_IN_MILLIS * 7, Preferences.get(app, "buyDialog", 0L)));

        activity.getToolbar().getMenu().performIdentifierAction(R.id.buy, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // NEUTRAL stores Long.MAX_VALUE, a time that is never reached, so the dialog never comes
        // back on its own.
        assertEquals(Long.MAX_VALUE, Preferences.get(app, "buyDialog", 0L));

        activity.getToolbar().getMenu().performIdentifierAction(R.id.buy, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // POSITIVE starts a purchase. Here the store reports a failure through the iabPurchaseFail
        // event, and the next showing moves to fourteen days from now.
        assertTrue(events.contains("iabPurchaseFail"));
        assertTrue(near(now + DateUtils.DAY_IN_MILLIS * 14, Preferences.get(app, "buyDialog", 0L)));
    }

    @Test
    public void signOutClearsEverythingAndOpensSignIn() throws Exception {
        signIn("leaver@example.com", "Lee");
        User friend = friend("stays@example.com", "Stu");
        // Gives the friend a stored banana, so the test can check that sign-out removes bananas as
        // well as users.
        Banana banana = new Banana();
        banana.setUser(friend);
        banana.setType(Banana.BANANA_OUT);
        UserService_.getInstance_(app).bananaDao.save(banana);
        MainActivity_ activity = main();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.signOut, 0);
        // Sign-out deletes the device, every user and their bananas, finishes the activity and
        // starts SignInActivity_.
        assertNull(DeviceService_.getInstance_(app).getOne());
        assertTrue(UserService_.getInstance_(app).getUsers().isEmpty());
        assertNull(UserService_.getInstance_(app).bananaDao.findLastBanana(friend));
        assertTrue(activity.isFinishing());
        assertEquals(SignInActivity_.class.getName(), nextStarted(activity));
    }
}
