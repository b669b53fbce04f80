/*
 * Checks under Robolectric how RequestPermissionsActivity gates the app on runtime permissions.
 * With nothing denied it gives way to MainActivity. A denial shows a dialog whose positive button
 * either asks again, when a rationale is due, or opens the app's settings page. Each test sets the
 * shadowed grant state before opening the gate, then feeds onRequestPermissionsResult by hand with
 * request code 1 and reads the outcome through Host.
 */
package com.zt.fcj;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.digging.fcj.gp.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {

    /**
     * The application whose shadow each test uses to deny or grant permissions before or during
     * the run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void allGrantedStartsMainAndFinishes() {
        Host.open(RequestPermissionsActivity.class, null);
        Host.settle();
        // MainActivity must be on top and be the only screen, so the gate has finished rather than
        // staying underneath.
        assertTrue(Host.top() instanceof MainActivity);
        assertEquals(1, Host.screens.size());
    }

    @Test
    public void deniedWithRationaleYesAsksAgain() {
        shadowOf(app).denyPermissions(RECORD_AUDIO);
        // Only RECORD_AUDIO is denied, and a rationale is due for it, which selects the ask-again
        // branch.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        RequestPermissionsActivity gate = Host.open(RequestPermissionsActivity.class, null);
        // Kept so that the request made after the click can be shown to be a new one.
        PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked.requestedPermissions);
        // Robolectric records the request but never answers it, so the denial is delivered here
        // with the same code 1.
        gate.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertEquals(app.getString(R.string.zt_request_permission_message), shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.zt_request_permission_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        PermissionsRequest again = shadowOf(gate).getLastRequestedPermission();
        // A different object proves a second request was made rather than the first being read
        // again.
        assertNotSame(asked, again);
        assertArrayEquals(new String[]{RECORD_AUDIO}, again.requestedPermissions);
        // While still denied, the gate stays on top instead of starting MainActivity.
        assertSame(gate, Host.top());
    }

    @Test
    public void deniedForGoodYesOpensSettingsAndChecksOnReturn() {
        // No rationale is set, so the denial counts as lasting and the positive button leads to
        // settings.
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        RequestPermissionsActivity gate = Host.open(RequestPermissionsActivity.class, null);
        gate.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_DENIED});
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper, so the settings intent has been started
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details page of this app: "package:" followed by its own package name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Granting and then walking the gate back through pause to resume imitates a return from
        // settings, where the gate is expected to check again.
        Host.screens.get(0).pause().stop().restart().start().resume();
        Host.settle();
        assertTrue(Host.top() instanceof MainActivity);
        assertEquals(1, Host.screens.size());
    }
}
