/*
 * Shows the conversation with one user: a list of the bananas exchanged with that user, a one-word
 * chat box, and an attachment button for photos. onCreate reads the User from the hosting
 * activity's intent extras and loads its bananas through BananaService. They are reloaded on each
 * resume and on bus events through recreateList, which runs on a background thread and hands the
 * list to refreshAdapter on the UI thread. afterViews colours the toolbar, status bar and views
 * from a colour derived from the user's name or email, and it wires the toolbar menu. Words are
 * sent through BananaService; photos go through AwsService after ImageChooserManager calls back
 * once onActivityResult submits the chooser result.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.adapter.BananaAdapter;
import sytazo.banana.bean.AwsService;
import sytazo.banana.bean.BananaService;
import sytazo.banana.bean.MapService;
import sytazo.banana.bean.NotificationService;
import sytazo.banana.bean.UserService;
import sytazo.banana.dao.UserDao;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Bound to the bananas_fragment layout. The annotated fields are filled and the annotated methods
 * wired by the BananasFragment_ subclass, so instances come from newInstance rather than from new
 * on this class.
 */
@EFragment(R.layout.bananas_fragment)
public class BananasFragment extends ParentFragment implements ImageChooserListener {
    private static final String TAG = BananasFragment.class.getSimpleName();

    public static final int TAKE_PHOTO = 33;
    public static final int PICK_PHOTO = 123;

    @ViewById(R.id.bananas)
    public ListView bananasView;

    @ViewById(R.id.chat)
    public EditText chatView;

    @ViewById(R.id.container)
    public View containerView;

    @ViewById(R.id.send)
    public ImageView sendView;

    @ViewById(R.id.attachment)
    public ImageView attachmentView;

    @ViewById(R.id.empty)
    public View emptyView;

    @ViewById(R.id.divider)
    public View dividerView;

    @ViewById(R.id.email)
    public TextView emailView;

    @SystemService
    public LayoutInflater layoutInflater;

    @SystemService
    public InputMethodManager inputMethodManager;

    @Bean
    public NotificationService notificationService;

    @Bean
    public AwsService awsService;

    @Bean
    public BananaService bananaService;

    @Bean
    public UserService userService;

    @Bean
    public UserDao userDao;

    @Bean
    public MapService mapService;

    @Bean
    public BananaAdapter bananaAdapter;

    /**
     * Replaced as a whole by getUserBananas in onCreate and recreateList, and read by
     * refreshAdapter. It is written on a background thread and read on the UI thread.
     */
    private List<Banana> bananas = new ArrayList<>();

    /**
     * Conversation partner read from the activity intent. It is null only when the extra is
     * missing, and in that case onCreate finishes the activity.
     */
    private User user;

    private Uri photoUri;

    /**
     * Recreated for each take or pick request, so onActivityResult submits the result to the
     * chooser that started it.
     */
    private ImageChooserManager imageChooserManager;

    /**
     * ListView scroll position. The subclass saves it under "scrollState" across recreation, and
     * it is reapplied after each adapter refresh.
     */
    @InstanceState
    public Parcelable scrollState;

    /**
     * First item of the inflated toolbar menu; resolveBlockItem retitles it to block or unblock.
     */
    private MenuItem blockItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the intent carries extras; the User arrives as a Serializable under User.TAG.
        user = (User) getActivity().getIntent().getExtras().getSerializable(User.TAG);
        if (user == null) {
            bananaApp.sendAppEvent(TAG + "-UserNull");
            Log.w(TAG, "User can't be null");
            getActivity().finish();
        } else {
            // An image passed in as the "imageUri" extra is uploaded to this user at once.
            Uri imageUri = (Uri) getActivity().getIntent().getExtras().get("imageUri");
            if (imageUri != null) {
                awsService.sendBananaFile(user, imageUri);
            }

            // User details are refreshed from App Engine when Utils.isTime reports that the
            // "updateUser" interval of 1000*60*30 = 1,800,000 ms, which is 30 minutes, has passed.
            if (Utils.isTime(getActivity(), "updateUser", 1000 * 60 * 30)) {
                userService.updateUserFromAppEngine(user, true);
            }

            // Loaded synchronously so the list exists before the views are bound; onResume then
            // reloads it in the background.
            bananas = bananaService.getUserBananas(user);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so bananas sent or received while paused appear.
        recreateList();
        // The keyboard is hidden on a fresh start but left alone when isFromSavedInstance reports
        // a restore.
        if (!isFromSavedInstance()) {
            hideKeyBoard();
        }
        if (user != null) {
            // Clears this user's notification because the conversation is now on screen.
            notificationService.cancelNotification(user);
        }
    }

