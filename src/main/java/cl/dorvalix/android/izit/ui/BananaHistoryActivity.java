package cl.dorvalix.android.izit.ui;

import android.content.Intent;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.object.Drawer;

/**
 * The drawer's my_bananas page. Opened from settings ("isFromSettings" true) it just closes;
 * otherwise closing brings up the home screen.
 */
public class BananaHistoryActivity extends WebViewActivity {

    @Override
    protected void loadPage() {
        setTitle(R.string.main_title_bananas_history);
        loadPageFromDrawer();
    }

    @Override
    protected String getUrlFromDrawer(Drawer drawer) {
        return drawer.getBananasHistoryURL();
    }

    @Override
    protected void close() {
        if (!getIntent().getBooleanExtra("isFromSettings", false)) {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        super.close();
    }
}
