/*
 * Lets the user build a folder for one part of a numbered clip style. The user types a style
 * number, picks start, background or end in a spinner, and Done creates <data
 * dir>/clipstyles/<number>/<part>/, reporting the outcome with toasts. For start and end parts, a
 * non-empty operations list would also be written to start.hps or end.hps in that folder.
 * saveStyle creates the list empty just before that check, though, so only the directory is made
 * before Done is shown.
 */
package com.ixlevia.telmelix.visual;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.FileIOTools;

import java.io.File;
import java.util.Vector;

import app.operations.FileSessionStore;

public class StylesBuilderActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Spinner labels, whose positions must line up with onItemSelected: 0 is start, 1 is
     * background, and any other position is end.
     */
    private final String[] typeNames = {"start", "background", "end"};
    private TextView titleView;
    /**
     * Stays START until the spinner reports a selection.
     */
    private TYPES selectedType = TYPES.START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_styles_builder);
        titleView = (TextView) findViewById(R.id.title);
        ((EditText) findViewById(R.id.style_idx)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_big_item, typeNames);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(adapter);

        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.styles_builder_close_btn).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            selectedType = TYPES.START;
        } else if (position == 1) {
            selectedType = TYPES.BACKGROUND;
        } else {
            selectedType = TYPES.END;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            saveStyle();
        } else if (v.getId() == R.id.styles_builder_close_btn) {
            finish();
        }
    }

    private void saveStyle() {
        // getStyleId shows its own toast and returns -1 for text that isn't an integer. A negative
        // number the user types also stops here, silently.
        int idx = getStyleId();
        if (idx < 0) {
            return;
        }

        // 1. create directory
        // 2. if history exists (or need to export) - save it
        String clipStyle = getStylesDir() + idx + File.separatorChar;
        if (selectedType == TYPES.START) {
            clipStyle += "start";
        } else if (selectedType == TYPES.BACKGROUND) {
            clipStyle += "background";
        } else {
            clipStyle += "end";
        }
        clipStyle += File.separatorChar;

        File base = new File(clipStyle);
        // Starts as true, so an existing directory counts as success and only a failed mkdirs on a
        // missing one aborts.
        boolean created = true;
        if (!base.exists()) {
            created = base.mkdirs();
        }
        if (!created) {
            Toast.makeText(this, "Can't create directory", Toast.LENGTH_LONG).show();
            return;
        }

        Vector<Operation> operations = new Vector<>();

        if (selectedType == TYPES.START || selectedType == TYPES.END) {
            // With an empty list no session file is touched, even for start or end.
            if (!operations.isEmpty()) {
                String session;
                if (selectedType == TYPES.START) {
                    session = "start.hps";
                } else {
                    session = "end.hps";
                }
                session = clipStyle + session;
                try {
                    // createNewFile returns false when the file already exists; the toast is
                    // shown, but the export still goes ahead and writes to that path.
                    boolean res = new File(session).createNewFile();
                    if (!res) {
                        Toast.makeText(this, "Can't create session file!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Can't create session file: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                FileSessionStore sessionStore = new FileSessionStore();
                // A failed export returns before the Done toast and shows no message here.
                if (!sessionStore.exportOperations(this, operations, session, true)) {
                    return;
                }
            }
        }

        Toast.makeText(this, "Done!", Toast.LENGTH_LONG).show();
    }

    private int getStyleId() {
        TextView v = (TextView) findViewById(R.id.style_idx);
        try {
            // Empty text, letters or a number too large for int all make parseInt throw. For
            // example, "abc" shows "Bad Style ID: ..." and returns -1.
            return Integer.parseInt(v.getText().toString());
        } catch (Exception e) {
            Toast.makeText(this, "Bad Style ID: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return -1;
        }
    }

    private static String getStylesDir() {
        Context ctx = AppCore.getAppContext();
        // Uses the application context, so the path doesn't depend on this activity's lifetime.
        return FileIOTools.getDataDirSafe(ctx) + "/clipstyles/";
    }

    private enum TYPES {
        START,
        BACKGROUND,
        END
    }

}
