/*
 * Hosts a NimStarter in a frame and calls init and then start. getDocumentBase, getCodeBase and
 * getParameter return null here for every call, whereas a browser's applet host supplies the
 * page's URLs and parameter values.
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import nim.NimStarter;

/**
 * Stand-in for the browser's applet host: a frame that holds a NimStarter
 * applet, hands it a stub whose context loads images with the default
 * Toolkit, then calls init() and start().
 **/
public class AppletViewer extends JFrame implements AppletStub, AppletContext
{
	private final NimStarter applet=new NimStarter();

	public AppletViewer() {
		super("N I M  applet");
		applet.setStub(this);
		getContentPane().add(applet);
		setSize(500, 680);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		applet.init();
		setVisible(true);
		applet.start();
	}

	public static void main(String[] args) {
		new AppletViewer();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
