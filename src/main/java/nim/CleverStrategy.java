package nim;

import java.util.Random;

/**
 * Implement the ideal strategy for the computer player, based on Nim theory.
 * 
 */
public class CleverStrategy implements ComputerStrategy
{

    /**
     * @invariant reverseGame == true represents the game in which the player
     *            which picks the last item loses; no restriction otherwise.
     */
    private final boolean reverseGame;

    /**
     * @invariant ALLEVEN == -1,
     *            value used in non-final position when game balancing is not
     *            possible.
     */
    private static final int ALLEVEN = -1;

    /**
     * @invariant source of the random choices.
     */
    private final Random random;

    /**
     * Create an automatic opponent with the optimal strategy based upon the Nim
     * theory.
     * 
     * @param reverseGame
     *            true uses the Lose-Nim rule; false uses Plain-Nim rules.
     */
    public CleverStrategy(boolean reverseGame)
    {
        this.reverseGame = reverseGame;
        this.random = new Random();
    }

    /**
     * {@inheritDoc} .
     * 
     * @return the row index and the number of elements to be removed, or null
     *         if the game is already over.
     */
    public Nim.Move suggest(Nim game)
    {

        // Nothing to do with a finished game, and the move is null
        if (game.over())
            return null;

        // Initialise local variable of the game
        int rows = game.rows();

        // Variables to describe the number of rows having more than one element
        // (multis), exactly one element (singles), the largest number of
        // elements within a row (maxElementsRow) and the last row having more
        // than one element (lastMultisRow).
        int singles = 0;
        // lastMultisRow is meaningful only when multis > 0, which is the only case in which CASE 2
        // reads it.
        int multis = 0;
        int maxElementsRow = 0;
        int lastMultisRow = 0;

        for (int rs = 0; rs < rows; rs++)
        {

            // Count how many elements for the row being considered rs
            int elements = game.available(rs);

            // Update the maximum number of elements for a row. This value will
            // be used to dimension the bits matrix appropriately.
            if (maxElementsRow < elements)
                maxElementsRow = elements;

            // Empty rows fall into neither counter, so singles + multis is the number of non-empty
            // rows.
            if (elements == 1)
            // If there is only one element within the current row
            // then update the count of rows having a single element
            {
                ++singles;
            }
            else
            if (elements > 1)
            // If the row has more than one element then update the multis
            // counter and remember its index.
            {
                ++multis;
                lastMultisRow = rs;
            }
            // Note: if the number of elements within the current row rs is zero
            // then nothing needs to be done and the currentRow is skipped.
        }

        // CASE 1 : No rows left having two or more elements within them.
        // ------
        // Take a single element from a non empty row.
        if (multis == 0)
        {
            // With multis == 0 every non-empty row holds exactly one element, so one is the only
            // legal amount.
            int move_row = 0;
            int move_elements = 1;

            // Randomly get a starting row
            move_row = Math.abs(random.nextInt()) % rows;

            // Scan onwards (mod rows) until a non empty row is found.
            while (game.available(move_row) == 0)
                move_row = (move_row + 1) % rows;

            // Return the move
            return new Nim.Move(move_row, move_elements);
        }

        // CASE 2 : reverse game with exactly one row containing more than
        // one element.
        // ------
        // Leave an odd number of single elements on the board.
        if (reverseGame && multis == 1)
        {

            int move_row = lastMultisRow;

            // % binds tighter than +, so this is available + (singles % 2) - 1. It always leaves
            // an odd number of single rows. For example, a row of 5 with 2 singles removes 4,
            // leaving 3 singles. A row of 5 with 3 singles removes all 5.
            int move_elements = game.available(move_row) + singles % 2 - 1;

            return new Nim.Move(move_row, move_elements);
        }

        // CASE 3 : no special situation, it's time to balance the game
        // looking at the bitmatrix rows.
        // ------
        // Remove objects subject to the binary additive formulation of the Nim
        // rule.
        return goodMove(game, rows, maxElementsRow);
    }

