/* Stand-in for AndroidAsync (an AAR, reached here under other names): the response to one request. The head goes out once; a chunked response frames each write; when the body is out, onStart (the end hook) runs. */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class BaseResponse implements ServerResponse {
    public int statusCode = 200;
    public final HeaderMap headers = new HeaderMap();
    public final AsyncSocket socket;
    public final BaseRequest request;
    public boolean ended;
    private boolean headWritten;

    public BaseResponse(AsyncSocket socket, BaseRequest request) {
        this.socket = socket;
        this.request = request;
    }

    /** The body is out. */
    public abstract void onStart();

    /** Writing failed. */
    public abstract void onError(Exception e);

    public void writeHead() {
        if (headWritten) {
            return;
        }
        headWritten = true;
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(statusCode).append(' ').append(reason(statusCode)).append("\r\n");
        for (Map.Entry<String, String> header : headers.map.entrySet()) {
            head.append(headers.names.get(header.getKey())).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        socket.write(ByteBuffer.wrap(head.toString().getBytes(StandardCharsets.ISO_8859_1)), failures());
    }

    private boolean chunked() {
        return "chunked".equalsIgnoreCase(headers.map.get("transfer-encoding"));
    }

    /** Writes part of the body, as a chunk when the response is chunked. */
    public void write(ByteBuffer data, CompletionHandler completed) {
        writeHead();
        if (chunked()) {
            String size = Integer.toHexString(data.remaining()) + "\r\n";
            ByteBuffer framed = ByteBuffer.allocate(size.length() + data.remaining() + 2);
            framed.put(size.getBytes(StandardCharsets.ISO_8859_1)).put(data).put((byte) '\r').put((byte) '\n').flip();
            data = framed;
        } else {
            ByteBuffer copy = ByteBuffer.allocate(data.remaining());
            copy.put(data).flip();
            data = copy;
        }
        socket.write(data, completed != null ? completed : failures());
    }

    /** A response without a body. */
    public void send() {
        headers.put("Content-Length", "0");
        end();
    }

    /** A body of the given length read from the stream, which is closed at the end. */
    public void sendStream(InputStream in, long length) {
        headers.put("Content-Length", String.valueOf(length));
        writeHead();
        try {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                socket.write(ByteBuffer.wrap(buffer.clone(), 0, n), failures());
            }
        } catch (IOException e) {
            onError(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        end();
    }

    @Override
    public void end() {
        if (ended) {
            return;
        }
        writeHead();
        ByteBuffer last = ByteBuffer.wrap((chunked() ? "0\r\n\r\n" : "").getBytes(StandardCharsets.ISO_8859_1));
        socket.write(last, new CompletionHandler() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null) {
                    onError(ex);
                } else {
                    onStart();
                }
            }
        });
    }

    private CompletionHandler failures() {
        return new CompletionHandler() {
            @Override
            public void onCompleted(Exception ex) {
                if (ex != null) {
                    onError(ex);
                }
            }
        };
    }

    private static String reason(int statusCode) {
        switch (statusCode) {
            case 200:
                return "OK";
            case 100:
                return "Continue";
            case 404:
                return "Not Found";
            case 500:
                return "Internal Server Error";
            default:
                return "";
        }
    }
}
