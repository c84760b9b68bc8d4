package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Visor sobre a preview da camera: mostra os pontos candidatos durante a leitura e, ao fim, a
 * imagem do codigo lido.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
			return;
		}
		paint.setColor(0xC0FFFF00);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
			}
			possibleResultPoints.clear();
		}
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Mostra a imagem do codigo lido no lugar da preview; null volta ao visor.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}
}
