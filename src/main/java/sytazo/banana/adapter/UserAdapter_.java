/*
 * Concrete subclass that builds UserAdapter through a static factory and fills its injected
 * fields. The inflater comes from the stored context, BananaApp from its singleton, and BananaDao
 * is created with the same context.
 */
package sytazo.banana.adapter;

import sytazo.banana.app.BananaApp_;
import sytazo.banana.dao.BananaDao_;

import android.content.Context;
import android.view.LayoutInflater;

public final class UserAdapter_ extends UserAdapter {

    private Context context_;

    private UserAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static UserAdapter_ getInstance_(Context context) {
        return new UserAdapter_(context);
    }

    private void init_() {
        layoutInflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        bananaApp = BananaApp_.getInstance();
        bananaDao = BananaDao_.getInstance_(context_);
    }

    /**
     * Re-runs init_, so all three injected fields, including a new BananaDao, follow the new
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
