package com.calmenia.biblevip.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.exchange.ExchangeMainActivity;
import com.calmenia.biblevip.fragment.FunctionFragment;
import com.calmenia.biblevip.zbar.Capture2Activity;

import org.junit.Test;
import org.robolectric.Shadows;

public class ScanAndCommunityTest extends FunctionTestBase {

    @Test
    public void scanIsCancelledAndCommunityOpens() throws Exception {
        signIn("100001");
        FunctionFragment tab = functionTab();
        tap(tab.getView().findViewById(R.id.activity_sq));
        Intent scan = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        Capture2Activity scanner = followTo(Capture2Activity.class);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(scanner).getResultCode());
        Shadows.shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        settle();

        View community = tab.getView().findViewById(R.id.layout_exchange);
        waitUntil(() -> community.getVisibility() == View.VISIBLE);
        tap(community);
        waitUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        followTo(ExchangeMainActivity.class);
    }
}
