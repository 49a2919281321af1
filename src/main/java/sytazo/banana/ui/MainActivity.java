/*
 * Main tabbed screen: it builds a pager adapter in onCreate and wires it to the ViewPager and
 * sliding tabs in afterViews, then routes the toolbar menu to the settings, feedback, buy and
 * sign-out actions. On a fresh start it also refreshes cached emails; on every creation it logs
 * the screen, may show the buy dialog and sets up notifications.
 */
package sytazo.banana.ui;

import sytazo.banana.R;
import sytazo.banana.adapter.FragmentPagerAdapter;
import sytazo.banana.model.event.Event;
import sytazo.banana.service.SchedulerService;
import sytazo.banana.utils.Preferences;
import sytazo.banana.view.SlidingTabLayout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_activity_view_pager)
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    @ViewById(R.id.slidingTabs)
    public SlidingTabLayout slidingTabsView;
    @ViewById(R.id.pager)
    public ViewPager viewPager;
    @SystemService
    public LayoutInflater layoutInflater;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emails are refreshed only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            cache.updateEmails();
        }
        // The adapter must exist before afterViews hands it to the ViewPager.
        pagerAdapter = new FragmentPagerAdapter(this, getSupportFragmentManager());
        bananaApp.sendScreen(TAG);
        showBuyDialogIfNeeded();
        SchedulerService.initNotifications(this);
    }

    /**
     * With no stored value (0), the first run only schedules the dialog 7 days ahead. Later runs
     * show it once that time has passed; for example, a value saved on day 0 as day 7 makes a
     * launch on day 8 show it, and the button chosen then reschedules it.
     */
    private void showBuyDialogIfNeeded() {
        long last = Preferences.get(this, "buyDialog", 0L);
        long now = System.currentTimeMillis();
        if (last == 0) {
            Preferences.save(this, "buyDialog", now + (DateUtils.DAY_IN_MILLIS * 7));
        } else if (last < now) {
            showBuyDialog();
        }
    }

    /**
     * Left empty so the home button does not finish the main screen, as BaseActivity.home would.
     */
    @Override
    public void home() {

    }

    @Override
    public void afterViews() {
        super.afterViews();
        viewPager.setAdapter(pagerAdapter);
        slidingTabsView.setCustomTabView(R.layout.tab_item, 0);
        slidingTabsView.setViewPager(viewPager);
        // Every position gets the same accent colour for both the indicator and the divider.
        slidingTabsView.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.accent_backup);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.accent_backup);
            }
        });
        getToolbar().setTitle(R.string.app_name);
        getToolbar().inflateMenu(R.menu.main_fragment);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The toolbar listener calls the same methods as the @OptionsItem handlers, and
                // only settings and sign-out add a transition animation.
                switch (menuItem.getItemId()) {
                    case R.id.settings:
                        onSettingsClick();
                        openActivityAnimation();
                        break;
                    case R.id.feedback:
                        onFeedbackClick();
                        break;
                    case R.id.buy:
                        onBuyClick();
                        break;
                    case R.id.signOut:
                        onSignOutClick();
                        closeActivityAnimation();
                        break;
                }
                // Returns false for every item, so the click is reported as not consumed.
                return false;
            }
        });
    }


    @OptionsItem(R.id.signOut)
    public void onSignOutClick() {
        bananaApp.sendClick(TAG + "-LogOut");
        // Deletes the stored device, user and banana records before opening sign-in, so the next
        // BaseActivity check no longer finds a signed-in device.
        deviceService.deviceDao.deleteAll();
        userService.userDao.deleteAll();
        userService.bananaDao.deleteAll();
        finish();
        Intent intent = new Intent(MainActivity.this, SignInActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OptionsItem(R.id.settings)
    public void onSettingsClick() {
        bananaApp.sendClick(TAG + "-Settings");
        Intent intent = new Intent(MainActivity.this, SettingsActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OptionsItem(R.id.feedback)
    public void onFeedbackClick() {
        bananaApp.sendClick(TAG + "-Feedback");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_sytazo)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bananas_feedback));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.bananas_awesome));
        // When no app can take the send intent, startActivity throws; the exception is caught and
        // only printed, so the screen stays open.
        try {
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OptionsItem(R.id.buy)
    public void onBuyClick() {
        bananaApp.sendClick(TAG + "-Buy");
        showBuyDialog();
    }

    @Override
    public void onEvent(Event event) {
        // Only delegates to the base handler, which does all of the event-code mapping.
        super.onEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivityAnimation();
    }

}
