package nim;

import java.util.Random;

/**
 * A strategy for the computer player: chooses a feasible row and removes a
 * random number of elements.
 * 
 */
public class BoringStrategy implements ComputerStrategy
{

    /**
     * @invariant reverseGame == true represents the game in which the player
     *            which picks the last item loses; no restriction otherwise.
     */
    private final boolean reverseGame;

    /**
     * @invariant source of the random choices.
     */
    private final Random random;

    /**
     * Create an automatic opponent with the given random choice strategy.
     * 
     * @param reverseGame
     *            true uses the Lose-Nim rule; false uses Plain-Nim rules.
     */
    public BoringStrategy(boolean reverseGame)
    {
        this.reverseGame = reverseGame;
        this.random = new Random();
    }

    /**
     * {@inheritDoc} . This strategy uses the {@link Random} class to get a
     * valid move at random, subject to the Lose-Nim variant.
     * 
     * @return the chosen row index and the number of elements to be removed,
     *         or null if the game is already over.
     */
    public Nim.Move suggest(Nim game)
    {
        if (game.over())
            return null;

        // Find a non empty row: choose the row randomly, and then
        // scan in increasing (mod nr rows) order till a non-empty
        // row is found.
        int row = Math.abs(random.nextInt()) % game.rows();
        // The scan wraps modulo the row count, so every row is tried once starting from a random
        // one. It relies on a game that is not over having at least one non-empty row.
        while (game.available(row) == 0)
        {
            row = (row + 1) % game.rows();
        }

        // After finding a row, choose a number of elements to remove.
        // If the row holds all the remaining elements:
        // . reverseGame == true: if row has only one element, pick that
        // one, otherwise removes all except one.
        // . reverseGame == false: all the items in the chosen row are
        // removed.
        // Otherwise a random number of elements is removed.
        int nr_elements;
        // The row holding the whole remaining total means every other row is empty, so this move
        // decides who takes the last element.
        if (game.available(row) == game.available())
        {
            // Only this row is left, hence the following use
            // of reverseGame.
            if (reverseGame && game.available(row) > 1)
            {
                // Leaves exactly one element, so in Lose-Nim the opponent is forced to take the
                // last one.
                nr_elements = game.available(row) - 1;
            }
            else
            {
                nr_elements = game.available(row);
            }
        }
        else
        {
            // Yields 1 to available(row) inclusive. For example, a row of 4 gives a removal of 1,
            // 2, 3 or 4.
            nr_elements = Math.abs(random.nextInt()) % game.available(row) + 1;
        }

        return new Nim.Move(row, nr_elements);
    }
}
