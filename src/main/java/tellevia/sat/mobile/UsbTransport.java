/*
 * Drives a USB device, found by fixed product and vendor ids, through bulk transfers on Android.
 * The constructor calls connect, which finds the device, requests permission, opens it and claims
 * two interfaces; it stores the connection and the endpoints of the second interface in public
 * fields. write sends a command as UTF-8, in chunks if needed, and read gathers reply bytes until
 * an ETX byte or an idle timeout. Both need the fields set by a successful connect and fail after
 * close clears the connection. Each step is traced through SatLog, and failures are logged, then
 * rethrown.
 */
package tellevia.sat.mobile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;

public final class UsbTransport
{
    public UsbDeviceConnection connection;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public UsbManager usbManager;
    public UsbDevice device;
    public UsbInterface usbInterface;
    public SatLog log = null;
    public final Context context;

    public UsbTransport(final Context context) throws Exception
    {
        this.log = new SatLog();
        this.context = context;
        this.connect();
    }

    public final void connect() throws Exception
    {
        this.log.logRequest("iniciarComunicacao", 2, "");

        this.usbManager = (UsbManager)this.context.getSystemService(Context.USB_SERVICE);

        try
        {
            // Procura o dispositivo SAT pelos ids de produto e fabricante
            for(final UsbDevice usbDevice : this.usbManager.getDeviceList().values())
            {
                if(usbDevice != null)
                {
                    if(usbDevice.getProductId() == 4 && usbDevice.getVendorId() == 9144)
                    {
                        this.device = usbDevice;
                        break;
                    }
                }
            }

            if(this.device == null)
            {
                throw new Exception("Nao existem dispositivos conectados");
            }

            this.log.logMessage(3, "Dispositivo DS100i-SDK detectado");
        }
        catch (Exception e)
        {
            this.log.logMessage(3, "Erro ao listar dispositivos: " + e.getMessage());
            throw e;
        }

        // The permission request does not block; its answer comes later as a broadcast whose
        // action is the package name followed by .USB_PERMISSION, so openDevice below succeeds
        // only if permission was already granted.
        PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, new Intent(this.context.getPackageName() + ".USB_PERMISSION"), 0);
        this.usbManager.requestPermission(this.device, pi);
        this.connection = this.usbManager.openDevice(this.device);
        if (this.connection == null)
        {
            // The permission asked above is answered later: connect again once it is granted.
            throw new Exception("Sem permissao de acesso ao dispositivo USB");
        }
        try
        {
            try
            {
                // Interface 0 is claimed with force, which detaches any kernel driver, but only
                // interface 1 is kept for data; if either claim fails, connect throws.
                UsbInterface firstInterface = this.device.getInterface(0);
                boolean claimed = this.connection.claimInterface(firstInterface, true);

                if (!claimed)
                {
                    throw new Exception("Erro ao realizar abertura de comunicacao USB");
                }

                this.usbInterface = this.device.getInterface(1);

                claimed = this.connection.claimInterface(this.usbInterface, true);

                if (!claimed)
                {
                    throw new Exception("Erro ao realizar abertura de comunicacao USB");
                }

                // Endpoint 0 of interface 1 is used for reading and endpoint 1 for writing.
                this.inEndpoint = this.usbInterface.getEndpoint(0);
                this.outEndpoint = this.usbInterface.getEndpoint(1);
            }
            catch (Exception e)
            {
                this.log.logMessage(3, "Erro iniciar comunicacao: " + e.getMessage());
                throw e;
            }
        }
        catch (Throwable t)
        {
            if (this.connection != null)
            {
                this.connection.close();
            }
            this.connection = null;
            throw t;
        }

