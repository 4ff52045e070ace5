/*
 * These tests serve a copy of the example data with ViewerServer on a free port, open the viewer
 * page in headless Chromium through Selenium, and check what it does by reading pixels back from
 * its canvases. The REGIONS script finds connected areas of one color, and helpers turn those into
 * box outlines, the blue of selected boxes, lines and the painted extent. Toolbar buttons are
 * pressed at fixed coordinates, keys go to the overlay canvas, and every input is followed by a
 * pause so the page can repaint. The server starts once per class; each test gets its own browser.
 */
package com.renretro.viewer.diagrams.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renretro.viewer.diagrams.server.ViewerServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.WheelInput;

/**
 * The viewer page in headless Chromium, served on the example diagram: what it paints on its
 * canvases and shows in its popups after each control.
 */
public class ViewerIT {

	/**
	 * Outline color of unselected boxes, matched with tolerance 35; SELECTED is matched with
	 * tolerance 20.
	 */
	private static final int[] BORDER = {120, 120, 120};
	private static final int[] SELECTED = {0, 120, 215};
	/** Finds the connected regions of one color on a canvas: [left, top, right, bottom, pixels]. */
	private static final String REGIONS = "var c = document.getElementsByTagName('canvas')[arguments[0]]; if (!c) return [];"
		+ "var W = window.innerWidth, H = window.innerHeight, col = arguments[1], tol = arguments[2];"
		+ "var d = c.getContext('2d').getImageData(0, 0, W, H).data, seen = new Uint8Array(W * H), out = [];"
		+ "function m(i) { return d[i*4+3] > 100 && Math.abs(d[i*4]-col[0]) <= tol && Math.abs(d[i*4+1]-col[1]) <= tol"
		+ " && Math.abs(d[i*4+2]-col[2]) <= tol; }"
		+ "for (var s = 0; s < W * H; s++) { if (seen[s] || !m(s)) continue; var st = [s], r = [W, H, 0, 0, 0]; seen[s] = 1;"
		+ " while (st.length) { var i = st.pop(), x = i % W, y = (i - x) / W; r[4]++;"
		+ "  r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y); r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);"
		+ "  [i-1, i+1, i-W, i+W].forEach(function(n) { if (n >= 0 && n < W*H && !seen[n] && Math.abs((n % W) - x) <= 1 && m(n))"
		+ "   { seen[n] = 1; st.push(n); } }); }"
		+ " if (r[2] - r[0] >= arguments[3] && r[3] - r[1] >= arguments[4]) out.push(r); }"
		+ "return out;";

	/**
	 * Shared by all tests of the class; stopped in stopServer.
	 */
	private static Server server;
	private static Path data;
	private static String base;
	/**
	 * A new browser for each test, quit after it.
	 */
	private ChromeDriver driver;
	/** The viewport's size. */
	private int w;
	/**
	 * Set by open from the page's inner window size; REGIONS scans only this area of a canvas.
	 */
	private int h;

