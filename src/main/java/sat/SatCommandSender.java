/*
 * Builds pipe-separated SAT commands, sends them through a SatTransport with a timeout chosen from
 * the numeric command code, and returns the reply. When there is no transport or the transport
 * returns null, sendCommand makes up an error reply in the same pipe-separated layout, echoing the
 * session number, so a caller gets a reply it can parse even when the device cannot be reached.
 * The last reply also stays in the response field.
 */
package sat;

public final class SatCommandSender {
    public final SatTransport transport;
    public String response = null;

    public final String cancelLastSale(int sessionNumber, String activationCode, String accessKey, String cancelData) {
        return sendCommand("4|" + sessionNumber + "|" + activationCode + "|" + accessKey + "|" + cancelData);
    }

    public final String sendSaleData(int sessionNumber, String activationCode, String saleData) {
        return sendCommand("3|" + sessionNumber + "|" + activationCode + "|" + saleData);
    }

    public final String sendCommand(String command) {
        int timeoutSeconds;
        int sessionNumber;
        String[] fields = command.split("\\|");
        // A command with fewer than two fields gets code 0 and the default 1-second timeout; a
        // non-numeric first field makes parseInt throw NumberFormatException to the caller.
        int commandCode = fields.length >= 2 ? Integer.parseInt(fields[0]) : 0;
        switch (commandCode) {
            case 1:
            case 2:
            case 13:
                timeoutSeconds = 300;
                break;
            case 3:
            case 5:
                timeoutSeconds = 5;
                break;
            case 4:
                timeoutSeconds = 10;
                break;
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                timeoutSeconds = 20;
                break;
            case 7:
                timeoutSeconds = 2;
                break;
            case 11:
                timeoutSeconds = 1800;
                break;
            default:
                timeoutSeconds = 1;
                break;
        }
        // Cleared first so that a reply from an earlier call never survives a failed send.
        this.response = null;
        if (this.transport != null) {
            this.response = this.transport.send(timeoutSeconds, command);
        }
        if (this.response == null) {
            String[] split = command.split("\\|");
            if (split.length < 2) {
                sessionNumber = 0;
            } else {
                commandCode = Integer.parseInt(split[0]);
                sessionNumber = Integer.parseInt(split[1]);
            }
            // Example: for "3|12|..." the reply is "000012|06099|0000|Não foi possível se
            // comunicar com o SAT.|000|", because the second field is the code plus 3 followed by
            // 099; codes other than 3 and 4 have no 0000 field.
            if (commandCode == 3 || commandCode == 4) {
                this.response = String.format("%06d", Integer.valueOf(sessionNumber)) + "|" + String.format("%02d", Integer.valueOf(commandCode + 3)) + "099|0000|Não foi possível se comunicar com o SAT.|000|";
            } else {
                this.response = String.format("%06d", Integer.valueOf(sessionNumber)) + "|" + String.format("%02d", Integer.valueOf(commandCode + 3)) + "099|Não foi possível se comunicar com o SAT.|000|";
            }
        }
        return this.response;
    }

    public SatCommandSender(SatTransport satTransport) {
        this.transport = satTransport;
    }
}
