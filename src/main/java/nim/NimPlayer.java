package nim;

/**
 * Class of one player.  Its moves are made in turn by being passed
 * to a NimGame thread.
 **/
public class NimPlayer 
{
  private final Nim nim;
  private final NimStrategy strategy;
  private final DelayManager thinking;
  
  /**
   * Constructs a player of Nim.
   *
   * @param nim The Nim structure to which this strategy is to be applied.
   * This, in turn, is bound to a model, to which the player's display will register.
   * @param strategy The game strategy the plays will apply -- the brain.
   * @param thinking The handler for making the player perform computer moves
   * with a slight pace.
   **/
  public NimPlayer(Nim nim, NimStrategy strategy, DelayManager thinking) {
    this.nim=nim;
    this.strategy=strategy;
    this.thinking=thinking;
  }
  
  /**
   * Makes one player move, unless the game of Nim is already over.
   **/
  public void play() {
    if (!nim.over()) {
      thinking.startTimer();
      
      Nim.Move move;
      do {
		move=strategy.suggest(nim);
      } while (move==null || move.amount<=0 || move.amount>nim.available(move.row));
      
      if (strategy instanceof ComputerStrategy)
		thinking.delay();
      
      thinking.stopTimer();
      nim.nextMove(move);
      nim.take(move);
    }
  }
}
