/*
 * Shows a campaign as a dialog holding a WebView that renders HTML passed in as a string. Once the
 * page finishes loading, CustomWebViewClient injects scripts that attach listeners to the close
 * controls, images, buttons, forms and links. Those listeners call back through the object
 * registered as Android, a JavaScriptInterface that reports each action to EventManager and
 * usually dismisses the dialog. show() does nothing until that first load has finished, and then
 * the client calls it itself. The link and target fields are written by the bridge and read back
 * when a link navigates, so a _blank link opens outside the dialog.
 */
package com.calvomex.insights.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvomex.insights.R;
import com.calvomex.insights.classes.EventManager;

import kotlin.text.StringsKt;

public final class CampaignView extends AlertDialog {
    public Context mContext;
    private final String campaignId;
    private final EventManager eventInsights;
    private boolean isCrossClicked;
    /**
     * Target and href of the last link reported by the bridge. They start empty, so the _blank
     * check in shouldOverrideUrlLoading fails until a link with an href is clicked.
     */
    private String mTartget;
    private String mLink;

    /**
     * Set once, by the first onPageFinished, and it gates show().
     */
    private boolean isLoaded;

    /**
     * Builds the view and starts loading but does not show the dialog; the dialog appears from
     * onPageFinished once the page is ready.
     */
    public CampaignView(Context context, String htmlResponse, EventManager eventManager,String campaignId) {
        super(context);

        this.campaignId = campaignId;
        this.eventInsights = eventManager;
        this.mTartget = "";
        this.mLink = "";


        setMContext(context);

        View view = getLayoutInflater().inflate(R.layout.campaign_view, null);;
        setView(view);
        WebView webView = view.findViewById(R.id.web_view);


        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on both for the scripts injected in onPageFinished and for the page's
        // calls into the Android bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webView.setWebViewClient(new CustomWebViewClient(eventManager));
        // With a null base URL the HTML is loaded as data; the load runs asynchronously and ends
        // in onPageFinished.
        webView.loadDataWithBaseURL(null, htmlResponse, "text/html", "UTF-8", null);
        // Registered as Android, the name every injected script calls; it shares this dialog and
        // the event manager with the client.
        webView.addJavascriptInterface(new JavaScriptInterface(this, eventManager, getMContext()), "Android");
        // Give the web view focus when it is tapped
        webView.setOnClickListener(v -> requestWebViewFocus(webView, v));
        webView.requestFocus(View.FOCUS_DOWN);
        // The visit is recorded as soon as the dialog is built, before the page has loaded or the
        // dialog is visible.
        eventManager.visit(getMContext());
        // On API 26 and above, when overlay permission is granted, the window becomes an
        // application overlay so it can appear over other apps; otherwise the dialog keeps its
        // default window type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(context)) {
                Log.d("Campaign View : "," Overlay is allowed");
                Window window = getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
        }
    }
    /**
     * Static click-listener helper; the view argument is unused.
     */
    public static void dismissOnClick(CampaignView campaignView, View view) {
        campaignView.dismiss();
    }
    public static void requestWebViewFocus(WebView webView, View view){
        webView.requestFocus();
    }
    public final String getCampaignId() {
        return this.campaignId;
    }

    private void handleButtonClick(String buttonId) {
        Log.d("ButtonClick", "Button with ID " + buttonId + " clicked");
    }
    public final Context getMContext() {
        return this.mContext;
    }
    public final String getMLink() {
        return this.mLink;
    }
    public final String getMTartget() {
        return this.mTartget;
    }
    public final boolean isCrossClicked() {
        return this.isCrossClicked;
    }
    public final void setCrossClicked(boolean crossClicked) {
        this.isCrossClicked = crossClicked;
    }
    public final void setMContext(Context context) {
        this.mContext = context;
    }
    public final void setMLink(String link) {
        this.mLink = link;
    }
    public final void setMTartget(String target) {
        this.mTartget = target;
    }
    /**
     * If show() is called before the first page load finishes, the call is dropped; onPageFinished
     * then calls show() itself, so callers need not wait.
     */
    @Override // android.app.Dialog
