package protocol;

import app.smx.Crc16Table;
import app.smx.SmxMessage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Cliente que conversa com o equipamento usando o protocolo SMX.
 *
 */
public final class SerialFiscalClient implements SatSession
{
    // Timeouts em ms
    public final long[] _timeouts = new long[15];

    {
        // Milliseconds, indexed by operation: 0x02 sendSaleData, 0x03 cancelLastSale, 0x06
        // getOperationalStatus. readResponse multiplies by 1,000,000, and even 1800000 ms stays
        // well within a long.
        _timeouts[0x00] = 307000;
        _timeouts[0x01] = 307000;
        _timeouts[0x02] = 20000;  // Enviar dados da venda
        _timeouts[0x03] = 12000;  // Cancelar última venda
        _timeouts[0x04] = 11000;
        _timeouts[0x05] = 27000;
        _timeouts[0x06] = 25000;  // Status operacional
        _timeouts[0x07] = 22000;
        _timeouts[0x08] = 22000;
        _timeouts[0x09] = 900000;
        _timeouts[0x0a] = 1800000;
        _timeouts[0x0b] = 22000;
        _timeouts[0x0c] = 302000;
        _timeouts[0x0d] = 22000;
        _timeouts[0x0e] = 22000;
    }

    public SatChannel _port;

    /**
     * Constrói um novo cliente, ainda sem porta.
     */
    public SerialFiscalClient()
    {
    }


    /**
     * Sends a compressed body "%06d|activation code|access key|cancel data", where sessionNumber 42
     * becomes "000042".
     * Returns the UTF-8 body of whatever readResponse returns, which on timeout or abort is an
     * unfinished message.
     */
    public final String cancelLastSale(int sessionNumber, String activationCode, String accessKey, String cancelData)
    {
        final long timeout = _timeouts[0x03];

        // Monta a mensagem para enviar
        final SmxMessage outgoing = buildRequest("CancelarUltimaVenda", String.format(Locale.US, "%06d|%s|%s|%s", sessionNumber, activationCode, accessKey, cancelData), true);

        if( _port != null )
        {
            byte[] bytes = outgoing.encode();
            _port.write(bytes);
        }

        SmxMessage incoming = readResponse("CancelarUltimaVenda", timeout);
        String ans = new String(incoming.body.toByteArray(), StandardCharsets.UTF_8);
        return ans;
    }

    /**
     * Same exchange as cancelLastSale, but the body is not compressed and the timeout comes from
     * index 0x06.
     */
    public final String getOperationalStatus(int sessionNumber, String activationCode)
    {
        final long timeout = _timeouts[0x06];

        // Monta a mensagem para enviar
        final SmxMessage outgoing = buildRequest("ConsultarStatusOperacional", String.format(Locale.US, "%06d|%s", sessionNumber, activationCode), false);

        if( _port != null )
        {
            byte[] bytes = outgoing.encode();
            _port.write(bytes);
        }

        SmxMessage incoming = readResponse("ConsultarStatusOperacional", timeout);
        String ans = new String(incoming.body.toByteArray(), StandardCharsets.UTF_8);
        return ans;
    }
    /**
     * Same exchange with the compressed body "%06d|activation code|sale data" and the timeout from
     * index 0x02.
     */
    public final String sendSaleData(int sessionNumber, String activationCode, String saleData)
    {
        final long timeout = _timeouts[0x02];

        // Monta a mensagem para enviar
        final SmxMessage outgoing = buildRequest("EnviarDadosVenda", String.format(Locale.US, "%06d|%s|%s", sessionNumber, activationCode, saleData), true);

        if( _port != null )
        {
            byte[] bytes = outgoing.encode();
            _port.write(bytes);
        }

        SmxMessage incoming = readResponse("EnviarDadosVenda", timeout);
        String ans = new String(incoming.body.toByteArray(), StandardCharsets.UTF_8);
        return ans;
    }

