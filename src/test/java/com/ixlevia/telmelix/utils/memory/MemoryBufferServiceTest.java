package com.ixlevia.telmelix.utils.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J-memory-buffer: a client stores ARGB pixels in the bound service in chunks and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class MemoryBufferServiceTest {

    @Test
    public void storesChunksAndHandsThemBack() throws RemoteException {
        MemoryBufferService service = Robolectric.buildService(MemoryBufferService.class).create().get();
        Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));

        List<Message> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            replies.add(Message.obtain(msg));
            return true;
        }));

        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        serviceMessenger.send(register);

        int[] pixels = {0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0x80FFFFFF, 0x00000000};
        for (int offset = 0; offset < pixels.length; offset += 3) {
            Bundle chunk = new Bundle();
            chunk.putInt("TOTAL_SIZE", pixels.length);
            chunk.putInt("PARAM_OFFSET", offset);
            chunk.putInt("PARAM_CHUNK_SIZE", 3);
            chunk.putIntArray("PARAM_ARGB", Arrays.copyOfRange(pixels, offset, offset + 3));
            serviceMessenger.send(Message.obtain(null, 3, chunk));
        }

        Bundle request = new Bundle();
        request.putInt("PARAM_OFFSET", 3);
        request.putInt("PARAM_CHUNK_SIZE", 3);
        serviceMessenger.send(Message.obtain(null, 4, request));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, replies.size());
        assertEquals(3, replies.get(0).what);
        assertEquals(3, replies.get(1).what);
        Message answer = replies.get(2);
        assertEquals(4, answer.what);
        int[] received = ((Bundle) answer.obj).getIntArray("PARAM_ARGB");
        assertArrayEquals(Arrays.copyOfRange(pixels, 3, 6), Arrays.copyOfRange(received, 0, 3));
    }
}
