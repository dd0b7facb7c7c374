/*
 * Checks what DeviceInfo reports from getTag and getDateFormat for three host contexts. A plain
 * application gives null for both. A host whose resources hold a string with a name ending in
 * .unity_version gives the tag "Unity" and that string from getDateFormat. A host whose assets
 * hold flutter_assets/NOTICES.Z gives "Flutter" and null. Each host wraps the application in a
 * ContextWrapper that overrides only its resources or only its assets.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPlatformTest {
    /**
     * An arbitrary id shared by the two overrides: getIdentifier hands it out and getString
     * answers for it.
     */
    private static final int UNITY_VERSION = 0x7f0f0001;

    @Test
    public void tellsAUnityHostAndItsVersionAndNothingForANativeOne() {
        Context app = RuntimeEnvironment.getApplication();
        DeviceInfo plain = new DeviceInfo(new ContextHolder(app));
        assertNull(plain.getTag());
        assertNull(plain.getDateFormat());

        Resources base = app.getResources();
        Resources unityResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Only a string in the app's own package whose name ends in .unity_version
                // matches; every other lookup gets 0, Android's value for no such resource.
                boolean unity = name.endsWith(".unity_version") && "string".equals(type)
                        && app.getPackageName().equals(packageName);
                return unity ? UNITY_VERSION : 0;
            }

            @Override
            public String getString(int id) {
                // Other ids fall through to the real resources, so nothing else about the host
                // changes.
                return id == UNITY_VERSION ? "2022.3.5f1" : super.getString(id);
            }
        };
        Context unityHost = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return unityResources;
            }
        };
        DeviceInfo unity = new DeviceInfo(new ContextHolder(unityHost));
        assertEquals("Unity", unity.getTag());
        assertEquals("2022.3.5f1", unity.getDateFormat());
    }

    @Test
    public void tellsAFlutterHostByItsAsset() throws Exception {
        // A temporary zip with one entry under assets/ serves as the APK, and AssetManager exposes
        // that entry as flutter_assets/NOTICES.Z.
        File apk = File.createTempFile("flutter", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/flutter_assets/NOTICES.Z"));
            zip.write(1);
            zip.closeEntry();
        }
        // AssetManager's no-argument constructor and addAssetPath are hidden from the public SDK,
        // hence reflection to build a manager over that zip.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context flutterHost = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        DeviceInfo flutter = new DeviceInfo(new ContextHolder(flutterHost));
        assertEquals("Flutter", flutter.getTag());
        assertNull(flutter.getDateFormat());
    }
}
