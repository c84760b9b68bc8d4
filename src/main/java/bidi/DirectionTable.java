package bidi;

/**
 * The bidi class of every char, from Character.getDirectionality, in the numbering ArabicShaper
 * compares against: L=0, LRE=1, LRO=2, R=3, AL=4, RLE=5, RLO=6, PDF=7, EN=8, ES=9, ET=10, AN=11,
 * CS=12, NSM=13, BN=14, B=15, S=16, WS=17, ON=18, LRI=19, RLI=20, FSI=21, PDI=22. Unassigned chars
 * count as L.
 */
public final class DirectionTable
{
    public static final byte[] types = new byte[Character.MAX_VALUE + 1];

    static
    {
        // Indexed by Character.DIRECTIONALITY_* (L, R, AL, EN, ES, ET, AN, CS, NSM, BN, B, S, WS,
        // ON, LRE, LRO, RLE, RLO, PDF, LRI, RLI, FSI, PDI).
        byte[] fromJava = {0, 3, 4, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 1, 2, 5, 6, 7, 19, 20, 21, 22};
        for (int c = 0; c < types.length; c++)
        {
            byte d = Character.getDirectionality((char) c);
            types[c] = d < 0 ? 0 : fromJava[d];
        }
    }

    private DirectionTable()
    {
    }
}