        this.log.logLine("iniciarComunicacao");
    }

    public final int write(final String command) throws Exception
    {
        this.log.logRequest("escreverDados", 2, command);
        byte[] message = {};
        int writeCount;
        try
        {
            message = command.getBytes("UTF-8");
            writeCount = 0;

            // Commands under 15000 bytes go out in one bulk transfer with a 1-second timeout;
            // larger ones are split into chunks of at most 15000 bytes.
            int packageSize = message.length;
            if(packageSize < 15000)
            {
                int len = this.connection.bulkTransfer(this.outEndpoint, message, message.length, 1000);
                if (len <= 0)
                {
                    throw new Exception("Erro ao realizar escrita na porta USB");
                }
                writeCount++;
            }
            else
            {
                int offset = 0;
                int packageEnd = 15000;
                // offset and packageEnd move forward by the bytes the device actually took, so a
                // short transfer continues from where it stopped; for 32000 bytes, each accepted
                // in full, the chunks are 15000, 15000 and 2000 and writeCount ends at 3.
                while (offset < packageSize)
                {
                    byte[] tempBuf = new byte[15000];
                    int indexTemp = 0;
                    for (int i = offset; i < packageEnd && i != packageSize; i++)
                    {
                        tempBuf[indexTemp] = message[i];
                        indexTemp++;
                    }

                    int len = this.connection.bulkTransfer(this.outEndpoint, tempBuf, indexTemp, 1000);

                    if (len <= 0)
                    {
                        throw new Exception("Erro ao realizar escrita na porta USB");
                    }

                    offset += len;
                    packageEnd += len;

                    writeCount++;

                    Thread.sleep(10);
                }
            }

            this.log.logMessage(3, "Quantidade de escritas realizadas = [" + writeCount + "]");
        } catch (Exception e) {
            this.log.logMessage(3, "Erro ao realizar escrita do comando: " + e.getMessage());
            throw e;
        }

        this.log.logLine("escreverDados");
        // Returns 1 on success; every failure is reported by throwing instead.
        return 1;
    }

	public final int read(StringBuffer stringBuffer, int timeoutMillis) throws Exception
	{
		this.log.logRequest("lerDados", 2, "byRef");

		int len = 0;

		try
		{
			// timeoutMillis is an idle limit: each chunk without ETX moves the deadline forward,
			// so with 5000 ms and data arriving at 2 s the loop now ends at 7 s unless ETX arrives
			// first.
			long timelimit = System.currentTimeMillis() + timeoutMillis;
			int readCount = 0;
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			while (timelimit > System.currentTimeMillis()) {
				byte[] buffer = new byte[1024];
				int bytesToRead = 1024;
				// Each transfer asks for at most the endpoint's maximum packet size, capped at
				// 1024 bytes, and waits up to 1 second.
				bytesToRead = Math.min(bytesToRead, this.inEndpoint.getMaxPacketSize());

				len = this.connection.bulkTransfer(this.inEndpoint, buffer, bytesToRead, 1000);

				if (len > 0) {
					received.write(buffer, 0, len);

					// buffer is new on each pass, so bytes past len are zero and cannot match ETX.
					if (this.log.containsEtx(buffer)) {
						break;
					} else {
						timelimit = System.currentTimeMillis() + timeoutMillis;
					}
				}

				readCount++;

				Thread.sleep(20);
			}
			// Bytes are joined before decoding, so a UTF-8 character split across packets still
			// decodes correctly; the text is trimmed and appended to whatever the caller's buffer
			// already held.
			stringBuffer.append(new String(received.toByteArray(), "UTF-8").trim());
			this.log.logMessage(3, "Quantidade de leituras realizadas = [" + readCount + "]");

			// Fails only when the last transfer got nothing and the caller's buffer is still
			// empty.
			if (len <= 0 && stringBuffer.length() == 0)
			{
				throw new Exception("Erro ao realizar leitura na porta USB");
			}
		}
		catch (Exception e) {
			this.log.logMessage(3, "Erro ao realizar leitura do comando: " + e.getMessage());
			throw e;
		}

		this.log.logLine("lerDados");

		return 1;
	}

    public final void close() throws Exception
    {
        this.log.logRequest("fecharComunicacao", 2, "");
        try
        {
            // Closing twice throws, because the first close sets connection to null.
            if(this.connection == null)
            {
                throw new Exception("Porta USB ja fechada");
            }

            this.connection.close();
            this.connection = null;
        }
        catch(Exception e)
        {
            this.log.logMessage(3, "Erro ao fechar comunicacao: " + e.getMessage());
            throw e;
        }

        this.log.logLine("fecharComunicacao");
    }
}
