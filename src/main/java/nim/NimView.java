package nim;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;

import javax.swing.JPanel;

/**
 * A panel that holds a graphic display of a single Nim object.
 * An observer of this Nim object will have to keep the Nim
 * object in synch with the display (normally it would just look
 * at it anyway).  The actual drawing of the game occurs here.
 **/ 
public class NimView extends JPanel implements NimInterface
{  
 
  private static final String IMGFOLDER="images/"; // main folder
  private static final String MTCH=IMGFOLDER+"match.png";
  private static final String LBUG=IMGFOLDER+"ladybug.gif";
  private static final String HAPP=IMGFOLDER+"happy.gif";
  private static final String ANGR=IMGFOLDER+"angry.gif";

  private static final double MFCT=.1; // match width: height * MFCT
  
  private static final Color BG=new Color(0,0,.5f); // bg color ("blue jeans")
  private static final Color LS=new Color(.4f,0,.1f); // losing cloud color ("purple simpkin")
  private static final Color FG=Color.orange; // fg color
  private static final Color RS=new Color(.8f,0,0); // red color ("gem")
  private static final Color GS=new Color(0,.8f,0); // green color ("grass")
  
  private static final int REFRESH_T=10; // refresh delay

  // the images of interest:
  private final Image match; // the nim match
  private final Image ladybug; // ladybug icon (no quitting yet)
  private final Image happy; // glad ladybug icon (player won)
  private final Image angry; // mad ladybug icon (player lost)
  
  // inner class of this view, the actual strategy to be returned --
  // a UI input control for the user to make the moves.
  private class UserStrategy implements NimStrategy, MouseListener, MouseMotionListener {
    // it is entirely up to the user to decide whether he is registering
    // his move as he is dragging over piles, or only at the end; at any
    // rate, the last GridItem visited (or the only one) will be the user's
    // selection, so it will be stored as such penultimately (with the end
    // event storing the actual move).
    
    public Nim.Move suggest(Nim nim) {
      userPlays=true;
      Nim.Move move=null;
      
      synchronized (this) {
          
			addMouseListener(this); // will allow the respective methods to distinguish
			addMouseMotionListener(this); // a user move in progress
			// this monitor is a means to indicating the end of a
			// move selection by the user, which is released only on a valid
			// selection.  The user's strategy is not reentrant, at any rate.
          
			userTurn=true;
			repaint(REFRESH_T, (int)((columns-1)*columnWidth), 0, (int)columnWidth, (int)rowHeight);
			// if nim.over() is true, the turn indicator should go down too.
          
			try { wait(); } catch (InterruptedException exception) {}
          
			userTurn=false;
			repaint(REFRESH_T, (int)((columns-1)*columnWidth), 0, (int)columnWidth, (int)rowHeight);
          
			removeMouseListener(this);
			removeMouseMotionListener(this);
          
			if (selection != null) {
				int amount=nim.available(selection.row)-selection.column;
	  			if (amount > 0) {
					move=new Nim.Move(selection.row, amount);
					userWins=reverseGame ? nim.available()==amount+1 : nim.available()==amount;
				}
			}
      }
      
      return move;
    }
    
    public void mousePressed(MouseEvent event) {
      selection=getItem(event.getX(), event.getY());
      validSelection=selection.column >= 0 && selection.column < nim.available(selection.row);
      repaint(REFRESH_T); // whether valid or not
    }
    
    public void mouseReleased(MouseEvent event) {
      synchronized (this) {
		if (validSelection)
	  		notify(); // move done, continue waiting call in suggest
      }
    }
    
    public void mouseClicked(MouseEvent event) {}
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
    
    public void mouseDragged(MouseEvent event) {
      GridItem item=getItem(event.getX(), event.getY());
      if (!item.equals(selection)) {
		selection=item;
		validSelection=selection.column >= 0 && selection.column < nim.available(selection.row);
		repaint(REFRESH_T);
      }
    }
    
    public void mouseMoved(MouseEvent event) {}
    
    private GridItem getItem(int x, int y) {
      int row=Math.min((int)(y/rowHeight), rows-1);
      int column=Math.min((int)(x/columnWidth), columns-1);
      return new GridItem(row, column);
    }
  }
  
  private static class GridItem
  {
    public final int row;
    public final int column;
    public GridItem(int row, int column) {
	this.row=row; this.column=column;
    }
    public boolean equals(GridItem other) {
      if (other==null) return false;
      return other.row==row && other.column==column;
    }
  }
  
  private Nim nim=null;
  private boolean reverseGame;
  private UserStrategy strategy=null;
  private int rows, columns;
  
  // the user selection:
  private GridItem selection=null;
  private boolean validSelection=false; // is it a valid grid item?
  // grid cell size, set on every drawing:
  private float columnWidth, rowHeight;
  // more painters' bookkeeping:
  private boolean userPlays, userWins;
  private boolean userTurn=false;
   
  /**
   * Constructs a Nim view.
   *
   * @param loader The image loader (either applet or frame) from which
   * objects can be invoked.  Images are loaded from the "images"
   * subdirectory.
   **/
  public NimView(NimStarter.ImageLoader loader) {
    setBackground(BG);
    match=loader.getImage(this, MTCH);
    ladybug=loader.getImage(this, LBUG);
    happy=loader.getImage(this, HAPP);
    angry=loader.getImage(this, ANGR);
  }

