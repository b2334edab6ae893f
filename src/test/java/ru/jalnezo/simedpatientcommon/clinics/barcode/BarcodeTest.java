/*
 * Opens the card screen from the navigation drawer of the signed-in app. One test checks the card
 * panel's texts against the server's card for SignedIn.BARCODE, and the barcode image pixel for
 * pixel against a fresh Code128 drawing. Native graphics mode makes bitmaps hold real pixels for
 * that comparison. The other test stops the server first and checks the toast, the hidden panel
 * and the name that remains.
 */
package ru.jalnezo.simedpatientcommon.clinics.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.jalnezo.gorizont.testing.ClinicServerRule;
import ru.jalnezo.gorizont.testing.Screens;
import ru.jalnezo.gorizont.testing.SignedIn;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.clinics.barcode.model.Code128;
import ru.jalnezo.stubs.clinicserver.ClinicState;

/** The patient's card from the drawer — barcode image, name, discount, points; a failed request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {
    @Rule
    public ClinicServerRule server = new ClinicServerRule();

    /**
     * Selects the drawer's card item and returns the card fragment once it is on top, waiting up
     * to 3000 ms.
     */
    private static BarcodeFragment openCard(SignedIn app) {
        NavigationView drawer = app.activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_card, 0);
        return Screens.waitTop(app.activity, BarcodeFragment.class, 3000);
    }

    @Test
    public void cardShowsPatientBarcodeNameDiscountAndPoints() {
        SignedIn app = SignedIn.start(server);
        BarcodeFragment card = openCard(app);
        View panel = card.getView().findViewById(R.id.ll_card_information);
        // The panel becomes visible only after the card data has arrived.
        assertTrue(Screens.waitFor(() -> panel.getVisibility() == View.VISIBLE, 5000));
        ClinicState.Card c = server.state().card(SignedIn.BARCODE);
        // Discount and points are cut to int, so a discount of 5.0 shows as "5%". The screen's
        // "Моя карта" header is stripped first.
        assertEquals(c.surname + " " + c.name + " " + c.patronymic + " | Скидка | " + (int) c.discount + "% | Бонусные баллы | " + (int) c.bonusPoints + " | ",
                Screens.texts(card.getView()).replaceFirst("^Моя карта \\| ", ""));

        ImageView image = card.getView().findViewById(R.id.code128_barcode);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Code128 code = new Code128(app.activity);
        code.setData(SignedIn.BARCODE);
        // Draws the same barcode at the shown size. sameAs compares size, config and every pixel.
        assertTrue(code.getBitmap(shown.getWidth(), shown.getHeight()).sameAs(shown));
    }

    @Test
    public void failedCardRequestHidesTheCardPanelAndSaysWhy() {
        SignedIn app = SignedIn.start(server);
        // With the server stopped, the card request fails.
        server.server().stop();
        BarcodeFragment card = openCard(app);
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Не удалось получить сведения о карте"), 5000));
        // The panel is INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, card.getView().findViewById(R.id.ll_card_information).getVisibility());
        // The surname still appears on screen even though the request failed.
        assertTrue(Screens.texts(card.getView()).contains(server.state().card(SignedIn.BARCODE).surname));
    }
}
