package stubs.referrer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the Play Store's install-referrer service, which cannot run here. It is a bound
 * service implementing the install-referrer library's own AIDL stub, registered under Robolectric
 * for the library client's bind intent, with a Play Store package the client accepts. It answers
 * with the referrer string and install version it was registered with, the time it was registered
 * as the referrer click and the asking app's first install time as the install begin.
 */
public final class InstallReferrerStub extends IGetInstallReferrerService.Stub {
    static final String STORE_PACKAGE = "com.android.vending";
    static final ComponentName SERVICE = new ComponentName(STORE_PACKAGE,
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final Application app;
    private final String referrer;
    private final String installVersion;
    private final long clickSeconds = System.currentTimeMillis() / 1000;

    private InstallReferrerStub(Application app, String referrer, String installVersion) {
        this.app = app;
        this.referrer = referrer;
        this.installVersion = installVersion;
    }

    /**
     * Installs the Play Store package and makes the referrer client's bind reach a new stand-in
     * answering with this referrer string and install version.
     */
    public static InstallReferrerStub register(Application app, String referrer, String installVersion) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = STORE_PACKAGE;
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = STORE_PACKAGE;
        packages.installPackage(store);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = STORE_PACKAGE;
        resolved.serviceInfo.name = SERVICE.getClassName();
        packages.addResolveInfoForIntent(new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(SERVICE), resolved);
        InstallReferrerStub service = new InstallReferrerStub(app, referrer, installVersion);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service);
        return service;
    }

    @Override
    public Bundle c(Bundle request) {
        long installBegin = 0;
        try {
            installBegin = app.getPackageManager().getPackageInfo(request.getString("package_name"), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package has no install time; 0 stands for none.
        }
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBegin);
        details.putLong("referrer_click_timestamp_server_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_server_seconds", installBegin);
        details.putString("install_version", installVersion);
        details.putBoolean("google_play_instant", false);
        System.out.println("[referrer-stub] " + request.getString("package_name") + " -> " + referrer + ", install version " + installVersion);
        return details;
    }
}
