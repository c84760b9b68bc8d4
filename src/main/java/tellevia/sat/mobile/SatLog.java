/*
 * Formats request and response traces and writes them to the Android log at info level under one
 * fixed tag. Requests print as >>> method(params) and responses as <<< method(response), each
 * prefixed by the spaces that indent returns. logResponse returns its response, so a caller can
 * log and return it in one statement. containsEtx lets readers detect the end of a reply.
 */
package tellevia.sat.mobile;

import android.util.Log;

public final class SatLog
{
    /**
     * Level n from 1 to 5 gives n-1 spaces; any other level gives null, which StringBuffer appends
     * as the text null.
     */
    public static String indent(int level)
    {
        if (level == 1) return "";
        if (level == 2) return " ";
        if (level == 3) return "  ";
        if (level == 4) return "   ";
        if (level == 5) return "    ";
        return null;
    }

    public static String logResponse(int indentLevel, String method, String response)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent(indentLevel));
        buffer.append("<<< ");
        buffer.append(method);
        buffer.append("(");
        if (!response.isEmpty())
        {
            buffer.append(response);
        }
        buffer.append(")");
        Log.i("TelleviaMobileSAT", buffer.toString());
        return response;
    }

    public static void logMessage(int indentLevel, String message)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent(indentLevel));
        buffer.append(message);

        Log.i("TelleviaMobileSAT", buffer.toString());
    }

    public static void logLine(String method)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent(2));
        buffer.append("<<< ");
        buffer.append(method);
        buffer.append("(");
        buffer.append("1");
        buffer.append(")");
        Log.i("TelleviaMobileSAT", buffer.toString());
    }

    /**
     * Empty parameters are skipped and a null one throws from isEmpty; for example logRequest("x",
     * 2, "a", "", "b") logs " >>> x(a, b)".
     */
    public static void logRequest(String method, int indentLevel, String... parameters)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(indent(indentLevel));
        buffer.append(">>> ");
        buffer.append(method);
        buffer.append("(");
        for (int i = 0; i < parameters.length; i++)
        {
            String param = parameters[i];
            if (param.isEmpty()) continue;
            buffer.append(param);
            if (i == (parameters.length - 1)) break;
            buffer.append(", ");
        }
        buffer.append(")");
        Log.i("TelleviaMobileSAT", buffer.toString());
    }

    // Checks for the ETX byte that ends a SAT response
    public static boolean containsEtx(final byte[] byteArr)
    {
        boolean retorno = false;
        // Scans the whole array, not only the filled part, and stops at the first byte equal to 3.
        for (int i = 0; i < byteArr.length; i++)
        {
            if(byteArr[i] == 3)
            {
                retorno = true;
                break;
            }
        }

        return retorno;
    }
}
