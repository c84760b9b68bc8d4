/*
 * Receives print requests from the Flutter side over one method channel and prints a sale receipt,
 * plus optional QR codes, order-queue text and a customer copy. When flagEquipamentoTectoy is "4",
 * each part is drawn into a bitmap with the shared PrintTemplate and turned 180 degrees by
 * rotateBitmap. It is then queued on the printManager from Oto, and generateQRCode supplies the QR
 * images. Otherwise the same strings go to one of three TecToy objects. The channel and those
 * TecToy objects are set up only in configureFlutterEngine, so the handler relies on that having
 * run first. mInPrinter is shared with the printer listener callbacks.
 */
package telnebex.com.br.rajautoatendimento

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import br.com.brirelor.tectoy.Dispositivo
import br.com.brirelor.tectoy.TecToy
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.topwise.cloudpos.aidl.printer.AidlPrinterListener
import com.topwise.cloudpos.aidl.printer.Align
import com.topwise.cloudpos.aidl.printer.ImageUnit
import com.topwise.cloudpos.aidl.printer.PrintCuttingMode
import com.topwise.cloudpos.aidl.printer.PrintTemplate
import com.topwise.cloudpos.aidl.printer.TextUnit
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import telnebex.com.br.rajautoatendimento.utils.Oto

class MainActivity: FlutterActivity() {


    /**
     * Holds whichever of the three device-specific TecToy objects the last non-"4" request picked;
     * the choice carries over to later calls.
     */
    private var tecToy: TecToy? = null
    private var tecToyD2Mini: TecToy? = null
    private var tecToyT2s: TecToy? = null
    private var tecToyK2Mini: TecToy? = null

    /**
     * Must equal the channel name the Dart code opens; with any other string this handler never
     * receives the calls.
     */
    private val CHANNEL = "com.flutter.it4r/it4r_06.12.04"

    private var centro = "279749"
    private var deslCentro = "279748"

    private val mContext: Context = this

    private lateinit var channel: MethodChannel

    /**
     * Volatile because the AidlPrinterListener callbacks write it from a binder thread rather than
     * the main thread, and volatile makes that write visible to other threads.
     */
    @Volatile
    var mInPrinter = false


