/*
 * Opens a TCP connection to a configured host and port and exchanges data over it as one
 * AComunicacao implementation. The constructor takes a parameter map, routes each entry except
 * NOME and TIPO through setParameter, and refuses to finish without a host and a positive port.
 * iniciar must run before any write or read, since it opens the socket and the two streams that
 * escreverDados and lerDados share; fechar releases them. Text writes are encoded with the
 * configured charset and end with a newline, large payloads go out in fixed-size chunks, and reads
 * poll for available bytes until a deadline or a run of empty polls. Failures surface as
 * TelleviaComunicacaoException, and IO errors on write also close the connection.
 */
package br.com.tellevia.framework.mobile.comunicacao.impl;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.ErrorMessageFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

public final class SocketTellevia extends AComunicacao {

    private Context context;
    /**
     * Replaced on each iniciar; null until the first one, so reads and writes before it fail with
     * a wrapped exception.
     */
    private Socket socket = null;
    private DataOutputStream dosEnviaDados = null;
    private DataInputStream disRecebeDados = null;
    private String ip = null;
    /**
     * -1 marks an unset port; the constructor rejects any value still at or below zero.
     */
    private int porta = -1;
    /**
     * Milliseconds, used both as the socket read timeout and as the deadline of the polling loop
     * in lerDados.
     */
    private int timeout = 6000;
    private String originLog = "SOCKET";
    /**
     * Used only to encode text in escreverDados(String); the byte form sends bytes as given.
     */
    private String charset = "ISO-8859-1";

public SocketTellevia(Context context, Map<String, String> mapaParametrosEntrada) {
        super();
        try {
            // NOME is read first so the log origin is set before the first log call; a name
            // starting with "##" is rewritten, so "##ABC" becomes "SOCKET_ABC".
            originLog = mapaParametrosEntrada.get("NOME");
            if(originLog != null && originLog.startsWith("##")){
                originLog = "SOCKET_" + originLog.substring(2);
            }

            log(1, "Entrada de criacao.");
            for(String key : mapaParametrosEntrada.keySet()){
                // Skipping NOME here keeps the rewritten name from being overwritten by
                // setParameter.
                if(key.equals("NOME") || key.equals("TIPO")){
                    continue;//NAO SALVA ESSES PARAMETROS
                }
                setParameter(key, mapaParametrosEntrada.get(key));
            }
            if(this.ip == null){
                throw new TelleviaComunicacaoException("Parametro Obrigatorio HOST nao encontrado!");
            }
            if(this.porta <= 0){
                throw new TelleviaComunicacaoException("Parametro Obrigatorio PORT nao encontrado ou esta mal formatado!");
            }
            if(this.timeout <= 0){
                throw new TelleviaComunicacaoException("Parametro TIMEOUT esta mal formatado!");
            }

            setContext(context);
            log(16, "Saida de criacao.");
        }catch(TelleviaComunicacaoException de){
            log(65536, "Criacao nao pode ser realizada [Causa: " + de.getMessage() + "]");
            throw de;
        }catch (Exception e) {
            log(65536, "Erro nos parametros de inicializacao! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de inicializacao! [Causa: "), "]"));
        }
    }

    @Override
    public void iniciar() {

        try {
            log(16, "Tenta conexao");
            if (this.isConnected()) {
                // Closing first means repeated calls reconnect instead of leaking the previous
                // socket.
                fechar();
            }
            socket = new Socket(ip, porta);
            // Applies to blocking reads on the input stream; it does not bound the connect itself.
            socket.setSoTimeout(timeout);
            dosEnviaDados = new DataOutputStream(socket.getOutputStream());
            disRecebeDados = new DataInputStream(socket.getInputStream());
        } catch (Exception e) {
            log(16, "ERRO:"+e.toString());
            // Releases whatever part of the socket or streams was opened before the failure.
            fechar();
            throw new TelleviaComunicacaoException("O Stream nao pode ser aberto corretamente! [Causa: " + e.getMessage() + " - " + e.getLocalizedMessage() + "]");
        }
    }

    @Override
    public boolean isConnected() {
        boolean result = false;

        if (socket != null) {
            // isConnected stays true once connected, so a closed socket is checked too.
            result = socket.isConnected() && !socket.isClosed();
        }

        return result;
    }

    @Override
    public boolean escreverDados(String dados) {
        try {
            byte[] bytes = dados.getBytes(charset);
            // The copy is one byte longer and its last slot is filled with a newline, so each
            // message sent is newline-terminated.
            bytes = Arrays.copyOf(bytes, bytes.length + 1);
            bytes[bytes.length -1] = '\n';
            // Payloads over 1000 bytes go out in 1000-byte slices; exactly 1000 is a single write.
            // For 2500 characters plus the newline, 2501 bytes go as 0-1000, 1000-2000 and
            // 2000-2501, with min clamping the last end.
            if(bytes.length > 1000){
                int indice = 0;
                int proximoIndice = 1000;
                while(bytes.length > indice){
                    dosEnviaDados.write(Arrays.copyOfRange(bytes, indice, proximoIndice));
                    indice = proximoIndice;
                    proximoIndice = Math.min(proximoIndice + 1000, bytes.length);
                }
            }else{
                dosEnviaDados.write(bytes);
            }
            dosEnviaDados.flush();
            return true;
        } catch(IOException ioe){
            fechar();
            throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + ioe.getMessage() + "]");
        }catch (Exception e) {
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
        }
    }

    @Override
    public boolean escreverDados(byte[] bytes) {
        try {
            // Same chunking as the text form with 1024-byte slices and a 5 ms pause after each;
            // 3000 bytes go as 0-1024, 1024-2048 and 2048-3000.
            if(bytes.length > 1024){
                int indice = 0;
                int proximoIndice = 1024;
                while(bytes.length > indice){
                    dosEnviaDados.write(Arrays.copyOfRange(bytes, indice, proximoIndice));
                    //pausa curta entre os blocos enviados
                    Thread.sleep(5);
                    indice = proximoIndice;
                    proximoIndice = Math.min(proximoIndice + 1024, bytes.length);
                }
            }else{
                dosEnviaDados.write(bytes);
            }
            dosEnviaDados.flush();
            return true;
        } catch(IOException ioe){
            fechar();
            throw new TelleviaComunicacaoException("Impossivel de escrever os dados! Erro de conexao! [Causa: " + ioe.getMessage() + "]");
        }catch (Exception e) {
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Nao foi possivel escrever os dados no Stream! [Causa: "), "]"));
        }
    }


    @Override
    public boolean lerDados(char[] c){
        boolean ok = false;
        try {

            // Only isConnected on the socket is checked here, which stays true after close; a
            // closed stream then fails inside the loop and is reported as a read failure.
            if(socket.isConnected()){
                long millis  = System.currentTimeMillis() + timeout;
                int tentativa = 0;
                int indiceLeitura = 0;
                // The loop ends on the timeout deadline or after 50 polls without data, roughly
                // 2.5 seconds of 50 ms sleeps, whichever comes first; the count of empty polls is
                // not reset when data arrives.
                while(millis > System.currentTimeMillis()){//ENQUANTO NAO PASSAR O TEMPO DE TIMEOUT
                    int tamBytes = disRecebeDados.available();
                    if(tamBytes > 0){//TEM ALGUMA COISA PARA LER, ENTAO LE DO BUFFER
                        byte[] bytes = new byte[tamBytes];
                        // Reads only what available() reports, so the call does not block waiting
                        // for more.
                        int qtdLeitura = disRecebeDados.read(bytes);
                        if(qtdLeitura > 0){
                            for (int i = 0; i < tamBytes; i++) {
                                // Each byte becomes a char in 0..255 by masking, and chunks are
                                // appended after earlier ones in c; more data than c holds raises
                                // an index error, reported as a read failure.
                                c[indiceLeitura] = (char) (bytes[i] & 0xFF);
                                indiceLeitura++;
                            }
                            ok = true;
                        }
                        // After data arrives the loop polls again at once without sleeping,
                        // collecting any further bytes until the deadline or idle limit.
                        continue;
                    }

                    tentativa = tentativa + 1;
                    // limita o numero de tentativas sem dados disponiveis
                    if (tentativa >= 50) {
                        break;
                    }

                    Thread.sleep(50); //aguarda

                }
            }
        } catch (Exception e) {
            throw new TelleviaComunicacaoException("Erro encontrado: Falha ao realizar leitura");
        }

        return ok;
    }

    private boolean tranfereRetornoLeitura(String result, char[] c) {

        // Only a zero-length string returns false here; a string of spaces passes, because length
        // must also be zero.
        if(result.trim().isEmpty() && result.length() == 0){
            return false;
        }

        // c is blanked with spaces first, so positions past the copied text read as spaces, not
        // leftover data.
        for (int i = 0; i < c.length; i++) {
            c[i] = ' ';
        }

        char[] cs = result.toCharArray();

        // The size check comes after blanking, so an oversized result still leaves c filled with
        // spaces.
        if (cs.length > c.length) {
            throw new TelleviaComunicacaoException("Tamanho de Retorno de Dados [" + cs.length + "] e maior que o Buffer de Leitura[" + c.length + "].");
        }

        for (int i = 0; i < cs.length; i++) {
            c[i] = cs[i];
        }
        return true;
    }

    @Override
    public void fechar() {
        try {
            // Closing the socket also closes its streams; the stream closes that follow then act
            // on already closed streams. Fields are not set to null, so isConnected reports false
            // through isClosed.
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }

            OutputStream dosEnviaDados = this.dosEnviaDados;
            if (dosEnviaDados != null) {
                dosEnviaDados.close();
            }

            InputStream disRecebeDados = this.disRecebeDados;
            if (disRecebeDados != null) {
                disRecebeDados.close();
            }
        } catch (Exception e) {
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("O Stream nao pode ser fechado corretamente! [Causa: "), "]"));
        }
    }

    @Override
    public String getParameter(String key) {
        String value = null;
        try {
            log(257, "Retornando o valor da chave ["+key+"]");
            if (key.equals("HOST")) {
                value = this.ip;
            } else if (key.equals("PORT")) {
                // Numbers are returned as decimal strings; an unknown key throws instead of
                // returning null.
                value = this.porta + "";
            } else if (key.equals("TIMEOUT")) {
                value = this.timeout + "";
            } else if (key.equals("NOME")) {
                value = this.originLog;
            } else if (key.equals("CHARSET")) {
                value = this.charset;
            } else {
                throw new TelleviaComunicacaoException("[SOCKET] Chave '" + key + "' nao reconhecida.");
            }
            log(272, "Retornando o Valor " + value);
        }catch(TelleviaComunicacaoException de){
            log(65536, "Erro ao retornar o valor da chave '"+key+"'! [Causa: " + de.getMessage() + "]");
            throw de;
        }catch (Exception e) {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }

        return value;
    }

    @Override
    public void setParameter(String key, String value) {
        try {
            log(257, "Definindo um parametro ["+value+"]");
            if (key.equals("HOST")) {
                // ip is assigned before the null check, so a null HOST leaves ip null and the
                // constructor then reports HOST as missing.
                this.ip = value;
                if(this.ip == null){
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro HOST nulo!");
                }
            } else if (key.equals("PORT")) {
                // A non-numeric or null value throws NumberFormatException. The generic handler
                // below wraps it. A rejected value leaves the current port in force.
                int valor = Integer.parseInt(value);
                if(valor <= 0){
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro PORT["+valor+"] esta mal formatado!");
                }
                // Assigned only after validation, so a zero or negative port is rejected without
                // changing porta.
                this.porta = valor;
            } else if (key.equals("TIMEOUT")) {
                // A rejected value leaves the current timeout in force.
                int valor = Integer.parseInt(value);
                if(valor <= 0){
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro TIMEOUT["+valor+"] esta mal formatado!");
                }
                this.timeout = valor;
            } else if (key.equals("NOME")) {
                this.originLog = value;
                if(this.originLog == null){
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro NOME nulo!");
                }
            } else if(key.equals("TIPO")){
                //TIPO E IGNORADO
            } else if (key.equals("CHARSET")) {
                // The name is not checked against available charsets here; an unknown one fails
                // only when escreverDados(String) encodes text.
                this.charset = value;
                if(this.charset == null){
                    throw new TelleviaComunicacaoException("[SOCKET] Parametro CHARSET nulo!");
                }
            } else {
                throw new TelleviaComunicacaoException("[SOCKET] Parametro '" + key + "' nao reconhecido.");
            }
            log(272, "Novo parametro definido!");
        }catch(TelleviaComunicacaoException de){
            log(65536, "Novo parametro nao pode ser definido! [Causa: " + de.getMessage() + "]");
            throw de;
        }catch (Exception e) {
            log(65536, "Erro nos parametros de configuracao! [Causa: " + e.getMessage() + "]");
            throw new TelleviaComunicacaoException(ErrorMessageFormatter.format(e, new StringBuilder("Erro nos parametros de configuracao! [Causa: "), "]"));
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void escreverQrCode(String dados) {
    }

}
