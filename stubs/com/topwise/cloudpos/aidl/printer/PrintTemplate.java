// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): the shared template that renders its
// units, top to bottom, into a bitmap as wide as the paper (384 px).
package com.topwise.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class PrintTemplate {
    public static final int LARGURA = 384;

    private static final PrintTemplate INSTANCE = new PrintTemplate();
    private final List<Object> units = new ArrayList<>();
    private Context context;

    public static PrintTemplate getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void clear() {
        units.clear();
    }

    public void add(TextUnit unit) {
        units.add(unit);
    }

    public void add(ImageUnit unit) {
        units.add(unit);
    }

    private static Paint paint(TextUnit t) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(t.size);
        p.setFakeBoldText(t.bold);
        return p;
    }

    private static int left(Align align, float width) {
        if (align == Align.CENTER)
            return (int) ((LARGURA - width) / 2);
        if (align == Align.RIGHT)
            return (int) (LARGURA - width);
        return 0;
    }

    public Bitmap getPrintBitmap() {
        int height = 0;
        for (Object u : units) {
            if (u instanceof TextUnit) {
                TextUnit t = (TextUnit) u;
                height += t.text.split("\n", -1).length * (int) Math.ceil(t.size * 1.2f);
            } else {
                height += ((ImageUnit) u).height;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(LARGURA, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (Object u : units) {
            if (u instanceof TextUnit) {
                TextUnit t = (TextUnit) u;
                Paint p = paint(t);
                int linha = (int) Math.ceil(t.size * 1.2f);
                for (String s : t.text.split("\n", -1)) {
                    canvas.drawText(s, left(t.align, p.measureText(s)), y + t.size, p);
                    y += linha;
                }
            } else {
                ImageUnit i = (ImageUnit) u;
                if (i.image != null) {
                    int x = left(i.align, i.width);
                    canvas.drawBitmap(i.image, null, new Rect(x, y, x + i.width, y + i.height), null);
                }
                y += i.height;
            }
        }
        return bitmap;
    }
}
