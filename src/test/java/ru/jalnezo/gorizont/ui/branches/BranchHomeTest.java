/*
 * Checks the branch home screen of the signed-in app against a stub clinic server: its texts
 * against branch 1's server record, the call button, the map pins for branches 1 and 2, and the
 * route launched from the map card. Each test begins with SignedIn.start(server). The dialled
 * helper clicks a call button and takes the next intent Robolectric recorded for the activity, so
 * each click must be followed by exactly one read of that queue. The last test stops the server
 * after sign-in and checks that the home screen still shows the branch address.
 */
package ru.jalnezo.gorizont.ui.branches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.gorizont.R;
import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.clinics.clinicMenu.doctors.WorkersFragment;
import ru.jalnezo.simedpatientcommon.clinics.yandexMap.YandexMapFullFragment;

/** The branch home — branch data, the map preview → full map → route, the call button. */
@RunWith(RobolectricTestRunner.class)
public class BranchHomeTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Clicks the button, takes the next started intent, requires it to be ACTION_DIAL and returns
     * the URI's scheme-specific part, which for a tel: URI is the number without the scheme
     * prefix.
     */
    private static String dialled(SignedIn app, View callButton) {
        callButton.performClick();
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getData().getSchemeSpecificPart();
    }

    @Test
    public void homeShowsBranchMapLeadsToRouteAndCallDialsBranch() throws Exception {
        SignedIn app = SignedIn.start(server);
        JsonObject branch = server.state().branch(1);
        // The second argument is the class expected on top and the third a 3000 ms limit. The
        // joined texts of its view are then searched for each branch field.
        String home = Screens.texts(Screens.waitTop(app.activity, BranchFragment.class, 3000).getView());
        // Each of the four server fields must appear somewhere in the screen text. The failure
        // message carries the key and the whole text so a missing field can be seen at once.
        for (String key : new String[]{"name", "address", "phone", "working_period"})
            assertTrue(key + ": " + home, home.contains(branch.get(key).getAsString()));
        // The call button on the home screen must dial branch 1's own phone exactly as the server
        // stores it.
        assertEquals(branch.get("phone").getAsString(), dialled(app, app.activity.findViewById(R.id.phone_call)));

        // A click on the map preview frame is what opens the full-screen map.
        app.activity.findViewById(ru.jalnezo.simedpatientcommon.R.id.frame_layout).performClick();
        YandexMapFullFragment map = Screens.waitTop(app.activity, YandexMapFullFragment.class, 3000);
        assertNotNull(map);
        MapView view = map.getView().findViewById(ru.jalnezo.simedpatientcommon.R.id.map_view);
        // a pin per branch of the clinic
        Field placemarks = MapObjectCollection.class.getDeclaredField("placemarks");
        placemarks.setAccessible(true);
        List<String> pins = new ArrayList<>();
        // The cast is unchecked. Each pin becomes "lat,lon" using double-to-string, the same
        // formatting used for the server values below, so both sides print equal numbers
        // identically.
        for (PlacemarkMapObject p : (List<PlacemarkMapObject>) placemarks.get(view.getMap().getMapObjects()))
            pins.add(p.getGeometry().getLatitude() + "," + p.getGeometry().getLongitude());
        List<String> branches = new ArrayList<>();
        for (int id : new int[]{1, 2})
            branches.add(server.state().branch(id).get("latitude").getAsDouble() + "," + server.state().branch(id).get("longitude").getAsDouble());
        // List equality checks count and order: exactly two pins, for branch 1 and then branch 2.
        assertEquals(branches, pins);

        // the camera is on this branch: a tap in the middle hits its pin, the card shows it, "route" starts the route
        long t = SystemClock.uptimeMillis();
        // The centre of the map view. A down event and an up event 50 ms later at the same point
        // form a tap.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The condition never holds, so this only waits out its 100 ms limit to let the tap be
        // handled.
        Screens.waitFor(() -> false, 100);
        assertTrue(Screens.texts(map.getView()).contains(branch.get("address").getAsString()));
        map.getView().findViewById(ru.jalnezo.simedpatientcommon.R.id.btn_build_route).performClick();
        Intent route = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        String data = route.getData().toString();
        // Only the coordinate prefixes are checked, 58.01 for the first and 56.25 for the second,
        // so digits beyond them may differ. The route must also end with the car route type.
        assertTrue(data, data.startsWith("yandexmaps://maps.yandex.ru/?rtext=~58.01") && data.contains(",56.25") && data.endsWith("&rtt=auto"));
    }

    /** Which phone is dialled: the branch's own phone; for branch 0 the first line of the clinic's phone list. */
    @Test
    public void callDialsBranchPhoneOrFirstClinicPhoneForNoBranch() {
        SignedIn app = SignedIn.start(server);
        // Opens the doctors screen for branch 2 directly, without going through the menu.
        app.activity.ChangeFragment(WorkersFragment.newInstance(app.clinicId, 2), "test", true);
        WorkersFragment branch2 = Screens.waitTop(app.activity, WorkersFragment.class, 3000);
        assertEquals(server.state().branch(2).get("phone").getAsString(), dialled(app, branch2.getView().findViewById(R.id.phone_call)));

        app.activity.ChangeFragment(WorkersFragment.newInstance(app.clinicId, 0), "test", true);
        // Waits until a different fragment is on top and its view exists, so the next lookup finds
        // the branch-0 screen and not the old one.
        Screens.waitFor(() -> Screens.top(app.activity) != branch2 && Screens.top(app.activity).getView() != null, 3000);
        // clinic_phones is a newline-separated list. For example, with "A\nB" the expected number
        // is "A".
        String first = app.activity.getString(R.string.clinic_phones).split("\n")[0];
        assertEquals(first, dialled(app, Screens.top(app.activity).getView().findViewById(R.id.phone_call)));
    }

    /** Without the server the home still shows the stored branch (the failed promotions request is only logged). */
    @Test
    public void homeWithoutServerShowsStoredBranch() {
        SignedIn app = SignedIn.start(server);
        // Stops the stub only after sign-in, so every later request fails.
        server.server().stop();
        NavigationView drawer = app.activity.findViewById(ru.jalnezo.simedpatientcommon.R.id.nav_view);
        // Going to the card screen and then back makes a new home fragment. It therefore loads
        // while the server is down.
        drawer.getMenu().performIdentifierAction(ru.jalnezo.simedpatientcommon.R.id.nav_card, 0);
        Screens.waitFor(() -> !(Screens.top(app.activity) instanceof BranchFragment), 3000);
        drawer.getMenu().performIdentifierAction(ru.jalnezo.simedpatientcommon.R.id.nav_home, 0);
        BranchFragment home = Screens.waitTop(app.activity, BranchFragment.class, 3000);
        // The condition is never true, so this is a one-second pause.
        Screens.waitFor(() -> false, 1000); // the promotions request fails meanwhile
        assertTrue(Screens.texts(home.getView()).contains(server.state().branch(1).get("address").getAsString()));
    }
}
