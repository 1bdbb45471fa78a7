package nim;

/**
 * A remote action message wrapper class to transfer a Nim object
 * for viewing purposes to a remote client.
 **/
public class RemoteSetModel extends RemoteAction {
 
   public final Nim nim;
   public final boolean reverseGame;


   // constructs a message with a remote set model request.
   public RemoteSetModel(Nim nim, boolean reverse) {
     this.nim=nim;
     reverseGame=reverse;
   }
}