    /**
     * serial = "true" queues calls on one serial background lane, so overlapping reloads run one
     * after another. The result goes to refreshAdapter, which the subclass posts to the main
     * thread.
     */
    @Background (serial = "true")
    public void recreateList() {
        bananas = bananaService.getUserBananas(user);
        refreshAdapter();
    }

    @UiThread
    public void refreshAdapter() {
        // A non-empty list is shown on grey; an empty one swaps in the empty view on white.
        if (Utils.isNotEmpty(bananas)) {
            bananasView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            containerView.setBackgroundColor(getResources().getColor(R.color.grey));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            bananasView.setVisibility(View.GONE);
            containerView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Contents are replaced rather than merged, so the adapter mirrors the latest bananas
        // list.
        bananaAdapter.clear();
        bananaAdapter.addAll(bananas);
        bananaAdapter.notifyDataSetChanged();
        // Reapplying the last saved scroll state keeps the list where the user left it after the
        // rows are replaced.
        if (scrollState != null) {
            bananasView.onRestoreInstanceState(scrollState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs before the subclass puts scrollState into outState, so the saved bundle holds the
        // position at this moment.
        scrollState = bananasView.onSaveInstanceState();
    }

    @Override
    public void afterViews() {
        super.afterViews();

        if (user != null) {
            getToolbar().setTitle(user.getNameOrEmail());
            // The same name or email yields the same hash, so the toolbar, status bar, email
            // strip, divider, cursor and attachment icon all take one colour per user.
            int hashColor = Utils.getHashColor(getActivity(), user.getNameOrEmail().hashCode());
            getToolbar().setBackgroundColor(hashColor);

            // Status bar colouring needs API 21. Clearing the translucent flag and enabling
            // system-bar drawing lets setStatusBarColor take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getActivity().getWindow().setStatusBarColor(Utils.getDarkerColor(hashColor));
            }

            Utils.setCursorDrawableColor(chatView, hashColor);
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(user.getEmail());
            emailView.setBackgroundColor(hashColor);
            dividerView.setBackgroundColor(hashColor);
            // The list background is a faded copy of the user colour, adjusted with factor .2f.
            int alpha = Utils.adjustAlpha(hashColor, .2f);
            bananasView.setBackgroundColor(alpha);
            attachmentView.setColorFilter(hashColor);
        } else {
            emailView.setVisibility(View.GONE);
        }

        getToolbar().setNavigationIcon(R.drawable.ic_up);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation returns to MainActivity with CLEAR_TOP, which removes activities
                // stacked above it, and then plays the closing animation.
                MainActivity_
                        .intent(getActivity())
                        .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
                closeActivityAnimation();
            }
        });

