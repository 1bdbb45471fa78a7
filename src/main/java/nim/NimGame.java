package nim;

import java.util.Vector;

/**
 * The main game class, which lets a number of players take turns
 * in a thread of its own.
 **/
public class NimGame extends Thread
{
  private final Nim nim;
  private Vector players=new Vector();
  private int n=0;

  /**
   * Constructs a game of Nim.
   *
   * @param nim The Nim structure for this game -- its model.
   **/
  public NimGame(Nim nim) {
    this.nim=nim;
  }

  /**
   * Adds a player to this game, unless the game has already started.
   *
   * @param player The player to add to the current game.
   **/
  public synchronized void addPlayer(NimPlayer player) {
    if (players!=null) {
      players.addElement(player);
      n++;
    }
  }

  /**
   * The actual game -- keeps going until the Nim structure is over.
   **/
  public void run() {
    if (n > 0) {
      NimPlayer[] all;
      int next;

      synchronized (this) {
		all=new NimPlayer[n];
		for (int i=0; i<n; i++)
	  		all[i]=(NimPlayer)players.elementAt(i);
		players=null; // no more players can be added
		next=0;
      }

      while (!nim.over()) {
		all[next].play();
		next=(next+1)%n;
      }
    }
  }
}
