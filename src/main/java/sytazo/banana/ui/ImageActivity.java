/*
 * Displays one image loaded by Picasso from the url extra, with the toolbar tinted by the
 * hashColor extra and an up arrow that closes the activity. The annotated fields are filled before
 * afterViews runs, so the view and the extras are set when it reads them.
 */
package sytazo.banana.ui;

import sytazo.banana.R;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a photo banana's image full screen, under a toolbar in the sender's colour.
 */
@EActivity(R.layout.image_activity)
public class ImageActivity extends BaseActivity {

    @Extra
    public String url;
    @Extra
    public int hashColor;

    @ViewById(R.id.image)
    public ImageView imageView;

    @Override
    public void afterViews() {
        super.afterViews();
        getToolbar().setBackgroundColor(hashColor);
        getToolbar().setNavigationIcon(R.drawable.ic_up);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A failed load shows the error drawable in place of the image.
        Picasso.with(this).load(url).error(R.drawable.error).into(imageView);
    }
}
