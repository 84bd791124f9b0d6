/*
 * Checks the bridge's device-facing calls against what Robolectric records: started intents for
 * sharing, links and the store page; locale and manifest values; alert dialogs and their button
 * callbacks; permission requests and results; window flags; and toasts.
 */
package com.obvilor.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.obvilor.NoodleX.NoodleXBridge;
import com.obvilor.NoodleX.NoodleXNative;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DeviceTest extends GameTestBase {
    private Intent nextStarted() {
        // Takes the next started intent off Robolectric's queue, so each call sees a later start
        // than the one before.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The button's handler runs when the main looper is idled, so callbacks and dismissal are
        // done once click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Callable<Void> adds(List<String> clicked, String name) {
        return () -> {
            clicked.add(name);
            return null;
        };
    }

    @Test
    public void sharingAndLinksStartTheirIntents() {
        NoodleXBridge.shareText("hello");
        // The started intent is a chooser; the send intent it offers is in EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));

        NoodleXBridge.shareImageWithText("/sdcard/shot.png", "look");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));

        NoodleXBridge.openURL("https://example.org/news");
        assertEquals(Uri.parse("https://example.org/news"), nextStarted().getData());
        assertTrue(NoodleXBridge.getPhotosDirectory().endsWith("/Pictures"));
    }

    @Test
    public void rateGameOpensThisPackagesStorePage() {
        NoodleXNative.rateGame();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The store URI ends with the package the tests run under, here com.obvilor.NoodleX.
        assertEquals(Uri.parse("market://details?id=com.obvilor.NoodleX"), view.getData());
    }

    @Test
    public void deviceInfoComesFromTheLocaleAndTheManifest() {
        // Locale.CANADA_FRENCH splits into language fr and country CA, which the localization code
        // joins with an underscore.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("fr", NoodleXBridge.getLanguageCode());
        assertEquals("CA", NoodleXBridge.getCountryCode());
        assertEquals("fr_CA", NoodleXBridge.getLocalizationCode());
        // Version name and code come from the manifest the tests run with.
        assertEquals("1.0", NoodleXBridge.getVersionNumber());
        assertEquals(1, NoodleXBridge.getVersionCode());
    }

    @Test
    public void popupShowsItsTextsAndItsButtonRunsTheCallback() {
        NoodleXBridge.showOneButtonPopup("Saved", "Your noodles are safe.", "OK", callback);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Saved", dialog.getTitle());
        assertEquals("Your noodles are safe.", dialog.getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, callbacks.get());
    }

    @Test
    public void eachPopupButtonRunsItsOwnCallbackAndANullOneOnlyCloses() {
        List<String> clicked = new ArrayList<>();
        // Clicking negative, neutral and positive in that order gives three, two, one. So the
        // first button and callback are expected on positive, the second on neutral and the third
        // on negative.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
            NoodleXBridge.showThreeButtonPopup("T", "M", "one", "two", "three", adds(clicked, "one"), adds(clicked, "two"), adds(clicked, "three"));
            click(button);
        }
        assertEquals("[three, two, one]", clicked.toString());

        NoodleXBridge.showTwoButtonPopup("T", "M", "yes", "no", null, null);
        click(AlertDialog.BUTTON_NEGATIVE);
        // With null callbacks the click only closes the dialog, and clicked keeps the three names
        // from before.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(3, clicked.size());
    }

    @Test
    public void storagePermissionIsRequestedAndTheCallbackRunsOnceOnTheResultOrElseOnTheNextResume() {
        NoodleXBridge.setPermissionCompleteCallback(callback);
        assertFalse(NoodleXBridge.havePermission(NoodleXBridge.NOODLEX_WRITE_EXTERNAL_STORAGE));
        NoodleXBridge.requestPermission(NoodleXBridge.NOODLEX_WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The callback does not run when the request is made.
        assertEquals(0, callbacks.get());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, callbacks.get());
        // The result already ran the callback, so the following resume is expected not to run it
        // again.
        game.pause().resume();
        assertEquals(1, callbacks.get());

        NoodleXBridge.requestPermission(NoodleXBridge.NOODLEX_WRITE_EXTERNAL_STORAGE);
        // No result comes for this request, so the callback is expected once, on the next resume.
        game.pause().resume();
        assertEquals(2, callbacks.get());
    }

    @Test
    public void unknownOrGrantedPermissionsCallBackAtOnce() {
        NoodleXBridge.setPermissionCompleteCallback(callback);
        // A code other than the storage permission is expected to call back at once without asking
        // the system.
        NoodleXBridge.requestPermission(7);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(NoodleXBridge.havePermission(NoodleXBridge.NOODLEX_WRITE_EXTERNAL_STORAGE));
        NoodleXBridge.requestPermission(NoodleXBridge.NOODLEX_WRITE_EXTERNAL_STORAGE);
        assertEquals(2, callbacks.get());
        // Neither request here reaches the system, since the granted one also answers at once.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void screenGoesImmersiveAndStaysOn() {
        // Clears the flags first, so the checks below pass only if the bridge sets them.
        clearScreen();
        NoodleXBridge.setImmersiveMode();
        NoodleXBridge.keepScreenOn();
        assertTrue(immersive() && screenKeptOn());
    }

    @Test
    public void toastShowsTheText() {
        NoodleXNative.showToast("Level up!");
        assertEquals("Level up!", ShadowToast.getTextOfLatestToast());
    }
}
