/*
 * Holds one int array of ARGB pixels for a single bound client and moves it in chunks over
 * Messenger messages. The client registers with what 1 and unregisters with what 2. It uploads
 * chunks with what 3, and each one is answered by an empty what 3 message. It downloads chunks
 * with what 4, and each one is answered by a what 4 message that carries the data. Uploads and
 * downloads are ignored until a client is registered, and any failure drops the registration.
 */
package com.ixlevia.telmelix.utils.memory;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MemoryBufferService extends Service {
    private Messenger clientMessenger;

    /**
     * Allocated by receiveChunk with TOTAL_SIZE entries, and dropped once the chunk that ends at
     * its last index has been sent.
     */
    private int[] argbBuffer;
    private int[] chunkBuffer;

    final Messenger messenger;

    /**
     * Built in the constructor with no Looper argument, so it runs on the thread that creates the
     * service and handles one message at a time.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 1: register client, 2: unregister client, 3: receive a chunk, 4: send a chunk
            switch (msg.what) {
                case 1:
                    clientMessenger = msg.replyTo;
                    break;
                case 2:
                    clientMessenger = null;
                    break;
                case 4:
                    sendChunk(msg);
                    break;
                case 3:
                    receiveChunk(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public MemoryBufferService() {
        messenger = new Messenger(new IncomingHandler());
    }

    private void sendChunk(Message msg) {
        if (clientMessenger == null) {
            return;
        }

        Bundle requestData = (Bundle) msg.obj;
        if (requestData == null || !requestData.containsKey("PARAM_OFFSET") || !requestData.containsKey("PARAM_CHUNK_SIZE")) {
            return;
        }

        int offset = 0;
        int chunkSize = 0;
        try {
            if (chunkBuffer == null) {
                // Allocated once and reused. A chunkSize above 102400 makes arraycopy throw, and
                // the catch then unregisters the client.
                chunkBuffer = new int[102400];
            }

            offset = requestData.getInt("PARAM_OFFSET");
            chunkSize = requestData.getInt("PARAM_CHUNK_SIZE");
            System.arraycopy(argbBuffer, offset, chunkBuffer, 0, chunkSize);

            Bundle bundle = new Bundle();
            // The whole 102400-entry array is sent, so the client should read only the first
            // chunkSize values.
            bundle.putIntArray("PARAM_ARGB", chunkBuffer);

            Message sendMsg = Message.obtain(null, 4, 0, 0, bundle);
            clientMessenger.send(sendMsg);
        } catch (RemoteException e) {
            clientMessenger = null;
        } catch (Exception e) {
            clientMessenger = null;
        } finally {
            // release the buffer once its last chunk has been handed out
            if (argbBuffer != null && offset + chunkSize == argbBuffer.length) {
                argbBuffer = null;
            }
        }
    }

    private void receiveChunk(Message msg) {
        if (clientMessenger == null) {
            return;
        }

        Bundle data = (Bundle) msg.obj;
        if (data == null || !data.containsKey("PARAM_ARGB") || !data.containsKey("TOTAL_SIZE") ||
                !data.containsKey("PARAM_OFFSET") || !data.containsKey("PARAM_CHUNK_SIZE")) {
            return;
        }

        try {
            int size = data.getInt("TOTAL_SIZE");
            int offset = data.getInt("PARAM_OFFSET");
            int chunkSize = data.getInt("PARAM_CHUNK_SIZE");
            int[] chunk = data.getIntArray("PARAM_ARGB");

            // A TOTAL_SIZE that differs from the current length starts a fresh buffer and discards
            // any chunks already received.
            if (argbBuffer == null || argbBuffer.length != size) {
                argbBuffer = new int[size];
            }

            // transfer the chunk data to the destination buffer
            System.arraycopy(chunk, 0, argbBuffer, offset, chunkSize);
            clientMessenger.send(Message.obtain(null, 3, 0, 0));
        } catch (RemoteException e) {
            clientMessenger = null;
        } catch (Exception e) {
            clientMessenger = null;
        }

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
