package com.elvodex.livewallpaper.tools;

import android.view.ViewConfiguration;

import com.elvodex.livewallpaper.lightningstorm.lite.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void colourCodesGiveTheirRgbaAndUnknownCodesBlack() {
		assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, Utils.colorToRGBA(Utils.COLOR_WHITE), 0f);
		assertArrayEquals(new float[] { 0.45f, 0f, 0.555f, 1f }, Utils.colorToRGBA(Utils.COLOR_INDIGO), 0f);
		// colorToRGB leaves out alpha: three values.
		assertArrayEquals(new float[] { 0.8f, 0.62f, 0f }, Utils.colorToRGB(Utils.COLOR_ORANGE), 0f);
		// An unknown code such as 42 gives opaque black.
		assertArrayEquals(new float[] { 0f, 0f, 0f, 1f }, Utils.colorToRGBA(42), 0f);
	}

	@Test
	public void randomRangesKeepTheirBoundsAndWeightsSplitTheRange() {
		// Utils draws from CustomApplication's generator. A fixed seed makes the counts
		// repeatable.
		ReflectionHelpers.setStaticField(CustomApplication.class, "generator", new Random(7));
		boolean[] inclusiveSeen = new boolean[6];
		boolean[] exclusiveSeen = new boolean[6];
		int[] buckets = new int[3];
		int misses = 0;
		for (int i = 0; i < 10000; i++) {
			// getRandomIntIn includes both bounds (2..5). getRandomIntEx leaves out the upper one
			// (2..4).
			inclusiveSeen[Utils.getRandomIntIn(2, 5)] = true;
			exclusiveSeen[Utils.getRandomIntEx(2, 5)] = true;
			float f = Utils.getRandomFloat(-1f, 1f);
			assertTrue(f >= -1f && f < 1f);
			// Weights 0.5, 0.3 and 0.2 over [0, 3) give each unit-wide bucket its weight's share
			// of 10000 draws, within 300.
			buckets[(int) Utils.getWeightedRandomFloat(new float[] { 0.5f, 0.3f, 0.2f }, 0f, 3f)]++;
			// These weights sum to 0.75. A draw that falls outside them returns -1.
			if (Utils.getWeightedRandomFloat(new float[] { 0.5f, 0.25f }, 0f, 2f) == -1f) misses++;
		}
		assertArrayEquals(new boolean[] { false, false, true, true, true, true }, inclusiveSeen);
		assertArrayEquals(new boolean[] { false, false, true, true, true, false }, exclusiveSeen);
		assertEquals(5000, buckets[0], 300);
		assertEquals(3000, buckets[1], 300);
		assertEquals(2000, buckets[2], 300);
		// The weights leave a quarter of the draws outside every bucket.
		assertEquals(2500, misses, 300);
	}

	@Test
	public void bytesAndFloatsConvertBigEndianBothWays() {
		// 1.5f is 0x3FC00000 in IEEE 754, high byte first. -2 is 0xFFFFFFFE in two's complement.
		assertArrayEquals(new byte[] { 0x3f, (byte) 0xc0, 0, 0 }, Utils.floatToByteArray(1.5f));
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe }, Utils.intToByteArray(-2));
		// The round trip keeps every bit, so the match is exact.
		assertEquals(-273.15f, Utils.byteArrayToFloat(Utils.floatToByteArray(-273.15f)), 0f);
	}

	@Test
	public void glBuffersHoldTheValuesFromTheStart() {
		FloatBuffer floats = Utils.makeFloatBuffer(new float[] { 0.5f, -1f });
		// Buffers come back at position 0 and in native byte order, ready to hand to GL.
		assertEquals(0, floats.position());
		assertEquals(ByteOrder.nativeOrder(), floats.order());
		assertEquals(-1f, floats.get(1), 0f);
		ByteBuffer bytes = Utils.makeByteBuffer(new byte[] { 0, 3, 1 });
		assertEquals(0, bytes.position());
		assertEquals(3, bytes.get(1));
		assertEquals(7, Utils.makeIntBuffer(new int[] { 9, 7 }).get(1));
	}

	@Test
	public void fileHelpersWriteReadCopyAndDelete() throws Exception {
		// A file not yet written reads as null.
		assertNull(Utils.readInternalFile("storm.txt"));
		Utils.writeStringToFile("storm.txt", "rain\nand thunder");
		assertTrue(Utils.internalFileExists("storm.txt"));
		// Reading drops line breaks: "rain\nand thunder" comes back as "rainand thunder".
		assertEquals("rainand thunder", Utils.readInternalFile("storm.txt"));

		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storms/old");
		assertTrue(Utils.createNewDir(dir.getPath()));
		// createNewDir makes the missing parents too (storms/old in one call). It returns false
		// when the directory already exists.
		assertFalse(Utils.createNewDir(dir.getPath()));
		File copy = new File(dir, "copy.txt");
		Utils.copyFile(new File(Utils.getInternalDir(), "storm.txt"), copy);
		// Copying a file onto itself leaves its content intact.
		Utils.copyFile(copy, copy);
		assertEquals("rainand thunder", Utils.readStreamToString(new java.io.FileInputStream(copy)));
		// Deleting storms also removes everything under it.
		assertTrue(Utils.deleteFile(dir.getParent()));
		assertFalse(Utils.fileExists(copy.getPath()));
		assertEquals("a", Utils.readStreamToString(new ByteArrayInputStream("a".getBytes())));
	}

	@Test
	public void pointInPolygonFollowsTheOutline() {
		// An L shape: the notch at the top right is outside.
		float[] xs = { 0, 4, 4, 2, 2, 0 };
		float[] ys = { 0, 0, 2, 2, 4, 4 };
		// The first argument is the vertex count.
		assertTrue(Utils.pointInPoly(6, xs, ys, 1, 3));
		assertTrue(Utils.pointInPoly(6, xs, ys, 3, 1));
		// (3, 3) lies in the notch.
		assertFalse(Utils.pointInPoly(6, xs, ys, 3, 3));
		assertFalse(Utils.pointInPoly(6, xs, ys, -1, 1));
	}

	@Test
	public void durationsReadAsUnitsOrMilliseconds() {
		// 90061001 ms = 1 day + 1 h + 1 min + 1 s + 1 ms. Units are singular at 1, each is
		// followed by a space, and the leftover ms are dropped.
		assertEquals("1 day 1 hour 1 minute 1 second ", Utils.getDurationBreakdown(90061001L));
		// Zero units are left out, and the 20 ms are dropped once larger units are present.
		assertEquals("2 days 3 hours ", Utils.getDurationBreakdown(2 * Utils.DAY_MILLIS + 3 * Utils.HOUR_MILLIS + 20));
		// Under a second, only milliseconds, with no space.
		assertEquals("450ms", Utils.getDurationBreakdown(450));
	}

	@Test
	public void doubleTapNeedsBothTimeAndPlace() {
		int timeout = ViewConfiguration.getDoubleTapTimeout();
		int slop = ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledDoubleTapSlop();
		// A second tap one ms inside the timeout counts; one at the timeout does not.
		assertTrue(Utils.consideredDoubleTap(100, 100, 0, 101, 102, timeout - 1));
		assertFalse(Utils.consideredDoubleTap(100, 100, 0, 101, 102, timeout));
		// A distance equal to the slop is too far, even within the time.
		assertFalse(Utils.consideredDoubleTap(100, 100, 0, 100 + slop, 100, 10));
	}
}
