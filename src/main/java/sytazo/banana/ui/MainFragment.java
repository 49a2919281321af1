/*
 * Shows the stored users in a list. From the list the user can open one user's bananas screen, add
 * users through a floating button, or pick several rows in a contextual action mode to delete them
 * or send them bananas. Users are loaded on a serial background task and shown through
 * refreshAdapter on the UI thread; loading reruns on resume, after a delete, and on refresh events
 * from the bus. Content shared into the app (text, an email address or an image) is read from the
 * activity's intent after the views are bound and held in text or imageUri until a row is tapped.
 * The action mode state lives in actionMode and actionUsers, which the click handlers, the mode
 * callback and onPause all update.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.adapter.UserAdapter;
import sytazo.banana.bean.BananaService;
import sytazo.banana.bean.NotificationService;
import sytazo.banana.bean.UserService;
import sytazo.banana.dao.UserDao;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Utils;
import sytazo.banana.view.BananaListView;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.main_fragment)
public class MainFragment extends ParentFragment {

    private static final String TAG = MainFragment.class.getSimpleName();

    @Bean
    public UserAdapter userAdapter;

    @Bean
    public UserService userService;

    @Bean
    public BananaService bananaService;

    @ViewById(R.id.empty)
    public View emptyView;

    @ViewById(R.id.fab)
    public ImageView fabView;

    @ViewById(R.id.users)
    public BananaListView usersView;

    @SystemService
    public InputMethodManager inputMethodManager;

    @Bean
    public UserDao userDao;

    @Bean
    public NotificationService notificationService;

    @InstanceState
    public Parcelable usersViewState;

    /**
     * Users picked in the current action mode, in tap order and without duplicates; the list is
     * cleared when a new mode is created, not when one ends.
     */
    private ArrayList<User> actionUsers = new ArrayList<>();

    /**
     * True only while the button's slide-down animation runs, so repeated scroll events don't
     * restart it.
     */
    private boolean hiding;

    /**
     * Last list loaded by recreateList; it is written on a background thread and read by
     * refreshAdapter on the UI thread.
     */
    private List<User> users;

    /**
     * Shared text not yet sent; showBananaDialog passes it to the dialog and then clears it.
     */
    private String text;

    /**
     * Shared image held until the user taps a row; it is cleared once it has been handed to the
     * bananas screen.
     */
    private Uri imageUri;

    public static final String IMAGE_URI = "imageUri";

    /**
     * First visible row at the previous scroll event, compared with the new one to tell the scroll
     * direction.
     */
    private double lastFirstVisibleItem;

    /**
     * Null whenever no contextual mode is open; the click handler uses this to tell selection taps
     * from normal taps.
     */
    private ActionMode actionMode;

    /**
     * Creating the mode resets the selection, the delete and banana actions act on actionUsers,
     * and destroying the mode unchecks the rows.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.main_fragment_context, menu);
            // Starting from an empty selection works because onUserLongClick checks the pressed
            // row only after this callback returns.
            actionUsers.clear();
            usersView.clearChoices();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so it is not redrawn.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Respond to clicks on the actions in the CAB
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.delete:
                    bananaApp.sendClick(TAG + "-Delete");
                    // Deletion runs in the background over a copy of the selection, so a new action
                    // mode clearing actionUsers can't disturb that loop.
                    deleteActionUsers(new ArrayList<>(actionUsers));
                    mode.finish();
                    break;
                case R.id.banana:
                    bananaApp.sendClick(TAG + "-Banana");
                    sendBananas();
                    mode.finish();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clearChoiceMode();
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as text, imageUri and actionUsers across
        // activity recreation instead of building a fresh fragment.
        setRetainInstance(true);
    }

    private void sendBananas() {
        // The dialog is created before mode.finish() runs; finishing unchecks the rows but leaves
        // actionUsers as it is.
        DialogFragment dialog = WordDialog.getInstance(actionUsers);
        dialog.show(getActivity().getFragmentManager(), WordDialog.TAG);
    }

    /**
     * Ends selection: it drops the mode reference, unchecks every row and, through a posted task,
     * returns the list to no-choice mode after the pending UI work.
     */
    private void clearChoiceMode() {
        actionMode = null;
        usersView.clearChoices();
        for (int i = 0; i < usersView.getCount(); i++) {
            usersView.setItemChecked(i, false);
        }
        usersView.post(new Runnable() {
            public void run() {
                usersView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open action mode is finished when the fragment pauses (its destroy callback clears
        // the choices), so no selection survives going to the background.
        if (actionMode != null) {
            actionMode.finish();
        } else {
            clearChoiceMode();
        }
    }

    /**
     * Deletes each selected user in turn off the UI thread, then reloads the list; an empty
     * selection only triggers the reload.
     */
    @Background
    public void deleteActionUsers(List<User> selectedUsers) {
        for (User user : selectedUsers) {
            userService.deleteUser(user);
        }
        recreateList();
    }

    @ItemClick(R.id.users)
    public void onUserClick(int pos) {
        if (actionMode != null) {
            bananaApp.sendClick(TAG + "-UserSelect");
            handleContextAction(pos);
        } else {
            bananaApp.sendClick(TAG + "-User");
            // pos indexes the adapter, which holds the rows on screen.
            User user = userAdapter.getItem(pos);
            // Pending shared text wins over a pending image; with neither, the row just opens that
            // user's bananas screen.
            if (Utils.isNotEmpty(text)) {
                showBananaDialog(user);
            } else if (imageUri != null) {
                Intent intent = new Intent(getActivity(), BananasActivity_.class);
                // With CLEAR_TOP, a bananas screen already in the task is brought to the front and
                // the activities above it are closed, instead of another copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(User.TAG, user);
                intent.putExtra(IMAGE_URI, imageUri);
                startActivity(intent);
                openActivityAnimation();
                // Cleared so the image goes to one user only; a later tap opens the plain screen.
                imageUri = null;
            } else {
                Intent intent = new Intent(getActivity(), BananasActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(User.TAG, user);
                startActivity(intent);
                openActivityAnimation();
            }
        }
    }

    /**
     * Brings actionUsers in line with the row's check state, which the list has already toggled
     * for this tap in multiple-choice mode. Example: with rows 0 and 2 selected the title shows 2;
     * tapping row 2 unchecks it and the title shows 1; tapping row 0 empties the selection and
     * finishes the mode, whose destroy callback clears the choices.
     */
    private void handleContextAction(int pos) {
        User user = userAdapter.getItem(pos);
        boolean checked = usersView.isItemChecked(pos);
        if (checked) {
            // The contains check keeps each user once even when a checked row is reported again,
            // as happens with the long press below.
            if (!actionUsers.contains(user)) {
                actionUsers.add(user);
            }
        } else {
            actionUsers.remove(user);
        }
        int size = actionUsers.size();
        if (size > 0) {
            actionMode.setTitle(getString(R.string.selected, size));
        } else {
            actionMode.finish();
        }
    }

    @ItemLongClick(R.id.users)
    public void onUserLongClick(int pos) {
        // Multiple choice must be switched on before the row is checked, because it is switched
        // off after each mode ends.
        usersView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        bananaApp.sendClick(TAG + "-UserLong");
        if (actionMode == null) {
            // The mode is started before the row is checked, because creating it clears both the
            // choices and actionUsers; a long press during an open mode reuses that mode.
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
        usersView.setItemChecked(pos, true);
        handleContextAction(pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize}).recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        recreateList();
    }

    /**
     * Runs on the serial "true" queue, so reloads from resume, deletes and events don't overlap;
     * the result is shown through refreshAdapter.
     */
    @Background(serial = "true")
    public void recreateList() {
        users = userService.getUsers();
        refreshAdapter();
    }

    @UiThread
    public void refreshAdapter() {
        // The scroll position is saved on the UI thread before new data is shown and restored
        // below, so reloading doesn't jump the list to the top.
        usersViewState = usersView.onSaveInstanceState();
        // Utils.isEmpty decides between the empty view and the list; the adapter is refilled
        // either way.
        if (Utils.isEmpty(users)) {
            emptyView.setVisibility(View.VISIBLE);
            usersView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            usersView.setVisibility(View.VISIBLE);
        }
        userAdapter.clear();
        userAdapter.addAll(users);
        userAdapter.notifyDataSetChanged();
        usersView.onRestoreInstanceState(usersViewState);
    }

    @Override
    public void afterViews() {
        super.afterViews();
        usersView.setAdapter(userAdapter);
        usersView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling down (first visible row rising, say from 3 to 5) hides the button,
                // scrolling up (from 5 to 2) shows it, and an unchanged index does nothing.
                if (lastFirstVisibleItem < firstVisibleItem) {
                    hideActionButton();
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    showActionButton();
                }
                lastFirstVisibleItem = firstVisibleItem;
            }

        });

        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialog = NewUserDialog.getInstance(null);
                dialog.show(getActivity().getFragmentManager(), NewUserDialog.TAG);
            }
        });

        // Shared content is read only on a fresh start, so restoring from saved state does not
        // reopen dialogs or apply the share again.
        if (!isFromSavedInstance()) {
            resolveIntentSend();
        }
    }

    @UiThread
    public void hideActionButton() {
        // Skipped when the button is already gone or is being hidden; it is set to GONE only when
        // the animation ends.
        if (fabView.getVisibility() != View.GONE && !hiding) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    hiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hiding = false;
                    fabView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fabView.startAnimation(animation);
        }
    }

    private void showActionButton() {
        // The button is made visible at the start of the slide-up so the animation can be seen;
        // nothing happens if it is already visible.
        if (fabView.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fabView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fabView.startAnimation(animation);
        }
    }

    /**
     * Handles ACTION_SEND only. A type such as "image/png" stores the stream URI for a later row
     * tap. Otherwise the first EXTRA_EMAIL address is looked up: a known user gets the word dialog
     * at once, an unknown non-empty address opens the new user dialog prefilled with it, and with
     * no address the text waits for a tapped row.
     */
    private void resolveIntentSend() {
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action)) {
            if (Utils.isNotEmpty(type) && type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {

                    String mail = null;
                    User user = null;
                    String[] data = extras.getStringArray(Intent.EXTRA_EMAIL);
                    if (data != null && data.length > 0) {
                        mail = data[0];
                        user = userService.getExistingUser(mail);
                    }
                    text = extras.getString(Intent.EXTRA_TEXT);
                    // The subject is the fallback when the share has no body text.
                    if (Utils.isEmpty(text)) {
                        text = extras.getString(Intent.EXTRA_SUBJECT);
                    }

                    if (user != null) {
                        showBananaDialog(user);
                    } else if (Utils.isNotEmpty(mail)) {
                        DialogFragment dialog = NewUserDialog.getInstance(mail);
                        dialog.show(getActivity().getFragmentManager(), NewUserDialog.TAG);
                    }
                }

            }
        }
    }

    @UiThread
    public void showBananaDialog(User user) {
        DialogFragment dialog = WordDialog.getInstance(user, text);
        dialog.show(getActivity().getFragmentManager(), WordDialog.TAG);
        // Cleared after the dialog is shown so the same text is used only once.
        text = null;
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // A user or banana change reloads the list, "bananaSend" sends to one user directly,
        // "wordBananaSend" opens the word dialog, and send results show a toast; a failure is also
        // reported as an app event.
        if (event.isEventCode("refreshUser") || event.isEventCode("bananaCreated")) {
            recreateList();
        } else if (event.isEventCode("bananaSend")) {
            User user = (User) event.getValue();
            bananaService.sendBananas(Arrays.asList(user));
        } else if (event.isEventCode("wordBananaSend")) {
            User user = (User) event.getValue();
            showBananaDialog(user);
        } else if (event.isEventCode("bananasSent")) {
            showToast(getString(R.string.bananas_sent));
        } else if (event.isEventCode("bananaSentFail")) {
            showToast(getString(R.string.send_fail));
            bananaApp.sendAppEvent(TAG + "-SendFail");
        }
    }

    @Override
    public String tag() {
        return TAG;
    }

}
