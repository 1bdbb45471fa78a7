package nim;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingsPanel extends JPanel {
	private static final String SCHEDULE = "schedule.txt";
	private static final String PLAYER[] = { "Human", "Algorithmic",
			"M-Learning" };
	private static final int HU = 0;
	private static final int AL = 1;
	private static final int ML = 2;

	/**
	 * This SettingControl class implements a labelled slider control.
	 */
	private class SettingControl extends JPanel implements ChangeListener {
		private final JLabel header = new JLabel("", JLabel.CENTER);
		private final String label;
		private final JSlider slider;

		// constructor
		public SettingControl(String label, int min, int max, int def,
				boolean enable) {
			this.label = label;
			slider = new JSlider(min, max, def);
			updateHeader();
			setLayout(new GridLayout(1, 2));
			add(header);
			add(slider);
			slider.addChangeListener(this);
			slider.setEnabled(enable);
		}

		public int value() {
			// return slider value
			return slider.getValue();
		}

		public void setEnabled(boolean enable) {
			// enable or disable slider
			slider.setEnabled(enable);
		}

		public void stateChanged(ChangeEvent e) {
			// update label
			updateHeader();
		}

		private void updateHeader() {
			// update header
			header.setText(label + ": " + slider.getValue() + " ");
		}

		private void setValue(int value) {
			// set new slider value
			slider.setValue(value);
		}
	}

	/**
	 * This PlayerControl class implements a player control.
	 */
	private class PlayerControl extends JPanel implements ItemListener {
		private final JComboBox choice = new JComboBox();

		// constructor
		public PlayerControl(String label, int def, boolean noLearning) {
			choice.addItem(PLAYER[HU]);
			choice.addItem(PLAYER[AL]);
			if (!noLearning)
				choice.addItem(PLAYER[ML]);
			choice.setSelectedIndex(def);
			setLayout(new GridLayout(1, 2));
			add(new JLabel(label + ": ", JLabel.CENTER));
			add(choice);
			choice.addItemListener(this);
		}

		public int playerIdx() {
			// return selected player index
			return choice.getSelectedIndex();
		}

		public void itemStateChanged(ItemEvent e) {
			// (de)activate cleverness level
			boolean enable = (((firstPlayer.playerIdx() != HU) || (secondPlayer
					.playerIdx() != HU)));
			clevernessLevel.setEnabled(enable);
			thinkingDelay.setEnabled(enable);
		}

		private void setPlayer(int index) {
			// set new player
			choice.setSelectedIndex(index);
		}
	}

	/**
	 * This GameControl class implements the reverse option and the new game
	 * button.
	 */
	private class GameControl extends JPanel implements ActionListener {
		private final JCheckBox checkBox = new JCheckBox("reverse", false);
		private final JButton button = new JButton("new game");

		// constructor
		public GameControl() {
			setLayout(new GridLayout(1, 2));
			add(checkBox);
			add(button);
			button.addActionListener(this);
		}

		public boolean isChecked() {
			// return checkbox state
			return checkBox.isSelected();
		}

		public void actionPerformed(ActionEvent e) {
			// start a new game
			if ((nim == null) || // no game played yet
					(nim.over())) // start only if the game is over
				new GameThread().start();
		}

		private void setChecked(boolean on) {
			// set new state of the checkbox
			checkBox.setSelected(on);
		}

		private void switchButton(boolean on) {
			// set new state of the button
			button.setEnabled(on);
		}
	}

	/**
	 * This class complements the player settings with given game parameters.
	 */
	private class GameThread extends Thread {
		private int clock;

		// thread process
		public void run() {
			try (BufferedReader br = new BufferedReader(new FileReader(SCHEDULE))) {
				// read data from scheduling file
				br.readLine(); // header is not needed

				// disable button if any game parameters are read
				gameControl.switchButton(false);

				while (br.ready()) { // read all scheduling lines
					clock = 0; // reset game delay

					StringTokenizer st = new StringTokenizer(br.readLine());
					if (st.countTokens() < 9)
						break; // there are not enough tokens
					int value = Integer.parseInt(st.nextToken()); // rows
					rowsOfMatchesSlider.setValue(value);
					value = Integer.parseInt(st.nextToken()); // upper
					upperMatchesSlider.setValue(value);
					value = Integer.parseInt(st.nextToken()); // lower
					lowerMatchesSlider.setValue(value);
					value = Integer.parseInt(st.nextToken()); // reversed
					gameControl.setChecked(value == 1);
					value = Integer.parseInt(st.nextToken()); // first player
					firstPlayer.setPlayer(value);
					value = Integer.parseInt(st.nextToken()); // second player
					secondPlayer.setPlayer(value);
					value = Integer.parseInt(st.nextToken()); // cleverness
					if (value >= 0)
						clevernessLevel.setValue(value);
					value = Integer.parseInt(st.nextToken()); // delay
					if (value >= 0)
						thinkingDelay.setValue(value);
					value = Integer.parseInt(st.nextToken()); // mimic
					if (value >= 0)
						mimic.setSelected(value == 1);

					// start game
					startGame();
					// time game
					timing();
				}
			} catch (Exception e) {
				startGame(); // start game, regardless of bad input
			}

			// enable button when the schedule is done
			gameControl.switchButton(true);
		}

		private void timing() {
			do {
				delay();
				if (nim.over())
					clock++;
			} while (clock < clockCount); // wait for next game to start
		}

		private void delay() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * This class establishes connections with remote clients.
	 */
	private class ConnectionsThread extends Thread {
		// thread process
		public void run() {
			acceptClients();
		}
	}

	private final SettingControl rowsOfMatchesSlider = new SettingControl(
			"rows", 1, 10, 3, true);
	private final SettingControl upperMatchesSlider = new SettingControl(
			"upper", 1, 10, 5, true);
	private final SettingControl lowerMatchesSlider = new SettingControl(
			"lower", 1, 10, 1, true);

	private final SettingControl clevernessLevel = new SettingControl("level",
			1, 100, 10, true);
	private final SettingControl thinkingDelay = new SettingControl("delay", 0,
			60, 3, true);
	private final JCheckBox mimic = new JCheckBox("mimic", false);
	private final PlayerControl firstPlayer;
	private final PlayerControl secondPlayer;

	private final GameControl gameControl = new GameControl();
	private BufferedReader schedule = null;
	private int clockCount = 10;
	private final NimView view;
	private Nim nim = null;
	private NimPlayer player1 = null;
	private NimPlayer player2 = null;

	private NimServer server = null;
	private RemoteNimUser remote0 = null;
	private RemoteNimUser remote1 = null;
	private RemoteNimUser remote2 = null;
	private boolean swapFlag = false;
	private int clients = 0;

	// constructor
	public SettingsPanel(NimView view, boolean noLearning) {
		this.view = view;
		firstPlayer = new PlayerControl("player 1", 0, noLearning);
		secondPlayer = new PlayerControl("player 2", 1, noLearning);

		// left panel
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new GridLayout(4, 1));
		leftPanel.add(rowsOfMatchesSlider);
		leftPanel.add(upperMatchesSlider);
		leftPanel.add(lowerMatchesSlider);
		leftPanel.add(gameControl);

		// engine panel
		JPanel enginePanel = new JPanel();
		enginePanel.setLayout(new BorderLayout());
		enginePanel.add(BorderLayout.WEST, mimic);
		enginePanel.add(BorderLayout.CENTER, thinkingDelay);

		// right panel
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new GridLayout(4, 1));
		rightPanel.add(firstPlayer);
		rightPanel.add(secondPlayer);
		rightPanel.add(clevernessLevel);
		rightPanel.add(enginePanel);

		setLayout(new GridLayout(1, 2));
		add(leftPanel);
		add(rightPanel);
	}

	public void serverUp(NimServer server) {
		// connect to server
		this.server = server;

		// read data from scheduling file
		try {
			schedule = new BufferedReader(new FileReader(SCHEDULE));
			StringTokenizer st = new StringTokenizer(schedule.readLine());
			schedule.close();
			clients = Integer.parseInt(st.nextToken());
			clockCount = Integer.parseInt(st.nextToken());
		} catch (Exception e) {
			schedule = null;
			// there are no scheduling data available
			if ((firstPlayer.playerIdx() == HU)
					&& (secondPlayer.playerIdx() == HU))
				clients = 2;
			else if ((firstPlayer.playerIdx() != HU)
					&& (secondPlayer.playerIdx() != HU))
				clients = 0;
			else
				clients = 1;
		}

		// server await clients
		new ConnectionsThread().start();
	}

	public void acceptClients() {
		// await clients from the server
		if (clients == 2) {
			remote1 = server.getNimUser();
			remote2 = server.getNimUser();
		} else if (clients == 1) {
			remote0 = server.getNimUser();
		}
	}

	private void startGame() {
		// collect data
		nim = new Nim(rowsOfMatchesSlider.value(), upperMatchesSlider.value(),
				lowerMatchesSlider.value());
		boolean reverse = gameControl.isChecked();
		DelayManager delay = new DelayManager(thinkingDelay.value(), nim,
				mimic.isSelected());

		NimInterface interface1 = null;
		NimInterface interface2 = null;
		// distribute players among clients depending on client count
		if (clients == 2) { // two remote user connected
			if ((firstPlayer.playerIdx() == HU)
					&& (secondPlayer.playerIdx() == HU)) {
				if (swapFlag) {
					interface1 = remote2;
					interface2 = remote1;
				} else {
					interface1 = remote1;
					interface2 = remote2;
				}
				swapFlag = !swapFlag; // swap players
			} else if (firstPlayer.playerIdx() == HU) // one human admitted
				interface1 = remote1; // player is now on network
			else if (secondPlayer.playerIdx() == HU) // one human admitted
				interface2 = remote2; // player is now on network
		} else if (clients == 1) { // one remote user connected
			if ((firstPlayer.playerIdx() == HU)
					&& (secondPlayer.playerIdx() == HU)) {
				if (swapFlag) {
					interface1 = remote0;
					interface2 = view;
				} else {
					interface1 = view;
					interface2 = remote0;
				}
				swapFlag = !swapFlag; // swap players
			} else if (firstPlayer.playerIdx() == HU)
				interface1 = remote0; // player is now on network
			else if (secondPlayer.playerIdx() == HU)
				interface2 = remote0; // player is now on network
		} else { // no remote user connected
			if ((firstPlayer.playerIdx() == HU)
					&& (secondPlayer.playerIdx() == HU)) {
				interface1 = view;
				interface2 = view;
			} else if (firstPlayer.playerIdx() == HU)
				interface1 = view; // player is local
			else if (secondPlayer.playerIdx() == HU)
				interface2 = view; // player is local
		}

		// create players depending on roles and players
		player1 = createPlayer(firstPlayer, interface1, reverse, delay);
		player2 = createPlayer(secondPlayer, interface2, reverse, delay);

		// initialize window
		view.setModel(nim, reverse);

		// start game
		NimGame game = new NimGame(nim);
		game.addPlayer(player1);
		game.addPlayer(player2);
		game.start();
	}

	private NimPlayer createPlayer(PlayerControl playerControl,
			NimInterface src, boolean reverse, DelayManager delay) {
		NimStrategy strategy = null;
		switch (playerControl.playerIdx()) {
		case HU: { // set up user strategy
			if (src == null) // the remote user is not connected yet
				src = view;
			if (src != view) // pass the model to the remote user
				src.setModel(nim, reverse);
			strategy = src.userStrategy();
		}
			break;
		case AL: // set up algorithmic scalable strategy
			strategy = new ScalableStrategy(reverse, clevernessLevel.value());
			break;
		case ML: // set up learning strategy, only for up to five rows
			if (nim.rows() <= 5) {
				try {
					strategy = new LearningStrategy(reverse);
				} catch (KnowledgeBase.KBException e) {
					strategy = new ScalableStrategy(reverse, clevernessLevel.value());
				}
			} else
				strategy = new ScalableStrategy(reverse, clevernessLevel.value());
			break;
		}
		return new NimPlayer(nim, strategy, delay);
	}

	public void serverDown() {
		// disconnect from server
		server = null;
		clients = 0;
	}
}
