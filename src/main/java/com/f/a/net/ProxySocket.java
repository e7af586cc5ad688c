/*
 * Pairs a socket with the host, port and HTTP message of a proxy connection. appendHeaders writes
 * the message's headers into a builder, and skipHeaders consumes a proxy response through the
 * blank line that ends its headers.
 */
package com.f.a.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProxySocket {
    final Socket socket;
    final String host;
    final int port;
    final HttpMessage message;

    public ProxySocket(Socket socket, String host, int port, HttpMessage httpMessage) {
        this.socket = socket;
        this.host = host;
        this.port = port;
        this.message = httpMessage;
    }

    /**
     * Writes one "Name: value\r\n" line per value, with names in the TreeMap's case-insensitive
     * order, so a name with two values gives two lines. Null values become empty, and no closing
     * blank line is added.
     */
    final void appendHeaders(StringBuilder sb) {
        Iterator<Map.Entry<String, List<String>>> entryIter = this.message.headers.entrySet().iterator();

        while(entryIter.hasNext()) {
            Map.Entry<String, List<String>> entry = entryIter.next();
            String key = entry.getKey();
            Iterator<String> valueIter = entry.getValue().iterator();

            while(valueIter.hasNext()) {
                String value = valueIter.next();
                if(value == null) {
                    value = "";
                }

                sb.append(key);
                sb.append(": ");
                sb.append(value);
                sb.append("\r\n");
            }
        }
    }

    /**
     * Counts the bytes of the current line and returns at the first line terminator, LF or CRLF,
     * that is reached with a count of zero. For "HTTP/1.1 200 OK\r\n\r\n" the first CRLF resets a
     * count of 15 to 0 and the second returns. A CR followed by any other byte consumes both and
     * counts 2, and end of stream throws EOFException.
     */
    static void skipHeaders(InputStream source) throws IOException {
        int headerBytesFound = 0;

        while(true) {
            int b = source.read();
            if(b == -1) {
                throw new EOFException("The end of the stream from the proxy server was reached unexpectedly.");
            }

            switch(b) {
                case 10:
                    if(headerBytesFound == 0) {
                        return;
                    }

                    headerBytesFound = 0;
                    break;
                case 13:
                    b = source.read();
                    if(b == -1) {
                        throw new EOFException("The end of the stream from the proxy server was reached unexpectedly after a carriage return.");
                    }

                    switch(b) {
                        case 10:
                            if(headerBytesFound == 0) {
                                return;
                            }

                            headerBytesFound = 0;
                            break;
                        default:
                            headerBytesFound += 2;
                            break;
                    }
                    break;
                default:
                    ++headerBytesFound;
                    break;
            }
        }
    }
}
