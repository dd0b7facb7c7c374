/*
 * Receives the page's calls through the Android bridge that CampaignView registers. Each method
 * annotated JavascriptInterface can be called from the injected scripts and reports the action to
 * EventManager, and most also dismiss the dialog. onCloseWebView sets a cross-clicked flag; after
 * that, both onButtonClick overloads only dismiss, without recording anything.
 */
package com.calvomex.insights.views;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;

public final class JavaScriptInterface {
    private final CampaignView campaignResponse;
    private final EventManager eventManager;
    private final Context mContext;
        /**
         * Set only by onCloseWebView or setCrossClicked; starts false.
         */
        private boolean isCrossClicked;

        public JavaScriptInterface(CampaignView campaignView, EventManager eventManager, Context context) {
            this.campaignResponse = campaignView;
            this.eventManager = eventManager;
            this.mContext = context;
        }
        @android.webkit.JavascriptInterface
        public final void closeDialog(String error) {
            Log.d("CampaignView", " An error has occurred in popup action "+error);
            this.campaignResponse.dismiss();
        }
        public final boolean isCrossClicked() {
            return this.isCrossClicked;
        }
        @android.webkit.JavascriptInterface
        public final void onButtonClick(String buttonId) {
            if (this.isCrossClicked) {
                this.campaignResponse.dismiss();
                return;
            }
            Log.d("CampaignView", " Button Id : "+buttonId);
            this.eventManager.button_click(buttonId, this.mContext);
        }
        @android.webkit.JavascriptInterface
        public final void onButtonClick(String buttonId, String href, String target) {
            if (this.isCrossClicked) {
                this.campaignResponse.dismiss();
                return;
            }
            Log.d("CampaignView", " Button Id : "+buttonId);
            Log.d("CampaignView", " Button Id : "+href);
            Log.d("CampaignView", " Button Id : "+target);
            this.campaignResponse.setMTartget(target);
            this.campaignResponse.setMLink(href);
            this.eventManager.button_click(buttonId, this.mContext);
            if (target.equals("_blank")) {
                this.campaignResponse.dismiss();
            }
        }
        @android.webkit.JavascriptInterface
        public final void onCloseWebView(String buttonId) {
            // The flag is set first, so a button callback arriving afterwards only dismisses.
            this.isCrossClicked = true;
            Log.d("CampaignView", "Dismiss Button Id : "+buttonId);
            this.eventManager.close(buttonId, this.mContext);
            this.campaignResponse.dismiss();
        }
        @android.webkit.JavascriptInterface
        public final void onFormDataReceived(String formData) {
            Log.d("CampaignView", " formData : "+formData);
            // form_submit also receives the dialog itself.
            this.eventManager.form_submit(formData, this.mContext, this.campaignResponse);
            this.campaignResponse.dismiss();
        }
        @android.webkit.JavascriptInterface
        public final void onImageClicked(String imageInfo) {
            this.eventManager.click(imageInfo, this.mContext);
            this.campaignResponse.dismiss();
        }
        public final void setCrossClicked(boolean crossClicked) {
            this.isCrossClicked = crossClicked;
        }
    }
