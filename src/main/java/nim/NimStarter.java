package nim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The NIM Client/Server applet starter.
 **/
public class NimStarter extends JApplet
{
	private static final int WIDTH=500;
	private static final int HEIGHT=680;
	private static final String HEADER="N I M  Client/Server";

	public static final Color BG=Color.white;

	/**
	 * A wrapper interface to free the view class from any allusions
	 * to the assignment of images (either through applet or frame).
	 **/
	public interface ImageLoader {
		/**
		 * The method of interest to the view.
		 *
		 * @param display The component to which the image will be displayed.
		 * @param imgName The name of the image file to load inside the
		 * class path name.
		 * @return The image object.
		 **/
		Image getImage(Component display, String imgName);
	}

	private static class FrameImageLoader implements ImageLoader {
		private final ClassLoader loader;
		private final Toolkit toolkit;

		public FrameImageLoader(ClassLoader loader, Toolkit toolkit) {
			this.loader=loader;
			this.toolkit=toolkit;
		}

		public Image getImage(Component display, String imgName) {
			Image img=toolkit.getImage(loader.getResource(imgName));
			display.prepareImage(img, display);
			return img;
		}
	}

	private static class AppletImageLoader implements ImageLoader {
		private final ClassLoader loader;
		private final JApplet applet;

		public AppletImageLoader(ClassLoader loader, JApplet applet) {
			this.loader=loader;
			this.applet=applet;
		}

		public Image getImage(Component display, String imgName) {
			Image img=applet.getImage(loader.getResource(imgName));
			display.prepareImage(img, display);
			return img;
		}
	}

	private static void setUp(Container container, boolean applet, ClassLoader loader,
							  ImageLoader imgLoader, JFrame window) {
		NimView display=new NimView(imgLoader);
		SettingsPanel box=new SettingsPanel(display, applet);
		JTabbedPane settings=new JTabbedPane(SwingConstants.TOP);
		NetworkMonitor monitor=new NetworkMonitor(display, settings, box, applet, window);

		settings.addTab("game settings", null, box, "Nim game settings");
		settings.addTab("client/server", null, monitor, "Client/Server monitor");

		container.setBackground(BG);
		container.setLayout(new BorderLayout());
		container.add("Center", display);
		container.add("South", settings);
	}

	public void init() {
		ClassLoader loader=getClass().getClassLoader();
		setUp(getContentPane(), true, loader, new AppletImageLoader(loader, this), null);
	}

	public static void main(String[] args) {
		int times=1;

		if (args.length==1) {
			try {
				times=Integer.parseInt(args[0]);

				if (times<1)
					times=1;
			}
			catch (Exception exception) {} // not a number: one window
		}

		ClassLoader loader=ClassLoader.getSystemClassLoader();
		Toolkit toolkit=Toolkit.getDefaultToolkit();

		for (int i=0; i<times; i++) {
			JFrame frame=new JFrame(HEADER);
			frame.setSize(WIDTH, HEIGHT);
			setUp(frame.getContentPane(), false, loader, new FrameImageLoader(loader, toolkit), frame);

			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			frame.setVisible(true);
		}
	}

}
