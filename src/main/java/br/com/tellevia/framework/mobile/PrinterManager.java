/*
 * Binds to an external printer service through an explicit Intent and forwards print requests to
 * its AIDL interface. onPrinterStart must run first: it creates the shared callback and starts the
 * bind, and the ServiceConnection later stores the interface and notifies the listener. Nearly
 * every print call passes that one callback. Its onComplete and onException set the volatile print
 * flag, and its onLength updates the static progress counters. sendRAWData and sendRAWDataWil
 * rebind and wait when the service is missing, and sendRAWDataWil blocks its thread polling the
 * flag between parts.
 */
package br.com.tellevia.framework.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrinterManager {

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; getPrinterService
	 * and the sendRAWData loops test it to decide whether to rebind.
	 */
	private com.xcheng.printerservice.IPrinterService mPrinterService;
	/**
	 * The typeface values and the alignment values both use 0 to 2, so a number only has meaning
	 * together with the attribute key it is stored under.
	 */
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int SERIF = 2;
	public static final int ARIAL = 3;
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final String KEY_TYPEFACE = "key_attributes_typeface";
	public static final String KEY_TEXTSIZE = "key_attributes_textsize";
	public static final String KEY_MARGINLEFT = "key_attributes_marginleft";
	public static final String KEY_MARGINRIGHT = "key_attributes_marginright";
	public static final String KEY_MARGINTOP = "key_attributes_margintop";
	public static final String KEY_MARGINBOTTOM = "key_attributes_marginbottom";
	public static final String KEY_ALIGN = "key_attributes_align";
	public static final String KEY_WEIGHT = "key_attributes_weight";
	public static final String KEY_LINESPACE = "key_attributes_linespace";
	private static final String TAG = "PrinterSampleManager";
	/**
	 * Set to true by the callback's onComplete or onException. Only printQRCode and sendRAWDataWil
	 * clear it, and printStatus and sendRAWDataWil poll it.
	 */
	private volatile boolean print = false;
	/**
	 * Static, so every PrinterManager instance shares them; each onLength call overwrites both
	 * with the latest current and total byte counts.
	 */
	public static long sCurrentLength = 0;
	public static long sTotalLength = 0;
	/**
	 * Stays null until onPrinterStart runs, so print calls made before it pass a null callback and
	 * never set print.
	 */
	private com.xcheng.printerservice.IPrinterCallback mCallback = null;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Set only after the listener has been notified, and read only by printTextSample.
	 */
	private boolean mPrinterServiceConnected = false;
	private PrinterManagerListener mListener;
	
	public PrinterManager(Context context, PrinterManagerListener listener) {
		super();
		mContext = context;
		mListener = listener;
	}
	
	/**
	 * Collects the name of every package the PackageManager reports; hasXChengPrinter then checks
	 * whether the printer service's package is among them.
	 */
	private static List<String> getInstalledPackagesName(Context context) {
        List<String> pkgName = new ArrayList<String>();
        List<PackageInfo> pinfo = context.getPackageManager()
                .getInstalledPackages(0);
        pkgName.clear();
        for (PackageInfo packageInfo : pinfo) {
            pkgName.add(packageInfo.packageName);
        }
        return pkgName;
	}

	private void printTextSample(String content,
			com.xcheng.printerservice.IPrinterCallback callback) {
		com.xcheng.printerservice.IPrinterService printerService = getPrinterService();
		// Both conditions are required because mPrinterService can already be set while the
		// connected flag is still false during the listener call.
		if (printerService != null && mPrinterServiceConnected) {
			try {
				printerService.printText(content, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns an empty string when the remote call throws RemoteException.
	 */
	public String getBootloaderVersion() {
		String version = "";
		try {
			version = mPrinterService.getBootloaderVersion();
		} catch (RemoteException e) {
		}

		return version;

	}

	public String getFirmwareVersion() {
		String version = "";
		try {
			version = mPrinterService.getFirmwareVersion();
		} catch (RemoteException e) {
		}

		return version;
	}

	public boolean hasXChengPrinter(Context context) {
		List<String> packageNames = PrinterManager
				.getInstalledPackagesName(context);
		return packageNames.contains("com.xcheng.printerservice");
	}

	private ServiceConnection mConnectionService = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			// Usa a interface local se o servico estiver no mesmo processo, senao cria um proxy
			com.xcheng.printerservice.IPrinterService printerService;
			if (service == null) {
				printerService = null;
			} else {
				IInterface localInterface = service.queryLocalInterface("com.xcheng.printerservice.IPrinterService");
				printerService = localInterface instanceof com.xcheng.printerservice.IPrinterService
						? (com.xcheng.printerservice.IPrinterService) localInterface
						: new com.xcheng.printerservice.IPrinterService.Stub.Proxy(service);
			}
			mPrinterService = printerService;
			// The listener runs before mPrinterServiceConnected becomes true, so code inside the
			// listener sees the interface set but the flag still false.
			mListener.onServiceConnected();
			mPrinterServiceConnected = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "onServiceDisconnected");
			// After this, each print method dereferences null and its catch block prints the stack
			// trace instead of printing.
			mPrinterService = null;
			mPrinterServiceConnected = false;
		}
	};

	/**
	 * Must run before any print call. startService keeps the service alive independently of the
	 * binding, and bindService with BIND_AUTO_CREATE creates it if needed. Connection is
	 * asynchronous, so mPrinterService remains null until onServiceConnected is delivered on the
	 * main thread.
	 */
	public void onPrinterStart() {
		mCallback = new com.xcheng.printerservice.IPrinterCallback.Stub() {
			@Override
			public void onComplete() {
				Log.i(TAG, "onComplete");
				// Completion and error both set the same flag, so a waiter cannot tell success
				// from failure without the log.
				print = true;
			}

			@Override
			public void onException(int code, String msg) {
				Log.i(TAG, "onException code=" + code + " msg=" + msg);
				print = true;
			}

			@Override
			public void onLength(long cur, long total) {
				sCurrentLength = cur;
				sTotalLength = total;
			}
		};
		Intent intent = new Intent();
		intent.setPackage("com.xcheng.printerservice");
		intent.setAction("com.xcheng.printerservice.IPrinterService");
		mContext.startService(intent);
		mContext.bindService(intent, mConnectionService,
				Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound; it is
	 * swallowed, so calling this twice or before onPrinterStart is harmless.
	 */
	public void onPrinterStop() {
		try {
			mContext.unbindService(mConnectionService);
		} catch (Exception e) {

		}
	}

	public void printBarCode(String data, int width, int height,
			int align, boolean textPosition) {
		try {
			mPrinterService.printBarCode(data, width, height, align,
					textPosition, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printBitmap(Bitmap bitmap) {
		try {
			mPrinterService.printBitmap(bitmap, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printBitmap(Bitmap bitmap, Map maps) {
		try {
			mPrinterService.printBitmapWithAttributes(bitmap, maps, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printColumnsTextWithAttributes(String[] colsTextArr,
			List maps) {
		try {
			mPrinterService.printColumnsTextWithAttributes(colsTextArr, maps,
					mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printQRCode(String data, int modulesize, int errorlevel) {
		try {
			mPrinterService.printerInit(mCallback);
			// print is cleared only after printerInit has been sent, so printStatus afterwards
			// reports whichever completion or exception callback arrives next.
			print = false;
			mPrinterService.printQRCode(data, modulesize, errorlevel,
					mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True once any onComplete or onException has arrived since print was last cleared. Other print
	 * methods leave it as it was.
	 */
	public boolean printStatus() {
		return print;
	}

	public void printText(String content) {
		try {
			mPrinterService.printText(content, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printTextWithAttributes(String content, Map map) {
		try {
			mPrinterService.printTextWithAttributes(content, map, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printWrapPaper(int lineNum) {
		try {
			mPrinterService.printWrapPaper(lineNum, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printerInit() {
		try {
			mPrinterService.printerInit(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "printerInit error=" + e);
		}
	}

	public boolean printerPaper() {
		boolean paperState = false;
		try {
			paperState = mPrinterService.printerPaper(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// False either because the service reported so or because the remote call threw
		// RemoteException.
		return paperState;
	}

	
	public void printerReset() {
		try {
			mPrinterService.printerReset(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int printerTemperature(Activity context) {
		int temperature = -1;
		try {
			temperature = mPrinterService.printerTemperature(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Remains -1 when the remote call throws RemoteException.
		return temperature;
	}
	
	/**
	 * Metodo que permite a impressao de informacoes RAW para impressoras termicas.
	 */
	public void sendRAWData(byte[] arrayBytes){ 
		try {
			int cont;
			
				// Tries up to five times, five seconds apart: with cont going 0 to 4, five failed
				// attempts take about 25 seconds before falling through to the send. Because
				// onServiceConnected is delivered on the main thread, the connection can only
				// arrive during these sleeps when this runs on another thread.
				if(mPrinterService == null){
					cont = 0;
					while((mPrinterService == null) && cont < 5){
						mPrinterService = this.getPrinterService();
						if(mPrinterService == null ){
							Log.i("PrinterManager", "Buscando impressora. Tentativa: " + cont );
							++cont;
							Thread.sleep(5000);
						} else {
							break;
						}
					} 
				}
			
			this.mPrinterService.sendRAWData(arrayBytes, this.mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendRAWDataWil(byte[] headerBuffer, String chavewil, byte[] footerBuffer) { 
		try {
			if(mPrinterService == null ){
				
				// Unlike sendRAWData there is no attempt limit: the thread keeps rebinding and
				// sleeping five seconds until the service connects.
				while((mPrinterService==null)){
					mPrinterService = this.getPrinterService();
					if(mPrinterService == null ){
						Log.i("PrinterManager", "Buscando impressora" );
						Thread.sleep(5000);
					} 
				} 
			}
			
			// Each part waits for onComplete before the next is sent, polling print once per
			// second, so header, QR code and footer print in that order. Each wait ends only when
			// the callback sets print on completion or error.
			Thread.sleep(1000);
			
			this.print = false;
			Log.i("PrintManager", "Imprimir Inicio" );
			this.mPrinterService.sendRAWData(headerBuffer, this.mCallback);
			while(this.print == false){
				Log.i("PrintManager", "Esperando fim da impressão" );
				Thread.sleep(1000);
			}
			// Each one-second pause follows a completed part, before print is cleared for the next
			// one.
			Thread.sleep(1000);
			this.print = false;
			Log.i("PrintManager", "Imprimir QRcode" );
			this.mPrinterService.printQRCode(chavewil, 0, 200, this.mCallback);
			while(this.print == false){
				Log.i("PrintManager", "Esperando fim da impressão" );
				Thread.sleep(1000);
			}
			Thread.sleep(1000);
			this.print = false;
			Log.i("PrintManager", "Imprimir Fim" );
			this.mPrinterService.sendRAWData(footerBuffer, this.mCallback);
			while(this.print == false){
				Log.i("PrintManager", "Esperando fim da impressão" );
				Thread.sleep(1000);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPrinterSpeed(int i) {
		try {
			mPrinterService.setPrinterSpeed(i, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void upgradePrinter() {
		try {
			mPrinterService.upgradePrinter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests a bind only while no interface is held and returns the current value at once, which
	 * is still null right after binding because the connection arrives later; callers therefore
	 * poll.
	 */
	private com.xcheng.printerservice.IPrinterService getPrinterService() {
		if (mPrinterService == null) {
			Intent intent = new Intent();
			intent.setPackage("com.xcheng.printerservice");
			intent.setAction("com.xcheng.printerservice.IPrinterService");
			mContext.startService(intent);
			mContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);
		}
		return mPrinterService;
	}
	
	/**
	 * Called from onServiceConnected once the printer interface has been stored.
	 */
	public interface PrinterManagerListener {
		
		public void onServiceConnected();
		
	}
	
}