  /**
   * Called by the game class -- synchronously -- to associate itself
   * to a model at the beginning of a full interface setup (the model
   * can't be set up from the constructor, for it differs from game to game).
   *
   * @param nim The Nim model.
   * @param reverse To reverse or not to reverse.
   **/
  public void setModel(Nim nim, boolean reverse) {
    this.nim=nim;
    reverseGame=reverse;
    rows=nim.rows();
    columns=nim.available(0);
    for (int i=1; i<nim.rows(); i++)
      if (columns < nim.available(i)) columns=nim.available(i);
    columns += 2; // empty columns on the right side
    userPlays=userWins=false; // * various model bookkeeping *
    selection=null;
    repaint(REFRESH_T);
    nim.addObserver(this);
  }
  
  /**
   * To be called synchronously right after <code>setModel</code> --
   * the user strategy cannot be set from the constructor, if it is
   * to be used with a remote user, in which case this view would
   * act as a remote client (a proxy), and would rely on other
   * (remote) client views to perform actual suggestions.
   **/
  public NimStrategy userStrategy() {
    if (strategy==null) strategy=new UserStrategy(); // singleton
    
    return strategy;
  }
  
  /**
   * To be called exclusively by the Nim model -- this view will have to
   * re-draw itself to reflect a change to the model.  A move argument
   * is the next move to be performed, which gets shown as the selection.
   *
   * @param caller The model.
   * @param arg The next move, or null once a move has been performed.
   **/
  public void update(Observable caller, Object arg) {
    if (arg instanceof Nim.Move) {
      Nim.Move move=(Nim.Move)arg;
      selection=new GridItem(move.row, nim.available(move.row)-move.amount);
      validSelection=true; // necessarily a valid move
    }
    else validSelection=false;
    repaint(REFRESH_T);
  }

  /** Paints the view. **/
  public void paint(Graphics container) {
    container.setColor(BG);
    container.fillRect(0, 0, getWidth(), getHeight());
    
    if (nim==null) {
      drawLadybug(ladybug, container);
    }
    else if (nim.over()) {
      if (!userPlays)
		writeGameOver(container);
      else if (userWins)
		drawLadybug(happy, container);
      else
		drawLadybug(angry, container);
    }
    else {
      
      drawView(container); // paint it
      
    }
  }
  
  // * The actual drawing of the game occurs here: *

  private void drawView(Graphics container) {

		columnWidth=(float)getWidth()/columns;
		rowHeight=(float)getHeight()/rows;

		// draw match sticks:
		int hstick=(int)(.8*rowHeight), wstick=(int)(MFCT*hstick);

		for (int i=0; i<rows; i++) {

	  		int y=(int)((i+.1)*rowHeight);
	  		for (int j=0; j<nim.available(i); j++) {

	      		int x=(int)((j+.45)*columnWidth);
				if (reverseGame && nim.available()==1) {
		    		container.setColor(LS);
		    		container.fillOval((int)((j+.1)*columnWidth), y, (int)(.8*columnWidth), hstick);
		    		container.setColor(BG);
		    	}
	      		container.drawImage(match, x, y, wstick, hstick, this);
	    	} 
		}

		// draw the selection box:
		if (validSelection) {
			int available=nim.available(selection.row);
			int x=(int)((selection.column+.25)*columnWidth);
	  		int xmax=(int)((available-.25)*columnWidth);
			int y=(int)((selection.row+.05)*rowHeight);
			int h=(int)(.9*rowHeight);
	  		int width=xmax-x;
			container.setColor(FG);
			container.drawRect(x, y, width, h);
			container.drawRect(x+1, y+1, width-2, h-2);
		}
		
		// draw user turn indicator, on the last column of the first row:
		// a red ball above and a green ball below.
		int diameter=(int)(.3*Math.min(columnWidth, rowHeight));
		int ballx=(int)((columns-.65)*columnWidth);
		int firsty=(int)(.4*rowHeight-diameter);
		container.setColor(RS); // first red ball
		if (userTurn)
		  container.drawOval(ballx, firsty, diameter, diameter);
		else
		  container.fillOval(ballx, firsty, diameter, diameter);
		int secondy=(int)(.6*rowHeight);
		container.setColor(GS); // second green ball
		if (userTurn)
		  container.fillOval(ballx, secondy, diameter, diameter);
		else
		  container.drawOval(ballx, secondy, diameter, diameter);
  }

  // draw ladybug picture:
  private void drawLadybug(Image picture, Graphics container) {
    int width=getWidth();
    int height=getHeight();
    
    container.drawImage(picture, (width-244)/2, Math.max(height-280, 0), 244, 278, this);
  }
  
  // write the Game Over sign to the graphics:
  private void writeGameOver(Graphics container) {
    container.setColor(FG);
    container.setFont(new Font("Arial", Font.BOLD, 20));
    container.drawString("Game Over", getWidth()/2-48, getHeight()/2);
  }

}