    // Função para gerar o código de barras como um Bitmap
    fun generateQRCode(text: String?, width: Int, height: Int): Bitmap? {
        // ZXing fills a bitMatrix of exactly width by height, so pixels map one to one: a set
        // module becomes black and the rest white, in an RGB_565 bitmap with no alpha. On
        // WriterException the trace is printed and null is returned, and callers pass that result
        // to ImageUnit unchanged.
        val qrCodeWriter = QRCodeWriter()
        try {
            val bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height)
            val qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    qrCodeBitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            return qrCodeBitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Draws the original through a rotation matrix into a new bitmap, so for 180 degrees a 384x600
     * ticket stays 384x600. The original is recycled, so callers must not touch it afterwards;
     * each template.printBitmap here is used once only.
     */
    fun rotateBitmap(original: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.preRotate(degrees)
        val rotatedBitmap =
            Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
        original.recycle()
        return rotatedBitmap
    }

    /**
     * Called by FlutterActivity once the engine exists. It builds the channel and the three TecToy
     * objects before registering the handler, so every call the handler gets finds them ready.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

         channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        tecToyD2Mini = TecToy(Dispositivo.D2_MINI, context)
        tecToyT2s = TecToy(Dispositivo.T2S, context)
        tecToyK2Mini = TecToy(Dispositivo.K2_MINI, context)

        channel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->

            if (call.method == "imprimirVendaAuto") {

                // Unchecked cast: the Dart side must send a map with string values. A missing key
                // reads as null, and each optional part below is skipped when its value is null or
                // empty.
                val argumentsAndroid = call.arguments as Map<String, String>
                val flagEquipamentoTectoy = argumentsAndroid["flagEquipamentoTectoy"]
                val flagUsarDelayImpressao = argumentsAndroid["flagUsarDelayImpressao"]

                println("flagEquipamentoTectoy->")
                println(flagEquipamentoTectoy)

                // "4" selects the printManager path; "1", "2" and "3" pick a TecToy device in the
                // else branch.
                if (flagEquipamentoTectoy == "4") {


                    val venda = argumentsAndroid["venda"]
                    val QrCodeNf = argumentsAndroid["QrCodeNf"]
                    val textoFilaPedido = argumentsAndroid["textoFilaPedido"]
                    val qrCodeFilaPedido = argumentsAndroid["qrCodeFilaPedido"]
                    val impressaoViaCliente = argumentsAndroid["impressaoViaCliente"]



                    // Parts print in this order on this path: customer copy, queue QR, queue text,
                    // fiscal QR, then the sale. Each one is its own bitmap job, queued with
                    // addRuiImage and printRuiQueue.
                    if (!impressaoViaCliente.isNullOrEmpty()) {
                        try {

                            // PrintTemplate is a shared instance, so init and clear run first each
                            // time to drop the units left by the previous part.
                            val template = PrintTemplate.getInstance()
                            template.init(context)

                            template.clear()
                            template.add(TextUnit("\n"))
                            template.add(TextUnit(impressaoViaCliente.toString(), Align.LEFT))
                            val bitmap = template.printBitmap
                            val bitmapRotacionado   = rotateBitmap(bitmap, 180f)
                            // If printManager is null, the bitmap is rendered and rotated but
                            // never queued, and the handler still replies success.
                            val printer = Oto.getInstance().printManager

                            if (printer != null) {
                                printer.addRuiImage(bitmapRotacionado, 0)
                                // The callbacks arrive later. On finish the paper gets a half cut
                                // (CUTTING_MODE_HALT), so this copy is separated from the next
                                // part.
                                printer.printRuiQueue(object: AidlPrinterListener.Stub() {
                                    @Throws(RemoteException::class)
                                    override fun onError(i: Int) {
                                        this@MainActivity.mInPrinter = false
                                    }

                                    @Throws(RemoteException::class)
                                    override fun onPrintFinish() {
                                        printer.cuttingPaper(PrintCuttingMode.CUTTING_MODE_HALT)
                                        this@MainActivity.mInPrinter = false
                                    }
                                })
                            }

                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }

                    //QR CODE fila de pedidos
                    if (!qrCodeFilaPedido.isNullOrEmpty()) {
                        try {
                            val template = PrintTemplate.getInstance()
                        template.init(context)

                        template.clear()
                        //QR Code
                        val width = 350
                        // This QR is generated at 350x350 pixels, while the fiscal QR below uses
                        // 250x250. Both are added through ImageUnit with 250, 250.
                        val height = 350
                        template.add(TextUnit("\n"))
                        val qrBitmap = generateQRCode(qrCodeFilaPedido.toString(), width, height)
                        template.add(ImageUnit(Align.CENTER, qrBitmap, 250, 250))

                        val bitmap = template.printBitmap
                           val bitmapRotacionado   = rotateBitmap(bitmap, 180f)
                        val printer = Oto.getInstance().printManager


                        if (printer != null) {
                            printer.addRuiImage(bitmapRotacionado, 0)
                            printer.printRuiQueue(object: AidlPrinterListener.Stub() {
                                @Throws(RemoteException::class)
                                override fun onError(i: Int) {
                                    this@MainActivity.mInPrinter = false
                                }

                                @Throws(RemoteException::class)
                                override fun onPrintFinish() {
                                    printer.cuttingPaper(PrintCuttingMode.CUTTING_MODE_HALT)
                                    this@MainActivity.mInPrinter = false
                                }
                            })
                        }

                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }

                    //TEXTO fila de pedidos
                    if (!textoFilaPedido.isNullOrEmpty()) {
                        try {
                            val template = PrintTemplate.getInstance()
                            template.init(context)

                            template.clear()
                            template.add(TextUnit("\n"))
                            // Added without an Align argument, unlike the customer copy, which
                            // passes Align.LEFT.
                            template.add(TextUnit(textoFilaPedido.toString()))

                            val bitmap = template.printBitmap
                             val bitmapRotacionado   = rotateBitmap(bitmap, 180f)
                            val printer = Oto.getInstance().printManager


                            if (printer != null) {
                                printer.addRuiImage(bitmapRotacionado, 0)
                                printer.printRuiQueue(object: AidlPrinterListener.Stub() {
                                    @Throws(RemoteException::class)
                                    override fun onError(i: Int) {
                                        this@MainActivity.mInPrinter = false
                                    }

                                    @Throws(RemoteException::class)
                                    override fun onPrintFinish() {
                                        printer.cuttingPaper(PrintCuttingMode.CUTTING_MODE_HALT)
                                        this@MainActivity.mInPrinter = false
                                    }
                                })
                            }


                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }

                    //QR CODE
                    if (!QrCodeNf.isNullOrEmpty()) {
                        try {
                            val template = PrintTemplate.getInstance()
                            template.init(context)

                            template.clear()
                            //QR Code
                            val width = 250
                            val height = 250
                            template.add(TextUnit("\n"))
                            val qrBitmap = generateQRCode(QrCodeNf.toString(), width, height)
                            template.add(ImageUnit(Align.CENTER, qrBitmap, 250, 250))

                            val bitmap = template.printBitmap
                             val bitmapRotacionado   = rotateBitmap(bitmap, 180f)
                            val printer = Oto.getInstance().printManager


                            if (printer != null) {
                                printer.addRuiImage(bitmapRotacionado, 0)
                                // Unlike the other parts, onPrintFinish here does not cut the
                                // paper. The fiscal QR and the sale that follows therefore come
                                // out on one strip.
                                printer.printRuiQueue(object: AidlPrinterListener.Stub() {
                                    @Throws(RemoteException::class)
                                    override fun onError(i: Int) {
                                        this@MainActivity.mInPrinter = false
                                    }

                                    @Throws(RemoteException::class)
                                    override fun onPrintFinish() {
                                        this@MainActivity.mInPrinter = false
                                    }
                                })
                            }


                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                    }


                    //VENDA/NOTA FISCAL/CUPOM
                    val template = PrintTemplate.getInstance()
                        template.init(context)

                        template.clear()

                        template.add(TextUnit("\n\n"))



                        template.add(TextUnit(venda.toString(),19,  Align.LEFT).setBold(true))

                        val bitmap = template.printBitmap

                     val bitmapRotacionado   = rotateBitmap(bitmap, 180f)

                        val printer = Oto.getInstance().printManager

                        if (printer != null) {
                            printer.addRuiImage(bitmapRotacionado, 0)
                            printer.printRuiQueue(object: AidlPrinterListener.Stub() {
                                @Throws(RemoteException::class)
                                override fun onError(i: Int) {
                                    this@MainActivity.mInPrinter = false
                                }

                                @Throws(RemoteException::class)
                                override fun onPrintFinish() {
                                    // Half cut after the sale; the full cut comes from the delayed
                                    // task below.
                                    printer.cuttingPaper(PrintCuttingMode.CUTTING_MODE_HALT)
                                    this@MainActivity.mInPrinter = false
                                }
                            })
                        }



                    // Aguarda o atraso informado (em ms) antes do corte total do papel
                    try {
                        // A null flag passes this check, because null != "". toLongOrNull turns
                        // null or non-numeric text such as "abc" into 0, so the full cut is then
                        // posted with no delay. Only an empty string skips the full cut.
                        if (flagUsarDelayImpressao != "") {

                            val atrasoMs = flagUsarDelayImpressao?.toLongOrNull() ?: 0L

                            // The full cut is posted to run after the delay, so the main thread
                            // is not blocked and result.success is sent at once. For example,
                            // "1500" cuts 1.5 s later.
                            Handler(Looper.getMainLooper()).postDelayed({
                                // printManager is read again when the task runs rather than taken
                                // from above, so a null manager at that moment means no cut.
                                val printer = Oto.getInstance().printManager

                                printer?.let {
                                    printer?.cuttingPaper(PrintCuttingMode.CUTTING_MODE_FULL)
                                }
                            }, atrasoMs)
                        }
                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }

                    // Sent as soon as every job is queued and the cut is scheduled; it does not
                    // wait for onPrintFinish or for the delayed cut.
                    result.success("FROM JAVA")
                }
                else{
                    // Any other value leaves tecToy as an earlier call set it. If no call has set
                    // it yet, tecToy is null and the !! calls below throw.
                    when (flagEquipamentoTectoy) {
                        "1" -> tecToy = tecToyD2Mini
                        "2" -> tecToy = tecToyT2s
                        "3" -> tecToy = tecToyK2Mini
                    }
                    val venda = argumentsAndroid["venda"]
                    val QrCodeNf = argumentsAndroid["QrCodeNf"]
                    val textoFilaPedido = argumentsAndroid["textoFilaPedido"]
                    val qrCodeFilaPedido = argumentsAndroid["qrCodeFilaPedido"]
                    val impressaoViaCliente = argumentsAndroid["impressaoViaCliente"]


                    // Order on this path: sale, fiscal QR, queue text, queue QR, then the customer
                    // copy after a guillotine cut, and a final cut. "" + venda prints null when
                    // the key is missing.
                    tecToy!!.imprimir("" + venda)

//QRCODE nota fiscal
                    if (!QrCodeNf.isNullOrEmpty()) {


                        // Blank lines separate the QR from the sale text above, and the two tabs
                        // are sent just before it.
                        tecToy!!.imprimir("\n\n\n")
                        tecToy!!.imprimir("\t\t")
                        tecToy!!.imprimirQrCode(QrCodeNf.toString(), "M", 4)


                    }
//texto fila de pedidos
                    if (!textoFilaPedido.isNullOrEmpty()) {


                        tecToy!!.imprimir("\n\n\n")
                        tecToy!!.imprimir(textoFilaPedido.toString())


                    }

//QRCODE fila de pedidos
                    if (!qrCodeFilaPedido.isNullOrEmpty()) {
                        tecToy!!.imprimir("\n\n\n")
                        tecToy!!.imprimir("\t\t")
                        tecToy!!.imprimirQrCode(qrCodeFilaPedido.toString(), "M", 4)
                    }


                    if (!impressaoViaCliente.isNullOrEmpty()) {

                        tecToy!!.imprimir("\n\n\n")
                        // This cut separates the sale and its extras from the customer copy that
                        // follows.
                        tecToy!!.acionarGuilhotina()
                        tecToy!!.imprimir("\n")


                        tecToy!!.imprimir(impressaoViaCliente.toString())

                    }

                    // The final feed and cut run on every request of this path, whether or not any
                    // optional part printed.
                    tecToy!!.imprimir("\n\n\n")
                    tecToy!!.acionarGuilhotina()

                    result.success("FROM JAVA")


                }




            }


        }

    }

}
