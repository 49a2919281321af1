/*
 * Customizes the map marker drawn for a single Banana when it is not merged into a cluster. The
 * title comes from the item. The snippet is its creation time as formatted by Utils.getTimeString,
 * with the first letter capitalized. The icon is always the banana peel drawable.
 */
package sytazo.banana.adapter;

import sytazo.banana.R;
import sytazo.banana.model.Banana;
import sytazo.banana.utils.Utils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class BananaRenderer extends DefaultClusterRenderer<Banana> {
    private Context context;

    public BananaRenderer(Context context, GoogleMap map, ClusterManager<Banana> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(Banana item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.title(item.getTitle(context));
        String time = Utils.getTimeString(item.getCreated());
        // Only the first character is uppercased, so "abc" becomes "Abc". An empty time string
        // would make charAt(0) throw.
        char firstChar = Character.toUpperCase(time.charAt(0));
        markerOptions.snippet(firstChar+time.substring(1));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_banana_peel));
    }
}
