/*
 * Turns the first campaign of an add-event response into a full-screen dialog and shows it. create
 * and invoke copy the manager, response and both contexts into a fresh instance and run
 * invokeSuspend straight through, since the body has no suspension points. invokeSuspend first
 * stores the campaign id and the customer instance id on the manager. It then builds a
 * CampaignView on one of two paths: from the caller's contexts when both are present (a customer
 * event), or otherwise from the shared context singleton once it is initialized (a system event).
 * Either path sizes the window to the screen, dims what is behind it, clears its background and
 * shows it.
 */
package app.events;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.responses.AddEventResponse;
import com.calvomex.insights.views.CampaignView;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public final class CampaignLaunchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Default host for the dialog; it also supplies the screen size on the customer path, even
     * when appContext hosts the window.
     */
    public final Context context;
    /**
     * Replaces context as the dialog host when the overlay permission is granted on API 26 and
     * above.
     */
    public final Context appContext;
    public final EventManager manager;
    public final AddEventResponse response;

    /**
     * Arity 2 matches Function2, whose arguments are the coroutine scope and the continuation.
     */
    public CampaignLaunchCoroutine(EventManager eventManager, AddEventResponse addEventResponse, Context context, Context context2, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
        this.response = addEventResponse;
        this.context = context;
        this.appContext = context2;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        Context context = this.context;
        Context context2 = this.appContext;
        return new CampaignLaunchCoroutine(this.manager, this.response, context, context2, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Each invocation builds a new instance, so launches share no state. The result of
        // invokeSuspend is dropped and Unit is returned.
        CampaignLaunchCoroutine campaignLaunchCoroutine = (CampaignLaunchCoroutine) this.create((CoroutineScope) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        campaignLaunchCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        EventManager manager;
        Resources resources;
        DisplayMetrics displayMetrics;
        Resources resources2;
        Resources resources3;
        DisplayMetrics displayMetrics2;
        DisplayMetrics displayMetrics3;
        Resources resources4;
        // Rethrows if the coroutine was resumed with a failure result; invoke always passes Unit.
        ResultKt.throwOnFailure(object);
        AddEventResponse response = this.response;
        manager = this.manager;
        // Only the campaign at index 0 is used. An empty campaigns list makes get(0) throw before
        // any dialog is built.
        manager.setCampaignId(String.valueOf(response.getData().getCampaigns().get(0).getCampaignId()));
        manager.eventSourceId = String.valueOf(response.getData().getCampaigns().get(0).getCampaignCustomerInstanceId());
        Context context = this.context;
        Integer height = null;
        // Both contexts must be non-null to take the customer path. If either is null, the system
        // path runs, and it shows nothing unless the singleton is initialized.
        if (context != null && this.appContext != null) {
            Log.v(manager.logTag, "customer event campaign launched");
            Context context2 = this.context;
            Context context3 = this.appContext;
            // Show over other apps when the overlay permission is granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context3)) {
                Log.d("Campaign View : ", " Overlay is allowed");
                Intrinsics.checkNotNull((Object)context3);
                context2 = context3;
            }
            String design = response.getData().getCampaigns().get(0).getMessage().getDesign().toString();
            String campaignId = manager.getCampaignId();
            // Throws NullPointerException if the manager hands back a null id; it was set from the
            // response a few lines above.
            Intrinsics.checkNotNull(campaignId);
            CampaignView campaignView = new CampaignView(context2, design, manager, campaignId);
            // Has to come before create(), because Android rejects window feature requests once
            // content has been added.
            campaignView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = campaignView.getWindow();
            // The copied attributes are only a starting point. Just width and height are read back
            // later, in setLayout.
            layoutParams.copyFrom(window != null ? window.getAttributes() : null);
            // The width is taken from this.context's display metrics. For example, a
            // 1080-pixel-wide screen gives layoutParams.width = 1080.
            Integer width = this.context == null || (resources4 = this.context.getResources()) == null || (displayMetrics3 = resources4.getDisplayMetrics()) == null ? null : Integer.valueOf(displayMetrics3.widthPixels);
            Intrinsics.checkNotNull(width);
            layoutParams.width = width;
            if (this.context != null && (resources3 = this.context.getResources()) != null && (displayMetrics2 = resources3.getDisplayMetrics()) != null) {
                height = Integer.valueOf(displayMetrics2.heightPixels);
            }
            // Missing resources or display metrics leave height null, and checkNotNull then throws
            // outside the try around show().
            Intrinsics.checkNotNull(height);
            layoutParams.height = height;
            // Created first, so that the dialog theme's own size does not replace the screen's.
            campaignView.create();
            if (window != null) {
                // Uses the window fetched before create(). When the dialog has no window, no size
                // is applied.
                window.setLayout(layoutParams.width, layoutParams.height);
            }
            Window window2 = campaignView.getWindow();
            if (window2 != null) {
                // Dims the content behind the dialog to 36 percent.
                window2.setDimAmount(0.36f);
            }
            if ((window2 = campaignView.getWindow()) != null) {
                // The transparent background means only what the view draws is visible, not the
                // dialog's default frame.
                window2.setBackgroundDrawableResource(android.R.color.transparent);
            }
            try {
                campaignView.show();
            }
            catch (Exception exception) {
                // A failing show() is logged with its own label and not rethrown, so the coroutine
                // still completes with Unit.
                manager.exceptionLog(exception, "Post Network Call -1");
            }
        } else {
            CalvomexContext calvomexContext = CalvomexContext.INSTANCE;
            if (calvomexContext.isIntialize()) {
                Log.v(manager.logTag, "System event campaign launched");
                // On this path, the host context and both screen dimensions all come from the
                // singleton's context.
                Context context4 = calvomexContext.getContext();
                String design = response.getData().getCampaigns().get(0).getMessage().getDesign().toString();
                String campaignId = manager.getCampaignId();
                Intrinsics.checkNotNull((Object)campaignId);
                CampaignView campaignView = new CampaignView(context4, design, manager, campaignId);
                campaignView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = campaignView.getWindow();
                layoutParams.copyFrom(window != null ? window.getAttributes() : null);
                resources = context4.getResources();
                Integer width = resources != null && (displayMetrics = resources.getDisplayMetrics()) != null ? Integer.valueOf(displayMetrics.widthPixels) : null;
                Intrinsics.checkNotNull((Object)width);
                layoutParams.width = width;
                resources2 = context4.getResources();
                if (resources2 != null) {
                    DisplayMetrics heightMetrics = resources2.getDisplayMetrics();
                    if (heightMetrics != null) {
                        height = Integer.valueOf(heightMetrics.heightPixels);
                    }
                }
                // height stays null unless both resources and display metrics were found. A
                // null throws before show() and outside its try.
                Intrinsics.checkNotNull(height);
                layoutParams.height = height;
                campaignView.create();
                if (window != null) {
                    window.setLayout(layoutParams.width, layoutParams.height);
                }
                Window window2 = campaignView.getWindow();
                if (window2 != null) {
                    window2.setDimAmount(0.36f);
                }
                Window window3 = campaignView.getWindow();
                if (window3 != null) {
                    window3.setBackgroundDrawableResource(android.R.color.transparent);
                }
                Window window4 = campaignView.getWindow();
                if (window4 != null) {
                    // Only the system path turns on hardware acceleration for the dialog window.
                    window4.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
                try {
                    campaignView.show();
                }
                catch (Exception exception) {
                    manager.exceptionLog(exception, "postEventNetworkCall - 2");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
