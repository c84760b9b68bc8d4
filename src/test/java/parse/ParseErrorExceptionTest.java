/*
 * Checks the toString text of ParseErrorException for its three constructors: with a position,
 * without one, and with no arguments.
 */
package parse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseErrorExceptionTest
{
    @Test
    public void toStringShowsTheInputAndPositionGiven()
    {
        String base = ParseErrorException.class.getName() + ": ";
        // The message, then the input inside ``...'', then the position when one was given.
        assertEquals(base + "bad in string ``ab'' at position 3", new ParseErrorException(3, "bad", "ab").toString());
        assertEquals(base + "bad in string ``ab''", new ParseErrorException("bad", "ab").toString());
        assertEquals(base + "Address is null", new ParseErrorException().toString());
    }
}
