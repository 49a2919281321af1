package sytazo.banana.adapter;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Subclass that fills the injected inflater right after construction.
 */
public final class BananaAdapter_
    extends BananaAdapter
{

    private Context context_;

    private BananaAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static BananaAdapter_ getInstance_(Context context) {
        return new BananaAdapter_(context);
    }

    private void init_() {
        // Sets the inflater field that the base class declares but does not assign.
        layoutInflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Replaces the context and reloads the inflater from it; the base class keeps its original
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
