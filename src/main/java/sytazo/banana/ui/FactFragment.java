/*
 * Shows the "fact" string from the hosting activity's launch intent in a text view; when no fact
 * is present it finishes the host activity.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.utils.Utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fact_fragment)
public class FactFragment extends ParentFragment {

    private static final String TAG = FactFragment.class.getSimpleName();
    private String fact;

    @ViewById(R.id.text)
    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fact comes from the activity's intent extras, not from fragment arguments, because
        // newInstance passes none.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            fact = extras.getString("fact");
        }
        // With no fact the host is finished, but onCreate still returns normally, so afterViews
        // may still run and set empty text.
        if (Utils.isEmpty(fact)) {
            getActivity().finish();
            Log.w(TAG, "No fact");
        }
    }

    @Override
    public void afterViews() {
        super.afterViews();
        textView.setText(fact);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String tag() {
        return TAG;
    }

    public static Fragment newInstance() {
        return new FactFragment_();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is retained, so the fact it read survives configuration changes without
        // being read from the intent again.
        setRetainInstance(true);
    }
}
