/*
 * Checks two screens that locate the device and navigate to a shop: the shop screen and the map
 * screen opened from a shop row's address. The shop screen stores the device's address and
 * coordinates in Common. A shadow Geocoder answers every reverse lookup with one fixed address. A
 * last known GPS location is planted before the main screen starts, so locating has something to
 * read. Navigation ends in the REFUSED toast on both screens and starts no activity. Without any
 * known location, the map screen reports that locating failed.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.fragment.ShopCenterFragment;
import com.norlevik.fragment.ShopTabTest;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class ShopLocationTest extends AppTest
{
	/**
	 * Whatever position is looked up, the shadow geocoder returns this, so seeing it in
	 * Common.localAddress or on the map screen proves the reverse lookup ran.
	 */
	static final String HERE = "北京市海淀区中关村南大街5号";
	/**
	 * The toast both the contact tab and the map screen show when navigation cannot start.
	 */
	static final String REFUSED = "没有有效的地图key，无法算路导航";

	/** A geocoder that knows the address of wherever the device is. */
	@Implements(Geocoder.class)
	public static class ShadowHereGeocoder
	{
		/**
		 * Ignores the coordinates and maxResults and always answers with a single address whose
		 * first line is HERE.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, HERE);
			return Collections.singletonList(address);
		}
	}

	/** Taps the address of the shop tab's first row (shop 12) and opens the map screen it starts. */
	static ShopLocation openFirstShopsLocation(MainActivity main) throws Exception
	{
		// Row 0 is shop 12; its coordinates reach the map screen as the shopjindu and shopweidu
		// extras asserted below.
		ShopCenterFragment tab = ShopTabTest.shopTab(main);
		((ListView) tab.getView().findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.shop_address).performClick();
		ShopLocation map = openNext(main);
		assertEquals("北京市海淀区中关村大街1号", ((TextView) map.findViewById(R.id.desclocation)).getText().toString());
		assertEquals(39.98, map.getIntent().getDoubleExtra("shopjindu", 0), 1e-9);
		assertEquals(116.31, map.getIntent().getDoubleExtra("shopweidu", 0), 1e-9);
		// the map-key check runs on opening, and the stand-in refuses it
		assertEquals("地图导航key校验失败, 没有有效的地图key", ShadowToast.getTextOfLatestToast());
		return map;
	}

	@Test
	@Config(shadows = ShadowHereGeocoder.class)
	public void theShopScreenLocatesAndTheMapAndContactTabNavigateToTheStandIn() throws Exception
	{
		// Dated now and set as the GPS provider's last known location before MainActivity is
		// built, so the shop screen can read it when it locates.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.96);
		fix.setLongitude(116.32);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		// the shop screen locates the device
		ListView shops = (ListView) ShopTabTest.shopTab(main).getView().findViewById(R.id.list_view);
		shops.performItemClick(null, 0, 0);
		ShopDetailActivity shop = openNext(main);
		// Locating finishes later, so the test waits for the geocoded address; the coordinates
		// must then equal the planted 39.96 and 116.32.
		idleUntil(() -> HERE.equals(Common.localAddress));
		assertEquals(39.96, Common.localLatitude, 1e-9);
		assertEquals(116.32, Common.localLongitude, 1e-9);

		// its contact tab's address navigates: the stand-in refuses for want of a map key
		shop.contactWay.performClick();
		idleUntil(() -> shop.contactFragment.getView() != null && shop.contactFragment.getView().findViewById(R.id.tel) != null);
		shop.contactFragment.getView().findViewById(R.id.address).performClick();
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shop).getNextStartedActivity());
		shop.findViewById(R.id.back).performClick();

		// the shop row's address opens the map screen, which shows where the device is and navigates
		ShopLocation map = openFirstShopsLocation(main);
		// The main screen is paused and stopped as it would be under the map screen, so it can be
		// restarted after back.
		controller.pause().stop();
		// Tapping the current-location view fills it with the geocoded address, HERE.
		map.findViewById(R.id.currentlocation).performClick();
		assertEquals(HERE, ((TextView) map.findViewById(R.id.currentlocation)).getText().toString());
		map.findViewById(R.id.locationhint).performClick();
		assertTrue(ShadowToast.showedToast(REFUSED));
		assertNull(shadowOf(map).getNextStartedActivity());

		// back returns to the shop tab
		map.findViewById(R.id.back).performClick();
		assertTrue(map.isFinishing());
		// Back only finishes the map screen; the restarted main screen must still have the shop
		// tab selected.
		controller.restart().resume();
		assertEquals("shop", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void withoutALocationTheMapScreenSaysSo() throws Exception
	{
		// No location is planted and no shadow geocoder is set here, so the location hint reports
		// failure instead of navigating.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopLocation map = openFirstShopsLocation(main);
		map.findViewById(R.id.locationhint).performClick();
		assertEquals("当前位置定位失败，请重新定位当前位置！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
	}
}