    /**
     * Método que efetivamente aguarda e processa a resposta do
     * equipamento.
     *
     * @param expectedType O tipo de resposta esperada
     * @param timeout A quantidade de milissegundos que o chamador está
     * aceitando esperar
     * @return A resposta processada, ou a mensagem em andamento se a
     * resposta esperada não chegou
     */
    @SuppressWarnings("ConstantConditions")
    public final SmxMessage readResponse(String expectedType, long timeout)
    {
        long startedAt = System.nanoTime();

        // Inicia o parsing
        SmxMessage parser = new SmxMessage();

        // Status deve ficar em '1', enquanto ainda não está pronta a mensagem,
        // '0' quando está pronta, '-1' se abortada por alguma razão ou '-2'
        // se o CRC não confere
        int status = 1;
        while( true )
        {
            byte[] bytes = _port.read(100);
            if( bytes != null && bytes.length > 0 )
            {
                status = 1;
                int i = 0;
                while( status == 1 && i < bytes.length )
                {
                // Estados do parser: 2 a 6 leem "smx\r\n", 7 e 8 as linhas
                // do cabeçalho, 9 o corpo e 10 indica mensagem concluída
                for(; i < bytes.length && status == 1; i++)
                    switch( parser.mode )
                    {
                        // States 2 to 6 accept "smx\r\n" one byte at a time. Any other byte goes
                        // to resetRaw instead of advancing.
                        case 2:
                            parser.rawData.write(bytes[i]);
                            parser.position++;
                            if( bytes[i] == 's' )
                                parser.mode = 3;
                            else
                            {
                                parser.resetRaw();
                            }
                            break;

                        case 3:
                            parser.rawData.write(bytes[i]);
                            parser.position++;
                            if( bytes[i] == 'm')
                                parser.mode = 4;
                            else
                            {
                                parser.resetRaw();
                            }
                            break;

                        case 4:
                            parser.rawData.write(bytes[i]);
                            parser.position++;
                            if( bytes[i] == 'x' )
                                parser.mode = 5;
                            else
                            {
                                parser.resetRaw();
                            }
                            break;

                        case 5:
                            parser.rawData.write(bytes[i]);
                            parser.position++;
                            if( bytes[i] == '\r' )
                                parser.mode = 6;
                            else
                            {
                                parser.resetRaw();
                            }
                            break;

                        case 6:
                            parser.rawData.write(bytes[i]);
                            parser.position++;
                            if( bytes[i] == '\n' )
                                parser.mode = 7;
                            else
                            {
                                parser.resetRaw();
                            }
                            break;

                        // Header lines end in CRLF. crlfCount counts CRLFs with no bytes between
                        // them, and the header ends after three in a row: after "code: X" the
                        // bytes "\r\n\r\n\r\n" count 1, 2, 3. Any other byte sets it back to 0.
                        case 7:
                            parser.rawData.write(bytes[i]);

                            // Avança o contador de bytes lidos
                            parser.position++;

                            // Checks para evitar bugs na comunicação
                            if( parser.position > 4096 ) // Ao menos 4K deveriam ser aceitos
                            {
                                parser.resetRaw();
                                status = -1;
                            }
                            else if( bytes[i] == '\r' )
                            {
                                parser.mode = 8;
                            }
                            else
                            {
                                parser.crlfCount = 0;
                            }
                            break;

                        // Anything but LF after CR aborts with -1 instead of resyncing.
                        // contentSize is only consulted after parse() succeeds: zero finishes the
                        // message at once, otherwise the body follows.
                        case 8:
                            parser.rawData.write(bytes[i]);
                            parser.position++;
                            if( bytes[i] == '\n' )
                            {
                                parser.crlfCount++;
                                if( parser.crlfCount == 3 )
                                {
                                    if( parser.parse() )
                                    {
                                        parser.body.reset();
                                        if( parser.contentSize > 0 )
                                            parser.mode = 9;
                                        else
                                        {
                                            parser.mode = 10;
                                            parser.resetRaw();
                                            status = 0;
                                        }
                                    }
                                    else
                                    {
                                        // Problemas com o cabeçalho, cancela
                                        parser.resetRaw();
                                        status = -1;
                                    }
                                }
                                else
                                {
                                    parser.mode = 7;
                                }
                            }
                            else
                            {
                                parser.resetRaw();
                                status = -1;
                            }
                            break;

                        // Body bytes do not advance position, so the 4096 limit covers only the
                        // preamble and the header. Once status leaves 1 the for loop stops; the
                        // rest of the read is parsed only if the message is skipped.
                        case 9:
                            parser.body.write(bytes[i]);

                            // Checa se terminou o tamanho do payload
                            if( parser.body.size() >= parser.contentSize )
                            {
                                // O corpo está completo, então a mensagem
                                // também estará. Vamos checar o CRC para
                                // garantir que deu tudo certo
                                final int expectedCRC = Integer.parseInt(parser.headers.get("edc-word"));
                                final byte[] body = parser.body.toByteArray();

                                int crc = 0;
                                // CRC-16 over the body as received, starting at 0, high byte
                                // first. For z-compressed bodies it covers the compressed bytes,
                                // since decompression runs later. The & 0xff drops the sign
                                // extension of negative bytes. edc-word must be present and
                                // decimal, or parseInt throws NumberFormatException.
                                for (final byte b : body)
                                    crc = (crc << 8 & 0xffff ^ Crc16Table.table[(crc >> 8 ^ b) & 0xff]) & 0xffff;

                                if( expectedCRC == crc )
                                    status = 0;
                                else
                                    status = -2; // CRC não confere
                                parser.resetRaw();
                            }
                            break;

                        // Mode 10 and any unknown mode abort with -1.
                        default:
                            parser.resetRaw();
                            status = -1;
                            break;
                    }

                // Se moveu para pronta, checa se é a resposta que quer
                if( status == 0 )
                {
                    // É esta mensagem que quer ?
                    if( parser.headers.get("code").equals(expectedType) )
                    {
                        // A mensagem está descompactada ?
                        if( "z-compressed".equals(parser.headers.get("content-type")) )
                            parser.decompress();

                        // Only a complete message with a matching CRC and a code equal to
                        // expectedType returns from inside the loop.
                        return parser;
                    }
                    else
                    {
                        // Não é a resposta esperada: descarta a mensagem e
                        // recomeça com um parser novo
                        parser = new SmxMessage();
                        // startedAt is kept, so skipped messages use up the caller's timeout.
                        status = 1;
                    }
                }
                }
            }

            // timeout is in ms and nanoTime is in ns, so 12000 ms becomes 12,000,000,000 ns. The
            // check runs only after each read, so the wait can run past the timeout by one
            // read(100) call. Status -1 or -2 ends the loop at once, with no retry.
            long elapsed = System.nanoTime() - startedAt;
            if( status != 1 || elapsed >= timeout * 1000000 )
                break;
        }

        // Reached on timeout or abort. The caller gets the parser in whatever state it reached.
        return parser;
    }


