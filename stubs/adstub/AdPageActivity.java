/*
 * Full-screen ad page of the ad networks' SDK stand-ins: shows the ad's text and a close button;
 * reports shown when it resumes, played once the video time has passed, and closed (on the next
 * turn of the main looper, as the page goes away) when it finishes, whoever finishes it.
 */
package adstub;

import android.app.Activity;
import android.os.Bundle;

public class AdPageActivity extends Activity {

    static final String EXTRA_PAGE = "adstub.page";

    private AdStub.Page mPage;
    private boolean mShown;
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = AdStub.page(getIntent().getIntExtra(EXTRA_PAGE, 0));
        setContentView(AdStub.content(this, this::finish));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPage == null || mShown) return;
        mShown = true;
        mPage.shown();
        AdStub.later(() -> {
            if (!mClosed) mPage.played();
        }, AdStub.PLAY_MS);
    }

    @Override
    public void finish() {
        if (mPage != null && !mClosed) {
            mClosed = true;
            AdStub.later(mPage::closed, 0);
        }
        super.finish();
    }
}
