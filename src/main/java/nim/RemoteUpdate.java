package nim;

import java.util.Observable;

/**
 * A remote action message wrapper class to relay one change of an
 * Observable (the Nim model) and its argument to a remote client.
 **/
public class RemoteUpdate extends RemoteAction {
 
   public final Observable obs;
   public final Object obj;

   // constructs a message with a remote update: the next move, or null once it is done.
   public RemoteUpdate(Observable obs, Object obj) {
     this.obs=obs;
     this.obj=obj;
   }
}
