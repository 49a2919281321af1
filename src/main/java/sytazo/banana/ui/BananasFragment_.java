/*
 * Performs the wiring that the annotations in BananasFragment declare. onCreate runs init_ before
 * the parent's onCreate, so services, system services and saved state are set by the time the
 * parent needs them. onViewCreated then triggers onViewChanged, which looks up the views, attaches
 * click, item, long-click and text listeners, and calls afterViews. It also reroutes
 * refreshAdapter and showToast onto the main looper, runs recreateList on a serial background
 * executor, dispatches menu items, exposes onEvent to the Otto bus, and saves working and
 * scrollState in the instance-state bundle.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.adapter.BananaAdapter_;
import sytazo.banana.app.BananaApp_;
import sytazo.banana.bean.AwsService_;
import sytazo.banana.bean.BananaService_;
import sytazo.banana.bean.BusProvider_;
import sytazo.banana.bean.MapService_;
import sytazo.banana.bean.NotificationService_;
import sytazo.banana.bean.UserService_;
import sytazo.banana.dao.UserDao_;
import sytazo.banana.model.event.Event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BananasFragment_
        extends BananasFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only while init_ and the parent's onCreate run, so listeners
        // registered during that time go to this fragment's notifier. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView there is no view, so lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; otherwise bananas_fragment is inflated without being
        // attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bananas_fragment, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs getActivity() to be non-null, which holds because init_ runs from onCreate.
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        layoutInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        bananaApp = BananaApp_.getInstance();
        busProvider = BusProvider_.getInstance_(getActivity());
        bananaAdapter = BananaAdapter_.getInstance_(getActivity());
        notificationService = NotificationService_.getInstance_(getActivity());
        bananaService = BananaService_.getInstance_(getActivity());
        userService = UserService_.getInstance_(getActivity());
        userDao = UserDao_.getInstance_(getActivity());
        awsService = AwsService_.getInstance_(getActivity());
        mapService = MapService_.getInstance_(getActivity());
        // Restored after injection, so working and scrollState are back before the parent's
        // onCreate runs.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which binds the views and runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BananasFragment_.FragmentBuilder_ builder() {
        return new BananasFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        attachmentView = ((ImageView) hasViews.findViewById(R.id.attachment));
        sendView = ((ImageView) hasViews.findViewById(R.id.send));
        chatView = ((EditText) hasViews.findViewById(R.id.chat));
        containerView = hasViews.findViewById(R.id.container);
        emptyView = hasViews.findViewById(R.id.empty);
        emailView = ((TextView) hasViews.findViewById(R.id.email));
        bananasView = ((ListView) hasViews.findViewById(R.id.bananas));
        dividerView = hasViews.findViewById(R.id.divider);
        // The null checks skip listeners for any view the layout lacks.
        View view_send = hasViews.findViewById(R.id.send);
        if (view_send != null) {
            view_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendClick();
                }
            });
        }
        View view_attachment = hasViews.findViewById(R.id.attachment);
        if (view_attachment != null) {
            view_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAttachmentClick();
                }
            });
        }
        AdapterView<?> view_bananas = ((AdapterView<?> ) hasViews.findViewById(R.id.bananas));
        if (view_bananas != null) {
            view_bananas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onBananaClick(position);
                }
            });
        }
        AdapterView<?> view_bananas1 = ((AdapterView<?> ) hasViews.findViewById(R.id.bananas));
        if (view_bananas1 != null) {
            view_bananas1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onBananaLongClick(position);
                    // Returning true consumes the long press, so a normal item click does not also
                    // fire.
                    return true;
                }
            });
        }
        final TextView view_chat = ((TextView) hasViews.findViewById(R.id.chat));
        if (view_chat != null) {
            view_chat.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every text change runs onChatChange with the chat view.
                    onChatChange(view_chat);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // afterViews runs last, after every view field has been bound.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Parent handlers run first. Only unconsumed items are dispatched here, and unknown ids
        // stay unconsumed.
        boolean isConsumed = super.onOptionsItemSelected(item);
        if (!isConsumed) {
            isConsumed = true;
            int itemId_ = item.getItemId();
            if (itemId_ == R.id.delete) {
                onDeleteClick();
            } else if (itemId_ == R.id.banana) {
                onBananaClick();
            } else if (itemId_ == R.id.block) {
                onBlockClick();
            } else {
                isConsumed = false;
            }
        }
        return isConsumed;
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in restoreSavedInstanceState_.
        outState.putBoolean("working", working);
        outState.putParcelable("scrollState", scrollState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        working = savedInstanceState.getBoolean("working");
        scrollState = savedInstanceState.getParcelable("scrollState");
    }

    @Override
    public void showToast(final String text) {
        // Posting to the main looper lets callers on any thread show a toast; it appears after the
        // current main-thread work.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BananasFragment_.super.showToast(text);
            }
        });
    }

    @Override
    public void refreshAdapter() {
        // Posted to the main looper so that recreateList can call it from its background thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BananasFragment_.super.refreshAdapter();
            }
        });
    }

    @Override
    public void recreateList() {
        // A task with id "", delay 0 and serial "true" queues calls one after another. Any
        // Throwable is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "true") {
            @Override
            public void execute() {
                try {
                    BananasFragment_.super.recreateList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds a BananasFragment_ with an empty argument Bundle; no arguments are added before
     * build.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public BananasFragment build() {
            BananasFragment_ fragment_ = new BananasFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
