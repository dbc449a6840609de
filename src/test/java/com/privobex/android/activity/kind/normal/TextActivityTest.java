/*
 * Robolectric tests of TextActivity, the screen that shows a tour's terms in full. One test
 * reaches it as a user does, by tapping the description on the first product's detail page, and
 * reads the TERMS text at once. The other starts it with an intent that carries no "des" extra and
 * polls until the same TERMS text shows.
 */
package com.privobex.android.activity.kind.normal;

import static com.privobex.android.activity.kind.normal.ProductDetailActivityTest.TERMS;
import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privobex.android.AppHost;
import com.privobex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {

    @Test
    public void theTermsOfATourOpenInFull() {
        ProductDetailActivity detail = ProductDetailActivityTest.open(0);
        detail.findViewById(R.id.product_detail_des).performClick();
        TextActivity terms = AppHost.next(TextActivity.class);
        assertEquals(TERMS, text(terms, R.id.detail_des));
    }

    @Test
    public void withoutTheTermsTheScreenFetchesThem() {
        // what the tour page sends when its terms have not come yet: no text, so the screen asks the server
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
        // Checks the precondition: a fresh intent has no "des" extra, so the screen has no passed
        // text and must take its fetch path.
        assertNull(intent.getStringExtra("des"));
        TextActivity terms = AppHost.start(TextActivity.class, intent);
        // Polls rather than asserting once, because the text only appears after the server
        // answers, which can be after start returns.
        assertTrue(AppHost.waitFor(() -> TERMS.equals(text(terms, R.id.detail_des))));
    }
}
