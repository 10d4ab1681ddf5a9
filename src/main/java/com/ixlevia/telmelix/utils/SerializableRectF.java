package com.ixlevia.telmelix.utils;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A RectF that cookies can keep through Java serialization: its four edges are written and read
 * explicitly, since RectF itself is not Serializable.
 */
public class SerializableRectF extends RectF implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializableRectF() {
    }

    public SerializableRectF(RectF rect) {
        super(rect);
    }

    public SerializableRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }
}
