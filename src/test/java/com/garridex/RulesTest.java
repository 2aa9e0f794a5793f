package com.garridex;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.View.MeasureSpec;

import com.garridex.providers.IContentRepository;
import com.garridex.readerlibrary.util.DateUtil;
import com.garridex.readerlibrary.view.EnlargingImageView;
import com.garridex.setupwizard.KoboSetupWizardActivity;
import com.garridex.setupwizard.R;
import com.garridex.setupwizard.WizardCase;
import com.garridex.setupwizard.utils.providers.ConfigurationProvider;
import com.garridex.setupwizard.views.adapter.OOBPagerAdapter;
import com.garridex.setupwizard.views.widgets.KoboViewPager;
import com.garridex.util.Utils;
import com.garridex.util.zip.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the wizard's helper classes (pager, Utils, ZipUtils) carry for its jobs, and those
 * of the library classes built with it (DateUtil, EnlargingImageView, IContentRepository).
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends WizardCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagerMapsPageIdsOntoPositionsWithAndWithoutTheDatePage() {
		KoboViewPager pager = start().findViewById(R.id.koboViewPager);
		OOBPagerAdapter adapter = (OOBPagerAdapter) pager.getAdapter();

		// with the date/time page, ids and positions are the same
		pager.setMyCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(3, pager.getMyCurrentItem());
		assertEquals(2, pager.getMyNextItem(1));
		assertEquals(2, pager.getMyPrevItem(3));
		assertEquals(0, pager.getMyPrevItem(0));

		// dropped while sign-in shows: sign-in moves to position 2 and keeps its id
		adapter.setHasDateTimeView(false);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3, pager.getMyCurrentItem());
		assertEquals(1, pager.getMyCurrentItem(1));
		assertEquals(4, pager.getMyCurrentItem(3));
		assertEquals(3, pager.getMyNextItem(1));
		assertEquals(1, pager.getMyPrevItem(3));
		pager.setMyCurrentItem(4, false);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(4, pager.getMyCurrentItem());

		// shown again: finish goes back to position 4
		adapter.setHasDateTimeView(true);
		assertEquals(4, pager.getCurrentItem());
		assertEquals(4, pager.getMyCurrentItem());
		assertEquals(2, pager.getMyPrevItem(3));
	}

	@Test
	public void demoModeFollowsTheGlobalSettingThatTheWizardWrites() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		assertFalse(Utils.isInDemoMode(cr));

		// a pending data reset means the device was in demo mode: the wizard keeps it
		SystemProperties.set("persist.sys.data_reset_needed", "1");
		KoboSetupWizardActivity activity = start();
		assertTrue(Utils.isInDemoMode(cr));
		assertEquals("0", SystemProperties.get("persist.sys.data_reset_needed"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.demo_mode_notification).getVisibility());

		// the language page's key sequence writes 0 to leave it
		Settings.Global.putInt(cr, "kobo_demo_mode", 0);
		assertFalse(Utils.isInDemoMode(cr));
	}

	@Test
	public void hashedKeyIsNeverEmptyStableAndDiffersByInput() {
		String id = ConfigurationProvider.getInstance().getSaltedDeviceId();
		assertFalse(id.isEmpty());
		assertEquals(id, ConfigurationProvider.getInstance().getSaltedDeviceId());
		assertFalse(Utils.getHashedKey("").isEmpty());
		assertEquals(Utils.getHashedKey("http://x/a.png"), Utils.getHashedKey("http://x/a.png"));
		assertNotEquals(Utils.getHashedKey("http://x/a.png"), Utils.getHashedKey("http://x/b.png"));
	}

	@Test
	public void extractKeepsFoldersAndSkipsEntriesLeavingTheFolder() throws Exception {
		File zip = tmp.newFile("demo.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"books/", "books/a/b.epub", "top.txt", "../outside.txt", "books/../../up.txt"}) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					out.write(name.getBytes(StandardCharsets.UTF_8));
				}
				out.closeEntry();
			}
		}
		File dest = tmp.newFolder("sd", "card");
		ZipUtils.extract(zip, dest);

		assertEquals("books/a/b.epub", new String(Files.readAllBytes(new File(dest, "books/a/b.epub").toPath()), StandardCharsets.UTF_8));
		assertEquals("top.txt", new String(Files.readAllBytes(new File(dest, "top.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dest.getParentFile(), "outside.txt").exists());
		assertFalse(new File(dest.getParentFile(), "up.txt").exists());
	}

	@Test
	public void timestampsZoneOffsetMovesItByItsHoursAndMinutes() {
		assertEquals(Instant.parse("2012-03-04T09:20:30.123Z").toEpochMilli(), DateUtil.parseDateStringToLong(
				"2012-03-04T10:20:30.123+0100", DateUtil.getCalendar(), false, true));
		assertEquals(Instant.parse("2012-03-04T15:50:30.120Z").toEpochMilli(), DateUtil.parseDateStringToLong(
				"2012-03-04T10:20:30.12-0530", DateUtil.getCalendar(), false, true));
	}

	@Test
	public void enlargedImageKeepsWithinTheParentsBound() {
		EnlargingImageView image = new EnlargingImageView(RuntimeEnvironment.getApplication());
		image.setAdjustViewBounds(true);
		image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

		image.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
		assertTrue(image.getMeasuredHeight() <= 100);
		image.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		assertTrue(image.getMeasuredWidth() <= 100);
		// room enough: enlarged to the width, in proportion
		image.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
		assertEquals(200, image.getMeasuredHeight());
	}

	@Test
	public void discoveryRequestIsWellFormedXml() throws Exception {
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(IContentRepository.DiscoveryRequest)));
		assertEquals("@DATE", request.getElementsByTagName("Date").item(0).getTextContent());
	}
}
