package nim;

import java.util.Random;

/**
 * The computer learns from the played games, stored in a knowledge base, in
 * order to improve the skill of the system.
 * 
 */
public class LearningStrategy implements ComputerStrategy
{

    /**
     * @invariant number of rows of an arrangement in the knowledge base.
     */
    private final static int NIM_ROWS = KnowledgeBase.NIM_ROWS;

    /**
     * @invariant the `no item' identifier of the knowledge base.
     */
    private final static int NO_ITEM = KnowledgeBase.NO_ITEM;

    /**
     * @invariant dimension of the item tracks.
     */
    private final static int SIZE = 50;

    /**
     * @invariant myself index.
     */
    private final static int MYSELF = 0;

    /**
     * @invariant opponent index.
     */
    private final static int OPPONENT = 1;

    /**
     * @invariant handler to the knowledge base.
     */
    private final KnowledgeBase kb;

    /**
     * @invariant source of the random choices.
     */
    private final Random random = new Random();

    /**
     * @invariant a 2 x SIZE array storing the items met during the game by
     *            myself and by the opponent.
     */
    private final int item[][] = new int[2][SIZE];

    /**
     * @invariant reverseGame == true represents the game in which the player
     *            which picks the last item loses.
     */
    private final boolean reverseGame;

    /**
     * @invariant myCount is the index to be used in next updates of the
     *            myself track.
     */
    private int myCount = 0;

    /**
     * @invariant index to be used in next updates of the opponent track.
     */
    private int opponentCount = 0;

    /**
     * Instantiate a new instance of a Learning Strategy: this involves opening
     * the knowledge base.
     * 
     * @throws KnowledgeBase.KBException
     */
    public LearningStrategy(boolean reverseGame) throws KnowledgeBase.KBException
    {
        kb = new KnowledgeBase();
        this.reverseGame = reverseGame;
    }

    /**
     * {@inheritDoc} .
     * 
     * @return the row index and the number of elements to be removed, or null
     *         if the game is already over.
     */
    public Nim.Move suggest(Nim game)
    {
        // Nothing to be done if the game has finished.
        if (game.over())
            return null;

        // The current arrangement has been reached by the opponent: record it
        // in the opponent track.
        int[] gameInfo = nimTuple(game);
        // The tuple is sorted, so arrangements differing only in row order share one item.
        item[OPPONENT][opponentCount] = kb.addItem(gameInfo);
        opponentCount++;

        // Initialise local variables.
        int move_row = 0;
        int move_elements = 1;
        int item_Num;

        // Randomly get a starting row
        move_row = Math.abs(random.nextInt()) % game.rows();

        // Scan onwards (mod rows) until a non empty row is found.
        while (game.available(move_row) == 0)
            move_row = (move_row + 1) % game.rows();

        // CASE 1 : only one row left.
        // ------
        if (gameInfo[1] == 0)
        {
            // With a tuple sorted in decreasing order, gameInfo[1] == 0 means only the row found
            // above is non-empty.
            if (reverseGame && gameInfo[0] > 1)
            {
                move_elements = gameInfo[0] - 1;
                // gameInfo becomes the arrangement after the move, so the item recorded and
                // checked in learningTrack is the one reached.
                gameInfo[0] = 1;
            }
            else
            {
                move_elements = gameInfo[0];
                gameInfo[0] = 0;
            }

            item_Num = kb.addItem(gameInfo);
        }
        else
        // CASE 2: look for the best known arrangement reachable in one move;
        // if none is known, move at random.
        // ------
        {
            int[] item_tuple = new int[NIM_ROWS];
            item_Num = kb.targetItem(gameInfo, item_tuple);

            if (item_Num == NO_ITEM)
            {
                // Yields 1 to available(move_row) inclusive.
                move_elements = Math.abs(random.nextInt())
                    % game.available(move_row) + 1;

                // Applies the move to the sorted tuple while keeping it sorted.
                tupleTransition(gameInfo, game.available(move_row),
                    game.available(move_row) - move_elements);

                item_Num = kb.addItem(gameInfo);

            }
            else
            {
                // unpairedSize gives the old size of the row the candidate reduces. Any game row
                // of that size yields the same sorted arrangement.
                move_row = targetRow(game, unpairedSize(gameInfo, item_tuple));
                // Only one row changes, so the difference of the totals is the number removed.
                move_elements = game.available() - all(item_tuple);
                gameInfo = item_tuple;
            }
        }
        // The resulting arrangement is reached by myself.
        item[MYSELF][myCount] = item_Num;
        myCount++;

        // Must see the arrangement after this move to tell whether the move ended the game.
        learningTrack(gameInfo);

        // Return the move
        return new Nim.Move(move_row, move_elements);
    }

