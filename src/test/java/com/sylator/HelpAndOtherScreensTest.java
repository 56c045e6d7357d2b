/*
 * Checks the help topic list and its image pager, the screens that nothing in the app opens, and
 * the location service and its receiver. Each test runs on the fresh session AppTest sets up
 * before it. The help test sees only the pages the pager has laid out as child views, so it checks
 * images near the current page and not the whole set. The last test seeds the stub server's
 * account through the app's database, then waits until that account holds the coordinates of a
 * network fix.
 */
package com.sylator;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylator.Activities.MainPageActivity;
import com.sylator.Activities.NotificationMessageShow;
import com.sylator.Activities.UnderConsActivity;
import com.sylator.Activities.WifiActivity;
import com.sylator.Gps.GoogleService;
import com.sylator.Gps.GoogleServiceFor;
import com.sylator.Gps.LocationReceiver;
import com.sylator.Help.HelpActivity;
import com.sylator.Help.HelpDetailsActivity;
import com.sylator.Main.ConnectionErrorActivity;
import com.sylator.stubs.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpAndOtherScreensTest extends AppTest {

    /** The images of the pages the help pager has made. */
    static Set<Integer> pages(HelpDetailsActivity details) {
        // Only the pages the pager currently holds as children are read. A ViewPager keeps just
        // the current page and its neighbours, so at page 0 this gives the first two images.
        ViewPager pager = details.findViewById(R.id.viewPagerHelp);
        // A set, so the checks do not depend on the order of the pager's children.
        Set<Integer> images = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            images.add(ReportsAndWeatherTest.drawable((ImageView) pager.getChildAt(i).findViewById(R.id.imageHelpDetailMenus)));
        return images;
    }

    @Test
    public void helpFromTheDrawerListsTheTopicsAndPagesThroughOne() throws Exception {
        // The help screen is reached the way a user reaches it, through the drawer item.
        HelpActivity help = (HelpActivity) ReportsAndWeatherTest.fromDrawer(R.id.Help);
        ListView topics = help.findViewById(R.id.lstHelpTopics);
        String[] titles = help.getResources().getStringArray(R.array.helpTopics);
        // Eleven topics, one adapter row for each entry of the helpTopics array.
        assertEquals(11, topics.getAdapter().getCount());
        assertEquals(titles[3], ((TextView) topics.getAdapter().getView(3, null, topics).findViewById(R.id.txtHelpTopic)).getText().toString());

        // Tapping the fourth row (position 3) must pass 3 as the "index" extra that tells the
        // details screen which topic to page through.
        topics.performItemClick(topics.getAdapter().getView(3, null, topics), 3, 3);
        Intent open = shadowOf(help).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("index", -1));
        HelpDetailsActivity details = (HelpDetailsActivity) follow(open);
        ViewPager pager = details.findViewById(R.id.viewPagerHelp);
        // Topic 3 has ten pages, but the pager has only built the first two of them.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(Set.of(R.drawable.a4a1en, R.drawable.a4a2en), pages(details));
        // Without smooth scrolling the jump to the last page happens at once, so the next read
        // finds the tenth image among the built pages.
        pager.setCurrentItem(9, false);
        assertTrue(pages(details).contains(R.drawable.a4a10en));

        // Under a Turkish default locale the same intent must show the images without the "en"
        // suffix. The finally block restores the old locale so later tests are unaffected.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            assertTrue(pages((HelpDetailsActivity) follow(open)).contains(R.drawable.a4a1));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void screensNothingOpensStartAndWarnOffline() {
        // While online, none of these screens may show a toast.
        start(MainPageActivity.class);
        start(UnderConsActivity.class);
        start(WifiActivity.class);
        start(ConnectionErrorActivity.class);
        assertNotNull(start(NotificationMessageShow.class).findViewById(R.id.txtMessage));
        assertNull(ShadowToast.getLatestToast());

        // From here on, only MainPageActivity and WifiActivity warn, each with its own message.
        ReportsAndWeatherTest.offline();
        start(MainPageActivity.class);
        assertEquals(string(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        start(WifiActivity.class);
        assertEquals(string(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
        start(UnderConsActivity.class);
        start(ConnectionErrorActivity.class);
        start(NotificationMessageShow.class);
        // The count covers the whole test, so two means that the other three screens stayed silent
        // even offline.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void locationServiceAndReceiverDoWhatTheirCodeSays() {
        Application app = RuntimeEnvironment.getApplication();
        // handleIntent runs the service's work for this one intent.
        GoogleServiceFor service = Robolectric.buildIntentService(GoogleServiceFor.class, new Intent(app, GoogleServiceFor.class))
                .create().handleIntent().get();
        ShadowService shadow = shadowOf(service);
        // The service went to the foreground with id 1338 and then left it, removing its
        // notification.
        assertEquals(1338, shadow.getLastForegroundNotificationId());
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
        assertNull(shadow.getLastForegroundNotification());

        // The receiver is called directly, and the service it starts is only recorded by the
        // shadow application, not run.
        new LocationReceiver().onReceive(app, new Intent(app, LocationReceiver.class));
        assertEquals(GoogleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void locationServicePostsTheNetworkFixWhenGpsHasNone() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the service is created, so it can ask for
        // fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        storeAccount("user@example.com", "password1");
        // The same account is stored twice. The single LoginApi line in the log then shows that
        // the service logs in only once, even with a duplicate row.
        storeAccount("user@example.com", "password1");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both providers are on, but only the network provider has a last known fix, so any posted
        // position can only come from that fix.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(38.43);
        fix.setLongitude(27.15);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ServiceController<GoogleService> service = Robolectric.buildService(GoogleService.class).create();
        Backend.Account account = backend.accounts.get("user@example.com");
        // This waits, up to AppTest's ten seconds, until the stub account holds exactly the fix's
        // coordinates.
        waitUntil(() -> account.latitude == 38.43 && account.longitude == 27.15);
        assertEquals(1, backend.log.stream().filter(line -> line.startsWith("LoginApi ")).count());
        // Destroying the service ends it once the check is done.
        service.destroy();
    }
}
