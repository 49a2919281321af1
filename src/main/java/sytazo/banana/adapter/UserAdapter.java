/*
 * Renders a list of users as rows. Each row shows a colored circle with the first letter of the
 * user's name or email, a preview of the latest Banana exchanged with that user, and send buttons.
 * Rows are recycled through a ViewHolder kept in the view's tag. Taps post "bananaSend" or
 * "wordBananaSend" events carrying the user to BananaApp, which also records the click. Blocked
 * users get a slice view whose tap shows a toast. For other users, the "bananaButtons" preference
 * decides which send buttons appear.
 */
package sytazo.banana.adapter;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.dao.BananaDao;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean
public class UserAdapter extends ArrayAdapter<User> {

    /**
     * Also serves as the prefix of the click labels sent to BananaApp.
     */
    public static final String TAG = UserAdapter.class.getSimpleName();

    @SystemService
    public LayoutInflater layoutInflater;

    @Bean
    public BananaDao bananaDao;

    @App
    public BananaApp bananaApp;

    private Context context;

    /**
     * Caches the child views of a row so a recycled row skips the findViewById lookups; it is
     * stored as the row's tag.
     */
    static class ViewHolder {
        TextView text1View;
        TextView avatarView;
        TextView text2View;
        TextView nameView;
        CircleImageView imageView;
        ImageView bananaView;
        ImageView wordBananaView;
        View sliceView;
    }

    public UserAdapter(Context context) {
        super(context, R.layout.user_item);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        ViewHolder viewHolder;
        // Rows are built only from user_item, so a recycled convertView always carries a
        // ViewHolder tag for the cast below.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.user_item, parent, false);
            viewHolder  = new ViewHolder();
            viewHolder.text1View = (TextView)view.findViewById(R.id.text1);
            viewHolder.avatarView = (TextView)view.findViewById(R.id.avatar);
            viewHolder.text2View = (TextView)view.findViewById(R.id.text2);
            viewHolder.nameView = (TextView)view.findViewById(R.id.name);
            viewHolder.imageView = (CircleImageView)view.findViewById(R.id.image);
            viewHolder.bananaView = (ImageView)view.findViewById(R.id.banana);
            viewHolder.wordBananaView = (ImageView)view.findViewById(R.id.wordBanana);
            viewHolder.sliceView = view.findViewById(R.id.slice);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }
        final User user = getItem(position);
        String name = user.getNameOrEmail();
        viewHolder.nameView.setText(name);

        // The same name always gives the same hash, so each user keeps a stable avatar color
        // between binds.
        int hash = name.hashCode();
        int color = Utils.getHashColor(context, hash);
        viewHolder.imageView.setImageDrawable(new ColorDrawable(color));

        // Takes the first character without changing its case. This requires getNameOrEmail to be
        // non-empty, or substring throws.
        final String avatar = name.substring(0, 1);
        viewHolder.avatarView.setText(avatar);

        // The DAO is queried every time the row is bound. Incoming and plain items preview their
        // data, peels show the "slipped" text, files show a photo caption, and a user with no
        // banana shows the no_outgoing text.
        Banana last = bananaDao.findLastBanana(user);
        if (last != null) {
            String data = last.getData();
            if (last.isIncoming()) {
                viewHolder.text1View.setText(data);
            } else if (last.isPeel() || last.isPeelOut()) {
                viewHolder.text1View.setText(R.string.you_slipped);
            } else if (last.isFile()){
                viewHolder.text1View.setText(context.getString(R.string.photo_cap));
            } else {
                viewHolder.text1View.setText(data);
            }
        } else {
            viewHolder.text1View.setText(context.getString(R.string.no_outgoing));
        }

        // Listeners are reassigned on every bind because a recycled row would otherwise keep
        // listeners that captured the previously shown user.
        viewHolder.bananaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bananaApp.sendClick(TAG + "-Banana");
                Event bananaSendEvent = new Event("bananaSend");
                bananaSendEvent.setValue(user);
                bananaApp.sendEvent(bananaSendEvent);
            }
        });

        viewHolder.wordBananaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bananaApp.sendClick(TAG + "-CustomBanana");
                Event wordBananaSendEvent = new Event("wordBananaSend");
                wordBananaSendEvent.setValue(user);
                bananaApp.sendEvent(wordBananaSendEvent);
            }
        });

        viewHolder.sliceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, context.getString(R.string.user_is_blocked), Toast.LENGTH_LONG).show();
            }
        });

        // Visibility is set in both branches because recycled rows keep whatever the previous user
        // left. The preference defaults to "bananaWord". An unrecognized value leaves both send
        // buttons as they were.
        if (user.isBlocked()) {
            viewHolder.sliceView.setVisibility(View.VISIBLE);
            viewHolder.bananaView.setVisibility(View.GONE);
            viewHolder.wordBananaView.setVisibility(View.GONE);
        } else {
            viewHolder.sliceView.setVisibility(View.GONE);
            String bananaButtons = Preferences.get(context, "bananaButtons", "bananaWord");
            if ("banana".equals(bananaButtons)) {
                viewHolder.bananaView.setVisibility(View.VISIBLE);
                viewHolder.wordBananaView.setVisibility(View.GONE);
            } else if ("bananaWord".equals(bananaButtons)) {
                viewHolder.bananaView.setVisibility(View.GONE);
                viewHolder.wordBananaView.setVisibility(View.VISIBLE);
            } else if ("both".equals(bananaButtons)) {
                viewHolder.bananaView.setVisibility(View.VISIBLE);
                viewHolder.wordBananaView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
