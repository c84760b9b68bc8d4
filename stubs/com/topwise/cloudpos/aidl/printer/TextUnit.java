// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): a text block of a PrintTemplate
// (text, size in px, alignment, bold).
package com.topwise.cloudpos.aidl.printer;

public class TextUnit {
    public static final int TAMANHO_PADRAO = 24;

    final String text;
    final int size;
    final Align align;
    boolean bold;

    public TextUnit(String text) {
        this(text, TAMANHO_PADRAO, Align.LEFT);
    }

    public TextUnit(String text, Align align) {
        this(text, TAMANHO_PADRAO, align);
    }

    public TextUnit(String text, int size, Align align) {
        this.text = text == null ? "" : text;
        this.size = size;
        this.align = align;
    }

    public TextUnit setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public String getText() {
        return text;
    }
}