        getToolbar().inflateMenu(R.menu.bananas_fragment);
        // Relies on block being the first item of the bananas_fragment menu.
        blockItem = getToolbar().getMenu().getItem(0);
        resolveBlockItem();
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {
                    case R.id.delete:
                        onDeleteClick();
                        break;
                    case R.id.block:
                        onBlockClick();
                        break;
                }
                return false;
            }
        });

        bananasView.setAdapter(bananaAdapter);

        // Rows fill from the bottom of the list, next to the chat box.
        bananasView.setStackFromBottom(true);

        String randomBanana = Utils.getRandomBananaAdjective(getActivity());
        chatView.setHint(randomBanana);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // refreshUser and bananaUpdated keep the current position: they disable transcript mode
        // and save the scroll state before reloading. bananaCreated instead uses ALWAYS_SCROLL, so
        // the list jumps to the bottom to show the new row.
        if (event.isEventCode("refreshUser")) {
            getToolbar().setTitle(user.getNameOrEmail());
            bananasView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            scrollState = bananasView.onSaveInstanceState();
            recreateList();
        } else if (event.isEventCode("bananaCreated")) {
            bananasView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            recreateList();
        } else if (event.isEventCode("bananaUpdated")) {
            bananasView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            scrollState = bananasView.onSaveInstanceState();
            recreateList();
        }
    }

    @OptionsItem(R.id.banana)
    public void onBananaClick() {
        bananaApp.sendClick(TAG + "-Banana");

        DialogFragment dialog = WordDialog.getInstance(user);
        dialog.show(getActivity().getFragmentManager(), WordDialog.TAG);
    }

    /**
     * The title names the available action: unblock for a blocked user, block otherwise. It does
     * nothing before the menu is inflated or without a user.
     */
    private void resolveBlockItem() {
        if (user != null && blockItem != null) {
            if (user.isBlocked()) {
                blockItem.setTitle(R.string.unblock);
            } else {
                blockItem.setTitle(R.string.block);
            }
        }
    }

    @OptionsItem(R.id.block)
    public void onBlockClick() {
        // Toggles the block flag and persists it through UserDao before retitling the menu item.
        if (user.isBlocked()) {
            bananaApp.sendClick(TAG + "-Unblock");
            user.unblock();
        } else {
            bananaApp.sendClick(TAG + "-Block");
            user.block();
        }
        userDao.save(user);
        resolveBlockItem();

    }

    @Override
    public String tag() {
        return TAG;
    }

    /**
     * Returns the subclass so that injection and view binding take place.
     */
    public static Fragment newInstance() {
        return new BananasFragment_();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retains the fragment across configuration changes, so bananas, user and
        // imageChooserManager survive rotation.
        setRetainInstance(true);
    }

    @OptionsItem(R.id.delete)
    public void onDeleteClick() {
        // Deletes the user through UserService, then closes the screen with its animation.
        userService.deleteUser(user);
        getActivity().finish();
        closeActivityAnimation();
    }

    @TextChange(R.id.chat)
    public void onChatChange(TextView textView) {
        String s = textView.getText().toString();

        // Any space shows the one-word error; sending still keeps only the first word.
        if (s.contains(" ")) {
            chatView.setError(getString(R.string.one_word_limit));
        } else {
            chatView.setError(null);
        }

        // The attachment button shows only while the field is empty, so a send is either a word or
        // a photo.
        if (Utils.isNotEmpty(s)) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
        }
    }

    @Click (R.id.send)
    public void onSendClick() {
        bananaApp.sendClick(TAG + "-Send");

        long now = System.currentTimeMillis();
        long last = Preferences.get(getActivity(), "lastBanana", 0l);

        String word = chatView.getText().toString();
        // An empty field sends a plain banana, throttled to one per five seconds using the
        // "lastBanana" timestamp, which is saved only when a banana is sent.
        if (Utils.isEmpty(word)) {
            // a plain banana is only sent if the last one is more than five seconds old
            if ((now - last) > 5 * 1000) {
                Preferences.save(getActivity(), "lastBanana", now);
                bananaService.sendBananas(Arrays.asList(user));
            } else {
                chatView.setError(getString(R.string.slow_down));
            }
        } else {
            // Keeps only the text before the first space, so "big yellow" sends "big". The chat
            // box is cleared only after a word send.
            int index = word.indexOf(" ");
            if (index > -1) {
                word = word.substring(0, index);
            }
            bananaService.sendBananas(Arrays.asList(user), getString(R.string.word_banana, word));
            chatView.setText(null);
        }
    }

    private void hideKeyBoard() {
        inputMethodManager.hideSoftInputFromWindow(chatView.getWindowToken(), 0);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard closed when the window regains
        // focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Tapping an outgoing banana that was not sent opens the delete/resend dialog; tapping a file
     * banana opens its image. Positions index the adapter, which holds the rows on screen.
     */
    @ItemClick(R.id.bananas)
    public void onBananaClick(int position) {
        bananaApp.sendClick(TAG + "-BananaItem");
        Banana banana = bananaAdapter.getItem(position);
        if (banana.isOutgoing() && !banana.isSent()) {
            showClickDialog(banana);
        } else if (banana.isFile()) {
            int hashColor = Utils.getHashColor(getActivity(), user.getNameOrEmail().hashCode());
            ImageActivity_
                    .intent(getActivity())
                    .url(banana.getData())
                    .hashColor(hashColor)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .start();
        }
    }

    @ItemLongClick (R.id.bananas)
    public void onBananaLongClick(int position) {
        // A long press offers delete or resend for any outgoing banana, sent or not, whereas a tap
        // does so only for unsent ones.
        Banana banana = bananaAdapter.getItem(position);
        if (banana.isOutgoing()) {
            showClickDialog(banana);
        }
    }

    private void showClickDialog(final Banana banana) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.select_action)
                .titleColorRes(R.color.accent)
                .contentColorRes(R.color.primary_text)
                .items(R.array.bananaDialogActions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which indexes R.array.bananaDialogActions: 0 deletes and 1 resends, so
                        // the array order must match these cases.
                        switch (which) {
                            case 0:
                                bananaApp.sendClick(TAG + "-Delete");
                                bananaService.deleteBanana(banana);
                                break;

                            case 1:
                                bananaApp.sendClick(TAG + "-Resend");
                                bananaService.resendBanana(banana);
                                break;
                        }
                    }
                })
                .show();
    }

    @Click(R.id.attachment)
    public void onAttachmentClick() {
        // Without the storage permission, it is requested instead; once granted, the callback runs
        // this method again to show the dialog.
        if (Assent.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.select_action)
                    .titleColorRes(R.color.accent)
                    .contentColorRes(R.color.primary_text)
                    .items(R.array.attachmentItems)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // 0 takes a photo and 1 picks one, matching the order of
                            // R.array.attachmentItems.
                            switch (which) {
                                case 0:
                                    bananaApp.sendClick(TAG + "-TakePhoto");
                                    takePhoto();
                                    break;

                                case 1:
                                    bananaApp.sendClick(TAG + "-PickPhoto");
                                    pickPhoto();
                                    break;
                            }
                        }
                    })
                    .show();
        } else {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet permissionResultSet) {
                    if (permissionResultSet.allPermissionsGranted()) {
                        onAttachmentClick();
                    }
                }
            }, 83, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Builds a fresh manager for each request, so only the latest chooser receives the result. Any
     * failure to start shows the can_not_send_image toast.
     */
    private void takePhoto() {
        try {
            imageChooserManager = new ImageChooserManager(this, 294);
            imageChooserManager.setImageChooserListener(this);
            imageChooserManager.choose();
        } catch (Exception e) {
            showToast(getString(R.string.can_not_send_image));
            e.printStackTrace();
        }

    }

    private void pickPhoto() {
        try {
            imageChooserManager = new ImageChooserManager(this, 291);
            imageChooserManager.setImageChooserListener(this);
            imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.can_not_send_image));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are forwarded; a cancelled capture or pick is dropped.
        if (resultCode == Activity.RESULT_OK) {
            // 291 = pick picture, 294 = capture picture
            if (requestCode == 291 || requestCode == 294) {
                // Relies on imageChooserManager still holding the chooser set by takePhoto or
                // pickPhoto; setRetainInstance keeps it across rotation.
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {
        // Only the first chosen image is used, and its thumbnail file, not the full image, is
        // uploaded as a file Uri.
        ChosenImage image = chosenImages.getImage(0);
        String filePathThumbnail = image.getFileThumbnail();
        awsService.sendBananaFile(user, Uri.fromFile(new File(filePathThumbnail)));
        bananaApp.sendAppEvent(TAG + "-Photo");
    }

    @Override
    public void onImageChosen(ChosenImage chosenImage) {
        // Uploads the thumbnail file to this user, as onImagesChosen does.
        String filePathThumbnail = chosenImage.getFileThumbnail();
        awsService.sendBananaFile(user, Uri.fromFile(new File(filePathThumbnail)));
        bananaApp.sendAppEvent(TAG + "-Photo");
    }

    @Override
    public void onError(String s) {
        // Any chooser error shows the same toast as a failed start and logs a PhotoFail event.
        showToast(getString(R.string.can_not_send_image));
        bananaApp.sendAppEvent(TAG + "-PhotoFail");
    }
}
