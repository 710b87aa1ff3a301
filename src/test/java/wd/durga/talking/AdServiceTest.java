/*
 * Tests the ad prefetch and the exit screen against a local HTTP server that answers from a temp
 * JSON file, which serve rewrites before each fetch. The service is started as the start screen
 * starts it, AsyncTask work runs inline, and the main looper is idled so results land in the
 * static exit list held by AdData. Each test begins with that list emptied, since it outlives any
 * one activity or service.
 */
package wd.durga.talking;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import adservice.AdService;
import wd.durga.talking.MyLocalAdsService.AdData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Path data;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Clears the static list first: AdActivityFirst starts the service only while the list is
		// empty, so entries left by another test would stop the prefetch.
		AdData.setArrAdDataExit(new ArrayList<>());
		// Each AsyncTask runs at once; its result still goes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The server reads this file again on each request, so serve can change the answer between
		// two fetches in one test.
		data = Files.createTempFile("ads", ".json");
		server = AdService.start(data);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Writes a reply with the given success flag and apps entries numbered from 0, each named App
	 * i with package com.example.app i and an icon under icons/; for apps 2 the entries are App 0
	 * and App 1.
	 */
	private void serve(int success, int apps) throws Exception {
		StringBuilder json = new StringBuilder("{\"success\":" + success + ",\"data\":[");
		for (int i = 0; i < apps; i++)
			json.append(i > 0 ? "," : "").append("{\"app_name\":\"App ").append(i)
					.append("\",\"package_name\":\"com.example.app").append(i)
					.append("\",\"app_icon\":\"http://adservice.example/icons/").append(i).append(".png\"}");
		Files.write(data, json.append("]}").toString().getBytes());
	}

	/** Starts the service as the start screen starts it. */
	private void startServiceFromStartScreen() {
		Robolectric.buildActivity(AdActivityFirst.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		// startCommand with start id 1 runs the fetch, and idle then delivers the AsyncTask result
		// on the main thread.
		Robolectric.buildService(MyLocalAdsService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceFillsTheExitList() throws Exception {
		// A reply with success 0 is expected to add nothing, and because the list stays empty the
		// second start screen asks for the service again.
		serve(0, 2);
		startServiceFromStartScreen();
		assertTrue(AdData.getArrAdDataExit().isEmpty());

		serve(1, 2);
		startServiceFromStartScreen();
		assertEquals(2, AdData.getArrAdDataExit().size());
		assertEquals("App 1", AdData.getArrAdDataExit().get(1).getApp_name());
		assertEquals("com.example.app1", AdData.getArrAdDataExit().get(1).getPackage_name());
		// With only two apps the service is expected to open no activity, unlike the 171-app case
		// below.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void overOneHundredSeventyAppsOpenTheStartScreen() throws Exception {
		// 171 is the smallest count above 170, and with it the service is expected to launch
		// AdActivityFirst.
		serve(1, 171);
		startServiceFromStartScreen();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AdActivityFirst.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void exitScreenFetchesAndShowsTheGrid() throws Exception {
		serve(1, 3);
		// The ads arrive once the screen is laid out, and the grid lays itself out again.
		List<Runnable> fetches = new ArrayList<>();
		// Queues the fetches instead of running them, so they run only after setup and the first
		// idle, once the screen has been laid out.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		AdActivityLast last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		fetches.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = last.findViewById(R.id.ad_inter_recycle_view);
		// The grid is expected to have four columns and to bind one child per app, with the last
		// child showing App 2.
		assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(3, grid.getChildCount());
		assertEquals("App 2", ((TextView) grid.getChildAt(2).findViewById(R.id.appname)).getText().toString());

		// market: links go to a store app; with none, the web address opens.
		shadowOf(app).checkActivities(true);
		// With checkActivities(true), starting an activity that nothing resolves throws, so only
		// app1's market link is registered here and the click on item 1 is expected to send it.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app1"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, resolveInfo());
		grid.getChildAt(1).performClick();
		assertEquals(market.getData(), shadowOf(last).getNextStartedActivity().getData());

		// No market link for app2 is registered, so the click on item 2 is expected to fall back
		// to this web address.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.app2"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, resolveInfo());
		grid.getChildAt(2).performClick();
		assertEquals(web.getData(), shadowOf(last).getNextStartedActivity().getData());
	}

	/**
	 * A store activity for the package manager to resolve the view intents to; it needs a package
	 * and a class name.
	 */
	private static ResolveInfo resolveInfo() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.store";
		info.activityInfo.name = "com.example.store.Details";
		return info;
	}

	@Test
	public void exitScreenButtons() throws Exception {
		// Seeds one held ad with only its icon address set, so the grid has a cell to bind.
		AdData.getArrAdDataExit().add(new AdData());
		AdData.getArrAdDataExit().get(0).setApp_icon("http://adservice.example/icons/0.png");
		Activity last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
		last.findViewById(R.id.btn_yes).performClick();
		Intent home = shadowOf(last).getNextStartedActivity();
		// Yes is expected to go home and finish the screen, No to reopen EditorActivity, and back
		// only to finish.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(last.isFinishing());

		last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
		last.findViewById(R.id.btn_no).performClick();
		assertEquals(EditorActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());

		last = Robolectric.buildActivity(AdActivityLast.class).setup().get();
		last.onBackPressed();
		assertTrue(last.isFinishing());
	}
}
