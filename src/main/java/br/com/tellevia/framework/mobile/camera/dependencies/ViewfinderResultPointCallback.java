package br.com.tellevia.framework.mobile.camera.dependencies;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Repassa ao visor os pontos candidatos que o leitor encontra durante o decode.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
