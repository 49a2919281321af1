/*
 * Fragment with a subscribe toggle: each click flips an in-memory flag and switches the button's
 * text and colour between the subscribed and unsubscribed styles.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.widget.TextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.channels_fragment)
public class ChannelsFragment extends ParentFragment {

    private static final String TAG = ChannelsFragment.class.getSimpleName();
    /**
     * Starts false and is never saved, so a recreated fragment shows "subscribe" again.
     */
    private boolean subscribed;

    @ViewById(R.id.subscribe)
    public TextView subscribeView;

    @Override
    public String tag() {
        return TAG;
    }

    @Click(R.id.subscribe)
    public void onSubscribeClick() {
        subscribed = !subscribed;
        if (subscribed) {
            subscribeView.setText(getString(R.string.subscribed));
            subscribeView.setTextColor(getResources().getColor(R.color.primary));
        } else {
            subscribeView.setText(getString(R.string.subscribe));
            subscribeView.setTextColor(getResources().getColor(R.color.primary_text));
        }
    }
}
