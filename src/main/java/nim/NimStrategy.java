package nim;

/**
 * Strategy interface for any game strategy.
 **/
public interface NimStrategy
{  
  /**
   * Suggests a move given a user model.
   * 
   * @param nim The model, which the strategy can inquire about specific
   * piles of objects in the game.
   * @return The suggested next move.  Should return null if the game is
   * already over.
   **/
  Nim.Move suggest(Nim nim);
}
