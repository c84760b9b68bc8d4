// Stand-in for the SMTP server that NFCe.fnEnviarEmail sends the NFC-e notice through.
// It listens on 127.0.0.1, speaks plain SMTP (EHLO, AUTH PLAIN/LOGIN, MAIL, RCPT, DATA, QUIT)
// and records each message it accepts, so a run can show what was sent.
package standin.smtp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class SmtpStandIn implements Closeable {

    /** One accepted message: the login used, the envelope and the raw DATA text. */
    public static class Mensagem {
        public String usuario = "";
        public String remetente = "";
        public final List<String> destinatarios = new ArrayList<>();
        public String dados = "";
    }

    private final ServerSocket servidor;
    private final List<Mensagem> recebidas = Collections.synchronizedList(new ArrayList<>());

    public SmtpStandIn() throws IOException {
        servidor = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::aceitar, "smtp-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    public List<Mensagem> getRecebidas() {
        return recebidas;
    }

    private void aceitar() {
        while (!servidor.isClosed()) {
            try (Socket s = servidor.accept()) {
                atender(s);
            } catch (IOException e) {
                // closed or client gone: wait for the next connection
            }
        }
    }

    private void atender(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        responder(out, "220 127.0.0.1 SMTP stand-in");
        Mensagem atual = new Mensagem();
        String usuario = "";
        String linha;
        while ((linha = in.readLine()) != null) {
            String cmd = linha.toUpperCase();
            if (cmd.startsWith("EHLO")) {
                responder(out, "250-127.0.0.1\r\n250 AUTH PLAIN LOGIN");
            } else if (cmd.startsWith("HELO")) {
                responder(out, "250 127.0.0.1");
            } else if (cmd.startsWith("AUTH PLAIN")) {
                String cred = linha.length() > 11 ? linha.substring(11).trim() : pedir(in, out, "334 ");
                String[] partes = new String(Base64.getDecoder().decode(cred), StandardCharsets.UTF_8).split("\u0000");
                usuario = partes.length > 1 ? partes[1] : "";
                responder(out, "235 2.7.0 Authentication successful");
            } else if (cmd.startsWith("AUTH LOGIN")) {
                String u = linha.length() > 11 ? linha.substring(11).trim() : pedir(in, out, "334 VXNlcm5hbWU6");
                usuario = new String(Base64.getDecoder().decode(u), StandardCharsets.UTF_8);
                pedir(in, out, "334 UGFzc3dvcmQ6");
                responder(out, "235 2.7.0 Authentication successful");
            } else if (cmd.startsWith("MAIL FROM:")) {
                atual = new Mensagem();
                atual.usuario = usuario;
                atual.remetente = endereco(linha);
                responder(out, "250 OK");
            } else if (cmd.startsWith("RCPT TO:")) {
                atual.destinatarios.add(endereco(linha));
                responder(out, "250 OK");
            } else if (cmd.startsWith("DATA")) {
                responder(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder dados = new StringBuilder();
                while ((linha = in.readLine()) != null && !linha.equals(".")) {
                    dados.append(linha.startsWith("..") ? linha.substring(1) : linha).append("\r\n");
                }
                atual.dados = dados.toString();
                recebidas.add(atual);
                responder(out, "250 OK queued");
            } else if (cmd.startsWith("QUIT")) {
                responder(out, "221 Bye");
                return;
            } else if (cmd.startsWith("RSET") || cmd.startsWith("NOOP")) {
                responder(out, "250 OK");
            } else {
                responder(out, "502 Command not implemented");
            }
        }
    }

    private static String pedir(BufferedReader in, OutputStream out, String prompt) throws IOException {
        responder(out, prompt);
        String r = in.readLine();
        return r == null ? "" : r.trim();
    }

    private static String endereco(String linha) {
        int a = linha.indexOf('<');
        int b = linha.indexOf('>');
        return (a >= 0 && b > a) ? linha.substring(a + 1, b) : linha.substring(linha.indexOf(':') + 1).trim();
    }

    private static void responder(OutputStream out, String texto) throws IOException {
        out.write((texto + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        servidor.close();
    }
}
