/*
 * Builds two static lookup maps from a hard-coded character table and offers two helpers, one that
 * rewrites a char array in place and one that writes into a StringBuffer. The first static block
 * fills glyphForms, keyed by each row's first character. The second derives letterLinks from those
 * same rows, so the two blocks must stay in this textual order: Java runs static initializers top
 * to bottom, and swapping them would leave letterLinks empty. shiftDigits walks a char array and
 * offsets digit characters according to a direction table. appendGlyph writes up to three
 * characters from a GlyphForms holder into a buffer, and neither helper reads the maps.
 */
package arabic;

import java.util.HashMap;

import bidi.DirectionTable;

public final class ArabicShaper 
{
	/**
	 * Mutable holder of up to three characters that appendGlyph writes in the order primary,
	 * secondary, tertiary; a zero char in a slot marks that slot as empty.
	 */
	public static final class GlyphForms
	{
		public char primary;
		public int count = 1;
		public char secondary;
		public char tertiary;
	}
	  /**
	   * Maps a base character to its whole row from the table below, so element 0 of the stored
	   * array repeats the key and the elements after it are its alternate forms. Rows have 2, 3 or
	   * 5 entries, giving 1, 2 or 4 forms. Looking up a character that is not element 0 of some
	   * row, including any of the forms themselves, returns null. Map and arrays are public and
	   * mutable, and a change made through them is not carried into letterLinks, which is built
	   * once.
	   */
	  public static final HashMap<Character,char[]> glyphForms = new HashMap<Character,char[]>();
	  static 
	  {
	    // The only two-entry row: its key has a single form, and because the letterLinks block
	    // handles only lengths 3 and 5, no link is created for it.
	    char[] arrayOfChar1 = new char[2];
	    arrayOfChar1[0] = '\u0621';
	    arrayOfChar1[1] = '\uFE80';
	    // Three-entry rows like this give two forms; letterLinks maps element 1 to the key and
	    // element 2 to element 1.
	    char[] arrayOfChar2 = new char[3];
	    arrayOfChar2[0] = '\u0622';
	    arrayOfChar2[1] = '\uFE81';
	    arrayOfChar2[2] = '\uFE82';
	    char[] arrayOfChar3 = new char[3];
	    arrayOfChar3[0] = '\u0623';
	    arrayOfChar3[1] = '\uFE83';
	    arrayOfChar3[2] = '\uFE84';
	    char[] arrayOfChar4 = new char[3];
	    arrayOfChar4[0] = '\u0624';
	    arrayOfChar4[1] = '\uFE85';
	    arrayOfChar4[2] = '\uFE86';
	    char[] arrayOfChar5 = new char[3];
	    arrayOfChar5[0] = '\u0625';
	    arrayOfChar5[1] = '\uFE87';
	    arrayOfChar5[2] = '\uFE88';
	    // Five-entry rows give four forms; letterLinks links elements 1 and 2 as for three-entry
	    // rows and element 4 to element 3, while element 3 gets no entry of its own unless the key
	    // is one of the two handled specially in that block.
	    char[] arrayOfChar6 = new char[5];
	    arrayOfChar6[0] = '\u0626';
	    arrayOfChar6[1] = '\uFE89';
	    arrayOfChar6[2] = '\uFE8A';
	    arrayOfChar6[3] = '\uFE8B';
	    arrayOfChar6[4] = '\uFE8C';
	    char[] arrayOfChar7 = new char[3];
	    arrayOfChar7[0] = '\u0627';
	    arrayOfChar7[1] = '\uFE8D';
	    arrayOfChar7[2] = '\uFE8E';
	    char[] arrayOfChar8 = new char[5];
	    arrayOfChar8[0] = '\u0628';
	    arrayOfChar8[1] = '\uFE8F';
	    arrayOfChar8[2] = '\uFE90';
	    arrayOfChar8[3] = '\uFE91';
	    arrayOfChar8[4] = '\uFE92';
	    char[] arrayOfChar9 = new char[3];
	    arrayOfChar9[0] = '\u0629';
	    arrayOfChar9[1] = '\uFE93';
	    arrayOfChar9[2] = '\uFE94';
	    char[] arrayOfChar10 = new char[5];
	    arrayOfChar10[0] = '\u062A';
	    arrayOfChar10[1] = '\uFE95';
	    arrayOfChar10[2] = '\uFE96';
	    arrayOfChar10[3] = '\uFE97';
	    arrayOfChar10[4] = '\uFE98';
	    char[] arrayOfChar11 = new char[5];
	    arrayOfChar11[0] = '\u062B';
	    arrayOfChar11[1] = '\uFE99';
	    arrayOfChar11[2] = '\uFE9A';
	    arrayOfChar11[3] = '\uFE9B';
	    arrayOfChar11[4] = '\uFE9C';
	    char[] arrayOfChar12 = new char[5];
	    arrayOfChar12[0] = '\u062C';
	    arrayOfChar12[1] = '\uFE9D';
	    arrayOfChar12[2] = '\uFE9E';
	    arrayOfChar12[3] = '\uFE9F';
	    arrayOfChar12[4] = '\uFEA0';
	    char[] arrayOfChar13 = new char[5];
	    arrayOfChar13[0] = '\u062D';
	    arrayOfChar13[1] = '\uFEA1';
	    arrayOfChar13[2] = '\uFEA2';
	    arrayOfChar13[3] = '\uFEA3';
	    arrayOfChar13[4] = '\uFEA4';
	    char[] arrayOfChar14 = new char[5];
	    arrayOfChar14[0] = '\u062E';
	    arrayOfChar14[1] = '\uFEA5';
	    arrayOfChar14[2] = '\uFEA6';
	    arrayOfChar14[3] = '\uFEA7';
	    arrayOfChar14[4] = '\uFEA8';
	    char[] arrayOfChar15 = new char[3];
	    arrayOfChar15[0] = '\u062F';
	    arrayOfChar15[1] = '\uFEA9';
	    arrayOfChar15[2] = '\uFEAA';
	    char[] arrayOfChar16 = new char[3];
	    arrayOfChar16[0] = '\u0630';
	    arrayOfChar16[1] = '\uFEAB';
	    arrayOfChar16[2] = '\uFEAC';
	    char[] arrayOfChar17 = new char[3];
	    arrayOfChar17[0] = '\u0631';
	    arrayOfChar17[1] = '\uFEAD';
	    arrayOfChar17[2] = '\uFEAE';
	    char[] arrayOfChar18 = new char[3];
	    arrayOfChar18[0] = '\u0632';
	    arrayOfChar18[1] = '\uFEAF';
	    arrayOfChar18[2] = '\uFEB0';
	    char[] arrayOfChar19 = new char[5];
	    arrayOfChar19[0] = '\u0633';
	    arrayOfChar19[1] = '\uFEB1';
	    arrayOfChar19[2] = '\uFEB2';
	    arrayOfChar19[3] = '\uFEB3';
	    arrayOfChar19[4] = '\uFEB4';
	    char[] arrayOfChar20 = new char[5];
	    arrayOfChar20[0] = '\u0634';
	    arrayOfChar20[1] = '\uFEB5';
	    arrayOfChar20[2] = '\uFEB6';
	    arrayOfChar20[3] = '\uFEB7';
	    arrayOfChar20[4] = '\uFEB8';
	    char[] arrayOfChar21 = new char[5];
	    arrayOfChar21[0] = '\u0635';
	    arrayOfChar21[1] = '\uFEB9';
	    arrayOfChar21[2] = '\uFEBA';
	    arrayOfChar21[3] = '\uFEBB';
	    arrayOfChar21[4] = '\uFEBC';
	    char[] arrayOfChar22 = new char[5];
	    arrayOfChar22[0] = '\u0636';
	    arrayOfChar22[1] = '\uFEBD';
	    arrayOfChar22[2] = '\uFEBE';
	    arrayOfChar22[3] = '\uFEBF';
	    arrayOfChar22[4] = '\uFEC0';
	    // This row's key is one of the two matched by the special case in the letterLinks block,
	    // which makes both element 3 and element 4 point at element 1.
	    char[] arrayOfChar23 = new char[5];
	    arrayOfChar23[0] = '\u0637';
	    arrayOfChar23[1] = '\uFEC1';
	    arrayOfChar23[2] = '\uFEC2';
	    arrayOfChar23[3] = '\uFEC3';
	    arrayOfChar23[4] = '\uFEC4';
	    char[] arrayOfChar24 = new char[5];
	    arrayOfChar24[0] = '\u0638';
	    arrayOfChar24[1] = '\uFEC5';
	    arrayOfChar24[2] = '\uFEC6';
	    arrayOfChar24[3] = '\uFEC7';
	    arrayOfChar24[4] = '\uFEC8';
	    char[] arrayOfChar25 = new char[5];
	    arrayOfChar25[0] = '\u0639';
	    arrayOfChar25[1] = '\uFEC9';
	    arrayOfChar25[2] = '\uFECA';
	    arrayOfChar25[3] = '\uFECB';
	    arrayOfChar25[4] = '\uFECC';
	    char[] arrayOfChar26 = new char[5];
	    arrayOfChar26[0] = '\u063A';
	    arrayOfChar26[1] = '\uFECD';
	    arrayOfChar26[2] = '\uFECE';
	    arrayOfChar26[3] = '\uFECF';
	    arrayOfChar26[4] = '\uFED0';
	    // All five entries equal the key, so every form of this character is the character itself
	    // and letterLinks maps it to itself.
	    char[] arrayOfChar27 = new char[5];
	    arrayOfChar27[0] = '\u0640';
	    arrayOfChar27[1] = '\u0640';
	    arrayOfChar27[2] = '\u0640';
	    arrayOfChar27[3] = '\u0640';
	    arrayOfChar27[4] = '\u0640';
	    char[] arrayOfChar28 = new char[5];
	    arrayOfChar28[0] = '\u0641';
	    arrayOfChar28[1] = '\uFED1';
	    arrayOfChar28[2] = '\uFED2';
	    arrayOfChar28[3] = '\uFED3';
	    arrayOfChar28[4] = '\uFED4';
	    char[] arrayOfChar29 = new char[5];
	    arrayOfChar29[0] = '\u0642';
	    arrayOfChar29[1] = '\uFED5';
	    arrayOfChar29[2] = '\uFED6';
	    arrayOfChar29[3] = '\uFED7';
	    arrayOfChar29[4] = '\uFED8';
	    char[] arrayOfChar30 = new char[5];
	    arrayOfChar30[0] = '\u0643';
	    arrayOfChar30[1] = '\uFED9';
	    arrayOfChar30[2] = '\uFEDA';
	    arrayOfChar30[3] = '\uFEDB';
	    arrayOfChar30[4] = '\uFEDC';
	    char[] arrayOfChar31 = new char[5];
	    arrayOfChar31[0] = '\u0644';
	    arrayOfChar31[1] = '\uFEDD';
	    arrayOfChar31[2] = '\uFEDE';
	    arrayOfChar31[3] = '\uFEDF';
	    arrayOfChar31[4] = '\uFEE0';
	    char[] arrayOfChar32 = new char[5];
	    arrayOfChar32[0] = '\u0645';
	    arrayOfChar32[1] = '\uFEE1';
	    arrayOfChar32[2] = '\uFEE2';
	    arrayOfChar32[3] = '\uFEE3';
	    arrayOfChar32[4] = '\uFEE4';
	    char[] arrayOfChar33 = new char[5];
	    arrayOfChar33[0] = '\u0646';
	    arrayOfChar33[1] = '\uFEE5';
	    arrayOfChar33[2] = '\uFEE6';
	    arrayOfChar33[3] = '\uFEE7';
	    arrayOfChar33[4] = '\uFEE8';
	    char[] arrayOfChar34 = new char[5];
	    arrayOfChar34[0] = '\u0647';
	    arrayOfChar34[1] = '\uFEE9';
	    arrayOfChar34[2] = '\uFEEA';
	    arrayOfChar34[3] = '\uFEEB';
	    arrayOfChar34[4] = '\uFEEC';
	    char[] arrayOfChar35 = new char[3];
	    arrayOfChar35[0] = '\u0648';
	    arrayOfChar35[1] = '\uFEED';
	    arrayOfChar35[2] = '\uFEEE';
	    char[] arrayOfChar36 = new char[5];
	    arrayOfChar36[0] = '\u0649';
	    arrayOfChar36[1] = '\uFEEF';
	    arrayOfChar36[2] = '\uFEF0';
	    arrayOfChar36[3] = '\uFBE8';
	    arrayOfChar36[4] = '\uFBE9';
	    char[] arrayOfChar37 = new char[5];
	    arrayOfChar37[0] = '\u064a';
	    arrayOfChar37[1] = '\uFEF1';
	    arrayOfChar37[2] = '\uFEF2';
	    arrayOfChar37[3] = '\uFEF3';
	    arrayOfChar37[4] = '\uFEF4';
	    char[] arrayOfChar38 = new char[3];
	    arrayOfChar38[0] = '\u0671';
	    arrayOfChar38[1] = '\uFB50';
	    arrayOfChar38[2] = '\uFB51';
	    char[] arrayOfChar39 = new char[5];
	    arrayOfChar39[0] = '\u0679';
	    arrayOfChar39[1] = '\uFB66';
	    arrayOfChar39[2] = '\uFB67';
	    arrayOfChar39[3] = '\uFB68';
	    arrayOfChar39[4] = '\uFB69';
	    char[] arrayOfChar40 = new char[5];
	    arrayOfChar40[0] = '\u067a';
	    arrayOfChar40[1] = '\uFB5E';
	    arrayOfChar40[2] = '\uFB5F';
	    arrayOfChar40[3] = '\uFB60';
	    arrayOfChar40[4] = '\uFB61';
	    char[] arrayOfChar41 = new char[5];
	    arrayOfChar41[0] = '\u067b';
	    arrayOfChar41[1] = '\uFB52';
	    arrayOfChar41[2] = '\uFB53';
	    arrayOfChar41[3] = '\uFB54';
	    arrayOfChar41[4] = '\uFB55';
	    char[] arrayOfChar42 = new char[5];
	    arrayOfChar42[0] = '\u067e';
	    arrayOfChar42[1] = '\uFB56';
	    arrayOfChar42[2] = '\uFB57';
	    arrayOfChar42[3] = '\uFB58';
	    arrayOfChar42[4] = '\uFB59';
	    char[] arrayOfChar43 = new char[5];
	    arrayOfChar43[0] = '\u067f';
	    arrayOfChar43[1] = '\uFB62';
	    arrayOfChar43[2] = '\uFB63';
	    arrayOfChar43[3] = '\uFB64';
	    arrayOfChar43[4] = '\uFB65';
	    char[] arrayOfChar44 = new char[5];
	    arrayOfChar44[0] = '\u0680';
	    arrayOfChar44[1] = '\uFB5A';
	    arrayOfChar44[2] = '\uFB5B';
	    arrayOfChar44[3] = '\uFB5C';
	    arrayOfChar44[4] = '\uFB5D';
	    char[] arrayOfChar45 = new char[5];
	    arrayOfChar45[0] = '\u0683';
	    arrayOfChar45[1] = '\uFB76';
	    arrayOfChar45[2] = '\uFB77';
	    arrayOfChar45[3] = '\uFB78';
	    arrayOfChar45[4] = '\uFB79';
	    char[] arrayOfChar46 = new char[5];
	    arrayOfChar46[0] = '\u0684';
	    arrayOfChar46[1] = '\uFB72';
	    arrayOfChar46[2] = '\uFB73';
	    arrayOfChar46[3] = '\uFB74';
	    arrayOfChar46[4] = '\uFB75';
	    char[] arrayOfChar47 = new char[5];
	    arrayOfChar47[0] = '\u0686';
	    arrayOfChar47[1] = '\uFB7A';
	    arrayOfChar47[2] = '\uFB7B';
	    arrayOfChar47[3] = '\uFB7C';
	    arrayOfChar47[4] = '\uFB7D';
	    char[] arrayOfChar48 = new char[5];
	    arrayOfChar48[0] = '\u0687';
	    arrayOfChar48[1] = '\uFB7E';
	    arrayOfChar48[2] = '\uFB7F';
	    arrayOfChar48[3] = '\uFB80';
	    arrayOfChar48[4] = '\uFB81';
	    char[] arrayOfChar49 = new char[3];
	    arrayOfChar49[0] = '\u0688';
	    arrayOfChar49[1] = '\uFB88';
	    arrayOfChar49[2] = '\uFB89';
	    char[] arrayOfChar50 = new char[3];
	    arrayOfChar50[0] = '\u068C';
	    arrayOfChar50[1] = '\uFB84';
	    arrayOfChar50[2] = '\uFB85';
	    char[] arrayOfChar51 = new char[3];
	    arrayOfChar51[0] = '\u068D';
	    arrayOfChar51[1] = '\uFB82';
	    arrayOfChar51[2] = '\uFB83';
	    char[] arrayOfChar52 = new char[3];
	    arrayOfChar52[0] = '\u068E';
	    arrayOfChar52[1] = '\uFB86';
	    arrayOfChar52[2] = '\uFB87';
	    char[] arrayOfChar53 = new char[3];
	    arrayOfChar53[0] = '\u0691';
	    arrayOfChar53[1] = '\uFB8C';
	    arrayOfChar53[2] = '\uFB8D';
	    char[] arrayOfChar54 = new char[3];
	    arrayOfChar54[0] = '\u0698';
	    arrayOfChar54[1] = '\uFB8A';
	    arrayOfChar54[2] = '\uFB8B';
	    char[] arrayOfChar55 = new char[5];
	    arrayOfChar55[0] = '\u06A4';
	    arrayOfChar55[1] = '\uFB6A';
	    arrayOfChar55[2] = '\uFB6B';
	    arrayOfChar55[3] = '\uFB6C';
	    arrayOfChar55[4] = '\uFB6D';
	    char[] arrayOfChar56 = new char[5];
	    arrayOfChar56[0] = '\u06A6';
	    arrayOfChar56[1] = '\uFB6E';
	    arrayOfChar56[2] = '\uFB6F';
	    arrayOfChar56[3] = '\uFB70';
	    arrayOfChar56[4] = '\uFB71';
	    char[] arrayOfChar57 = new char[5];
	    arrayOfChar57[0] = '\u06A9';
	    arrayOfChar57[1] = '\uFB8E';
	    arrayOfChar57[2] = '\uFB8F';
	    arrayOfChar57[3] = '\uFB90';
	    arrayOfChar57[4] = '\uFB91';
	    char[] arrayOfChar58 = new char[5];
	    arrayOfChar58[0] = '\u06AD';
	    arrayOfChar58[1] = '\uFBD3';
	    arrayOfChar58[2] = '\uFBD4';
	    arrayOfChar58[3] = '\uFBD5';
	    arrayOfChar58[4] = '\uFBD6';
	    char[] arrayOfChar59 = new char[5];
	    arrayOfChar59[0] = '\u06AF';
	    arrayOfChar59[1] = '\uFB92';
	    arrayOfChar59[2] = '\uFB93';
	    arrayOfChar59[3] = '\uFB94';
	    arrayOfChar59[4] = '\uFB95';
	    char[] arrayOfChar60 = new char[5];
	    arrayOfChar60[0] = '\u06B1';
	    arrayOfChar60[1] = '\uFB9A';
	    arrayOfChar60[2] = '\uFB9B';
	    arrayOfChar60[3] = '\uFB9C';
	    arrayOfChar60[4] = '\uFB9D';
	    char[] arrayOfChar61 = new char[5];
	    arrayOfChar61[0] = '\u06B3';
	    arrayOfChar61[1] = '\uFB96';
	    arrayOfChar61[2] = '\uFB97';
	    arrayOfChar61[3] = '\uFB98';
	    arrayOfChar61[4] = '\uFB99';
	    char[] arrayOfChar62 = new char[3];
	    arrayOfChar62[0] = '\u06BA';
	    arrayOfChar62[1] = '\uFB9E';
	    arrayOfChar62[2] = '\uFB9F';
	    char[] arrayOfChar63 = new char[5];
	    arrayOfChar63[0] = '\u06BB';
	    arrayOfChar63[1] = '\uFBA0';
	    arrayOfChar63[2] = '\uFBA1';
	    arrayOfChar63[3] = '\uFBA2';
	    arrayOfChar63[4] = '\uFBA3';
	    char[] arrayOfChar64 = new char[5];
	    arrayOfChar64[0] = '\u06BE';
	    arrayOfChar64[1] = '\uFBAA';
	    arrayOfChar64[2] = '\uFBAB';
	    arrayOfChar64[3] = '\uFBAC';
	    arrayOfChar64[4] = '\uFBAD';
	    char[] arrayOfChar65 = new char[3];
	    arrayOfChar65[0] = '\u06C0';
	    arrayOfChar65[1] = '\uFBA4';
	    arrayOfChar65[2] = '\uFBA5';
	    char[] arrayOfChar66 = new char[5];
	    arrayOfChar66[0] = '\u06C1';
	    arrayOfChar66[1] = '\uFBA6';
	    arrayOfChar66[2] = '\uFBA7';
	    arrayOfChar66[3] = '\uFBA8';
	    arrayOfChar66[4] = '\uFBA9';
	    char[] arrayOfChar67 = new char[3];
	    arrayOfChar67[0] = '\u06C5';
	    arrayOfChar67[1] = '\uFBE0';
	    arrayOfChar67[2] = '\uFBE1';
	    char[] arrayOfChar68 = new char[3];
	    arrayOfChar68[0] = '\u06C6';
	    arrayOfChar68[1] = '\uFBD9';
	    arrayOfChar68[2] = '\uFBDA';
	    char[] arrayOfChar69 = new char[3];
	    arrayOfChar69[0] = '\u06C7';
	    arrayOfChar69[1] = '\uFBD7';
	    arrayOfChar69[2] = '\uFBD8';
	    char[] arrayOfChar70 = new char[3];
	    arrayOfChar70[0] = '\u06C8';
	    arrayOfChar70[1] = '\uFBDB';
	    arrayOfChar70[2] = '\uFBDC';
	    char[] arrayOfChar71 = new char[3];
	    arrayOfChar71[0] = '\u06C9';
	    arrayOfChar71[1] = '\uFBE2';
	    arrayOfChar71[2] = '\uFBE3';
	    char[] arrayOfChar72 = new char[3];
	    arrayOfChar72[0] = '\u06CB';
	    arrayOfChar72[1] = '\uFBDE';
	    arrayOfChar72[2] = '\uFBDF';
	    char[] arrayOfChar73 = new char[5];
	    arrayOfChar73[0] = '\u06CC';
	    arrayOfChar73[1] = '\uFBFC';
	    arrayOfChar73[2] = '\uFBFD';
	    arrayOfChar73[3] = '\uFBFE';
	    arrayOfChar73[4] = '\uFBFF';
	    char[] arrayOfChar74 = new char[5];
	    arrayOfChar74[0] = '\u06D0';
	    arrayOfChar74[1] = '\uFBE4';
	    arrayOfChar74[2] = '\uFBE5';
	    arrayOfChar74[3] = '\uFBE6';
	    arrayOfChar74[4] = '\uFBE7';
	    char[] arrayOfChar75 = new char[3];
	    arrayOfChar75[0] = '\u06D2';
	    arrayOfChar75[1] = '\uFBAE';
	    arrayOfChar75[2] = '\uFBAF';
	    char[] arrayOfChar76 = new char[3];
	    arrayOfChar76[0] = '\u06D3';
	    arrayOfChar76[1] = '\uFBB0';
	    arrayOfChar76[2] = '\uFBB1';		
	    // Collects the 76 rows; their first elements are all distinct, so the order here does not
	    // change the resulting map.
	    char[][] table = new char[][] { arrayOfChar1, arrayOfChar2, arrayOfChar3, arrayOfChar4, arrayOfChar5, 
	    								arrayOfChar6, arrayOfChar7, arrayOfChar8, arrayOfChar9, arrayOfChar10, 
	    								arrayOfChar11, arrayOfChar12, arrayOfChar13, arrayOfChar14, arrayOfChar15, 
	    								arrayOfChar16, arrayOfChar17, arrayOfChar18, arrayOfChar19, arrayOfChar20, 
	    								arrayOfChar21, arrayOfChar22, arrayOfChar23, arrayOfChar24, arrayOfChar25, 
	    								arrayOfChar26, arrayOfChar27, arrayOfChar28, arrayOfChar29, arrayOfChar30, 
	    								arrayOfChar31, arrayOfChar32, arrayOfChar33, arrayOfChar34, arrayOfChar35, 
	    								arrayOfChar36, arrayOfChar37, arrayOfChar38, arrayOfChar39, arrayOfChar40, 
	    								arrayOfChar41, arrayOfChar42, arrayOfChar43, arrayOfChar44, arrayOfChar45, 
	    								arrayOfChar46, arrayOfChar47, arrayOfChar48, arrayOfChar49, arrayOfChar50, 
	    								arrayOfChar51, arrayOfChar52, arrayOfChar53, arrayOfChar54, arrayOfChar55, 
	    								arrayOfChar56, arrayOfChar57, arrayOfChar58, arrayOfChar59, arrayOfChar60, 
	    								arrayOfChar61, arrayOfChar62, arrayOfChar63, arrayOfChar64, arrayOfChar65, 
	    								arrayOfChar66, arrayOfChar67, arrayOfChar68, arrayOfChar69, arrayOfChar70, 
	    								arrayOfChar71, arrayOfChar72, arrayOfChar73, arrayOfChar74, arrayOfChar75,
	    								arrayOfChar76 };
	    
	   	    
	    
	    // Each row is keyed by its own first element; a later row with the same first element
	    // would replace the earlier one.
	    for (char c[] : table)
	    {
	      glyphForms.put(c[0], c);
	    }
	  }
	  
