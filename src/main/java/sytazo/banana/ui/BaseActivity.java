/*
 * Shared base for activities: on creation it joins the event bus, sends users whose stored device
 * has no valid email to sign-in, refreshes the registration id when it is invalid, and starts
 * in-app billing. Billing is a chain of callbacks: setup finishes, the inventory is queried, any
 * owned "banana01" purchase is consumed, and each of the four failure points posts an event code
 * that onEvent turns into an analytics event. The buy dialog schedules its next showing by saving
 * a future timestamp under "buyDialog". onDestroy unregisters from the bus and disposes the
 * helper, nulling it so that late callbacks return early.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.app.BananaApp;
import sytazo.banana.bean.BananaEndpointService;
import sytazo.banana.bean.BusProvider;
import sytazo.banana.bean.Cache;
import sytazo.banana.bean.DeviceService;
import sytazo.banana.bean.UserService;
import sytazo.banana.billing.IabHelper;
import sytazo.banana.billing.IabResult;
import sytazo.banana.billing.Inventory;
import sytazo.banana.billing.Purchase;
import sytazo.banana.model.Device;
import sytazo.banana.model.event.Event;
import sytazo.banana.utils.Preferences;
import sytazo.banana.view.ProgressBarCircularIndeterminate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.assent.Assent;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Default answer of the shouldCheck hooks below; SHOULD_NOT is the value that turns a check
     * off.
     */
    public static boolean SHOULD = true;
    public static boolean SHOULD_NOT = false;

    @App
    public BananaApp bananaApp;
    @Bean
    public BusProvider busProvider;
    @Bean
    public Cache cache;
    public boolean afterViews;
    /**
     * True when the activity was recreated from saved state, so subclasses can skip work that the
     * restored state already covers.
     */
    public boolean fromSavedInstance;
    @Bean
    public BananaEndpointService bananaEndpointService;
    @Bean
    public DeviceService deviceService;
    @Bean
    public UserService userService;

    @ViewById(R.id.toolbar)
    public Toolbar toolbar;
    @ViewById(R.id.progress)
    public ProgressBarCircularIndeterminate progressBar;
    /**
     * Loaded once in onCreate; when it is null, both isLogged and isRegistrationIdValid return
     * false.
     */
    private Device device;
    /**
     * Null before setUpBilling and after onDestroy; every billing callback checks for null so that
     * nothing runs on a disposed helper.
     */
    private IabHelper iabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister call in onDestroy; onEvent receives events
        // only between the two.
        busProvider.register(this);
        // Assent needs the current activity to request permissions; it is set again in onResume
        // and cleared when the activity finishes.
        Assent.setActivity(this, this);
        device = deviceService.getOne();
        fromSavedInstance = savedInstanceState != null;
        // An unsigned user is sent to sign-in with CLEAR_TOP and this activity finishes, but
        // onCreate keeps running, so billing setup below still starts.
        if (shouldCheckSignIn()) {
            if (!isLogged()) {
                Intent intent = new Intent(this, SignInActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (shouldCheckRegistrationId() && !isRegistrationIdValid()) {
                bananaApp.sendAppEvent(TAG + "-Refresh");
                bananaEndpointService.refreshRegistrationId();
            }
        }
        setUpBilling();
    }

    private void setUpBilling() {
        // Each activity instance builds its own helper, and onDestroy disposes it.
        iabHelper = new IabHelper(this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgIzP3xr/vMdoJgQhIpV8EDkQ841DdFKfAg1mq4xn2m8brLpx/vFTTiWmYEf89zZ4cGN4p0N7Dus//VQOCTZ+ItSjZJFvxo7sSA1ezNL+hoxttfRSV/7wr8SlENjxHsquxY8I9ZkvJOOQrK83z3seWFlJlQ975iLvfcC7QZY+dbl4ek4Ds4NUnaXnmWQADJz6Pd+xtjOMC73uVOQmFXtg+w+6CAumwLmLNbIESjalgJWGJs246YjRoHFvSPA5Jdw+3BfWyZ3ii56dX7KYgiAhn/LWS7/6zvOBdLmdWCSvV0Z/FVv3tDvdjGBtgpiYLqsNbcavZAp5A0FjO8Rc9xJ/CQIDAQAB");
        iabHelper.enableDebugLogging(true);
        // start setup to get inventory
        Log.d(TAG, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // A failed setup posts "iabSetupFail"; the null check skips the inventory query if
                // the activity was destroyed before setup finished.
                if (!result.isSuccess()) {
                    busProvider.sendEvent("iabSetupFail");
                } else if (iabHelper != null) {
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    iabHelper.queryInventoryAsync(inventoryFinishedListener);
                }
            }
        });
    }

    /**
     * Each button stores the next time the dialog becomes due: Buy adds 14 days, Later adds 7, and
     * Never stores Long.MAX_VALUE. MainActivity shows the dialog once that time has passed.
     */
    public void showBuyDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(getString(R.string.buy_banana));
        builder.content(getString(R.string.buy_banana_text));
        builder.positiveText(getString(R.string.buy));
        builder.neutralText(getString(R.string.never));
        builder.negativeText(getString(R.string.later));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                bananaApp.sendClick(TAG + "-Buy");
                buyBanana();
                // This is saved before the purchase outcome is known; a successful purchase later
                // overwrites it with now plus 84 days.
                Preferences.save(BaseActivity.this, "buyDialog", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 14));
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                Preferences.save(BaseActivity.this, "buyDialog", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 7));
                bananaApp.sendClick(TAG + "-Later");
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                // No current time is ever greater than Long.MAX_VALUE, so the automatic check
                // never shows the dialog again; the Buy menu item still opens it.
                Preferences.save(BaseActivity.this, "buyDialog", Long.MAX_VALUE);
                bananaApp.sendClick(TAG + "-Never");
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();

    }

    /**
     * An owned consumable found at start-up is consumed, so the item can be bought again and does
     * not stay stuck as owned.
     */
    IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (iabHelper == null) return;
            if (result.isFailure()) {
                busProvider.sendEvent("iabInventoryFail");
            } else {
                Log.d(TAG, "Query inventory was successful.");
                Purchase bananaPurchase = inventory.getPurchase("banana01");
                // already have banana?
                if (bananaPurchase != null) {
                    Log.d(TAG, "We have banana. Consuming it.");
                    iabHelper.consumeAsync(bananaPurchase, consumeFinishedListener);
                }
            }
        }
    };

    /**
     * Only a failure is reported on the bus; a successful consumption is just logged.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (iabHelper == null) return;
            if (result.isFailure()) {
                busProvider.sendEvent("iabConsumeFail");
            }
        }
    };

    public void buyBanana() {
        if (iabHelper != null) {
            // Request code 101 tags the purchase result that onActivityResult hands back to the
            // helper; the extra payload is null.
            iabHelper.launchPurchaseFlow(this, "banana01", 101, purchaseFinishedListener, null);
        }
    }

    /**
     * On success it logs the purchase, pushes the next buy dialog 84 days out, and consumes
     * "banana01" so it can be bought again.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;
            if (result.isFailure()) {
                busProvider.sendEvent("iabPurchaseFail");
            } else {
                Log.d(TAG, "Purchase successful.");
                BananaApp.getInstance().sendPurchase();
                Preferences.save(BaseActivity.this, "buyDialog", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 84));
                if (purchase.getSku().equals("banana01")) {
                    iabHelper.consumeAsync(purchase, consumeFinishedListener);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results come back through this callback, so the helper sees them first and super
        // gets only the results it does not handle.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    private boolean isRegistrationIdValid() {
        return device != null && device.hasValidRegistrationId(this);
    }

    protected boolean shouldCheckRegistrationId() {
        return SHOULD;
    }

    public boolean isLogged() {
        return device != null && device.hasValidEmail();
    }

    protected boolean shouldCheckSignIn() {
        return SHOULD;
    }

    /**
     * Maps bus event codes: "progress" refreshes the spinner, the four billing failures become
     * analytics events, and all other codes are ignored here.
     */
    @Subscribe
    public void onEvent(Event event) {
        if (event.isEventCode("progress")) {
            mapProgressToUI();
        } else if (event.isEventCode("iabConsumeFail")) {
            bananaApp.sendAppEvent(TAG + "-IAPConsumeFail");
        } else if (event.isEventCode("iabSetupFail")) {
            bananaApp.sendAppEvent(TAG + "-IAPSetupFail");
        } else if (event.isEventCode("iabInventoryFail")) {
            bananaApp.sendAppEvent(TAG + "-IAPInventoryFail");
        } else if (event.isEventCode("iabPurchaseFail")) {
            bananaApp.sendAppEvent(TAG + "-IAPPurchaseFail");
        }
    }

    @AfterViews
    public void afterViews() {
        // The flag is set before setUpViews runs, so subclass hooks already see isAfterViews() as
        // true.
        afterViews = true;
        setUpViews();
        mapProgressToUI();
    }

    /**
     * Empty hook that subclasses can override for view setup after injection.
     */
    public void setUpViews() {

    }

    /**
     * Mirrors the app-wide progress flag onto the spinner; the null check covers layouts that have
     * no R.id.progress view.
     */
    private void mapProgressToUI() {
        if (progressBar != null) {
            if (bananaApp.progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startLayoutAnimation();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isAfterViews() {
        return afterViews;
    }

    public boolean isFromSavedInstance() {
        return fromSavedInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclass hook that runs on every resume, including the first.
        mapThingsToUI();
        Assent.setActivity(BaseActivity.this, BaseActivity.this);
    }

    public void mapThingsToUI() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Assent is cleared only when the activity is finishing, so an ordinary pause keeps the
        // activity registered for permission results.
        if (isFinishing()) {
            Assent.setActivity(BaseActivity.this, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to Assent, which resolves the matching request.
        Assent.handleResult(permissions, grantResults);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @OptionsItem(android.R.id.home)
    public void home() {
        finish();
    }

    public void showFragment(int container, Fragment fragment) {
        // Replaces the container's contents without a back stack entry; commitAllowingStateLoss
        // lets the commit run after state is saved, but the change may then be lost when the
        // activity is restored.
        getSupportFragmentManager().beginTransaction().replace(container, fragment, null).commitAllowingStateLoss();
    }

    public void addFragment(int container, Fragment fragment) {
        // Like showFragment, but the replacement goes on the back stack, so Back restores the
        // previous fragment.
        getSupportFragmentManager().beginTransaction().replace(container, fragment, null).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The Google API client callbacks are only relayed as bus events; a failure carries its
        // ConnectionResult as the event value.
        busProvider.sendEvent("gClientSuspended");
    }

    @Override
    public void onConnected(Bundle bundle) {
        busProvider.sendEvent("gClientConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Event event = new Event("gClientDisconnected");
        event.setValue(connectionResult);
        busProvider.sendEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        busProvider.unregister(this);
        // very important:
        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            // The helper is disposed and nulled here, and the pending billing listeners then
            // return early.
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    public void openActivityAnimation() {
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void closeActivityAnimation() {
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
