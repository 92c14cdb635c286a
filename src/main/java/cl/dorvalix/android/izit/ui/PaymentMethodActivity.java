/*
 * Shows the drawer's payment URL under the payment method title, fetching the drawer first when it
 * has no such URL.
 */
package cl.dorvalix.android.izit.ui;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.Drawer;

/**
 * The drawer's payment page (settings payment_method, dynamic link "payment").
 */
public class PaymentMethodActivity extends WebViewActivity {

    @Override
    protected void loadPage() {
        setTitle(R.string.main_title_payment_method);
        loadPageFromDrawer();
    }

    @Override
    protected String getUrlFromDrawer(Drawer drawer) {
        return drawer.getPaymentURL();
    }
}
