package nim;

import java.util.Observer;

/**
 * Interface for any class that displays a Nim game -- a user interface,
 * it observes a game of Nim.
 **/
public interface NimInterface extends Observer {
    
  /**
   * Establishes a model for the display and makes the interface
   * an observer for that model.
   *
   * @param nim The Nim model to look at.
   * @param reverse To reverse or not to reverse.
   **/
  void setModel(Nim nim, boolean reverse);
  
  /** Returns the user strategy. **/
  NimStrategy userStrategy();
}
