/*
 * UI tests that build the app's activities with Robolectric, tap rows, buttons, menu items and
 * list dialogs, and check the effect in the local DAO, in toasts and in the messages and objects
 * the BackendServer holds. Each test begins with setUp under its own domain, which signs in
 * me@domain and adds a friend fred@domain known to the server, so message counts never pick up
 * another test's traffic. Sending runs in the background, so checks go through waitFor, and list
 * waits until a list view has both the expected adapter count and laid-out rows before children
 * are read.
 */
package sytazo.banana;

import sytazo.banana.bean.BananaEndpointService;
import sytazo.banana.bean.UserService_;
import sytazo.banana.dao.BananaDao;
import sytazo.banana.dao.Database;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.ui.BananasActivity_;
import sytazo.banana.ui.ImageActivity_;
import sytazo.banana.ui.MainActivity_;
import sytazo.banana.ui.MainFragment;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;
import sytazo.bananaEndpoint.model.RegistrationRequest;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends BananaTestCase {

    private BananaDao bananas() {
        return UserService_.getInstance_(app).bananaDao;
    }

    /** Signs in as me@domain and saves friend@domain, registered on the stand-in. */
    private User setUp(String domain) throws Exception {
        signIn("me@" + domain, "Me");
        BananaEndpointService.getEndpoint(app).registerDevice(new RegistrationRequest()
                .setEmail("fred@" + domain).setRegistrationId("id-fred")).execute();
        return friend("fred@" + domain, "Fred");
    }

    private int messagesTo(String email, String data) {
        // Counts over the server's whole message history, matching receiver and data exactly; the
        // per-test domains keep a count of 1 meaningful.
        int count = 0;
        for (JsonObject m : server.messages()) {
            if (m.get("receiver").getAsString().equals(email) && m.get("data").getAsString().equals(data)) {
                count++;
            }
        }
        return count;
    }

    private static ListView list(Activity activity, int id, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        // The child count must match too, since getChildAt only returns rows that have been laid
        // out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && list.getChildCount() == rows);
        return list;
    }

    private static MaterialDialog dialog(Activity activity, String tag) {
        // A shown DialogFragment is committed later, so the main looper runs first; an unknown tag
        // leaves fragment null and getDialog fails.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return (MaterialDialog) fragment.getDialog();
    }

    private static EditText field(MaterialDialog dialog, int id) {
        return (EditText) dialog.getCustomView().findViewById(id);
    }

    /** Chooses an item of the latest list dialog. */
    private static void choose(int which) {
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // A RecyclerView has no child views until measured and laid out; measure(0, 0) passes
        // unspecified specs and layout gives a 480 by 800 area so getChildAt(which) finds the row.
        items.measure(0, 0);
        items.layout(0, 0, 480, 800);
        items.getChildAt(which).performClick();
    }

    private BananasActivity_ conversation(User user) {
        // The friend travels in the intent under User.TAG; setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(app, BananasActivity_.class).putExtra(User.TAG, user);
        return Robolectric.buildActivity(BananasActivity_.class, intent).setup().get();
    }

    private Uri image() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // An 8 by 8 image, all black as a new BufferedImage starts, so the picked file holds
        // actual JPEG data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    private Banana lastOf(User user) {
        return bananas().findLastBanana(user);
    }

    @Test
    public void rowButtonsSendBananaOrFirstWordAndToastFailure() throws Exception {
        User fred = setUp("buttons.test");
        // With this preference the test taps both the plain banana button and the word banana
        // button on the row.
        Preferences.save(app, "bananaButtons", "both");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView users = list(main, R.id.users, 1);

        users.getChildAt(0).findViewById(R.id.banana).performClick();
        String plain = app.getString(R.string.plain_banana);
        waitFor(() -> app.getString(R.string.bananas_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lastOf(fred).isSent());
        assertEquals(1, messagesTo(fred.getEmail(), plain));
        // The row's first text line then shows the plain banana just sent.
        waitFor(() -> plain.equals(((TextView) users.getChildAt(0).findViewById(R.id.text1)).getText().toString()));

        users.getChildAt(0).findViewById(R.id.wordBanana).performClick();
        MaterialDialog word = dialog(main, "WordDialog");
        // Only the first word goes out: typing "go bananas" must deliver the word_banana string
        // formatted with "go".
        field(word, R.id.word).setText("go bananas");
        word.getActionButton(DialogAction.POSITIVE).performClick();
        String go = app.getString(R.string.word_banana, "go");
        waitFor(() -> messagesTo(fred.getEmail(), go) == 1);
        waitFor(() -> lastOf(fred).isSent() && go.equals(lastOf(fred).getData()));

        // Port 1 on loopback is expected to refuse, so the next tap fails, toasts send_fail and
        // leaves the banana in ERROR.
        Preferences.save(app, "backendUrl", "http://127.0.0.1:1/_ah/api/");
        users.getChildAt(0).findViewById(R.id.banana).performClick();
        waitFor(() -> app.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Banana.ERROR, lastOf(fred).getState());
    }

    @Test
    public void longPressSelectsSeveralToSendOrDelete() throws Exception {
        User fred = setUp("selection.test");
        BananaEndpointService.getEndpoint(app).registerDevice(new RegistrationRequest()
                .setEmail("gina@selection.test").setRegistrationId("id-gina")).execute();
        User gina = friend("gina@selection.test", "Gina");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        ListView users = list(main, R.id.users, 2);

        // Both rows selected: the action mode title carries the count 2 and the list reports two
        // checked items.
        ActionMode mode = select(main, users);
        assertEquals(app.getString(R.string.selected, 2), mode.getTitle().toString());
        assertEquals(2, users.getCheckedItemCount());
        // The banana action opens the word dialog titled for two friends; confirming with no word
        // sends the plain banana to each, then the selection is cleared.
        mode.getMenu().performIdentifierAction(R.id.banana, 0);
        MaterialDialog word = dialog(main, "WordDialog");
        assertEquals(app.getString(R.string.banan_for_x, 2), word.getTitleView().getText().toString());
        word.getActionButton(DialogAction.POSITIVE).performClick();
        String plain = app.getString(R.string.plain_banana);
        waitFor(() -> messagesTo(fred.getEmail(), plain) == 1 && messagesTo(gina.getEmail(), plain) == 1);
        idle();
        assertEquals(0, users.getCheckedItemCount());

        // A pause finishes the open selection's action mode, so its bar goes.
        select(main, users);
        controller.pause().resume();
        // Runs tasks posted up to one second ahead before checking that the action mode bar is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.action_mode_bar).getVisibility());

        // Deleting takes the selection as it was, though a new one starts while the database is busy.
        SQLiteDatabase db = Database.get(app).getWritableDatabase();
        // The open transaction on the test thread holds the database, so the delete started next
        // cannot complete; the long press on row 0 meanwhile starts a new selection, yet after
        // endTransaction both friends and their bananas must be gone.
        db.beginTransaction();
        select(main, users).getMenu().performIdentifierAction(R.id.delete, 0);
        users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(0), 0, 0);
        db.endTransaction();
        waitFor(() -> users.getAdapter().getCount() == 0);
        assertNull(UserService_.getInstance_(app).getExistingUser(fred.getEmail()));
        assertNull(UserService_.getInstance_(app).getExistingUser(gina.getEmail()));
        assertTrue(bananas().findByUser(fred).isEmpty() && bananas().findByUser(gina).isEmpty());
    }

    /** Long-presses both rows; returns the action mode started. */
    private static ActionMode select(MainActivity_ main, ListView users) throws Exception {
        for (int pos = 0; pos < 2; pos++) {
            users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(pos), pos, pos);
        }
        Field field = MainFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (ActionMode) field.get(fragment);
            }
        }
        return null;
    }

    @Test
    public void conversationSendsPlainThrottledAndWordBananas() throws Exception {
        User fred = setUp("conversation.test");
        BananasActivity_ chat = conversation(fred);
        EditText chatView = (EditText) chat.findViewById(R.id.chat);
        String plain = app.getString(R.string.plain_banana);

        // The last banana went 4.8 s ago: refused; a tap a moment later (over five seconds since
        // that banana) is sent, however recent the refused tap was.
        Preferences.save(app, "lastBanana", System.currentTimeMillis() - 4800);
        chat.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.slow_down), chatView.getError().toString());
        // A refused tap sets slow_down as the field's error and stores no banana.
        assertNull(lastOf(fred));
        Thread.sleep(300);
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> messagesTo(fred.getEmail(), plain) == 1 && lastOf(fred).isSent());
        // Clearing the error lets the next check see one set by the third tap, which follows a
        // banana just sent and is refused, leaving one banana.
        chatView.setError(null);
        chat.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.slow_down), chatView.getError().toString());
        assertEquals(1, bananas().findByUser(fred).size());

        // A word banana goes out right after that refusal, and the field is empty once it is sent.
        chatView.setText("hi");
        chat.findViewById(R.id.send).performClick();
        String hi = app.getString(R.string.word_banana, "hi");
        waitFor(() -> messagesTo(fred.getEmail(), hi) == 1 && lastOf(fred).isSent());
        assertEquals("", chatView.getText().toString());
    }

    @Test
    public void conversationListsResendsDeletesBlocksAndDeletesFriend() throws Exception {
        User fred = setUp("history.test");
        // An incoming banana from a minute ago and a failed outgoing one from now; the list shows
        // them as rows 0 and 1, the failed one marked error_sending.
        Banana in = new Banana();
        in.setUser(fred);
        in.setType(Banana.BANANA_IN);
        in.setData("yo");
        in.setCreated(System.currentTimeMillis() - 60000);
        bananas().save(in);
        Banana out = new Banana();
        out.setUser(fred);
        out.setType(Banana.BANANA_OUT);
        out.setData("unsent");
        out.setState(Banana.ERROR);
        out.setCreated(System.currentTimeMillis());
        bananas().save(out);

        BananasActivity_ chat = conversation(fred);
        Toolbar toolbar = chat.getToolbar();
        // The toolbar colour comes from the hash of the friend's name.
        assertEquals(Utils.getHashColor(app, "Fred".hashCode()), ((ColorDrawable) toolbar.getBackground()).getColor());
        ListView list = list(chat, R.id.bananas, 2);
        assertEquals("yo", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals(app.getString(R.string.error_sending),
                ((TextView) list.getChildAt(1).findViewById(R.id.text2)).getText().toString());

        // Tapping the failed row opens a list dialog whose second item resends it.
        shadowOf(list).performItemClick(1);
        choose(1); // resend
        waitFor(() -> lastOf(fred).isSent() && messagesTo(fred.getEmail(), "unsent") == 1);

        // A long press opens a dialog whose first item deletes the banana, leaving only the
        // incoming one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        choose(0); // delete
        list(chat, R.id.bananas, 1);
        assertEquals(1, bananas().findByUser(fred).size());

        // Block toggles: the first press blocks Fred and retitles the item unblock, the second
        // unblocks him.
        toolbar.getMenu().performIdentifierAction(R.id.block, 0);
        assertTrue(UserService_.getInstance_(app).getExistingUser(fred.getEmail()).isBlocked());
        assertEquals(app.getString(R.string.unblock), toolbar.getMenu().findItem(R.id.block).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.block, 0);
        assertFalse(UserService_.getInstance_(app).getExistingUser(fred.getEmail()).isBlocked());

        // Deleting the friend removes the user and all his bananas and finishes the conversation.
        toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        assertNull(UserService_.getInstance_(app).getExistingUser(fred.getEmail()));
        assertTrue(bananas().findByUser(fred).isEmpty());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void photoAsksStoragePermissionThenUploadsPickedImageAndOpensIt() throws Exception {
        User fred = setUp("photo.test");
        BananasActivity_ chat = conversation(fred);
        // Without storage permission the attachment button requests WRITE_EXTERNAL_STORAGE and
        // shows no dialog.
        chat.findViewById(R.id.attachment).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        chat.findViewById(R.id.attachment).performClick();
        // With permission granted the button shows a list dialog whose second item starts an
        // ACTION_GET_CONTENT pick for a result.
        choose(1); // pick photo
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The count before upload doubles as the index of the new key below, so the check depends
        // on objects() listing keys in the order they were stored.
        int objects = server.objects().size();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image()));
        waitFor(() -> lastOf(fred) != null && lastOf(fred).isSent());
        Banana photo = lastOf(fred);
        assertEquals(Banana.FILE_OUT, photo.getType());
        assertEquals(objects + 1, server.objects().size());
        assertTrue(photo.getData().endsWith(server.objects().keySet().toArray()[objects].toString()));
        // The banana's data, the uploaded object's URL, is what Fred receives.
        assertEquals(1, messagesTo(fred.getEmail(), photo.getData()));

        ListView list = list(chat, R.id.bananas, 1);
        waitFor(() -> ((Banana) list.getAdapter().getItem(0)).isSent());
        // Tapping the sent photo opens ImageActivity_ with that URL as its "url" extra; its
        // toolbar takes the conversation's colour.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(photo.getData(), open.getStringExtra("url"));
        ImageActivity_ image = Robolectric.buildActivity(ImageActivity_.class, open).setup().get();
        assertEquals(Utils.getHashColor(app, "Fred".hashCode()),
                ((ColorDrawable) image.getToolbar().getBackground()).getColor());
    }

    @Test
    public void sharedTextOpensWordOrAddDialogAndSharedImageGoesToNextFriendTapped() throws Exception {
        User fred = setUp("share.test");
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{fred.getEmail()}).putExtra(Intent.EXTRA_TEXT, "hello");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, text).setup().get();
        // A shared text naming a known friend in EXTRA_EMAIL opens the word dialog titled for Fred
        // with the text filled in.
        MaterialDialog word = dialog(main, "WordDialog");
        assertEquals(app.getString(R.string.banana_for, "Fred"), word.getTitleView().getText().toString());
        assertEquals("hello", field(word, R.id.word).getText().toString());

        // The same share naming an unknown address opens NewUserDialog with that address filled
        // in.
        text.putExtra(Intent.EXTRA_EMAIL, new String[]{"stranger@share.test"});
        main = Robolectric.buildActivity(MainActivity_.class, text).setup().get();
        assertEquals("stranger@share.test", field(dialog(main, "NewUserDialog"), R.id.email).getText().toString());

        Uri image = image();
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        main = Robolectric.buildActivity(MainActivity_.class, share).setup().get();
        ListView users = list(main, R.id.users, 1);
        // With an image shared, tapping a friend opens the conversation with it; a second tap
        // opens it without imageUri, so the image is handed on only once.
        shadowOf(users).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BananasActivity_.class.getName(), open.getComponent().getClassName());
        shadowOf(users).performItemClick(0); // the image goes once only
        assertNull(shadowOf(main).getNextStartedActivity().getExtras().get("imageUri"));
        int objects = server.objects().size();
        // Building the conversation from the first intent uploads the image: one new object and a
        // FILE_OUT banana sent to Fred.
        Robolectric.buildActivity(BananasActivity_.class, open).setup();
        waitFor(() -> lastOf(fred) != null && lastOf(fred).isSent());
        assertEquals(Banana.FILE_OUT, lastOf(fred).getType());
        assertEquals(objects + 1, server.objects().size());
    }
}
