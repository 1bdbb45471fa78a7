package nim;

import java.io.Serializable;

/**
 * A Nim struct.  This is a model class:  observers are informed of
 * the next move by being issued a Move object before it is performed,
 * and with null upon the completion of every move.
 **/
public class Nim extends Discernible{
 
	/**
	 * A wrapper class to encapsulate a Nim move.
	 **/
	public static class Move implements Serializable {
		public final int row;
		public final int amount;
		public Move(int row, int amount) {
			this.row=row;
			this.amount=amount;
		}
	}
  
  private int[] available;
  private int total=0;
  
  /**
   * Constructs a game of Nim with <code>rows</code> rows;
   * the first row will contain <code>first</code> objects and
   * the last one <code>last</code> objects.  The number of objects
   * will change (in an arithmetic series) as the number of row increases.
   *
   * @param first The number of objects in the first row.  Must be positive.
   * @param last The number of objects in the last row.  Must be positive.
   **/
  public Nim(int rows, int first, int last) {
    if (rows > 0 && first > 0 && last > 0) {
      available = new int[rows];
      float difference = rows > 1 ? (float)(last - first) / (rows - 1) : 0;
      for (int i=0; i<rows; i++) {
	    	available[i] = first + Math.round(i * difference);
	    	total += available[i];
	   	}
    }
    else
      available = new int[0];
  }
  
  /**
   * Constructs a Nim game with <code>rows</code> rows;
   * the first row will contain <code>rows</code> objects and
   * the last one 1, with an arithmetic series for the rows in between (if any).
   *
   * @param rows The number of rows; must be positive.
   **/
  public Nim(int rows) {
    this(rows, rows, 1);
  }
    
  /** Returns the number of rows of the game. **/
  public synchronized int rows() {
		return available.length;
  }

  /** Returns the number of objects on row <code>row</code>, or 0 if <code>row</code>
   * is out of bounds (normally it would be 0..# rows - 1).
   *
   * @param row The row for which to query.
   **/
  public synchronized int available(int row) {
		return (row >= 0 && row < available.length)? available[row] : 0;
  }

  /** Returns the number of objects in the game now. **/
  public synchronized int available() {
    return total;
  }

  /** Returns whether the game is over (whether the number of objects is 0). **/
  public synchronized boolean over() {
    return total == 0;
  }
  
  /**
   * Performs the move of taking <code>amount</code> objects from row
   * number <code>row</code>, and informs all observers, if
   * they are registered.
   *
   * @param row The row from which objects will be removed.
   * @param amount The number of objects to be removed.
   **/
  public void take(int row, int amount) {
    synchronized (this) {
      if (amount > 0 && amount <= available(row)) {
		available[row] -= amount;
		total -= amount;
      }
    }
    inform(null);
  }

  /**
   * Performs the move encapsulated by <code>move</code>.
   *
   * @param move The move to be performed.
   **/
  public void take(Move move) {
    take(move.row, move.amount);
  }
  
  /**
   * Notifies observers of the next move.
   *
   * @param move The next move to be performed.
   **/
  public void nextMove(Move move) {
    inform(move);
  }
  
}
