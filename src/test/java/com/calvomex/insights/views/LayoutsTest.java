/*
 * Checks two popup layouts apart from the SDK's event flow: a ResponseView shown directly with a
 * message puts it in its text view and closes when its button is clicked, and the campaign_view
 * layout inflates with a WebView under web_view, the id CampaignViewTest looks up.
 */
package com.calvomex.insights.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calvomex.insights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void responseViewShowsTheResponseAndDismissesOnItsButton() {
        ResponseView dialog = new ResponseView(context, "brand verified");
        dialog.show();
        TextView text = dialog.findViewById(R.id.tv_response);
        assertEquals("brand verified", text.getText().toString());
        Button button = dialog.findViewById(R.id.button);
        button.performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void campaignLayoutHoldsItsWebView() {
        // Inflated with no parent, so only the layout's own views are checked.
        View view = LayoutInflater.from(context).inflate(R.layout.campaign_view, null);
        assertTrue(view.findViewById(R.id.web_view) instanceof WebView);
    }
}
