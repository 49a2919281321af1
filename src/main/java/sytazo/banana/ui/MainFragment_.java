/*
 * Subclass of MainFragment that supplies its services, binds its views and list listeners, saves
 * and restores its instance state, and moves the marked methods onto other threads. onCreate fills
 * the fields and restores state before the parent's onCreate runs; onViewCreated then binds the
 * views and calls afterViews. UI-thread methods are posted to a main-looper handler. Background
 * methods go to BackgroundExecutor, which passes any throwable to the default uncaught exception
 * handler.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.adapter.UserAdapter_;
import sytazo.banana.app.BananaApp_;
import sytazo.banana.bean.BananaService_;
import sytazo.banana.bean.BusProvider_;
import sytazo.banana.bean.NotificationService_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.dao.UserDao_;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.view.BananaListView;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed while init_ registers the view listener, then
        // the previous one is put back for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so services and restored state are set before
        // MainFragment.onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has produced the content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent creates no view, the main_fragment layout is inflated without being
        // attached to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        bananaApp = BananaApp_.getInstance();
        busProvider = BusProvider_.getInstance_(getActivity());
        userService = UserService_.getInstance_(getActivity());
        userAdapter = UserAdapter_.getInstance_(getActivity());
        userDao = UserDao_.getInstance_(getActivity());
        bananaService = BananaService_.getInstance_(getActivity());
        notificationService = NotificationService_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so the view fields are set before afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.empty);
        usersView = ((BananaListView) hasViews.findViewById(R.id.users));
        fabView = ((ImageView) hasViews.findViewById(R.id.fab));
        View view_users = hasViews.findViewById(R.id.users);
        if (view_users!= null) {
            AdapterView<?> adapterView_users = ((AdapterView<?> ) view_users);
            adapterView_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    // Long clicks are connected by the listener below.
                    onUserClick(position);
                }
            }
            );
            adapterView_users.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    onUserLongClick(position);
                    // Returning true consumes the long press, so no ordinary item click follows
                    // it.
                    return true;
                }
            }
            );
        }
        // Called last so afterViews sees the bound views and listeners.
        afterViews();
    }

    /**
     * Marked for the Otto bus so posted events reach MainFragment's handling.
     */
    @Override
    @Subscribe
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match restoreSavedInstanceState_; usersViewState keeps the list's scroll
        // position across recreation.
        outState.putBoolean("working", working);
        outState.putParcelable("usersViewState", usersViewState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first start the bundle is null and the fields keep their defaults.
        if (savedInstanceState!= null) {
            working = savedInstanceState.getBoolean("working");
            usersViewState = savedInstanceState.getParcelable("usersViewState");
        }
    }

    @Override
    public void showToast(final String text) {
        // A post is always queued, even from the main thread, so these methods return before the
        // work runs; in onUserClick the shared text stays set until the posted dialog call clears
        // it.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MainFragment_.super.showToast(text);
            }
        });
    }

    @Override
    public void hideActionButton() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MainFragment_.super.hideActionButton();
            }
        });
    }

    @Override
    public void refreshAdapter() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MainFragment_.super.refreshAdapter();
            }
        });
    }

    @Override
    public void showBananaDialog(final User user) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                MainFragment_.super.showBananaDialog(user);
            }
        });
    }

    @Override
    public void deleteActionUsers(final List<User> selectedUsers) {
        // An empty serial means deletions are not queued behind other tasks; the reload each one
        // ends with goes to the serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainFragment_.super.deleteActionUsers(selectedUsers);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void recreateList() {
        // Serial "true" makes reloads run one after another in the order they were submitted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "true") {
            @Override
            public void execute() {
                try {
                    MainFragment_.super.recreateList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MainFragment build() {
            MainFragment_ fragment_ = new MainFragment_();
            // The fragment gets an empty arguments bundle.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
