package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.webservice.EnderecoWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.emissao.ServicoEmissao;
import standin.printer.TcpPrinterStandIn;

/**
 * Starts the fiscal framework on a socket printer at this machine (the printer stand-in), sets the
 * NFC-e settings and runs a sale: open, two items, payment, close. The note goes to the emission
 * web-service stand-in and the DANFE to the printer; prints what each received and answered:
 * mvn -B -q test -Dtest=TelleviaMobileExample -Ditem1='REFRIGERANTE;2;10.00' -Ditem2='PAO;1;5.50' -Dpagamento='01;30.00'
 * (an item is description;quantity;unit price, the payment form code;amount; also -Dcpf, -Dcnpj,
 * -Dloja, -Duf, -DcUF and -DnNF).
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileExample
{
    @Test
    public void run() throws Exception
    {
        ServicoEmissao servico = ServicoEmissao.iniciar();
        System.setProperty(EnderecoWS.PROPRIEDADE, servico.endereco());
        try (TcpPrinterStandIn impressora = new TcpPrinterStandIn())
        {
            TelleviaMobile tm = TelleviaMobile.inicializar(RuntimeEnvironment.getApplication(), "FRAMEWORK",
                    "@FRAMEWORK(LOGMEMORIA=0)@SOCKET(HOST=127.0.0.1;PORT=" + impressora.getPort() + ")");
            // Pairs of registry key and value, with backslashes separating the key path; cnpj,
            // loja, uf, cUF and nNF can be overridden through system properties.
            String[][] configuracao = {
                    {"CONFIGURACAO\\EmpPK", "PK-EXEMPLO"}, {"CONFIGURACAO\\EmpCK", "CK-EXEMPLO"}, {"CONFIGURACAO\\EmpCO", "1"},
                    {"CONFIGURACAO\\TipoAmbiente", "2"}, {"CONFIGURACAO\\Impressora", "EPSON"},
                    {"CONFIGURACAO\\NT\\VersaoNT", "400"}, {"CONFIGURACAO\\VersaoQRCode", "2"},
                    {"CONFIGURACAO\\IdToken", "000001"}, {"CONFIGURACAO\\Token", "CSC-EXEMPLO"},
                    {"EMIT\\CNPJ", System.getProperty("cnpj", "11222333000181")},
                    {"EMIT\\xNome", System.getProperty("loja", "LOJA EXEMPLO")},
                    {"EMIT\\ENDEREMIT\\UF", System.getProperty("uf", "PR")},
                    {"IDE\\cUF", System.getProperty("cUF", "41")}, {"IDE\\Mod", "65"}, {"IDE\\Serie", "1"},
                    {"IDE\\nNF", System.getProperty("nNF", "1")}, {"IDE\\tpEmis", "1"},
                    {"IMPOSTO\\ICMS\\ICMS00\\orig", "0"}, {"IMPOSTO\\ICMS\\ICMS00\\CST", "00"},
                    {"IMPOSTO\\ICMS\\ICMS00\\modBC", "3"}, {"IMPOSTO\\ICMS\\ICMS00\\pICMS", "18.00"}};
            for (String[] c : configuracao)
                System.out.println("RegAlterarValor_NFCe(" + c[0] + ", " + c[1] + ") = " + tm.RegAlterarValor_NFCe(c[0], c[1]));

            System.out.println("aCFAbrir_NFCe = " + tm.aCFAbrir_NFCe(System.getProperty("cpf", ""), "", "", "", "", "", "", "", ""));
            String[] itens = {System.getProperty("item1", "REFRIGERANTE;2;10.00"), System.getProperty("item2", "PAO;1;5.50")};
            for (int i = 0; i < itens.length; i++)
            {
                // item[0] is the description, item[1] the quantity and item[2] the unit price; an
                // entry with fewer than three parts throws ArrayIndexOutOfBoundsException. The
                // item code is the 1-based index padded to three digits, 001 and 002.
                String[] item = itens[i].split(";");
                System.out.println("aCFVenderCompleto_NFCe(" + itens[i] + ") = " + tm.aCFVenderCompleto_NFCe("T18.00", item[1], item[2],
                        "D$", "0", String.format("%03d", i + 1), "21069090", "5102", "UN", item[0], ""));
            }
            System.out.println("aCFTotalizar_NFCe = " + tm.aCFTotalizar_NFCe("D$", "0"));
            // Form code and amount; the default pays 30.00 against the default items' 2 x 10.00 +
            // 1 x 5.50 = 25.50.
            String[] pagamento = System.getProperty("pagamento", "01;30.00").split(";");
            System.out.println("aCFEfetuarPagamento_NFCe = " + tm.aCFEfetuarPagamento_NFCe(pagamento[0], pagamento[1]));
            System.out.println("tCFEncerrar_NFCe = " + tm.tCFEncerrar_NFCe(""));

            System.out.println("\n== web service stand-in received:");
            servico.recebidos.forEach(System.out::println);
            System.out.println("\n== web service stand-in answered:");
            servico.respondidos.forEach(System.out::println);
            System.out.println("\n== printer stand-in printed (other bytes as <hex>):");
            impressora.aguardar("Data autorizacao", 5000);
            Thread.sleep(300); // the rest of the DANFE (QR code, cut) on its way
            String impresso = impressora.recebido();
            StringBuilder texto = new StringBuilder();
            // Keeps newlines and printable ASCII 0x20 to 0x7E; any other char, such as the command
            // byte 0x1B, is shown as <1B>.
            for (char c : impresso.toCharArray())
                texto.append(c == '\n' || (c >= 0x20 && c < 0x7F) ? String.valueOf(c) : String.format("<%02X>", (int) c));
            System.out.println(texto);
        }
        finally
        {
            // Runs whether the sale succeeds or throws, so the property is removed and the service
            // stopped.
            System.clearProperty(EnderecoWS.PROPRIEDADE);
            servico.parar();
        }
    }
}
