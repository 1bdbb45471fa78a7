package nim;

/**
 * A remote action message wrapper class to wrap a move
 * suggestion request by the server (with the given
 * Nim object), to be serialized and sent to the client.
 **/
public class RemoteSuggest extends RemoteAction {
 
   public final Nim nim;

  // constructs a message with a move suggestion request.
  public RemoteSuggest(Nim nim) {
    this.nim=nim;
  }
}
