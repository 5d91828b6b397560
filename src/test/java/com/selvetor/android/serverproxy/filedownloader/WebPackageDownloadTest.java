/*
 * Starts the logged-in app, which runs the forced update, then checks its results on disk and in
 * the app: the unpacked page and stylesheet under the files folder, an empty job folder, the
 * stored package version and the progress dialog that was shown and closed. It then opens a menu,
 * finds the Prayer Guide row by its LinkEntity name, clicks it and checks that the Cordova web
 * view loaded the unpacked page by file URL. The two helpers read state once without waiting, so
 * the test polls with runUntil where the menu fills asynchronously.
 */
package com.selvetor.android.serverproxy.filedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selvetor.android.myservices2.core.link.model.LinkEntity;
import com.selvetor.android.myservices2.core.link.view.MenuLinkActivity;
import com.selvetor.android.myservices2.core.link.view.WebLinkAcivity;
import com.selvetor.android.myservices2.core.manager.controller.MyServices2Controller;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import veltetec.eoutreach.AppDriver;
import veltetec.eoutreach.R;
import veltetec.eoutreach.myday.view.MyDayDetailsActivity;

/**
 * The web package at the forced update after login (EMEFileDownloadManager): check_for_updates announces
 * the server's package, the app downloads its zip with a progress dialog, checks its size, unpacks it into
 * its web files and keeps its version; a local web link then opens a page of the package.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPackageDownloadTest {

	@Test
	public void forcedUpdateDownloadsTheWebPackageAndItsPageOpensLocally() throws Exception {
		AppDriver app = AppDriver.startLoggedIn();
		// Reaching the home screen is taken as the end of the update, since the file checks below
		// do not wait.
		app.runUntilOnTop(MyDayDetailsActivity.class, 10000);

		// check_for_updates announced the package to the new client
		assertTrue(AppDriver.calls("check_for_updates").stream().anyMatch(r -> r.mReply.contains("\"web_package\":{\"version\":\"1\"")));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File page = new File(files, "web/index.html");
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("<h1>Prayer Guide</h1>"));
		assertTrue(new File(files, "web/css/guide.css").isFile());
		// the downloaded zip is gone from the job's folder, the package's version is kept
		assertEquals(0, new File(files, "webpackagejob").list().length);
		assertEquals("1", MyServices2Controller.getInstance().getMyServices2Manager().getWebPackageVersion());
		// The file count 1/1 identifies the download dialog among all dialogs shown.
		assertTrue(downloadDialogShowed("1/1"));

		// the "More" menu's local link "Prayer Guide" shows the page from the package
		app.openLink("211");
		MenuLinkActivity menu = app.runUntilOnTop(MenuLinkActivity.class, 5000);
		// The rows load after the screen opens, so the test polls until the row exists.
		assertTrue(app.runUntil(() -> position(menu, "Prayer Guide") >= 0, 10000));
		ListView list = menu.findViewById(android.R.id.list);
		int position = position(menu, "Prayer Guide");
		// performItemClick with a null view still calls the list's item click listener with the
		// position and id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		WebLinkAcivity web = app.runUntilOnTop(WebLinkAcivity.class, 5000);
		// The URL must be the file scheme followed by the absolute path of the unpacked
		// index.html.
		assertEquals("file://" + page.getAbsolutePath(), shadowOf(AppDriver.find(web.getWindow().getDecorView(), CordovaWebView.class)).getLastLoadedUrl());
	}

	/** Whether the download's progress dialog was shown and closed, counting the files as given. */
	private static boolean downloadDialogShowed(String count) {
		// Dialogs without the file count view are skipped; the first whose count equals the
		// argument decides, and it must no longer be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView files = dialog.findViewById(R.id.current_files_text_view);
			// contentEquals compares against the CharSequence directly, so a styled text still
			// matches.
			if (files != null && count.contentEquals(files.getText())) {
				return !dialog.isShowing();
			}
		}
		return false;
	}

	/** The position of the menu row showing the name, or -1. */
	private static int position(MenuLinkActivity menu, String name) {
		ListView list = menu.findViewById(android.R.id.list);
		// The null checks let the method run before the list or its adapter exists and return -1
		// instead of throwing, which the polling call relies on.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows are matched by getDisplayName(true), not by the view text; items that are not
			// LinkEntity are skipped.
			if (item instanceof LinkEntity && name.equals(((LinkEntity) item).getDisplayName(true))) {
				return i;
			}
		}
		return -1;
	}
}
