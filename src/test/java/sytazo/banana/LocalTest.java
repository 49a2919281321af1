/*
 * Tests the local side of the app: the friend list adapter, the per-user banana adapter, the event
 * bus, and user deletion, all built on the shared app context. Bananas are written straight to the
 * DAO through save. The adapters then render rows with getView into a throwaway FrameLayout, and
 * the asserts read text and visibility back by view id. Order inside each test matters: each later
 * save gets a later created time so it becomes the newest, and a preference write only shows up on
 * the next getView call.
 */
package sytazo.banana;

import sytazo.banana.adapter.BananaAdapter_;
import sytazo.banana.adapter.UserAdapter_;
import sytazo.banana.bean.BusProvider_;
import sytazo.banana.bean.UserService;
import sytazo.banana.bean.UserService_;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LocalTest extends BananaTestCase {

    /**
     * Builds a banana from the given fields and stores it through the DAO held by the UserService
     * singleton, so adapters and service queries can find it. The created time decides which
     * banana counts as the newest for a user.
     */
    private Banana save(User user, String type, String state, String data, long created) {
        Banana banana = new Banana();
        banana.setUser(user);
        banana.setType(type);
        banana.setState(state);
        banana.setData(data);
        banana.setCreated(created);
        UserService_.getInstance_(app).bananaDao.save(banana);
        return banana;
    }

    /**
     * Reads the text of a row's view with the given id. The test fails with a NullPointerException
     * if the id is missing, or with a ClassCastException if the view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins the visibility codes of the slice, banana and word-banana views, in that order, so one
     * assertEquals checks all three. The leading empty string makes + join strings instead of
     * adding ints. For example, View.GONE is 8 and View.VISIBLE is 0, so slice hidden, banana
     * shown and word hidden gives "808".
     */
    private static String shown(View row) {
        return "" + row.findViewById(R.id.slice).getVisibility() + row.findViewById(R.id.banana).getVisibility()
                + row.findViewById(R.id.wordBanana).getVisibility();
    }

    @Test
    public void friendRowShowsLastBananaAndButtonsBySetting() {
        User user = friend("row@example.com", "Rita");
        UserAdapter_ adapter = UserAdapter_.getInstance_(app);
        adapter.add(user);
        FrameLayout parent = new FrameLayout(app);
        // A null convertView makes the adapter inflate a new row. The later calls pass that row
        // back in to be rebound. With no bananas stored, the first line shows the no_outgoing
        // text.
        View row = adapter.getView(0, null, parent);
        assertEquals(app.getString(R.string.no_outgoing), text(row, R.id.text1));
        // Base time. Each later save adds one millisecond, so the banana saved last is the newest.
        long t = System.currentTimeMillis();
        save(user, Banana.BANANA_IN, null, "hello", t);
        assertEquals("hello", text(adapter.getView(0, row, parent), R.id.text1));
        save(user, Banana.PEEL, null, null, t + 1);
        assertEquals(app.getString(R.string.you_slipped), text(adapter.getView(0, row, parent), R.id.text1));
        // A sent file-out shows the photo caption text, not the URL held in its data.
        save(user, Banana.FILE_OUT, Banana.SENT, "http://x/p.jpg", t + 2);
        assertEquals(app.getString(R.string.photo_cap), text(adapter.getView(0, row, parent), R.id.text1));

        int v = View.VISIBLE;
        int g = View.GONE;
        // The bananaButtons setting is read on each getView: "banana" shows only the banana
        // button, "bananaWord" only the word button, and "both" shows both.
        Preferences.save(app, "bananaButtons", "banana");
        assertEquals("" + g + v + g, shown(adapter.getView(0, row, parent)));
        Preferences.save(app, "bananaButtons", "bananaWord");
        assertEquals("" + g + g + v, shown(adapter.getView(0, row, parent)));
        Preferences.save(app, "bananaButtons", "both");
        assertEquals("" + g + v + v, shown(adapter.getView(0, row, parent)));
        // Blocking the user overrides the setting even while "both" is stored: only the slice
        // shows and both buttons are hidden.
        user.block();
        assertEquals("" + v + g + g, shown(adapter.getView(0, row, parent)));
    }

    @Test
    public void bananaRowLayoutAndSecondLineByTypeAndState() {
        User user = friend("rows@example.com", "Bob");
        // Starting one minute back keeps every created time, from t to t plus 4 ms, in the past.
        long t = System.currentTimeMillis() - 60000;
        save(user, Banana.BANANA_IN, null, "yo", t);
        save(user, Banana.BANANA_OUT, Banana.CREATED, "a", t + 1);
        save(user, Banana.BANANA_OUT, Banana.ERROR, "b", t + 2);
        save(user, Banana.BANANA_OUT, Banana.SENT, "c", t + 3);
        save(user, Banana.FILE_OUT, Banana.CREATED, null, t + 4);
        BananaAdapter_ adapter = BananaAdapter_.getInstance_(app);
        // The index-based asserts below expect findByUser to return the bananas in the order they
        // were saved, oldest first.
        adapter.addAll(UserService_.getInstance_(app).bananaDao.findByUser(user));
        FrameLayout parent = new FrameLayout(app);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, parent));
        }
        // Incoming rows use a layout with bananaIn and show the sender name plus the time.
        // Outgoing rows use bananaOut and show the send state on their second line: CREATED shows
        // sending, ERROR shows error_sending, and SENT shows the time.
        assertNotNull(rows.get(0).findViewById(R.id.bananaIn));
        assertEquals("yo", text(rows.get(0), R.id.text1));
        assertEquals("Bob, " + Utils.getTimeString(t), text(rows.get(0), R.id.text2));
        assertNotNull(rows.get(1).findViewById(R.id.bananaOut));
        assertEquals(app.getString(R.string.sending), text(rows.get(1), R.id.text2));
        assertEquals(app.getString(R.string.error_sending), text(rows.get(2), R.id.text2));
        assertEquals(Utils.getTimeString(t + 3), text(rows.get(3), R.id.text2));
        // A file-out row has an image and no text1, but its second line still follows the state
        // rule, so CREATED shows sending.
        assertNotNull(rows.get(4).findViewById(R.id.image));
        assertNull(rows.get(4).findViewById(R.id.text1));
        assertEquals(app.getString(R.string.sending), text(rows.get(4), R.id.text2));
    }

    @Test
    public void busDeliversBackgroundPostOnMainThread() throws Exception {
        final List<Thread> threads = new ArrayList<>();
        // This anonymous subscriber records the thread on which each Event arrives. Otto finds it
        // through the @Subscribe annotation and the Event parameter type.
        BusProvider_.getInstance_(app).register(new Object() {
            @Subscribe
            public void onEvent(Event event) {
                threads.add(Thread.currentThread());
            }
        });
        // Posting from a new thread and joining it makes sure sendEvent has returned before idle
        // runs the work queued on the main looper.
        Thread poster = new Thread(() -> BusProvider_.getInstance_(app).sendEvent("x"));
        poster.start();
        poster.join();
        idle();
        assertTrue(events.contains("x"));
        // Exactly one delivery, made on the main looper's thread, even though the post came from a
        // background thread.
        assertEquals(1, threads.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void deleteUserRemovesOnlyTheirBananas() {
        User gone = friend("gone@example.com", "Gus");
        User kept = friend("kept@example.com", "Kim");
        // The created times 1 and 2 are arbitrary; only which user owns each banana matters here.
        save(gone, Banana.BANANA_IN, null, "g", 1L);
        save(kept, Banana.BANANA_IN, null, "k", 2L);
        UserService service = UserService_.getInstance_(app);
        service.deleteUser(gone);
        assertNull(service.getExistingUser("gone@example.com"));
        // The deleted User object still works as a query key and finds no bananas. The other user
        // and their single banana stay.
        assertTrue(service.bananaDao.findByUser(gone).isEmpty());
        assertNotNull(service.getExistingUser("kept@example.com"));
        assertEquals(1, service.bananaDao.findByUser(kept).size());
    }
}