    /**
     * The body is extra in UTF-8, and content-size is its byte count, so "000042|a|b" gives "10".
     * With compress set, content-uncompressed-size keeps that count and content-size becomes the
     * deflated length.
     */
    public static SmxMessage buildRequest(String type, String extra, boolean compress)
    {
        // Seta algumas informações de mensagem
        final SmxMessage message = new SmxMessage(type);
        message.headers.put("drs-version", "01.00.01.001");

        // Seta o corpo, se for o caso
        final byte[] body = extra.getBytes(StandardCharsets.UTF_8);
        if( body != null )
        {
            message.body.reset();
            try
            {
                message.body.write(body);
            }
            catch( IOException ignored )
            {
            }

            message.headers.put("content-type", "octet-stream");
            message.headers.put("content-size", ""+message.body.size());
        }

        // Comprime se for o caso
        if( compress && message.headers.get("content-type").equals("octet-stream") )
        {
            message.headers.put("content-uncompressed-size", ""+message.body.size());

            try
            {
                ByteArrayOutputStream rawBody = new ByteArrayOutputStream(1024*1024);

                InputStream is = new ByteArrayInputStream(message.body.toByteArray());
                // BEST_COMPRESSION is level 9. DeflaterOutputStream with a default Deflater writes
                // zlib-wrapped data, not raw deflate.
                Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
                OutputStream zos = new DeflaterOutputStream(rawBody, deflater);

                byte[] buffer = new byte[4096];
                int read;
                while( (read = is.read(buffer)) > 0 )
                    zos.write(buffer, 0, read);

                message.body = rawBody;
                is.close();  // Talvez deixe de fechar corretamente
                zos.close(); // aqui por exceção
                deflater.end();
                message.headers.put("content-type", "z-compressed");
                // The size is taken after zos.close(), which writes the final deflate block into
                // rawBody. Read earlier, it would miss those bytes.
                message.headers.put("content-size", ""+message.body.size());
            }
            catch( IOException ex )
            {
                // Se deu erro, avisará o equipamento que está
                // enviando body descomprimido
            }
        }

        return message;
    }
}
