/* Stand-in for AndroidAsync (an AAR, reached here under other names): what receives a connection's incoming data. The Adapter treats whatever arrives as a request and answers it through onRequest, which by default does nothing. */
package unnamed;

import java.nio.ByteBuffer;

public interface RequestCallbacks {
    void onData(AsyncSocket socket, ByteBuffer data);

    class Adapter implements RequestCallbacks {
        @Override
        public void onData(AsyncSocket socket, ByteBuffer data) {
            onRequest(null, new BaseResponse(socket, null) {
                @Override
                public void onStart() {
                }

                @Override
                public void onError(Exception e) {
                    socket.close();
                }
            });
        }

        public void onRequest(ServerRequest request, ServerResponse response) {
        }
    }
}