    /**
     * Compute a balancing move. Each row size is stored in binary in a bits
     * matrix, the number of ones in each bit column is counted, and a row is
     * reduced so that every column count becomes even. If the game is already
     * balanced, one element is removed from a random non empty row.
     * 
     * @param game
     *            currently managed game.
     * @param rows
     *            number of rows of the game.
     * @param maxElementsRow
     *            largest number of elements in a row.
     */
    private Nim.Move goodMove(Nim game, int rows, int maxElementsRow)
    {
        // Compute move according to the conventional approach addition:
        int[][] temp_game = new int[rows + 2][binLength(maxElementsRow)]; // +2
                                                                          // is
                                                                          // for
                                                                          // the
                                                                          // additional
                                                                          // rows
                                                                          // below.

        int parityIndex = rows;
        // The two extra rows of temp_game hold the per-bit column counts (parityIndex) and the
        // bits of the balancing row size (targetRowIndex).
        int targetRowIndex = rows + 1;
        // The column counters must start at zero because binCode only ever increments them.
        clear(temp_game[parityIndex]);

        // Bits slicing and column counting used to determine the parity
        // row.
        for (int rs = 0; rs < rows; rs++)
        {
            // The width binLength(maxElementsRow) fits every row size, so no bit is dropped.
            binCode(game.available(rs), temp_game[rs], temp_game[parityIndex]);
        }

        // Get the most significant bit position having an odd count.
        int leftmostOdd = leftmostOdd(temp_game[parityIndex]);

        // Special case when the game is already balanced. Move at random.
        if (leftmostOdd == ALLEVEN)
        {
            // A balanced position has no balancing move, so one element is taken from a random
            // non-empty row.
            int move_row = Math.abs(random.nextInt()) % rows;

            while (game.available(move_row) == 0)
                move_row = (move_row + 1) % rows;

            int move_elements = 1;

            return new Nim.Move(move_row, move_elements);
        }

        // Choose, starting at random, a row having a 1 at the leftmostOdd bit
        // as move_row.
        int move_row = Math.abs(random.nextInt()) % rows;
        // Ends because an odd count at leftmostOdd means at least one row has a 1 there.
        while (temp_game[move_row][leftmostOdd] == 0)
            move_row = (move_row + 1) % rows;

        // Compute the bits of the row size that balances the game into the
        // target row.
        targetBinRep(temp_game[move_row], temp_game[parityIndex],
            temp_game[targetRowIndex]);

        // The number of elements to remove is the difference between the
        // current and the target row size.
        int move_elements = value(temp_game[move_row])
            - value(temp_game[targetRowIndex]);

        // The leftmostOdd bit turns from 1 to 0 and every higher bit is kept, so the target is
        // smaller and move_elements > 0. For example, rows 3, 4, 5 give counts 2, 1, 2 for bits 0
        // to 2, so the row of 3 (011) becomes 1 (001): remove 2, leaving 1, 4, 5 balanced.
        return new Nim.Move(move_row, move_elements);
    }

    /**
     * Helper method for {@link #goodMove} . Compute the number of bits needed
     * to represent the given integer.
     * 
     * @param x
     *            non negative integer to be represented in binary.
     * @return the length in bits of such a number (at least 1).
     */
    private static int binLength(int x)
    {
        // The do/while gives 0 a length of 1, so the bit matrix never has zero columns. For
        // example, 4 and 5 both give 3 bits.
        int bits = 0;
        do
        {
            // Increase the number of bits
            ++bits;
            // Drop the lowest bit.
            x = x / 2;
        }
        // while bits are left
        while (x > 0);
        return bits;
    }

    /**
     * Clear an array of bits: set all of its cells to zero.
     * 
     * @param bits
     *            array to be cleared.
     */
    private static void clear(int[] bits)
    {
        int width = bits.length;
        for (int i = 0; i < width; i++)
            bits[i] = 0;
    }

    /**
     * Helper method for {@link #goodMove} . Store the given integer as an
     * array of bits (least significant first) and count the number of ones at
     * each bit position.
     * 
     * @param value
     *            the row size.
     * @param binary_row
     *            array receiving the bits of value.
     * @param columns
     *            array whose cells are incremented for each bit set in value.
     */
    private static void binCode(int value, int[] binary_row, int[] columns)
    {

        // Only binary_row.length bits are stored; higher bits of value are dropped, so the caller
        // sizes the row for the largest value.
        for (int j = 0; j < binary_row.length; j++)
        {

            // Store the lowest bit of the value.
            binary_row[j] = value % 2;

            // Increase the count of ones for this column.
            if (binary_row[j] == 1)
            {
                ++columns[j];
            }

            // Shift the value by one bit to the right in the next iteration.
            value = value / 2;
        }
    }

    /**
     * Helper method for {@link #goodMove} . Scan the parity array filled with
     * the column counts of the bit matrix and return the index of the most
     * significant cell having an odd value.
     * 
     * @param columns
     *            parity array filled with the column counts of the bit
     *            matrix.
     * @return the index of the most significant cell having an odd value, or
     *         ALLEVEN if all the counts are even.
     */
    private static int leftmostOdd(int[] columns)
    {
        // Bit arrays are least significant first, so the scan starts from the last index to find
        // the highest odd column.
        for (int j = columns.length - 1; j >= 0; j--)
            if (columns[j] % 2 != 0)
                return j;

        // All the parity values are even: the game is balanced.
        return ALLEVEN;
    }

    /**
     * Helper method for {@link #goodMove} . Build the target row by flipping
     * the bits of the given row at every position having an odd count.
     * 
     * @param binary_row
     *            row of bits from the bit matrix.
     * @param parity_row
     *            column counts of the bit matrix.
     * @param target_row
     *            array receiving the bits of the target row.
     */
    private static void targetBinRep(int[] binary_row, int[] parity_row,
        int[] target_row)
    {

        for (int j = 0; j < binary_row.length; j++)
        {
            // Flipping exactly the bits in odd columns equals XOR-ing the row with the nim-sum of
            // all rows.
            if (parity_row[j] % 2 == 0)
            {
                target_row[j] = binary_row[j];
            }
            else
            {
                target_row[j] = (binary_row[j] + 1) % 2;
            }
        }
    }

    /**
     * Helper method for {@link #goodMove} . Convert the bits array
     * representation (least significant first) into an integer.
     * 
     * @param binary_row
     *            array representation of a binary number.
     * @return integer value equivalent to the bits array.
     */
    private static int value(int[] binary_row)
    {

        // Converting from base 2 to decimal representation.

        int temp_value = 0;

        // Horner's rule from the most significant bit, which is the last index. For example, [1,
        // 0, 1] gives 5.
        for (int j = binary_row.length - 1; j >= 0; j--)
        {
            temp_value = 2 * temp_value;

            // Add the current bit.
            if (binary_row[j] == 1)
            {
                temp_value++;
            }
        }

        return temp_value;
    }
}
