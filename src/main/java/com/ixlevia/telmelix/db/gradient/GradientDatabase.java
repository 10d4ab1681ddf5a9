package com.ixlevia.telmelix.db.gradient;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.gradient.GradientRepository;

/**
 * The gradient database: one {@code gradient} table of the user's custom gradients
 * (GradientDatabase_Impl builds it), reached through {@link #gradientDao()}.
 */
public abstract class GradientDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "gradients.db";

    private static volatile GradientDatabase instance;

    public abstract GradientRepository gradientDao();

    /**
     * Builds the database once, on the application context, so the cached instance holds no
     * activity.
     */
    public static GradientDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (GradientDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), GradientDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
