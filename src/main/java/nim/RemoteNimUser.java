package nim;

import java.io.IOException;
import java.net.Socket;
import java.util.Observable;

/**
 * A wrapper class to simulate a client's display on the server machine, so
 * that he can benefit from a local strategy proxy -- his move suggestions
 * will be remotely relayed to the connected client.
 **/
public class RemoteNimUser extends Transceiver implements NimInterface {
 
   private static final int TIMEOUT=1800000; // timeout after 30 minutes
   
   // relays strategy suggestions to the client
   private class RemoteStrategy implements NimStrategy {
 
     public Nim.Move suggest(Nim nim) {
       send(new RemoteSuggest(nim));
       return (Nim.Move)receive();
     }
   }

  private RemoteStrategy strategy=null;

  /**
   * Constructs a remote user, attached to a server.
   *
   * @param connection The actual client's socket connection to the server.
   * @param monitor The network monitor for this client, where it will
   * send all messages for display.  If null, nothing will be displayed.
   * @throws IOException if the socket streams couldn't be opened.
   **/
  public RemoteNimUser(Socket connection, NetworkMonitor monitor) throws IOException {
    super(connection, TIMEOUT, monitor);
  }

  /**
   * Constructs a remote user, attached to a server.
   *
   * @param connection The actual client's socket connection to the server.
   * @throws IOException if the socket streams couldn't be opened.
   **/
  public RemoteNimUser(Socket connection) throws IOException {
    this(connection, null);
  }

  public void setModel(Nim nim, boolean reverse) {
    send(new RemoteSetModel(nim, reverse));
    receive(); // strict turn-based environment between server and client
    nim.addObserver(this);
  }

  public NimStrategy userStrategy() {
    if (strategy==null)
      strategy=new RemoteStrategy();

    return strategy;
  }

  public void update(Observable caller, Object arg) {
    send(new RemoteUpdate(caller, arg));
  }
}
