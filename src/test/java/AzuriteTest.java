/*
 * Tests the Azurite sketch without a window. Each test gets a fresh sketch with an offscreen
 * Java2D buffer and advances it by calling handleDraw directly. Assertions check both sketch
 * fields (scene, arrayIndex, charIndex, textY) and pixel colors read back from the buffer.
 * Expected values are read from data/core.json and the files it names, so the tests follow
 * whatever data ships.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.data.JSONArray;
import processing.data.JSONObject;
import processing.event.KeyEvent;

// Drives Azurite frame by frame as Processing does, into an offscreen renderer, over the shipped data/ files.
public class AzuriteTest {
	Azurite sketch;

	@Before
	public void start() {
		sketch = new Azurite();
		// Resolves the sketch folder up front so relative data/ paths load during setup.
		sketch.sketchPath();
		sketch.width = 600;
		sketch.height = 900;
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(sketch);
		// Non-primary means the renderer draws into its own image rather than a visible surface,
		// so get() can read pixels back.
		g.setPrimary(false);
		g.setSize(600, 900);
		sketch.g = g;
		// In Processing the first handleDraw runs setup before draw, so every test starts with
		// config loaded and one frame rendered.
		sketch.handleDraw();
	}

	void releaseKey(int keyCode) {
		// A release event with no native event, using the same value as both key and keyCode.
		// Drawing one frame right after lets the key's effect show before the test inspects state.
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, (char) keyCode, keyCode));
		sketch.handleDraw();
	}

	/**
	 * Scans full 600-pixel rows from fromY up to but not including toY. A pixel counts only if it
	 * exactly matches the given color, alpha included.
	 */
	int countPixels(int color, int fromY, int toY) {
		int count = 0;
		for (int y = fromY; y < toY; y++) {
			for (int x = 0; x < 600; x++) {
				if (sketch.g.get(x, y) == color) count++;
			}
		}
		return count;
	}

	@Test
	public void setupLoadsCoreGffAndEveryMessage() {
		JSONObject core = sketch.loadJSONObject(new File("data/core.json"));
		JSONArray messageFile = sketch.loadJSONArray(new File("data/" + core.getString("messageFile")));
		assertEquals(core.getString("version"), sketch.version);
		// Compares line counts only, so the GFF file's contents are not checked here.
		assertEquals(PApplet.loadStrings(new File("data/" + core.getString("gffFile"))).length, sketch.terminalGFFFile.length);
		int last = messageFile.size() - 1;
		JSONObject message = messageFile.getJSONObject(last);
		assertEquals(messageFile.size(), sketch.messages.length);
		assertEquals(message.getString("message"), sketch.messages[last]);
		assertEquals(sketch.color(message.getInt("r"), message.getInt("g"), message.getInt("b")), sketch.messageColors[last]);
		assertEquals(message.getInt("size"), sketch.messageSizes[last]);
		assertEquals(message.getInt("delayBetweenChars"), sketch.delayBetweenChars[last]);
	}

	@Test(timeout = 10000)
	public void missingGffFileEndsTheSketch() {
		boolean[] exited = { false };
		// Overriding exit records the call instead of ending the run. No setup is run, so
		// gffLoadFile is exercised on its own.
		Azurite sketch = new Azurite() {
			public void exit() {
				exited[0] = true;
			}
		};
		sketch.sketchPath();
		assertNull(sketch.gffLoadFile("missing.gff"));
		assertTrue(exited[0]);
	}

	@Test
	public void confirmScreenDrawsVersionAndCountOnBlack() {
		sketch.handleDraw();
		assertEquals(sketch.CONFIRM_CONFIG, sketch.scene);
		// The bottom-left corner confirms the background is cleared to black.
		assertEquals(sketch.color(0), sketch.g.get(5, 890));
		assertTrue(countPixels(sketch.color(255), 15, 65) > 0);
		assertTrue(countPixels(sketch.color(255), 200, 240) > 0);
	}

	@Test
	public void enterTypesEachMessageOneCharacterPerFrame() {
		releaseKey(PApplet.ENTER);
		assertEquals(sketch.TERMINAL, sketch.scene);
		long started = System.currentTimeMillis();
		// Each frame types exactly one character of the first message, so after i frames charIndex
		// equals i.
		for (int i = 1; i <= sketch.messages[0].length(); i++) {
			sketch.handleDraw();
			assertEquals(0, sketch.arrayIndex);
			assertEquals(i, sketch.charIndex);
		}
		// Elapsed time must cover length × delayBetweenChars. For example, 10 characters at 50 ms
		// each need at least 500 ms.
		assertTrue(System.currentTimeMillis() - started >= sketch.messages[0].length() * sketch.delayBetweenChars[0]);
		assertEquals(sketch.color(16, 24, 40), sketch.g.get(300, 450));
		assertTrue(countPixels(sketch.defaultTextColor, 872, 900) > 0);
		assertTrue(countPixels(sketch.messageColors[0], 20, 20 + sketch.messageSizes[0]) > 0);
		// One frame past the last character moves to the next message. It resets charIndex and
		// lowers textY by the finished message's size.
		sketch.handleDraw();
		assertEquals(1, sketch.arrayIndex);
		assertEquals(0, sketch.charIndex);
		assertEquals(20 + sketch.messageSizes[0], sketch.textY);
		int last = sketch.messages.length - 1;
		// Capped at 100 frames so a sketch that never advances cannot loop forever.
		for (int frame = 0; frame < 100 && sketch.arrayIndex < last; frame++) sketch.handleDraw();
		// Length plus three frames gives the last message slack to finish typing.
		for (int i = 0; i <= sketch.messages[last].length() + 2; i++) sketch.handleDraw();
		assertEquals(last, sketch.arrayIndex);
		assertEquals(sketch.messages[last].length(), sketch.charIndex);
		// oldTextY keeps each message's drawn row, so every message's color must still appear
		// there.
		for (int i = 0; i <= last; i++) {
			assertTrue(countPixels(sketch.messageColors[i], sketch.oldTextY[i], sketch.oldTextY[i] + sketch.messageSizes[i]) > 0);
		}
	}

	@Test
	public void tabReloadsConfigAndRestartsMessagesOnSameScene() {
		releaseKey(PApplet.ENTER);
		// Waits until the first message is done, so the reset below is observable.
		for (int frame = 0; frame < 100 && sketch.arrayIndex == 0; frame++) sketch.handleDraw();
		// A dummy version proves TAB re-reads core.json instead of keeping the old value.
		sketch.version = "changed";
		releaseKey(PApplet.TAB);
		sketch.handleDraw();
		assertEquals(sketch.TERMINAL, sketch.scene);
		assertEquals(0, sketch.charIndex);
		assertEquals(0, sketch.arrayIndex);
		assertEquals(20, sketch.textY);
		assertEquals(sketch.loadJSONObject(new File("data/core.json")).getString("version"), sketch.version);
	}

	@Test
	public void gffCommandsDrawAndUnknownOnesAreSkipped() {
		releaseKey(PApplet.ENTER);
		sketch.terminalGFFFile = new String[] {
				"bgcol 0,0,255",
				"fillcol 255,0,0,255",
				"strokecol 0,255,0,255",
				"strokewidth 10",
				"rect 50,150,100,100",
				"roundrect 200,150,100,100,30",
				"tri 350,150,450,150,350,250",
				"quad 525,150,575,200,525,250,475,200",
				"circle 100,400,50",
				"ellipse 100,400,100,100" };
		// Output is captured so the single parse-error line can be compared exactly.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			sketch.handleDraw();
		} finally {
			System.setOut(stdout);
		}
		assertEquals("GFXFromFile Error: Cannot parse command!", printed.toString().trim());
		int red = sketch.color(255, 0, 0), green = sketch.color(0, 255, 0), blue = sketch.color(0, 0, 255);
		// Stroke width 10 is centred on the edge at x=50, covering x 45 to 55. So x=40 shows blue
		// background, 47 the green stroke and 100 the red fill.
		assertEquals(blue, sketch.g.get(40, 200));
		assertEquals(green, sketch.g.get(47, 200));
		assertEquals(red, sketch.g.get(100, 200));
		// Lies inside the rect's bounds but in the corner cut away by radius 30.
		assertEquals(blue, sketch.g.get(203, 153));
		assertEquals(red, sketch.g.get(250, 200));
		assertEquals(red, sketch.g.get(370, 170));
		assertEquals(blue, sketch.g.get(440, 240));
		assertEquals(red, sketch.g.get(525, 200));
		assertEquals(blue, sketch.g.get(480, 155));
		assertEquals(red, sketch.g.get(100, 400));
		// Lies about 63.6 pixels from the centre (100,400), outside both round shapes.
		assertEquals(blue, sketch.g.get(55, 355));
	}
}
