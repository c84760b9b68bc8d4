package br.com.tellevia.framework.mobile.camera.dependencies.integrator;

/**
 * Handler message ids for the scan page. Each value is distinct, so a handler can switch on them
 * without ambiguity.
 */
public class IVariaveisScaner {
	//*************************************************ID---ScanPage
	public static int autoFocus = 100;
	public static int decode = 500;
	/** handler message id for a scan fail */
	public static int decodeFailed = 300;
	/** handler message id for a scan succeed */
	public static int decodeSucceeded = 200;
	/** handler message id for a reqiure finish rightnow */
	public static int quit = 600;
	/** handler message id for a return scan result */
	public static int returnScanResult = 400;
	
}
