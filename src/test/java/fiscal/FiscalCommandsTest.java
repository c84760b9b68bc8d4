/*
 * Sends a sale and its cancel through FiscalCommands to a ConcentratorServer on local sockets,
 * whose SatDevice records each command it gets. Three system properties give the client the
 * server's address, discovery port and command port, and the finally block clears them.
 */
package fiscal;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sat.ConcentratorServer;
import standin.sat.SatDevice;

@RunWith(RobolectricTestRunner.class)
public class FiscalCommandsTest {

    @Test
    public void saleAndCancelGoThroughTheConcentrator() throws Exception {
        try (ConcentratorServer server = new ConcentratorServer(new SatDevice())) {
            System.setProperty("sat.concentrator.address", "127.0.0.1");
            System.setProperty("sat.concentrator.discovery.port", String.valueOf(server.discoveryPort()));
            System.setProperty("sat.concentrator.port", String.valueOf(server.port()));
            // Built after the properties are set so it can read them.
            FiscalCommands commands = new FiscalCommands(true, RuntimeEnvironment.getApplication());
            String cfe = "<CFe><infCFe versaoDadosEnt=\"0.07\"><emit><CNPJ>11222333000181</CNPJ></emit></infCFe></CFe>";

            String sale = commands.sendSaleData(42, "123456", cfe);
            // Field 8 of the sale answer is the key that the cancel names.
            String key = sale.split("\\|")[8];
            String cancel = commands.cancelLastSale(43, "123456", key, "<CFeCanc><infCFe chCanc=\"" + key + "\"/></CFeCanc>");

            // The sale command is 3, session, activation code and CF-e. The session stays 42, not
            // zero-padded as it is through SerialFiscalClient.
            assertEquals("3|42|123456|" + cfe, server.sat.received.get(0));
            assertEquals(Arrays.asList("06000", "07000"), Arrays.asList(sale.split("\\|")[1], cancel.split("\\|")[1]));
            // the cancel document travels with its double quotes turned into single ones
            assertEquals("4|43|123456|" + key + "|<CFeCanc><infCFe chCanc='" + key + "'/></CFeCanc>", server.sat.received.get(1));
        } finally {
            System.clearProperty("sat.concentrator.address");
            System.clearProperty("sat.concentrator.discovery.port");
            System.clearProperty("sat.concentrator.port");
        }
    }
}
