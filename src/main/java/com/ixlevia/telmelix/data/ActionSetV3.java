package com.ixlevia.telmelix.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixlevia.telmelix.core.AppCore;

import java.io.Serializable;
import java.util.Vector;

import app.model.MiniatureModel;
import app.model.MiniatureModelOmicron;

/**
 * A saved set of operations that can be applied again in one step. ActionSetManager writes it
 * with Java serialization to a .actionSet file; its id is given anew each run, and the time it
 * was last used is kept in the preferences under LAST_USED_SET:id. The last icon is not
 * serialized: it is kept in memory, or read back from the file it was saved to.
 */
public class ActionSetV3 implements Miniature, Serializable {
    private static final long serialVersionUID = 3L;

    private transient int id = -1;
    private final String name;
    private final Vector<Operation> operations;
    private String fileName;
    private transient Bitmap lastIcon;
    private String lastIconPath = "";

    public ActionSetV3(String name, Vector<Operation> operations) {
        this.name = name;
        this.operations = operations;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Vector<Operation> getOperations() {
        return operations;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLastUsed() {
        return AppCore.getPreferences().getLongWithDefault("LAST_USED_SET:" + id, 0L);
    }

    public void setLastUsed() {
        AppCore.getPreferences().putLong("LAST_USED_SET:" + id, System.currentTimeMillis());
    }

    public Bitmap getLastIcon() {
        if (lastIcon == null && !TextUtils.isEmpty(lastIconPath)) {
            lastIcon = BitmapFactory.decodeFile(lastIconPath);
        }
        return lastIcon;
    }

    public void setLastIcon(Bitmap icon, String iconPath) {
        this.lastIcon = icon;
        this.lastIconPath = iconPath;
    }

    @Override
    public int getPackId() {
        return 0;
    }

    @Override
    public MiniatureModel getModel() {
        return new MiniatureModelOmicron(id);
    }

    @Override
    public boolean isFavorite() {
        return AppCore.getPreferences().getBooleanByDefault("FAVORITE:" + id, "");
    }

    @Override
    public void removeFromFavorite() {
        AppCore.getPreferences().putString("FAVORITE:" + id, "0");
    }
}
