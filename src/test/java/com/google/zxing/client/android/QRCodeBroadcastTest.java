/*
 * Checks with Robolectric that MyServices2QRUtils.sendQRBroadcast sends the app's QR action. A
 * receiver registered for that action records what arrives, the broadcast is sent for a scanned
 * web address in scan mode, and the main looper is run so delivery happens. The test then expects
 * exactly one intent, carrying the mode in "MODE" and the detected type in "QR_TYPE".
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRCodeBroadcastTest {

	/** A scanned web address reaches the app's own QR receiver with the usage mode and the type of the code. */
	@Test
	public void scannedCodeIsBroadcastWithItsType() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Intent> received = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("veltetec.eoutreach.HANDLE_QRCODE"), Context.RECEIVER_EXPORTED);

		// Only the text and the format matter here; the raw bytes and result points are left null.
		Result scan = new Result("http://127.0.0.1/clinic", null, null, BarcodeFormat.QR_CODE);
		MyServices2QRUtils.sendQRBroadCast(app, scan, MyServices2QRUtils.QRCODE_MODE_SCAN);
		// Broadcasts are delivered on the main looper, so it is run until idle before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		// 0 is only the fallback used when the "MODE" extra is absent.
		assertEquals(MyServices2QRUtils.QRCODE_MODE_SCAN, received.get(0).getIntExtra("MODE", 0));
		assertEquals("URI", received.get(0).getStringExtra("QR_TYPE"));
	}
}