	  /**
	   * Keys are always characters at position 1 or higher of some row; base characters show up
	   * only as values, except for the row whose entries all equal its key.
	   */
	  public static final HashMap<Character, Character> letterLinks = new HashMap<Character, Character>();
	  
	  // maps each glyph form to the preceding form of the same letter
	  static
	  {
	    // Reads the rows back out of glyphForms because the local table of the first block is out
	    // of scope here, which only works since that block has already run. HashMap value order is
	    // unspecified, which does not matter as long as no character is a form in two different
	    // rows.
	    char[][] tmpTable = glyphForms.values().toArray(new char[][] {});
	    for (char[] forms : tmpTable)
	    {
	      // Two-entry rows match neither branch and produce no link.
	      if (forms.length == 3)
	      {
	        letterLinks.put(forms[1], forms[0]);
	        letterLinks.put(forms[2], forms[1]);
	      } else if (forms.length == 5)
	      {
	        letterLinks.put(forms[1], forms[0]);
	        letterLinks.put(forms[2], forms[1]);
	        letterLinks.put(forms[4], forms[3]);
	      }
	      if (forms[0] == '\u0637' || forms[0] == '\u0638')
	      {
	        letterLinks.put(forms[4], forms[1]);
	        letterLinks.put(forms[3], forms[1]);
	      }
	    }
	  }
	  
