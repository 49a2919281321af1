/*
 * Renders a list of Banana items as chat-style rows. getView picks a layout from the item's kind:
 * left, right, file-left, file-right or plain. It then fills the message text or image and the
 * icon, and writes a second line that shows the sender and time or, for outgoing items, the send
 * state. A new row is inflated on every call, and Utils.getTimeString formats the creation time.
 */
package sytazo.banana.adapter;

import sytazo.banana.R;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.utils.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean
public class BananaAdapter extends ArrayAdapter<Banana> {
    @SystemService
    public LayoutInflater layoutInflater;

    private Context context;

    /**
     * The resource id handed to ArrayAdapter is only its default; getView below inflates its own
     * layout for each item.
     */
    public BananaAdapter(Context context) {
        super(context, R.layout.banana_item_left);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Banana banana = getItem(position);
        View v;
        // The checks run top to bottom and the first match wins. The exact "fileOut"/"fileIn"
        // tests must come before the substring tests, because "fileOut" also contains "Out" and
        // would otherwise get the text layout banana_item_right.
        if (banana.isIncoming() || banana.isPeel()) {
            v = inflater.inflate(R.layout.banana_item_left, parent, false);
        } else if (banana.isType("fileOut")) {
            v = inflater.inflate(R.layout.banana_item_file_right, parent, false);
        } else if (banana.isType("fileIn")) {
            v = inflater.inflate(R.layout.banana_item_file_left, parent, false);
        } else if (banana.containsType("In")) {
            v = inflater.inflate(R.layout.banana_item_left, parent, false);
        } else if (banana.containsType("Out")) {
            v = inflater.inflate(R.layout.banana_item_right, parent, false);
        } else {
            v = inflater.inflate(R.layout.banana_item, parent, false);
        }

        // Each branch below uses only some of these views, depending on the item kind.
        TextView text1View = (TextView)v.findViewById(R.id.text1);
        TextView text2View = (TextView)v.findViewById(R.id.text2);
        ImageView bananaInView = (ImageView)v.findViewById(R.id.bananaIn);
        ImageView bananaOutView = (ImageView)v.findViewById(R.id.bananaOut);
        ImageView imageView = (ImageView)v.findViewById(R.id.image);

        String data = banana.getData();

        // Peel items show a fixed "slipped" text instead of their data. Incoming and peel items
        // use the left-hand icon view, and outgoing peels use the right-hand one.
        if (banana.isIncoming()) {
            bananaInView.setImageResource(R.drawable.ic_banana);
            text1View.setText(data);
        } else if (banana.isPeel()) {
            bananaInView.setImageResource(R.drawable.ic_banana_peel);
            text1View.setText(R.string.you_slipped);
        } else if (banana.isPeelOut()){
            bananaOutView.setImageResource(R.drawable.ic_banana_peel);
            text1View.setText(R.string.you_slipped);
        } else if (banana.isFile()) {
            // For file items the data string is used as the image location; Picasso loads it into
            // imageView and shows the error drawable if loading fails.
            Picasso.with(context).load(banana.getData()).error(R.drawable.error).into(imageView);
        } else {
            text1View.setText(data);
        }

        Long created = banana.getCreated();
        String timeString = Utils.getTimeString(created);
        // Here the user is read without a null check, so incoming and peel items must carry a
        // user. The later branch handles a missing user.
        if (banana.isIncoming() || banana.isPeel()) {
            User user = banana.getUser();
            String name = user.getName();
            text2View.setText(name + ", " + timeString);
        } else {
            if (banana.isPeelOut()) {
                text2View.setText(timeString);
                text2View.setTextColor(context.getResources().getColor(R.color.primary));
            } else if (banana.isOutgoing()) {
                // The literal is on the left of equals, so a null state falls through to the final
                // else and shows the time, just like a delivered message.
                String state = banana.getState();
                if ("created".equals(state)) {
                    text2View.setText(context.getString(R.string.sending));
                    text2View.setTextColor(context.getResources().getColor(R.color.secondary_text));
                } else if ("error".equals(state)) {
                    text2View.setText(context.getString(R.string.error_sending));
                    text2View.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    text2View.setText(timeString);
                    text2View.setTextColor(context.getResources().getColor(R.color.primary));
                }
            } else {
                // The sender name is added only when a user with a non-empty name exists;
                // otherwise only the time is shown.
                User user = banana.getUser();
                if (user != null && Utils.isNotEmpty(user.getName())) {
                    text2View.setText(user.getName() + ", " + timeString);
                } else {
                    text2View.setText(timeString);
                }
                text2View.setTextColor(context.getResources().getColor(R.color.primary));
            }
        }

        return v;
    }
}
