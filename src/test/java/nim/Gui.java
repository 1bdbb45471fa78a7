/*
 * Test helper that wraps one NimStarter window, finds its Swing controls by type in layout order,
 * and drives them on the event thread as a user would. It reads the game state back by painting
 * the NimView into an image and sampling colours: the foot pixel gives the start or end picture,
 * and runs of match colour along each row's middle line give the board. Whose turn it is comes
 * from the view's mouse listeners. Moves are made by pressing at a match's painted position, so
 * take and matches must be given the same row count.
 */
package nim;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the windows that NimStarter opens as their user would, and reads
 * what their boards show.
 **/
class Gui {
	/**
	 * RGB values without alpha, compared against pixels masked with 0xffffff.
	 */
	static final int MATCH=0xf0e0a0, HAPPY=0x20b040, ANGRY=0xd02020, BOARD=0x000080;
	/**
	 * Item indexes in the player combo boxes, as settings passes them to setSelectedIndex.
	 */
	static final int HU=0, AL=1, ML=2;

	final Container window;
	final NimView view;

	Gui(Container window) {
		this.window=window;
		// The first NimView found depth-first; every reading and every mouse press goes to it.
		view=all(window, NimView.class).get(0);
	}

	/** Opens the windows of "NimStarter arg" through NimStarter.main. **/
	static List<Gui> open(String arg) throws Exception {
		// Frames that exist before main runs are left out, so only the new windows come back, in
		// the order Frame.getFrames gives them.
		List<Frame> before=Arrays.asList(Frame.getFrames());
		SwingUtilities.invokeAndWait(() -> NimStarter.main(new String[] { arg }));
		List<Gui> windows=new ArrayList<>();
		for (Frame frame : Frame.getFrames())
			if (!before.contains(frame))
				windows.add(new Gui(frame));
		return windows;
	}

	static void closeAll() {
		// Disposes every frame in the JVM, including any that earlier tests left open.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
	}

	static void write(String file, String text) throws IOException {
		try (FileWriter out=new FileWriter(file)) {
			out.write(text);
		}
	}

	static void delete(String... files) {
		for (String file : files)
			new File(file).delete();
	}

	/**
	 * Depth-first, with each parent before its children, so list positions follow the component
	 * tree; tests rely on this to pick sliders and combo boxes by index.
	 */
	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found=new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container)c, type));
		}
		return found;
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms and fails the test after 60 s; the condition runs on the calling test
		// thread.
		long end=System.currentTimeMillis()+60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for "+what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	AbstractButton button(String text) {
		for (AbstractButton b : all(window, AbstractButton.class))
			if (b.getText().equals(text))
				return b;
		// The text must match exactly; the first button in tree order wins.
		throw new AssertionError("no button "+text);
	}

	void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	/** Sets the "game settings" tab: rows, upper, lower, reverse, players; delay 0. **/
	void settings(int rows, int upper, int lower, boolean reverse, int player1, int player2) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<JSlider> sliders=sliders();
			sliders.get(0).setValue(rows);
			sliders.get(1).setValue(upper);
			sliders.get(2).setValue(lower);
			// Slider 3, the level, keeps its value.
			sliders.get(4).setValue(0);
			button("reverse").setSelected(reverse);
			players().get(0).setSelectedIndex(player1);
			players().get(1).setSelectedIndex(player2);
		});
	}

	/** rows, upper, lower, level, delay **/
	List<JSlider> sliders() {
		return all(window, JSlider.class);
	}

	List<JComboBox> players() {
		return all(window, JComboBox.class);
	}

	JTabbedPane tabs() {
		return all(window, JTabbedPane.class).get(0);
	}

	JTextField address() {
		return all(window, JTextField.class).get(0);
	}

	String messages() {
		return all(window, JTextArea.class).get(0).getText();
	}

	BufferedImage paint() {
		// Draws the view off screen at its current size; a view not yet laid out has a width or
		// height of 0, which BufferedImage rejects.
		BufferedImage image=new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		view.paint(image.getGraphics());
		return image;
	}

	/** The colour at the foot of the board, where the pictures stand. **/
	int picture() {
		BufferedImage image=paint();
		// For a 500 by 600 view this reads pixel (250, 590), with alpha masked off.
		return image.getRGB(image.getWidth()/2, image.getHeight()-10) & 0xffffff;
	}

	/** The x of each match along the middle of every row. **/
	List<List<Integer>> matches(int rows) {
		BufferedImage image=paint();
		List<List<Integer>> board=new ArrayList<>();
		for (int r=0; r<rows; r++) {
			List<Integer> xs=new ArrayList<>();
			// The middle of row band r: with 2 rows and a height of 400, y is 100 and 300.
			int y=(int)((r+.5)*image.getHeight()/rows);
			// Counts a match at the left edge of each run of match colour, so two touching matches
			// would count as one.
			for (int x=0; x<image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xffffff)==MATCH && (x==0 || (image.getRGB(x-1, y) & 0xffffff)!=MATCH))
					xs.add(x);
			board.add(xs);
		}
		return board;
	}

	/** The number of matches on every row. **/
	List<Integer> board(int rows) {
		List<Integer> counts=new ArrayList<>();
		for (List<Integer> row : matches(rows))
			counts.add(row.size());
		return counts;
	}

	boolean showsBoard(Integer... rows) {
		return board(rows.length).equals(Arrays.asList(rows));
	}

	/** Whether the green turn ball is the filled one. **/
	boolean userTurnShown() {
		BufferedImage image=paint();
		int green=0, red=0;
		for (int x=0; x<image.getWidth(); x++)
			for (int y=0; y<image.getHeight(); y++) {
				Color c=new Color(image.getRGB(x, y));
				// Pure red and pure green at 204 mark the two turn balls; whichever colour covers
				// more pixels is taken as the filled ball.
				if (c.getRed()==204 && c.getGreen()==0) red++;
				if (c.getGreen()==204 && c.getRed()==0) green++;
			}
		return green > red;
	}

	boolean userTurn() {
		// Any mouse listener on the view is read as the user's turn.
		return view.getMouseListeners().length > 0;
	}

	/** Waits for the user's turn, then presses and releases on match k of a row. **/
	void take(int rows, int row, int k) throws Exception {
		waitFor("the user's turn", this::userTurn);
		// Presses one pixel to the right of the match's left edge, on the row's middle line.
		press(matches(rows).get(row).get(k)+1, (int)((row+.5)*view.getHeight()/rows));
	}

	void press(int x, int y) {
		// dispatchEvent delivers each event on the calling thread instead of queuing it.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
