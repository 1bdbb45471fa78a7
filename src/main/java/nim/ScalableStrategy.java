package nim;

/**
 * A computer strategy that plays weakly while many objects are left
 * and cleverly once few are left.
 **/
public class ScalableStrategy implements ComputerStrategy
{
  private final boolean reverse;
  private final NimStrategy weak;
  private final NimStrategy strong;
  private int param; // a "number of objects in the game"
  
  /**
   * Constructs a computer strategy to play Nim, with a certain degree of
   * cleverness.
   *
   * @param reverse Whether the game is reversed; this will influence the strategy.
   * @param param The number of objects in the game at or below which this
   * ScalableStrategy switches from a dumb strategy (BoringStrategy) to a
   * smart one (CleverStrategy).
   **/
  public ScalableStrategy(boolean reverse, int param) {
    this.reverse=reverse;
    this.param=param;
    weak=new BoringStrategy(reverse);
    strong=new CleverStrategy(reverse);
  }
  
  public Nim.Move suggest(Nim nim) {
    if (nim.over())
	  return null; // game over: no move
	else if (nim.available() > param)
	  return weak.suggest(nim);
	else
	  return strong.suggest(nim);
  }
}