	@BeforeClass
	public static void startServer() throws Exception {
		// The example tree is copied to a temporary folder, so the diagrams written next do not
		// touch the example folder.
		data = Files.createTempDirectory("viewer");
		try (Stream<Path> files = Files.walk(new File("example").toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Each path is made relative to the example root and resolved under data.
				// Files.walk visits a directory before its entries, so folders exist before their
				// files are copied.
				Path target = data.resolve(new File("example").toPath().relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		String diagram = new String(Files.readAllBytes(data.resolve("diagram/shapes.ajsv")));
		// "plain" is the diagram without the evaluation attribute; the watermark check expects it
		// to be gone there.
		String plain = diagram.replace(" licenseGrade=\"evaluation\"", "");
		Files.write(data.resolve("diagram/plain.ajsv"), plain.getBytes());
		// Circle placed on Square
		Files.write(data.resolve("diagram/overlap.ajsv"), plain.replace("xLocation=\"60\"", "xLocation=\"300\"").getBytes());
		// Each diagram name needs a model and an icon file of its own name, so the shapes files
		// are copied under both new names.
		for (String kind : new String[] {"model", "icon"})
			for (String name : new String[] {"plain", "overlap"})
				Files.copy(data.resolve(kind + "/shapes.xml"), data.resolve(kind + "/" + name + ".xml"));
		// Set before the server starts, because the diagram service takes its data folder from
		// this property.
		System.setProperty("renretro.uploadThis.dir", data.toString());
		// Port 0 lets the connector pick any free port, and getLocalPort gives the port it
		// actually got.
		server = ViewerServer.start(new File("target/war"), 0);
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/Diagrams.html?diagram=";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void startBrowser() throws Exception {
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		// A window size of 1200 by 800 sets the viewport the pixel checks rely on, and a new
		// temporary profile folder keeps browsers from sharing state.
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
			"--disable-background-networking", "--disable-component-update", "--disable-sync", "--window-size=1200,800",
			"--user-data-dir=" + Files.createTempDirectory("chromium"));
		driver = new ChromeDriver(options);
	}

	@After
	public void stopBrowser() {
		driver.quit();
	}

	// --- reading the page

	@SuppressWarnings("unchecked")
	private List<int[]> regions(int canvas, int[] color, int tolerance, int minWidth, int minHeight) {
		// Runs REGIONS in the page. It flood-fills pixels whose alpha is above 100 and whose three
		// channels each lie within tolerance of color, over four neighbours that must sit in
		// adjacent columns, so regions do not wrap across rows. It keeps regions whose right minus
		// left is at least minWidth and whose bottom minus top is at least minHeight, each as
		// left, top, right, bottom and pixel count.
		List<List<Number>> found = (List<List<Number>>) ((JavascriptExecutor) driver).executeScript(REGIONS, canvas,
			Arrays.asList(color[0], color[1], color[2]), tolerance, minWidth, minHeight);
		List<int[]> result = new ArrayList<int[]>();
		for (List<Number> r : found)
			result.add(new int[] {r.get(0).intValue(), r.get(1).intValue(), r.get(2).intValue(), r.get(3).intValue(), r.get(4).intValue()});
		// Sorted by left edge, then top edge, so index 0 is the leftmost region.
		result.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
		return result;
	}

	/** The outlines of the unselected boxes, left to right. */
	private List<int[]> boxes() {
		// At least 30 wide and 15 high, so small grey marks such as text are not counted as boxes.
		return regions(0, BORDER, 35, 30, 15);
	}

	private List<int[]> selectedBoxes() {
		return regions(0, SELECTED, 20, 30, 15);
	}

	private List<int[]> allBoxes() {
		List<int[]> all = boxes();
		all.addAll(selectedBoxes());
		return all;
	}

	/**
	 * Total pixel count of every region of that color, however small.
	 */
	private int pixels(int canvas, int[] color, int tolerance) {
		int n = 0;
		for (int[] r : regions(canvas, color, tolerance, 0, 0))
			n += r[4];
		return n;
	}

	private static int width(int[] r) {
		// Right minus left, which is one less than the number of columns covered.
		return r[2] - r[0];
	}

	private static int centerX(int[] r) {
		return (r[0] + r[2]) / 2;
	}

	private static int centerY(int[] r) {
		return (r[1] + r[3]) / 2;
	}

	private void pause(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(String query) {
		// Loads the page, then waits up to 100 times 100 ms for at least five boxes, selected or
		// not, and 300 ms more. If fewer ever appear, as in the overlap diagram, the loop just
		// runs out.
		driver.get(base + query);
		List<Number> size = (List<Number>) ((JavascriptExecutor) driver).executeScript("return [window.innerWidth, window.innerHeight]");
		w = size.get(0).intValue();
		h = size.get(1).intValue();
		for (int i = 0; i < 100 && boxes().size() + selectedBoxes().size() < 5; i++)
			pause(100);
		pause(300);
	}

	private WebElement overlay() {
		// Canvas 0 holds the diagram and canvas 1 the overlay, which takes the keys.
		return driver.findElements(By.tagName("canvas")).get(1);
	}

	private Actions actions() {
		return new Actions(driver);
	}

	private void click(int x, int y) {
		actions().moveToLocation(x, y).click().perform();
		pause(300);
	}

	/** Presses the toolbar button of that index. */
	private void button(int index) {
		// Buttons are 30 pixels apart from x = 140 and pressed at their middle: index 0 at 155,
		// index 10 at 455, always at y = 25.
		click(140 + index * 30 + 15, 25);
	}

	private void drag(int x0, int y0, int x1, int y1, Keys... keys) {
		Actions a = actions();
		for (Keys k : keys)
			a = a.keyDown(k);
		// The modifiers are held during the whole move, and the stop halfway between press and
		// release makes the page see a moving drag.
		a = a.moveToLocation(x0, y0).clickAndHold().moveToLocation((x0 + x1) / 2, (y0 + y1) / 2).moveToLocation(x1, y1).release();
		for (Keys k : keys)
			a = a.keyUp(k);
		a.perform();
		pause(400);
	}

	private void key(CharSequence key) {
		overlay().sendKeys(key);
		pause(300);
	}

	private List<String> popupItems() {
		List<String> items = new ArrayList<String>();
		for (WebElement e : driver.findElements(By.cssSelector(".popup .gwt-MenuItem")))
			items.add(e.getText());
		return items;
	}

	/**
	 * The first box, in list order, whose bounds include the point, edges included; null when no
	 * box does.
	 */
	private int[] boxAt(List<int[]> boxes, int x, int y) {
		for (int[] b : boxes)
			if (b[0] <= x && x <= b[2] && b[1] <= y && y <= b[3])
				return b;
		return null;
	}

	// --- the page's jobs

	@Test
	public void loadsAndPaintsTheDiagramFile() {
		open("shapes");
		assertEquals("RenreTro Class Diagram Viewer", driver.getTitle());
		// five of the six classes are in the model; each box has its icon, the interface its own fill
		assertEquals(5, boxes().size());
		assertEquals(4, regions(0, new int[] {40, 140, 60}, 5, 5, 5).size());
		assertEquals(1, regions(0, new int[] {128, 64, 160}, 5, 5, 5).size());
		assertEquals(1, regions(0, new int[] {235, 225, 250}, 3, 20, 3).size());
		// lines to the super types and field types, the detail bar and the evaluation watermark
		assertTrue(pixels(0, new int[] {80, 80, 160}, 30) > 300);
		assertTrue(pixels(1, new int[] {200, 200, 200}, 10) > 50);
		assertTrue(pixels(0, new int[] {245, 245, 245}, 2) > 500);
		open("plain");
		// Without the evaluation attribute, far fewer pixels have the watermark's light grey.
		assertTrue(pixels(0, new int[] {245, 245, 245}, 2) < 100);
	}

	@Test
	public void selectionParameterSelectsTheMatchingSimpleNames() {
		open("shapes&selection=S*");
		// Of the five boxes, the two whose simple names start with S are selected and three remain
		// plain.
		assertEquals(2, selectedBoxes().size());
		assertEquals(3, boxes().size());
	}

	/** The bounds of everything painted on the diagram canvas: left, top, right, bottom. */
	private int[] painted() {
		// Starts from the inverted bounds {w, h, 0, 0} and widens them by every region; tolerance
		// 255 matches any color with alpha above 100.
		int[] all = {w, h, 0, 0};
		for (int[] r : regions(0, new int[] {128, 128, 128}, 255, 0, 0))
			all = new int[] {Math.min(all[0], r[0]), Math.min(all[1], r[1]), Math.max(all[2], r[2]), Math.max(all[3], r[3])};
		return all;
	}

	/** The width of everything painted on the diagram canvas. */
	private int extent() {
		int[] all = painted();
		return all[2] - all[0];
	}

	@Test
	public void zoomsByButtonKeyWheelAndDragAndStopsZoomingOut() {
		open("plain");
		// Right after loading the view is zoomed to fit, so this is the width to compare with.
		int fit = extent();
		button(0);
		int in = extent();
		assertTrue(in > fit);
		key("-");
		assertEquals(fit, extent(), 3);
		key("+");
		assertEquals(in, extent(), 3);
		// A wheel scroll of 200 at the window's centre zooms back out by one step, to the fitted
		// width.
		actions().scrollFromOrigin(WheelInput.ScrollOrigin.fromViewport(w / 2, h / 2), 0, 200).perform();
		pause(300);
		assertEquals(fit, extent(), 3);
		button(0);
		// Button 0 zooms in and button 2 zooms to fit, whatever the zoom before.
		button(2);
		assertEquals(fit, extent(), 3);
		// a drag zoom over half the window's width and height doubles the scale
		int[] first = boxes().get(0);
		drag(first[0] - 5, first[1] - 5, first[0] - 5 + w / 2, first[1] - 5 + h / 2, Keys.SHIFT);
		// The first outline is found again among selected and unselected boxes, and its width must
		// be about twice as large, within 0.25.
		assertEquals(2.0, width(allBoxes().get(0)) / (double) width(first), 0.25);
		button(2);
		List<Integer> widths = new ArrayList<Integer>();
		// Button 1 zooms out twelve times: the first step shrinks below the fitted width, the
		// eleventh and twelfth give the same width, and that width stays above 50.
		for (int i = 0; i < 12; i++) {
			button(1);
			widths.add(extent());
		}
		assertTrue(widths.toString(), widths.get(0) < fit);
		assertEquals(widths.toString(), widths.get(10), widths.get(11));
		assertTrue(widths.get(11) > 50);
	}

	/** Whether everything painted on the diagram lies inside the window, clear of its edges. */
	private boolean paintedInside() {
		int[] all = painted();
		// Strictly inside, with at least one free pixel on each side.
		return all[0] > 0 && all[1] > 0 && all[2] < w - 1 && all[3] < h - 1;
	}

	@Test
	public void zoomToFitShowsTheWholeDiagramInASmallWindow() {
		// Set before open, because open reads the viewport size it uses.
		driver.manage().window().setSize(new org.openqa.selenium.Dimension(700, 500));
		open("plain");
		assertTrue(paintedInside());
		for (int i = 0; i < 6; i++)
			button(0);
		assertFalse(paintedInside());
		button(2);
		assertTrue(paintedInside());
	}

	@Test
	public void pansWithTheHandButtonAndAltShiftDrag() {
		open("shapes");
		int[] before = boxes().get(0);
		// Button 9 is the hand tool, so the drag pans the view by +100, -50 with it; after button
		// 8, an Alt+Shift drag pans by -50, +20.
		button(9);
		drag(600, h - 50, 700, h - 100);
		int[] moved = boxes().get(0);
		assertEquals(before[0] + 100, moved[0], 2);
		assertEquals(before[1] - 50, moved[1], 2);
		button(8);
		drag(600, h - 50, 550, h - 30, Keys.ALT, Keys.SHIFT);
		int[] again = boxes().get(0);
		assertEquals(moved[0] - 50, again[0], 2);
		assertEquals(moved[1] + 20, again[1], 2);
	}

	@Test
	public void selectsTogglesBandsWalksClearsAndMoves() {
		open("shapes");
		List<int[]> all = boxes();
		int[] a = all.get(0);
		int[] b = all.get(1);
		// A click selects one box, a Ctrl-click on another adds it, and a second Ctrl-click on the
		// first removes it again.
		click(centerX(a), centerY(a));
		assertEquals(1, selectedBoxes().size());
		actions().keyDown(Keys.CONTROL).moveToLocation(centerX(b), centerY(b)).click().keyUp(Keys.CONTROL).perform();
		pause(300);
		assertEquals(2, selectedBoxes().size());
		actions().keyDown(Keys.CONTROL).moveToLocation(centerX(a), centerY(a)).click().keyUp(Keys.CONTROL).perform();
		pause(300);
		assertEquals(1, selectedBoxes().size());
		// the mouse rests on the box, so the first Escape drops its tooltip and the second the selection
		key(Keys.ESCAPE);
		assertEquals(1, selectedBoxes().size());
		key(Keys.ESCAPE);
		assertEquals(0, selectedBoxes().size());
		// a band around every box selects them all, a second one toggles them back
		drag(5, h - 5, w - 5, 70);
		assertEquals(5, selectedBoxes().size());
		drag(5, h - 5, w - 5, 70, Keys.CONTROL);
		assertEquals(0, selectedBoxes().size());
		// the arrows walk the boxes and wrap around
		List<int[]> walked = new ArrayList<int[]>();
		// Six steps over five boxes: the sixth wraps back to the first. Left then returns to the
		// fifth, button 6 steps on to the first, and button 7 steps back to the fifth.
		for (int i = 0; i < 6; i++) {
			key(Keys.ARROW_RIGHT);
			walked.add(selectedBoxes().get(0));
		}
		assertTrue(Arrays.equals(walked.get(0), walked.get(5)));
		assertFalse(Arrays.equals(walked.get(0), walked.get(1)));
		key(Keys.ARROW_LEFT);
		assertTrue(Arrays.equals(walked.get(4), selectedBoxes().get(0)));
		button(6);
		assertTrue(Arrays.equals(walked.get(0), selectedBoxes().get(0)));
		button(7);
		assertTrue(Arrays.equals(walked.get(4), selectedBoxes().get(0)));
		// dragging a box moves it
		key(Keys.ESCAPE);
		// With the selection cleared, dragging the third box moves it by 40, 30 and leaves it
		// selected.
		int[] box = boxes().get(2);
		drag(centerX(box), centerY(box), centerX(box) + 40, centerY(box) + 30);
		int[] moved = selectedBoxes().get(0);
		assertEquals(box[0] + 40, moved[0], 3);
		assertEquals(box[1] + 30, moved[1], 3);
	}

	/**
	 * Bounds are inclusive, so boxes whose edges touch count as overlapping.
	 */
	private static boolean overlapping(List<int[]> boxes) {
		for (int i = 0; i < boxes.size(); i++)
			for (int j = i + 1; j < boxes.size(); j++) {
				int[] a = boxes.get(i), b = boxes.get(j);
				if (a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3])
					return true;
			}
		return false;
	}

	private String lines() {
		// All line regions of any size, as text, so the comparison covers every coordinate and
		// pixel count.
		return Arrays.deepToString(regions(0, new int[] {80, 80, 160}, 30, 0, 0).toArray());
	}

	/** The lines are where they are painted again after a box is dragged away and back, which routes them anew. */
	private void assertLinesFollowTheBoxes() {
		// The box is dragged away and back, and two Escapes then drop the tooltip and the
		// selection so the read is not disturbed.
		String lines = lines();
		int[] box = boxes().get(0);
		drag(centerX(box), centerY(box), centerX(box) + 40, centerY(box) + 30);
		drag(centerX(box) + 40, centerY(box) + 30, centerX(box), centerY(box));
		key(Keys.ESCAPE);
		key(Keys.ESCAPE);
		assertEquals(lines, lines());
	}

	@Test
	public void newAndImprovedLayoutsLeaveNoOverlaps() {
		open("overlap");
		// the outlines of Circle and Square run into one
		assertEquals(4, boxes().size());
		button(5);
		assertEquals(5, boxes().size());
		assertFalse(overlapping(boxes()));
		assertLinesFollowTheBoxes();
		open("overlap");
		button(4);
		List<int[]> grid = boxes();
		assertEquals(5, grid.size());
		assertFalse(overlapping(grid));
		assertLinesFollowTheBoxes();
		// a grid of three columns: two rows
		assertEquals(2, grid.stream().map(r -> r[1] / 20).distinct().count());
	}

	private List<String> styleDialogItems() {
		List<String> names = new ArrayList<String>();
		for (WebElement o : driver.findElements(By.cssSelector(".gwt-DialogBox option")))
			names.add(o.getText());
		return names;
	}

	@Test
	public void styleDialogListsTheIncludedStylesAndSelectRebuildsTheBoxes() {
		open("shapes");
		// The overlay's light-grey pixel count before the dialog, compared after the style
		// changes.
		int restingText = pixels(1, new int[] {170, 170, 170}, 10);
		button(10);
		assertEquals(Arrays.asList("defaultDiagramStyle", "hideAllMembers", "highlightInterfaces", "showOnlyFields",
			"showOnlyStaticMembers"), styleDialogItems());
		new org.openqa.selenium.support.ui.Select(driver.findElement(By.cssSelector(".gwt-DialogBox select")))
			.selectByVisibleText("highlightInterfaces");
		driver.findElement(By.xpath("//button[text()='Select']")).click();
		pause(500);
		// The dialog is either gone or hidden.
		assertTrue(driver.findElements(By.cssSelector(".gwt-DialogBox")).isEmpty()
			|| !driver.findElement(By.cssSelector(".gwt-DialogBox")).isDisplayed());
		assertEquals(1, regions(0, new int[] {150, 200, 255}, 15, 20, 2).size());
		assertNotEquals(restingText, pixels(1, new int[] {170, 170, 170}, 10));
		// the popup opens the same dialog; Cancel leaves the style
		actions().moveToLocation(w - 100, h - 60).contextClick().perform();
		pause(300);
		driver.findElement(By.xpath("//td[text()='Select diagram style']")).click();
		pause(300);
		assertEquals(5, styleDialogItems().size());
		driver.findElement(By.xpath("//button[text()='Cancel']")).click();
		pause(300);
		assertEquals(1, regions(0, new int[] {150, 200, 255}, 15, 20, 2).size());
	}

	@Test
	public void popupsOnEmptySpaceBoxAndAssociation() {
		open("shapes");
		// This point is taken as empty space, clear of boxes and the toolbar.
		actions().moveToLocation(w - 100, h - 60).contextClick().perform();
		pause(300);
		assertEquals(Arrays.asList("Zoom to fit", "Select diagram style", "New layout"), popupItems());
		driver.findElement(By.xpath("//td[text()='New layout']")).click();
		pause(400);
		assertEquals(5, boxes().size());
		assertFalse(overlapping(boxes()));
		open("shapes");
		List<int[]> all = boxes();
		int[] drawing = all.get(0);
		actions().moveToLocation(centerX(drawing), centerY(drawing)).contextClick().perform();
		pause(300);
		assertEquals(Arrays.asList("Zoom in"), popupItems());
		driver.findElement(By.xpath("//td[text()='Zoom in']")).click();
		pause(400);
		// the view moves to 100 % with the box 100 pixels from the top left corner
		assertEquals(100, allBoxes().get(0)[0], 2);
		assertEquals(100, allBoxes().get(0)[1], 2);
		open("shapes");
		// the line from Circle (below Drawing) up to Shape: its middle lies halfway between the centers
		all = boxes();
		// The first box in left-to-right order that contains the second box's centre.
		int[] circle = boxAt(all, centerX(all.get(1)), centerY(all.get(1)));
		int[] shape = all.get(2);
		// Right-clicks halfway between the two boxes' centres.
		actions().moveToLocation((centerX(circle) + centerX(shape)) / 2, (centerY(circle) + centerY(shape)) / 2).contextClick().perform();
		pause(300);
		assertEquals(Arrays.asList("Go to Head (Shape)", "Go to Tail (Circle)"), popupItems());
		driver.findElement(By.xpath("//td[text()='Go to Head (Shape)']")).click();
		pause(400);
		assertEquals(1, selectedBoxes().size());
	}

	@Test
	public void hoverShowsTheBoxTooltipAndTheButtonTooltip() {
		open("shapes");
		int[] box = boxes().get(0);
		int[] tooltip = {250, 250, 200};
		assertEquals(0, pixels(1, tooltip, 2));
		actions().moveToLocation(centerX(box), centerY(box)).perform();
		pause(800);
		assertTrue(pixels(1, tooltip, 2) > 100);
		// the tooltip's box is as wide as its text, which ends a few pixels from its right edge
		int[] fill = regions(1, tooltip, 2, 20, 5).get(0);
		int textRight = 0;
		for (int[] r : regions(1, new int[] {100, 80, 80}, 40, 0, 0))
			if (r[0] > fill[0] + 1 && r[2] < fill[2] - 1 && r[1] > fill[1] + 1 && r[3] < fill[3] - 1)
				textRight = Math.max(textRight, r[2]);
		assertTrue(fill[2] + " " + textRight, fill[2] - textRight < 8);
		actions().moveToLocation(w - 100, h - 60).perform();
		pause(800);
		assertEquals(0, pixels(1, tooltip, 2));
		int resting = pixels(1, new int[] {170, 170, 170}, 10);
		// The middle of toolbar button 3, the same point button(3) would click.
		actions().moveToLocation(140 + 3 * 30 + 15, 25).perform();
		pause(500);
		assertNotEquals(resting, pixels(1, new int[] {170, 170, 170}, 10));
	}
}