    /**
     * If the arrangement reached ends the game, update the won and lost
     * counters of the items met by both players and close the knowledge base.
     * 
     * @param arrangement
     */
    private void learningTrack(int arrangement[])
    {
        // Sorted tuple: [0] == 0 means an empty board, while [0] == 1 with [1] == 0 means one
        // element left. A win is leaving that single element in Lose-Nim or clearing the board in
        // Plain-Nim. A loss is clearing it in Lose-Nim or leaving one non-empty row in Plain-Nim.
        if ((reverseGame && (arrangement[0] == 1) && (arrangement[1] == 0))
            || (!reverseGame && (arrangement[0] == 0)))
        {
            // Winning track: my items won
            for (int i = 0; i < myCount; i++)
                kb.updateItem(item[MYSELF][i], true);

            // Winning track: opponent items lost
            for (int i = 0; i < opponentCount; i++)
                kb.updateItem(item[OPPONENT][i], false);

            // The knowledge base is closed once the result of the game is stored.
            kb.close();
        }
        else
        {
            if ((reverseGame && (arrangement[0] == 0))
                || (!reverseGame && (arrangement[0] > 0) && (arrangement[1] == 0)))
            {
                // Losing track: my items lost
                for (int i = 0; i < myCount; i++)
                    kb.updateItem(item[MYSELF][i], false);

                // Losing track: opponent items won
                for (int i = 0; i < opponentCount; i++)
                    kb.updateItem(item[OPPONENT][i], true);

                kb.close();
            }
        }
    }

    /**
     * Build the arrangement of the game as row sizes sorted in decreasing
     * order, padded with zeroes.
     * 
     * @return the sorted tuple of row sizes.
     */
    private static int[] nimTuple(Nim game)
    {
        int j;

        int gameTuple[] = new int[NIM_ROWS];

        for (int i = 0; i < NIM_ROWS; i++)
        {
            if (i < game.rows())
            {
                int buffer = game.available(i);

                // Insertion sort in decreasing order. For example, rows 3, 5, 1 give 5,3,1,0,0.
                // Rows past NIM_ROWS are not read.
                for (j = i; (j > 0) && (buffer > gameTuple[j - 1]); j--)
                    gameTuple[j] = gameTuple[j - 1];

                gameTuple[j] = buffer;
            }
            else
            {
                gameTuple[i] = 0;
            }
        }

        return gameTuple;
    }

    /**
     * Replace a row size in the sorted tuple by a smaller one, keeping the
     * tuple sorted.
     *
     * @param oldValue
     *            the row size before the move.
     * @param newValue
     *            the row size after the move.
     */
    private static void tupleTransition(int tuple[], int oldValue, int newValue)
    {

        int i, j;

        // Finds the first slot holding oldValue, which must be present. Smaller entries then shift
        // up until newValue fits. For example, 5,4,3,0,0 with 5 to 2 gives 4,3,2,0,0.
        for (i = 0; (tuple[i] > oldValue); i++)
            ;

        for (j = i + 1; (j < NIM_ROWS) && (newValue < tuple[j]); j++)
            tuple[j - 1] = tuple[j];

        tuple[j - 1] = newValue;
    }

    /**
     * Find the first position where the two tuples differ.
     * 
     * @return the row size of gameTuple at that position.
     */
    private static int unpairedSize(int gameTuple[], int item[])
    {
        int i;

        // Relies on the tuples differing; that is true for candidates accepted by compatible().
        for (i = 0; item[i] == gameTuple[i]; i++)
            ;

        return gameTuple[i];
    }

    /**
     * Find the first row of the game having the given size.
     * 
     * @return the index of such a row.
     */
    private static int targetRow(Nim game, int size)
    {
        int i;

        // Relies on some row of the game having exactly this size.
        for (i = 0; game.available(i) != size; i++)
            ;

        return i;
    }

    /**
     * Sum all the row sizes of the tuple.
     */
    private static int all(int array[])
    {
        int j = 0;

        for (int i = 0; i < NIM_ROWS; i++)
            j += array[i];

        return j;
    }
}
