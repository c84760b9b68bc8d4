/*
 * Finds a concentrator on the network with a UDP broadcast handshake, then exchanges one text
 * request and response with it over TCP. The constructor runs discover at once, and send runs it
 * again whenever no address is known, so the public address field is the only state the two
 * methods share. send writes the whole request, reads until the peer closes the stream and returns
 * that text. On failure it returns one of two fixed error messages instead of throwing. Ports come
 * from system properties with fixed defaults.
 */
package tellevia.sat.mobile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class ConcentratorClient
{
    /**
     * Set only by discover, from the sender of a matching reply; null means no concentrator has
     * answered yet.
     */
    public InetAddress address;

    public ConcentratorClient()
    {
        this.discover();
    }

    public final String send(final String request)
    {
        String response = "";
        // Callers get this text, not an exception, when no concentrator is found, the TCP connect
        // fails or a read or write fails.
        String result = "PROBLEMA NA COMUNICACAO COM O CONCENTRADOR";
        if(this.address == null)
        {
            this.discover();
            if(this.address == null)
            {
                return result;
            }
        }
        Socket socket;
        try
        {
            socket = new Socket(this.address, Integer.getInteger("sat.concentrator.port", 57140));
        } catch (IOException e)
        {
            e.printStackTrace();
            return result;
        }
        try
        {
            // Each read may block for up to 60 seconds; the reply ends only when the peer closes,
            // so this limits how long the exchange can sit idle.
            socket.setSoTimeout(60000);
        } catch (SocketException e)
        {
            e.printStackTrace();
        }
        try
        {
            if(socket.isConnected())
            {
                PrintWriter output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                output.print(request.toCharArray());
                output.flush();
                char[] cbuf = new char[10240];
                int count;
                while((count = input.read(cbuf, 0, 10240)) > 0)
                {
                    response = response + String.valueOf(cbuf, 0, count);
                }
                // Only a response read up to the end of the stream is returned
                result = response;
            }
        } catch (SocketTimeoutException e)
        {
            e.printStackTrace();
            // On timeout, whatever part of the response was already read is dropped.
            result = "TIMEOUT NA COMUNICACAO COM O CONCENTRADOR";
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            socket.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public final void discover()
    {
        String baseRequest = "Is there anybody in there?";
        String expectedResponse = "Just nod if you can hear me";
        // The broadcast address and ports are settings, so a run can reach a concentrator on this
        // machine.
        String ip = System.getProperty("sat.concentrator.address", "255.255.255.255");
        int port = Integer.getInteger("sat.concentrator.discovery.port", 57139);
        DatagramSocket client = null;
        DatagramPacket DpSend;
        try
        {
            DpSend = new DatagramPacket(baseRequest.getBytes(), baseRequest.length(), InetAddress.getByName(ip), port);
        } catch (UnknownHostException e)
        {
            e.printStackTrace();
            return;
        }
        // Makes up to three rounds, each on a new socket with a 5-second receive wait; no reply,
        // or a reply that does not exactly match the expected phrase, moves on to the next round
        // and leaves address unchanged.
        int maxAttempts = 3;
        for (int i = 0; i < maxAttempts; i++)
        {
            try
            {
                if(client != null && !client.isClosed())
                {
                    client.close();
                }
                client = new DatagramSocket();
                client.setBroadcast(true);
                byte[] message = new byte[1024];
                client.send(DpSend);
                DatagramPacket DpReceive = new DatagramPacket(message, message.length);
                client.setSoTimeout(5000);
                client.receive(DpReceive);
                if(DpReceive.getLength() > 0 && (new String(DpReceive.getData(), 0, DpReceive.getLength())).equals(expectedResponse))
                {
                    this.address = DpReceive.getAddress();
                    break;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                if(client != null && !client.isClosed())
                {
                    client.close();
                }

            }
        }
        if(client != null && !client.isClosed())
        {
            client.close();
        }
    }
}