public void show() {
        // The dialog is only shown once the page has finished loading
        if (!this.isLoaded) {
            return;
        }
        super.show();
    }

    /**
     * Injects the interaction scripts after each load and intercepts navigations for the close
     * icon and for _blank links. The event manager argument is not kept; events go through the
     * outer dialog's eventInsights and the Android bridge.
     */
    public final class CustomWebViewClient extends WebViewClient {
        public CustomWebViewClient(EventManager eventManager) {
            super();
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (webView != null) {
                // The cross icon navigates to a custom scheme instead of calling the bridge, so
                // shouldOverrideUrlLoading handles its close. Each evaluateJavascript call runs
                // separately, so if the page has no .icon-cross element, the throw here does not
                // stop the scripts below.
                webView.evaluateJavascript("document.querySelector('.icon-cross').addEventListener('click', function() {\n    window.location.href = 'myapp://closePopup';\n});", null);
            }
            // The campaign id is spliced into the script as a bare JavaScript literal, so an id of
            // 42 gives campaignId: 42. The object goes to onCloseWebView, which marks the bridge
            // as cross-clicked, records the close and dismisses.
            String closeButtonScript = StringsKt.trimIndent("\n            document.querySelector('.u-close-button').addEventListener('click', function() {\n                Android.onCloseWebView(JSON.stringify({\n                  campaignId: "+
                    getCampaignId()+",\n"+
                    "                  buttonId: 'u-close-button',\n" +
                    "                }));\n" +
                    "            });\n" +
                    "        ");
            if (webView != null) {
                webView.evaluateJavascript(closeButtonScript, null);
            }
            if (webView != null) {
                // Each image inside .u-popup-container reports its class, id and src through
                // onImageClicked, which records a click and dismisses. Any error, whether while
                // attaching or inside a click, dismisses through closeDialog instead.
                webView.evaluateJavascript(StringsKt.trimIndent(
                        "\n                   try {\n" +
                        "    document.querySelectorAll('.u-popup-container img').forEach(e => {\n" +
                        "        e.addEventListener('click', async () => {\n" +
                        "            try {\n" +
                        "                // Capture the src and id of the clicked image\n" +
                        "                const imageSrc = e.src;\n" +
                        "                const imageId = e.id;\n" +
                        "                \n" +
                        "                // Call Kotlin with the captured image src and id\n" +
                        "                Android.onImageClicked(JSON.stringify({\n"+
                        "                  campaignId: "+ getCampaignId()+",\n"+
                        "                  imageClassName: e.className,\n"+
                        "                  imageId: e.id,\n"+
                        "                  imageSrc: e.src\n"+
                        "                }));\n" +
                        "            } catch (error) {\n" +
                        "                // If an error occurs, call Kotlin to close the dialog\n" +
                        "                Android.closeDialog(error.toString());\n" +
                        "            }\n" +
                        "        });\n" +
                        "    });\n" +
                        "} catch (error) {\n" +
                        "    // If an error occurs during execution, call Kotlin to close the dialog\n" +
                        "    Android.closeDialog(error.toString());\n" +
                        "}\n" +
                        "                    "), null);
            }
            if (webView != null) {
                // Wires elements whose id starts with u_content_button_. The href comes from the
                // first nested anchor, and only when there is none, or it is blank, does a click
                // call the one-argument onButtonClick. Buttons that hold a link do nothing here;
                // their anchor is handled by the link script further down. The joined id list is
                // returned, but the null callback discards it.
                webView.evaluateJavascript("(function() {\n    var buttonIds = [];\n    document.querySelectorAll('[id^=u_content_button_]').forEach(function(element) {\n        try {\n" +
                        " // Check if the button contains an anchor (<a>) tag with href and target attributes\n" +
                        "                var buttonLink = element.querySelector('a');\n" +
                        "                \n" +
                        "                // Extract href and target attributes if they exist\n" +
                        "                var href = buttonLink ? buttonLink.getAttribute('href') : 'not_defined';\n" +
                        "                var target = buttonLink ? buttonLink.getAttribute('target') : 'not_defined';" +
                        "             element.addEventListener('click', function() {\n" +
                        " if (href === 'not_defined' || href.trim() === '') {\n" +
                        "                    // Otherwise, pass the campaignId, buttonId, href, and target\n" +
                        "                    Android.onButtonClick(JSON.stringify({\n" +
                        "                        campaignId: "+ getCampaignId()+",\n" +
                        "                        buttonId: element.id,\n" +
                        "                    }));\n" +
                        "                } else {\n" +
                        "                }" +
                        "            });\n" +
                        "            buttonIds.push(element.id);\n" +
                        "        } catch (error) {\n" +
                        "            // Handle the error for this specific element\n" +
                        "            Android.closeDialog(error.toString());\n" +
                        "            // Optionally, you can continue processing other elements or take any other action\n" +
                        "        }\n" +
                        "    });\n" +
                        "    return buttonIds.join(',');\n" +
                        "})();", null);
            }
            // Form containers are divs whose id starts with u_content_form_, and only the first
            // form inside each is hooked. preventDefault keeps the submit from navigating the
            // WebView. Fields are flattened into a plain object, so a name used twice keeps its
            // last value: fields tag=a and tag=b give tag: 'b'. onFormDataReceived then records
            // the submit and dismisses.
            String formScript = StringsKt.trimIndent("\n                        document.querySelectorAll('[id^=\"u_content_form_\"]').forEach(formDiv => {\n" +
                    "    const form = formDiv.querySelector('form');\n" +
                    "    if (form) {\n" +
                    "        form.addEventListener('submit', async (event) => {\n" +
                    "            event.preventDefault();\n" +
                    "\n" +
                    "            const formData = new FormData(form);\n" +
                    "            const formValuesMap = {}\n" +
                    "\n" +
                    "            for (const [name, value] of formData.entries()) {\n" +
                    "                formValuesMap[name] = value;\n" +
                    "            }\n" +
                    "\n" +
                    "            // Here you can use formValuesMap to perform any action you want\n" +
                    "            // For example, you can send the form data back to Kotlin\n" +
                    "            Android.onFormDataReceived(JSON.stringify({\n"+
                    "                  campaignId: "+ getCampaignId()+",\n"+
                    "                  formId: formDiv.id,\n"+
                    "                  formValues: formValuesMap,\n"+
                    "                }));\n" +
                    "        });\n" +
                    "    }\n" +
                    "});");
            if (webView != null) {
                webView.evaluateJavascript(formScript, null);
            }
            if (webView != null) {
                // Inputs and text areas take focus when tapped, pairing with the web view's own
                // focus request set in the constructor.
                webView.evaluateJavascript("(function() {\n" +
                        "    var inputFields = document.querySelectorAll('input, textarea');\n" +
                        "    inputFields.forEach(function(inputField) {\n" +
                        "        inputField.addEventListener('click', function() {\n" +
                        "            inputField.focus();\n" +
                        "        });\n" +
                        "    });\n" +
                        "})();", null);
            }
            if (webView != null) {
                // Every anchor on the page is wired, including those inside content buttons. An
                // anchor without an id is named link_ plus its index, so the third anchor, index
                // 2, becomes link_2. A missing or blank href uses the one-argument onButtonClick;
                // otherwise the three-argument overload also passes href and target, which the
                // bridge stores on the dialog for shouldOverrideUrlLoading to read.
                webView.evaluateJavascript("(function() {\n" +
                        "    var linkIds = [];\n" +
                        "    // Select all <a> elements on the page\n" +
                        "    document.querySelectorAll('a').forEach(function(element, index) {\n" +
                        "        try {\n" +
                        "            // Extract href and target attributes if they exist\n" +
                        "            var href = element.getAttribute('href') || 'not_defined';\n" +
                        "            var target = element.getAttribute('target') || 'not_defined';\n" +
                        "            // Generate a unique linkId if no id is assigned to the <a> tag\n" +
                        "            var linkId = element.id || 'link_' + index;\n" +
                        "            // Attach click event listener to each link\n" +
                        "            element.addEventListener('click', function(event) {\n" +
                        "                // If href is not defined or is empty, perform the custom action\n" +
                        "                if (href === 'not_defined' || href.trim() === '') {\n" +
                        "                    Android.onButtonClick(JSON.stringify({\n" +
                        "                        campaignId: "+ getCampaignId()+",\n" +
                        "                        linkId: linkId,\n" +
                        "                    }));\n" +
                        "                } else {\n" +
                        "                    // If href is defined, pass href and target to the custom action\n" +
                        "                    Android.onButtonClick(JSON.stringify({\n" +
                        "                        campaignId: "+ getCampaignId()+",\n" +
                        "                        linkId: linkId,\n" +
                        "                        href: href,\n" +
                        "                        target: target\n" +
                        "                    }), href, target);\n" +
                        "                }\n" +
                        "            });\n" +
                        "            // Store link IDs (either actual id or generated)\n" +
                        "            linkIds.push(linkId);\n" +
                        "        } catch (error) {\n" +
                        "            // Handle any errors for this specific link\n" +
                        "            Android.closeDialog(error.toString());\n" +
                        "        }\n" +
                        "    });\n" +
                        "    return linkIds.join(',');\n" +
                        "})();", null);
            }
            // onPageFinished can run again after a later navigation, and the scripts above are
            // injected again each time, but the flag shows the dialog only on the first finish.
            if (!CampaignView.this.isLoaded) {
                CampaignView.this.isLoaded = true;
                CampaignView.this.show();
                CampaignView.this.findViewById(R.id.web_view).setVisibility(View.VISIBLE);
            }
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The cross icon's script routes here: its close is posted and the popup closed.
            if (url != null && StringsKt.startsWith(url, "myapp://closePopup", false)) {
                // The JSON is built by hand with the id unquoted, so an id of 42 gives
                // {"campaignId":42,"buttonId":"icon-cross"}.
                CampaignView.this.eventInsights.close("{\"campaignId\":" + getCampaignId() + ",\"buttonId\":\"icon-cross\"}", getMContext());
                CampaignView.this.dismiss();
                // Returning true keeps the WebView from trying to load the custom scheme.
                return true;
            }
            // Links clicked with target _blank are opened outside the dialog
            if ("_blank".equals(CampaignView.this.getMTartget())) {
                // Opens the stored link rather than the url argument; the target is not reset
                // here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CampaignView.this.getMLink()));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector keeps the intent implicit, so the system picks a
                // browsable handler for the link.
                intent.setComponent(null);
                intent.setSelector(null);
                CampaignView.this.getMContext().startActivity(intent);
                return true;
            }
            // Other URLs fall to the default handling, which lets the WebView load them in place.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
