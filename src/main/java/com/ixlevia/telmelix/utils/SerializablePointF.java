package com.ixlevia.telmelix.utils;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A PointF that goes through Java serialization, as SerializableRectF does for RectF.
 */
public class SerializablePointF extends PointF implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializablePointF(PointF point) {
        super(point.x, point.y);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        x = in.readFloat();
        y = in.readFloat();
    }
}
