/*
 * An exception that records the text being parsed and where parsing failed, and whose toString
 * adds both to the base text when they are set.
 */
package parse;

import errors.BaseException;
import br.com.tellevia.framework.mobile.StringBuilderFactory;
import br.com.tellevia.framework.mobile.TextConcat;

@SuppressWarnings("UnusedDeclaration")
public final class ParseErrorException extends BaseException
{
    public final String input;
    /**
     * Offset within input, or -1 when no offset was given; toString treats any negative value as
     * absent.
     */
    public final int position;

    public ParseErrorException(String message, String input)
    {
        super(message);
        this.position = -1;
        this.input = input;
    }

    public ParseErrorException()
    {
        super("Address is null");
        this.input = null;
        this.position = -1;
    }

    public ParseErrorException(int position, String message, String input)
    {
        super(message);
        this.input = input;
        this.position = position;
    }

    @Override
    public final String toString()
    {
        final String message = super.toString();
        if( input == null )
            return message;

        final String withInput = TextConcat.concat(StringBuilderFactory.create(message, " in string ``"), input, "''");
        // With input "abc" and position 2, the result is the base text followed by " in string
        // ``abc'' at position 2".
        if( position < 0 )
            return withInput;
        return StringBuilderFactory.create(withInput, " at position ").append(position).toString();
    }
}