	  // the flag doubles as the running state: type 4 turns it on, types 0 and 3 turn it off
	  public static void shiftDigits(char[] dest, int numCharacters, char digitBase, boolean shiftNearNumbers)
	  {
	    char offset = (char)(digitBase - '0');
	    
	    // The caller's flag sets the starting state, so with true, digits at the very start of the
	    // array are shifted before any type-4 character has been seen.
	    boolean rightOfNumber = shiftNearNumbers;
	    // Only the first numCharacters entries are visited; numCharacters above dest.length makes
	    // the indexing throw.
	    for (int i = 0; i < numCharacters; i++)
	    {
	      char c = dest[i];
	      
	      // The table is indexed by the raw char value, so DirectionTable.types needs an entry for
	      // every char that can occur in dest. Types other than the four listed leave the state
	      // unchanged.
	      switch (DirectionTable.types[c])
	      {
	      case 0: 
	        rightOfNumber = false;
	        break;
	      case 8: 
	        if ((rightOfNumber) && (c <= '9')) {
	          dest[i] = ((char)(c + offset));
	        }
	        break;
	      case 3: 
	        rightOfNumber = false;
	        break;
	      // As the last case it needs no break.
	      case 4: 
	        rightOfNumber = true;
	      }
	    }
	  }
	  
	  /**
	   * Inside this method the parameter hides the static glyphForms map, so the name refers to
	   * the holder, not the table.
	   */
	  public static void appendGlyph(StringBuffer buffer, GlyphForms glyphForms, int options)
	  {
	    // A zero primary means an empty holder: nothing is written, and secondary and tertiary are
	    // ignored even if they are set.
	    if (glyphForms.primary == 0) {
	      return;
	    }
	    buffer.append(glyphForms.primary);
	    // Bit 0 of options suppresses secondary and tertiary together; e.g. options 1 writes only
	    // primary, while 0 or 2 writes every non-zero slot in order.
	    if ((glyphForms.secondary != 0) && ((options & 0x1) == 0)) {
	      buffer.append(glyphForms.secondary);
	    }
	    if ((glyphForms.tertiary != 0) && ((options & 0x1) == 0)) {
	      buffer.append(glyphForms.tertiary);
	    }
	  }
}
