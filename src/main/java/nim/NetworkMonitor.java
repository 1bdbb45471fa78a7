/*
 * Builds a Swing panel for starting either a Nim network server or a client session, and shows
 * messages in a read-only text area. Both buttons are inner classes that read and change the
 * panel's shared fields and controls. Once a server starts, or a client attempt begins, both
 * buttons and the address field are locked, so only one role runs at a time. The address field is
 * pre-filled from the first line of a local file. In applet mode the server button is never
 * enabled.
 */
package nim;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * GUI panel configured as a client/server monitor: it starts the server or
 * the client and displays their messages.
 * 
 */
public class NetworkMonitor extends JPanel
{

    /**
     * @invariant Horizontal side of the display.
     */
    private final static int TXTW = 350;

    /**
     * @invariant Vertical side of the display.
     */
    private final static int TXTH = 120;

    /** File holding a suggested server address. */
    private final static String ADDRFILE = "server_ipaddr.txt";

    /**
     * Button that starts a server when clicked; it is its own action listener.
     */
    private class ServerStarter extends JButton implements ActionListener
    {
        public ServerStarter()
        {
            super("start server");
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // If this constructor throws, the controls stay enabled so the user can try again.
                // On success both buttons are disabled and the address field is fixed to show
                // localhost.
                server = new NimServer(settings, NetworkMonitor.this);

                serverStarter.setEnabled(false);
                clientStarter.setEnabled(false);

                serverAddress.setEditable(false);
                serverAddress.setText("localhost");
            }
            catch (IOException ioe)
            {
                server = null;
                display("exception caught: " + ioe);
                display("server not running");
            }
        }
    }

    private class ClientStarter extends JButton implements ActionListener
    {
        private final JTabbedPane tabbedPane;

        public ClientStarter(JTabbedPane tb_pane)
        {
            super("start client");
            tabbedPane = tb_pane;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            String addr = serverAddress.getText();
            // An empty field falls back to localhost, and the field is updated to show it.
            if (addr.length() == 0)
            {
                addr = "localhost";
                serverAddress.setText("localhost");
            }

            // Controls are locked before startSession is called, so they stay locked while the
            // session opens. Tab 0 of the given tabbed pane is disabled for the same span.
            serverStarter.setEnabled(false);
            clientStarter.setEnabled(false);

            serverAddress.setEditable(false);

            tabbedPane.setEnabledAt(0, false);

            if (client.startSession(addr))
            {
                // Once a session is running in a standalone window, closing the window does
                // nothing.
                if (!appletFlag)
                    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }
            else
            {
                // On failure every control locked above is unlocked again, except the server
                // button, which stays disabled in applet mode to match the constructor.
                server = null;

                if (!appletFlag)
                    serverStarter.setEnabled(true);
                clientStarter.setEnabled(true);

                serverAddress.setEditable(true);

                tabbedPane.setEnabledAt(0, true);
            }
        }
    }

    /** Where messages are written to. */
    private final JTextArea messages = new JTextArea();

    /** Where server address is written */
    private final JTextField serverAddress = new JTextField();

    private final JButton serverStarter = new ServerStarter();

    private final JButton clientStarter;

    private final SettingsPanel settings;

    private final boolean appletFlag;

    private final JFrame frame;

    private NimServer server = null;

    private NimClient client = null;

    public NetworkMonitor(NimView view, JTabbedPane pane, SettingsPanel settings,
        boolean appletFlag, JFrame frame)
    {
        this.settings = settings;
        this.appletFlag = appletFlag;
        this.frame = frame;

        try
        {
            // Only the first line of the address file is used. Any failure, such as a missing
            // file, is ignored and leaves the field unchanged.
            BufferedReader suggestion = new BufferedReader(new FileReader(
                ADDRFILE));

            serverAddress.setText(suggestion.readLine());

            suggestion.close();
        }
        catch (Exception e)
        {
        }

        clientStarter = new ClientStarter(pane);

        // The client is created once here, and every click of the client button reuses it.
        client = new NimClient(view, this);

        messages.setEditable(false);

        if (appletFlag)
        {
            serverStarter.setEnabled(false);
        }

        JPanel buttonPanel = new JPanel();
        // Four stacked cells hold the label, the address field, the client button and the server
        // button.
        buttonPanel.setLayout(new GridLayout(4, 1));
        buttonPanel.add(new JLabel(" server:", SwingConstants.LEFT));
        buttonPanel.add(serverAddress);
        buttonPanel.add(clientStarter);
        buttonPanel.add(serverStarter);

        setPreferredSize(new Dimension(TXTW, TXTH));

        setLayout(new BorderLayout());
        add("Center", new JScrollPane(messages));
        add("East", buttonPanel);
    }

    public void display(String s)
    {
        // Each message goes on its own line of the text area.
        messages.append(s + "\n");
    }
}
