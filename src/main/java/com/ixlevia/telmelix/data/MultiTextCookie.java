/*
 * Holds a list of TextCookie layers, the index of the selected one, an optional
 * MaskAlgorithmCookie, a uuid and a transient vector of other MultiTextCookie instances kept as
 * history. It travels three ways: Java serialization, which skips the transient history; Android
 * Parcel, which carries only the list, mask cookie and index; and a Gson deserializer that can
 * fill an empty layer text from fallback keys. Equality and hash look only at the text list and
 * the mask cookie, so selection, uuid and history do not affect them.
 */
package com.ixlevia.telmelix.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;

import java.util.Objects;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public class MultiTextCookie implements Serializable, Parcelable {
    private static final long serialVersionUID = 1230931110877123577L;

    /**
     * The list constructors keep the caller's list itself, so later changes the caller makes to it
     * show here.
     */
    private final List<TextCookie> mTextCookieList;
    /**
     * Not range-checked anywhere here; getSelectedTextCookie throws when it is outside the list.
     */
    private int selectedIndex = 0;
    private String uuid;
    private transient Vector<MultiTextCookie> history;
    private MaskAlgorithmCookie maskAlgorithmCookie;

    public MultiTextCookie(TextCookie textCookie) {
        mTextCookieList = new ArrayList<>();
        mTextCookieList.add(textCookie);
        selectedIndex = 0;
    }

    public MultiTextCookie(List<TextCookie> textCookieList, int selectedIndex) {
        mTextCookieList = textCookieList;
        this.selectedIndex = selectedIndex;
    }

    public MultiTextCookie(List<TextCookie> textCookieList, int selectedIndex, MaskAlgorithmCookie maskAlgorithmCookie) {
        mTextCookieList = textCookieList;
        this.selectedIndex = selectedIndex;
        this.maskAlgorithmCookie = maskAlgorithmCookie;
    }

    /**
     * Reads in the same order writeToParcel writes: list, mask cookie, index. uuid and history are
     * not carried and come back null.
     */
    protected MultiTextCookie(Parcel in) {
        mTextCookieList = in.createTypedArrayList(TextCookie.CREATOR);
        maskAlgorithmCookie = in.readParcelable(MaskAlgorithmCookie.class.getClassLoader());
        selectedIndex = in.readInt();
    }

    public static final Creator<MultiTextCookie> CREATOR = new Creator<MultiTextCookie>() {
        @Override
        public MultiTextCookie createFromParcel(Parcel in) {
            return new MultiTextCookie(in);
        }

        @Override
        public MultiTextCookie[] newArray(int size) {
            return new MultiTextCookie[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiTextCookie multiTextCookie = (MultiTextCookie) o;

        // Two null mask cookies count as equal; one null and one set do not.
        if (maskAlgorithmCookie != null && !maskAlgorithmCookie.equals(multiTextCookie.maskAlgorithmCookie) ||
            maskAlgorithmCookie == null && multiTextCookie.maskAlgorithmCookie != null) {
            return false;
        }

        return Objects.equals(mTextCookieList, multiTextCookie.mTextCookieList);
    }

    /**
     * Returns a fresh vector and leaves the stored history untouched: with 3 entries it returns
     * the first 2; with none, or a null history (replaced by an empty one first), it returns an
     * empty vector.
     */
    public Vector<MultiTextCookie> getHistory() {
        if (history == null) {
            history = new Vector<>();
        } else if (!history.isEmpty()) {
            return new Vector<>(history.subList(0, history.size() - 1));
        }

        return new Vector<>();
    }

    public MaskAlgorithmCookie getMaskAlgorithmCookie() {
        return maskAlgorithmCookie;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public TextCookie getSelectedTextCookie() {
        return mTextCookieList.get(selectedIndex);
    }

    public List<TextCookie> getTextCookieList() {
        return mTextCookieList;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * True when every layer's text is empty, and also for an empty list; isEmptyText below
     * performs the same check.
     */
    public boolean isEmpty() {
        for (TextCookie textCookie : mTextCookieList) {
            if (!textCookie.getText().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public boolean isEmptyText() {
        for (TextCookie textCookie : mTextCookieList) {
            if (!textCookie.getText().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the list, a subset of what equals compares, so equal objects still hash alike.
        return mTextCookieList != null ? mTextCookieList.hashCode() : 0;
    }

    public void setHistory(Vector<MultiTextCookie> history) {
        this.history = history;
    }

    public void setMaskAlgorithmCookie(MaskAlgorithmCookie maskAlgorithmCookie) {
        this.maskAlgorithmCookie = maskAlgorithmCookie;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * mTextCookieList must be present, or get returns null and the read fails. selectedIndex
     * defaults to 0, the mask cookie is set only when its key exists, and uuid is never read.
     */
    public static class Deserializer implements JsonDeserializer<MultiTextCookie> {
        @Override
        public MultiTextCookie deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            List<TextCookie> list = new ArrayList<>();

            JsonObject jsonObject = json.getAsJsonObject();
            for (JsonElement item : jsonObject.get("mTextCookieList").getAsJsonArray()) {
                TextCookie textCookie = context.deserialize(item, TextCookie.class);
                // A layer whose text came back null or empty takes it from key "a", or else "b",
                // of the same item object; with neither it stays as loaded.
                if (TextUtils.isEmpty(textCookie.getText())) {
                    JsonObject itemObject = item.getAsJsonObject();
                    if (itemObject.has("a")) {
                        textCookie.setText(itemObject.get("a").getAsString());
                    } else if (itemObject.has("b")) {
                        textCookie.setText(itemObject.get("b").getAsString());
                    }
                }
                list.add(textCookie);
            }

            int selectedIndex = 0;
            if (jsonObject.has("selectedIndex")) {
                selectedIndex = jsonObject.get("selectedIndex").getAsInt();
            }

            if (jsonObject.has("maskAlgorithmCookie")) {
                MaskAlgorithmCookie maskAlgorithmCookie = context.deserialize(jsonObject.get("maskAlgorithmCookie"), MaskAlgorithmCookie.class);
                return new MultiTextCookie(list, selectedIndex, maskAlgorithmCookie);
            }

            return new MultiTextCookie(list, selectedIndex);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeTypedList(mTextCookieList);
        dest.writeParcelable(maskAlgorithmCookie, flags);
        dest.writeInt(selectedIndex);
    }

    /**
     * True as soon as any layer reports an animation; false for an empty list.
     */
    public boolean hasAnimation() {
        for (TextCookie textCookie : mTextCookieList) {
            if (textCookie.hasAnimation()) {
                return true;
            }
        }

        return false;
    }

    /**
     * One array entry per layer, in list order, each built by that layer's own makeJSON.
     */
    public JSONArray makeJSON() {
        JSONArray json = new JSONArray();

        for (TextCookie cookie : mTextCookieList) {
            json.put(cookie.makeJSON());
        }
        return json;
    }
}
