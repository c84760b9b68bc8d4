/*
 * Checks two helpers of ArabicShaper. The first is digit shifting, which turns European digits
 * into the digits of a given zero only after an Arabic letter. The second is appendGlyph, which
 * adds a glyph's forms to a buffer according to its options argument.
 */
package arabic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArabicShaperTest
{
    @Test
    public void shiftDigitsShiftsEuropeanDigitsAfterArabicLettersOnly()
    {
        char[] text = "\u0628 12 a 3 \u0644 4".toCharArray();
        ArabicShaper.shiftDigits(text, text.length, '\u0660', false);
        // With zero U+0660, the digits 1, 2 and 4 become U+0661, U+0662 and U+0664; the 3 follows
        // the Latin a and stays.
        assertEquals("\u0628 \u0661\u0662 a 3 \u0644 \u0664", new String(text));

        char[] latin = "a 12".toCharArray();
        ArabicShaper.shiftDigits(latin, latin.length, '\u06F0', false);
        // The text has no Arabic letter, so nothing changes even with another zero.
        assertEquals("a 12", new String(latin));
    }

    @Test
    public void appendGlyphAppendsTheFormsItsOptionsAllow()
    {
        ArabicShaper.GlyphForms forms = new ArabicShaper.GlyphForms();
        forms.primary = '\uFEDF';
        forms.tertiary = '\uFE8E';
        StringBuffer buffer = new StringBuffer();
        ArabicShaper.appendGlyph(buffer, forms, 0);
        ArabicShaper.appendGlyph(buffer, forms, 1);
        // Three calls yield primary, tertiary, primary in all; the last call runs with the primary
        // form cleared.
        forms.primary = 0;
        ArabicShaper.appendGlyph(buffer, forms, 0);
        assertEquals("\uFEDF\uFE8E\uFEDF", buffer.toString());
    }
}
