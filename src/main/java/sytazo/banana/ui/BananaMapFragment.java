/*
 * Shows bananas on a Google map, groups nearby ones into clusters, and reacts to events posted on
 * an Otto bus. When the activity is created, the map is fetched once and the cluster manager is
 * set as the map's camera, marker and info-window listener. Then a request for bananas near the
 * current location goes out through the banana service. Results arrive later as a
 * "bananaLocalSuccess" event, which replaces the clustered items, and the fragment hears bus
 * events only between onStart and onStop. Tapping a cluster zooms to its members, and tapping an
 * item's info window opens either a word dialog or the new-user screen.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.adapter.BananaRenderer;
import sytazo.banana.app.BananaApp;
import sytazo.banana.bean.BananaService;
import sytazo.banana.bean.BusProvider;
import sytazo.banana.bean.MapService;
import sytazo.banana.bean.UserService;
import sytazo.banana.model.Banana;
import sytazo.banana.model.User;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Preferences;
import sytazo.banana.utils.Utils;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BananaMapFragment extends SupportMapFragment
    implements ClusterManager.OnClusterClickListener<Banana>, ClusterManager.OnClusterItemInfoWindowClickListener<Banana> {

  private static final String TAG = BananaMapFragment.class.getSimpleName();

  @App
  public BananaApp bananaApp;

  @Bean
  public BusProvider busProvider;

  @Bean
  public UserService userService;

  @Bean
  public BananaService bananaService;

  @Bean
  public MapService mapService;

  /**
   * Cached map, null until getMap first returns one; each later access goes through getMapOrSetup.
   */
  private GoogleMap googleMap;

  /**
   * Created only in setUpClusterer, so it stays null while the map is unavailable.
   */
  private ClusterManager<Banana> clusterManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stores the creation time under "bananaLocal", the same key onResume passes to Utils.isTime
    // for its ten-minute check.
    Preferences.save(getActivity(), "bananaLocal", System.currentTimeMillis());
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Retain across configuration changes.
    setRetainInstance(true);
    // On the first successful fetch this also sets up clustering, which sends the first
    // local-bananas request.
    getMapOrSetup();
  }

  @AfterViews
  public void afterViews() {

  }

  /**
   * Only starts the request, and the results come back later as a bus event. With no known
   * location nothing is requested.
   */
  private void getLocalBananas() {
    LatLng location = mapService.getLocation();
    if (location != null) {
      bananaService.getLocalBananas(location.latitude, location.longitude);
    }
  }

  private GoogleMap getMapOrSetup() {
    if (googleMap != null) {
      return googleMap;
    }
    googleMap = this.getMap();
    // googleMap is assigned before setUpClusterer runs, so that method's own calls to
    // getMapOrSetup hit the early return above instead of recursing.
    if (googleMap != null) {
      googleMap.setMyLocationEnabled(true);
      setUpClusterer();
    }
    return googleMap;
  }

  private void setUpClusterer() {
    // Initialize the manager with the context and map.
    clusterManager = new ClusterManager<Banana>(getActivity(), getMapOrSetup());
    // Point the map's listeners at the listeners implemented by the cluster
    // manager.
    getMapOrSetup().setOnCameraChangeListener(clusterManager);
    getMapOrSetup().setOnMarkerClickListener(clusterManager);
    getMapOrSetup().setOnInfoWindowClickListener(clusterManager);

    clusterManager.setRenderer(new BananaRenderer(getActivity(), getMapOrSetup(), clusterManager));

    // This fragment handles both cluster taps and info-window taps on single items.
    clusterManager.setOnClusterClickListener(this);
    clusterManager.setOnClusterItemInfoWindowClickListener(this);

    // Add cluster items (markers) to the cluster manager.
    addBananasToClusterer();
    // With a null list, zoomToBananas centers on the location at zoom 15 if one is known;
    // otherwise the camera stays where it is.
    zoomToBananas(null, mapService.getLocation());
  }

  private void addBananasToClusterer() {
    getLocalBananas();
  }

  @Override public void onResume() {
    super.onResume();
    // Check if 10 minutes have pass or if the app is first launch.
    if (Utils.isTime(getActivity(), "bananaLocal", 10 * 60 * 1000l)) {
      Log.d(TAG, "Time to get local bananas");
      getLocalBananas();
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Centers on the given position at a fixed zoom of 15. The annotation makes the call run on the
   * UI thread.
   */
  @UiThread
  public void zoomToPlaces(LatLng currentPosition) {
    int zoom = 15;
    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPosition, zoom);
    getMapOrSetup().animateCamera(cameraUpdate);
  }

  @Subscribe
  public void onEvent(Event event) {
    // After connecting, the location may be newly known, so the camera is centered on it and
    // bananas are fetched again.
    if (event.isEventCode("connected")) {
      zoomToBananas(null, mapService.getLocation());
      getLocalBananas();
    } else if (event.isEventCode("disconnected")) {
      bananaApp.sendAppEvent(TAG + "-Disconnected");
    } else if (event.isEventCode("connectionFail")) {
      bananaApp.sendAppEvent(TAG + "-ConnectionFail");
    } else if (event.isEventCode("bananaLocalSuccess")) {
      // The event value must be a List of Banana; the cast is unchecked.
      List<Banana> bananas = (List<Banana>) event.getValue();
      bananaApp.setBananas(bananas);
      mapService.createBananaFences(bananas);
      // Clearing first makes each result replace the previous set instead of adding duplicates to
      // it.
      clusterManager.clearItems();
      for (Banana banana : bananas) {
        clusterManager.addItem(banana);
      }
      // Items show only once clustered; the camera may not move again.
      clusterManager.cluster();
    } else if (event.isEventCode("bananaLocalFail")) {

    } else if (event.isEventCode("bananaDeleteSuccess")) {

    } else if (event.isEventCode("bananaCreated")) {

    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registering here and unregistering in onStop keeps the bus pairing balanced, so events are
    // delivered only while the fragment is started.
    busProvider.register(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    busProvider.unregister(this);
  }

  /**
   * The items are copied into a list because zoomToBananas takes a List. The null position makes
   * the bounds cover only the cluster's items. Returning true marks the tap as handled.
   */
  @Override public boolean onClusterClick(Cluster<Banana> bananaCluster) {
    Collection<Banana> items = bananaCluster.getItems();
    zoomToBananas(new ArrayList<Banana>(items), null);
    bananaApp.sendClick(TAG + "-BananaCluster");
    return true;
  }

  /**
   * If banana are not null or current position is not null then zoom to be bounds.
   *
   * @param bananas If given banana items
   * @param currentPosition If given current position
   */
  public void zoomToBananas(List<Banana> bananas, LatLng currentPosition) {
    // Create the builder to collect all essential markers for the camera
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    // The position joins the bounds only in the multi-banana branch; the other branches do not use
    // the builder.
    if (currentPosition != null) {
      builder.include(currentPosition);
    }
    if (Utils.isNotEmpty(bananas)) {
      // A single banana gives a zero-size bounds, so it is centered at zoom 15 instead, and any
      // current position is ignored.
      if (bananas.size() == 1) {
        int zoom = 15;
        CameraUpdate cameraUpdate =
            CameraUpdateFactory.newLatLngZoom(bananas.get(0).getPosition(), zoom);
        getMapOrSetup().animateCamera(cameraUpdate);
      } else {
        // Bananas without a position are skipped. For example, two bananas plus a current position
        // yield bounds around three points, fitted to the screen size with 32 dp padding.
        for (Banana banana : bananas) {
          LatLng latLng = banana.getPosition();
          if (latLng != null) {
            builder.include(latLng);
          }
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
            Utils.getWidth(getActivity()), Utils.getHeight(getActivity()),
            Utils.dpToPx(32, getActivity()));
        getMapOrSetup().animateCamera(cu);
      }
    } else if (currentPosition != null) {
      int zoom = 15;
      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPosition, zoom);
      getMapOrSetup().animateCamera(cameraUpdate);
    }
  }

  /**
   * When the user tap on a banana then check if the user has an account.
   *
   * @param banana User has tap on this banana.
   */
  @Override
  public void onClusterItemInfoWindowClick(Banana banana) {
    bananaApp.sendClick(TAG + "-BananaItem");
    User user = banana.getUser();
    // Whether the banana's owner has an account decides between the word dialog and the new-user
    // screen.
    boolean existingUser = userService.isExistingUser(user);
    if (existingUser) {
      DialogFragment dialog = WordDialog.getInstance(user);
      dialog.show(getActivity().getFragmentManager(), WordDialog.TAG);
    } else {
      // Open up activity to create a new user.
      Intent intent = new Intent(getActivity(), NewUserActivity_.class);
      // The type is set to "peel" before the banana is passed under Banana.TAG. putExtra with a
      // Banana requires it to be Serializable or Parcelable.
      banana.setType("peel");
      intent.putExtra(Banana.TAG, banana);
      // CLEAR_TOP removes any activities above an existing instance of the target instead of
      // stacking another copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      openActivityAnimation();
    }
  }

  /**
   * overridePendingTransition applies to the transition just started, so this must follow
   * startActivity directly.
   */
  public void openActivityAnimation() {
    this.getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
  }

  /**
   * The reverse slide-down pair, meant to follow finishing or leaving an activity.
   */
  public void closeActivityAnimation() {
    this.getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
  }
}
