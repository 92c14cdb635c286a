/*
 * Signs Ana in, opens Settings from the bottom menu and taps payment_method, then checks that the
 * payment screen has its title. It also checks that the screen's web view was asked to load the
 * stub server's payment page. Because the shadowed web view only records the URL, the page body is
 * fetched directly to confirm it carries the Payment heading.
 */
package cl.dorvalix.android.izit.home;

import android.webkit.WebView;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.PaymentMethodActivity;
import cl.dorvalix.android.izit.ui.fragment.SettingsFragment;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import device.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment method: Settings, Payment method, against the stub server. */
public class PaymentMethodTest extends AppTestCase {
    /** The drawer's payment item, as the server gives it. */
    private static final String PAYMENT = "https://localhost:8443/pages/payment";

    @Test
    public void paymentMethodFromSettingsShowsTheDrawerPaymentPage() throws Exception {
        Screens.signInAna(app);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.nav_settings).performClick();
        // The settings fragment exists only once the menu tap has run, hence the idle before
        // looking it up.
        idle();
        ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("settings"))
                .findPreference("payment_method").performClick();

        PaymentMethodActivity payment = (PaymentMethodActivity) next();
        assertEquals(main.getString(R.string.main_title_payment_method), payment.getTitle().toString());
        // The load is asynchronous, so the test polls the web view's last loaded URL until it
        // matches.
        assertTrue(waitFor(() -> PAYMENT.equals(shadowOf((WebView) payment.findViewById(R.id.web_view)).getLastLoadedUrl())));
        try (InputStream page = new URL(PAYMENT).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Payment</h1>"));
        }
    }
}
