/*
 * Shows the EXIF metadata of one image so the user can edit it, then writes the changes back into
 * the file. onCreate resolves the file path and content URI, builds the static label and value
 * arrays, binds the ExifView rows and calls loadExifData, which fills the rows and stores the
 * chosen orientation, flash index, white balance and date in fields. The spinner listeners and the
 * date dialog update those fields. Saving opens the URI read-write, writes every tag through
 * writeExifTags and updates the media store. If access is refused with a
 * RecoverableSecurityException, the save is retried once the user grants it.
 */
package com.ixlevia.telmelix.visual;

import android.app.RecoverableSecurityException;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.exoplayer2.metadata.scte35.FqV.uEevueBjWRHRtL;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ApiLevelUtils;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.ColorUtils;
import com.ixlevia.telmelix.utils.ExifDateParser;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.ixlevia.telmelix.visual.components.ExifView;

import androidx.activity.result.contract.ActivityResultContracts;

import logging.Logger2;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Handles clicks for every editable row and for the close and save buttons through the single
 * onClick switch.
 */
public class ExifActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Fixed denominators for the rationals that writeRationalTag builds: aperture keeps two
     * decimal places and focal length keeps three.
     */
    private static final Long APERTURE_SCALE = 100L;
    private static final Long FOCAL_LENGTH_SCALE = 1000L;
    /**
     * Fixed to Locale.US, so month names in the shown date do not depend on the device
     * language.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, Locale.US);

    /**
     * Static, but filled in onCreate, so they are only valid after the first onCreate has run.
     * FLASH_VALUES and FLASH_DESCRIPTIONS are parallel arrays of 27 entries: index i of one
     * belongs with index i of the other.
     */
    private static int[] FLASH_VALUES;
    private static String[] FLASH_DESCRIPTIONS;
    private static String[] EXPOSURE_MODES;

    /**
     * Both are taken from the intent, and onCreate derives whichever one is missing from the
     * other. Reading uses both, but saveExif uses only fileUri.
     */
    private String fileUri;
    private String filePath;
    /**
     * Holds the date being edited: loadExifData seeds it, the date dialog changes it, and
     * writeExifTags and the media-store update read it.
     */
    private Calendar calendar;
    /**
     * The stored orientation is the raw EXIF integer when loaded, but the spinner's listener
     * overwrites it with the selected position, and that value is what gets written.
     */
    private int orientation;
    private String[] orientationNames;
    private int whiteBalance;
    /**
     * Position in FLASH_VALUES; writeExifTags looks up FLASH_VALUES[flashIndex] to get the tag
     * value.
     */
    private int flashIndex;

    private ExifView dateView;
    private ExifView hiddenView;
    private ExifView orientationView;
    private ExifView makeView;
    private ExifView modelView;
    private ExifView apertureView;
    private ExifView exposureView;
    private ExifView flashView;
    private ExifView focalLengthView;
    private ExifView isoView;
    private ExifView whiteBalanceView;

    /**
     * Registered as a field initializer, which happens before the activity is started, as the
     * result API requires. Its result goes to onIntentSenderResult.
     */
    private ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), this::onIntentSenderResult);

    /**
     * Fills every row from the file. Any exception stops the fill at that point, leaving later
     * rows unset, and only resets the calendar to now.
     */
    private void loadExifData() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, orientationNames);

        ArrayAdapter<String> flashAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, FLASH_DESCRIPTIONS);
        ArrayAdapter<String> whiteBalanceAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, EXPOSURE_MODES);

        try {
            Date fileDate;
            // A null reader means nothing can be shown; the rows keep their empty state and the
            // calendar keeps the time set in onCreate.
            ExifInterface exif = FileIOTools.getExifForReading(filePath, fileUri);
            if (exif == null) {
                return;
            }
            String fileDateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (fileDateStr != null) {
                // Slashes become colons before parsing, so a date written as "2020/01/02 10:00:00"
                // is parsed as "2020:01:02 10:00:00".
                fileDate = ExifDateParser.parse(fileDateStr.replace("/", ":"));
            } else {
                // With no date tag, the current time is shown, and it is written on save.
                fileDate = new Date(System.currentTimeMillis());
            }
            dateView.setValue(DATE_FORMAT.format(fileDate));
            calendar.setTime(fileDate);

            // The EXIF value is used directly as the spinner position, with 0 when the tag is
            // absent.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            orientationView.setSpinnerAdapter(spinnerAdapter, orientation);
            // Each listener only copies the selected position into its field. Nothing is written
            // until save.
            orientationView.setSpinnerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    orientation = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            if (make == null) {
                make = "Unknown";
            }
            makeView.setValue(make);

            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (model == null) {
                model = "Unknown";
            }
            modelView.setValue(model);

            String aperture = exif.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            int[] val;
            if (aperture != null) {
                val = parseRational(aperture);
                if (val == null) {
                    apertureView.setValue(aperture);
                } else {
                    apertureView.setValue(Float.toString((float) val[0] / (float) val[1]));
                }
            } else {
                apertureView.setValue("Unknown");
            }

            String exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            if (exposureTime != null) {
                exposureView.setValue(exposureTime);
            } else {
                exposureView.setValue("Unknown");
            }

            String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            if (iso == null) {
                iso = "Unknown";
            }
            isoView.setValue(iso);

            String flashStr = exif.getAttribute(ExifInterface.TAG_FLASH);
            int flash = 0;
            if (flashStr != null) {
                // A non-numeric flash tag throws here, and the catch ends the load.
                flash = Integer.parseInt(flashStr);
            }
            // Linear search for the stored flash value. For example, flash 16 gives flashIndex 8.
            // With no match, the loop ends with flashIndex equal to FLASH_VALUES.length.
            flashIndex = 0;
            for (int val1 : FLASH_VALUES) {
                if (val1 == flash) {
                    break;
                }
                flashIndex++;
            }


            // An unmatched flash value shows the first entry, but flashIndex itself keeps the
            // value from the loop until the user picks an item.
            flashView.setSpinnerAdapter(flashAdapter, flashIndex >= FLASH_VALUES.length ? 0 : flashIndex);
            flashView.setSpinnerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    flashIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // -1.0 works as the sentinel for a missing focal-length tag, so the row then shows
            // "Unknown".
            float focalLength = (float) exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, -1.0);
            if (focalLength != -1.0) {
                focalLengthView.setValue(String.valueOf(focalLength));
            } else {
                focalLengthView.setValue("Unknown");
            }

            String wb = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            // The white-balance tag value is used as the position in EXPOSURE_MODES, with 0 when
            // it is absent.
            whiteBalance = wb != null ? Integer.parseInt(wb) : 0;
            whiteBalanceView.setSpinnerAdapter(whiteBalanceAdapter, whiteBalance);
            whiteBalanceView.setSpinnerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    whiteBalance = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Logger2.logError(e);
            // Keeps the date dialog usable after a failed read by starting it at the current time.
            calendar.setTime(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * The request launched from requestRecoverableAccess returns here. Any result other than
     * RESULT_OK drops the save without a message.
     */
    private void onIntentSenderResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // retry saving
            clearFocusAndSave();
        }
    }

    /**
     * Only called after saveExif has checked that e is a RecoverableSecurityException. It launches
     * the system prompt that asks the user to grant write access to this URI.
     */
    private void requestRecoverableAccess(Exception e) {
        try {
            IntentSender sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
            IntentSenderRequest request = new IntentSenderRequest.Builder(sender).build();
            intentSenderLauncher.launch(request);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Copies the picker fields into the calendar while leaving its seconds and milliseconds as
     * they were, then refreshes the shown date.
     */
    private void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, DialogInterface dialogInterface,
                               int whichButton) {
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        dateView.setValue(DATE_FORMAT.format(calendar.getTime()));
    }

    /**
     * Takes focus off each editable row before saveExif reads their values with getValue.
     * onIntentSenderResult also uses this as the retry path.
     */
    private void clearFocusAndSave() {
        makeView.clearFocus();
        modelView.clearFocus();
        apertureView.clearFocus();
        isoView.clearFocus();
        exposureView.clearFocus();
        focalLengthView.clearFocus();
        saveExif();
    }

    /**
     * The activity finishes only when the descriptor opened and every step succeeded; on an
     * exception it stays open.
     */
    private void saveExif() {
        ParcelFileDescriptor pfd = null;
        try {
            // Opened "rw" because ExifInterface rewrites the file in place through the descriptor.
            pfd = AppCore.getAppContext().getContentResolver().openFileDescriptor(Uri.parse(fileUri), "rw");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                ExifInterface exif = new ExifInterface(fd);
                writeExifTags(exif);
                // Passes the orientation converted to degrees and the edited time to the media
                // store, so its record matches the new tags.
                FileUtils.updateMediaStoreImage(this, Uri.parse(fileUri), BitmapUtils.exifOrientationToDegrees(orientation), calendar.getTimeInMillis());
                finish();
            }
        } catch (Exception e) {
            Logger2.logError(e);

            // RecoverableSecurityException only exists from Android Q on. The prompt is posted to
            // the UI thread before the launcher is used.
            if (ApiLevelUtils.isAndroidQOrLater() &&
                e instanceof RecoverableSecurityException) {
                runOnUiThread(() -> requestRecoverableAccess(e));
            }
        } finally {
            // Runs on every path, including a null descriptor and the retry path.
            FileIOTools.close(pfd);
        }
    }

    /**
     * Writes the edited values to the exif metadata.
     * Make, Model, Aperture, Iso, Exposure and Focal Length are skipped when empty or "Unknown".
     */
    private void writeExifTags(ExifInterface exif) throws IOException {
        // The date is written in the EXIF "yyyy:MM:dd HH:mm:ss" form.
        exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(calendar.getTime()));
        // The orientation, flash and white-balance values are always written, even when the user
        // did not change them.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));

        writeStringTag(exif, ExifInterface.TAG_MAKE, makeView);
        writeStringTag(exif, ExifInterface.TAG_MODEL, modelView);

        writeRationalTag(exif, ExifInterface.TAG_APERTURE_VALUE, apertureView, APERTURE_SCALE);

        writeStringTag(exif, ExifInterface.TAG_ISO_SPEED_RATINGS, isoView);
        writeStringTag(exif, ExifInterface.TAG_EXPOSURE_TIME, exposureView);
        writeRationalTag(exif, ExifInterface.TAG_FOCAL_LENGTH, focalLengthView, FOCAL_LENGTH_SCALE);

        // Converts the spinner position back to the stored EXIF value through the parallel array.
        exif.setAttribute(ExifInterface.TAG_FLASH, String.valueOf(FLASH_VALUES[flashIndex]));
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, String.valueOf(whiteBalance));

        exif.saveAttributes();
    }

    /**
     * Writes the row's text as it is. It is skipped when the text equals the
     * uEevueBjWRHRtL.ewaITmAPFKiR constant or "Unknown" in any case. A failure is logged and the
     * other tags are still written.
     */
    private void writeStringTag(ExifInterface exif, String tag, ExifView view) {
        try {
            // getValue is called up to three times; each call must return the same text.
            if (!view.getValue().equals(uEevueBjWRHRtL.ewaITmAPFKiR) &&
                !"Unknown".equalsIgnoreCase(view.getValue())) {
                exif.setAttribute(tag, view.getValue());
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Turns a decimal entry into numerator/scale. The product is truncated by the int cast, not
     * rounded. A number that cannot be parsed is logged and skipped.
     */
    private void writeRationalTag(ExifInterface exif, String tag, ExifView view, long scale) {
        try {
            if (!view.getValue().equals("") &&
                !"Unknown".equalsIgnoreCase(view.getValue())) {
                // For example, aperture "4.5" with scale 100 gives "450/100", and focal length
                // "35" with scale 1000 gives "35000/1000".
                String value = ((int) (Float.parseFloat(view.getValue()) * scale)) +
                        "/" +
                        scale;
                exif.setAttribute(tag, value);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Starts both pickers from the calendar. Only OK calls onDateTimeSet, and Cancel leaves the
     * calendar unchanged.
     */
    private void showDateTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.layout_datetime_picker, null);
        DatePicker datePicker = view.findViewById(R.id.date_picker);
        // A null listener means the calendar changes only when OK is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        TimePicker timePicker = view.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, (dialog, whichButton) -> onDateTimeSet(datePicker, timePicker, dialog, whichButton));

        builder.show();
    }

    /**
     * Parses "numerator/denominator" or a decimal number into a numerator and denominator pair.
     * Returns null for any other format.
     */
    public static int[] parseRational(String rational) {
        // "28/10" gives {28, 10}. Parts that are not numbers throw NumberFormatException to the
        // caller.
        String[] parts = rational.split("/");
        if (parts.length == 2) {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }

        // Decimal form: the digits are joined, and the denominator is 10 raised to the number of
        // decimals. "2.8" gives {28, 10} and "1.25" gives {125, 100}. A whole number such as "5"
        // has one part and returns null.
        parts = rational.split("\\.");
        if (parts.length == 2) {
            int[] result = new int[]{Integer.parseInt(parts[0] + parts[1]), 10};
            for (int i = 0; i < parts[1].length() - 1; i++) {
                result[1] *= 10;
            }
            return result;
        }

        return null;
    }

    /**
     * Every exit, including close, back and up, reports RESULT_OK to the caller, not only a
     * successful save.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyThemeByUiMode(this);

        setContentView(R.layout.layout_exif);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Starts at the current time; loadExifData replaces it with the file's date when it can.
        this.calendar = Calendar.getInstance();
        this.filePath = getIntent().getStringExtra("FILE_PATH");
        this.fileUri = getIntent().getStringExtra("FILE_URI");

        // If only the URI is given, the path is derived from it. If the URI is missing, it is
        // looked up from the path, and fileUri stays null when no media-store entry is found.
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileUri)) {
            filePath = FileUtils.getFilePath(this, Uri.parse(fileUri));
        } else if (TextUtils.isEmpty(fileUri)) {
            // A null fileUri here makes Uri.parse in saveExif throw, and the catch there only logs
            // it.
            Uri uri = FileUtils.getMediaStoreUri(this, filePath, false);
            fileUri = uri != null ? uri.toString() : null;
        }

        ColorUtils.applyColors(this);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back_button);
        supportActionBar.setTitle(R.string.edit_object_param);

        // Must be assigned before loadExifData runs, because loading reads all three arrays.
        FLASH_VALUES = new int[]{0, 1, 5, 7, 8, 9, 13, 15, 16, 20, 24, 25, 29, 31, 32, 48, 65, 69, 71,
                                73, 77, 79, 80, 88, 89, 93, 95};
        FLASH_DESCRIPTIONS = new String[]{
                "No Flash",
                "Fired",
                "Fired, Return not detected",
                "Fired, Return detected",
                "On, Did not fire",
                "On, Fired",
                "On, Return not detected",
                "On, Return detected",
                "Off, Did not fire",
                "Off, Did not fire, Return not detected",
                "Auto, Did not fire",
                "Auto, Fired",
                "Auto, Fired, Return not detected",
                "Auto, Fired, Return detected",
                "No flash function",
                "Off, No flash function",
                "Fired, Red-eye reduction",
                "Fired, Red-eye reduction, Return not detected",
                "Fired, Red-eye reduction, Return detected",
                "On, Red-eye reduction",
                "On, Red-eye reduction, Return not detected",
                "On, Red-eye reduction, Return detected",
                "Off, Red-eye reduction",
                "Auto, Did not fire, Red-eye reduction",
                "Auto, Fired, Red-eye reduction",
                "Auto, Fired, Red-eye reduction, Return not detected",
                "Auto, Fired, Red-eye reduction, Return detected"
        };

        // Used as the labels for the white-balance spinner; the selected position is the value
        // written to the tag.
        EXPOSURE_MODES = new String[] {"Auto", "Manual"};

        Resources resources = getResources();
        // Nine labels, so spinner positions 0 to 8. An orientation tag value above 8 has no label.
        orientationNames = new String[]{
                resources.getString(R.string.do_not_rotate),
                resources.getString(R.string.rotate_flip_vertical),
                resources.getString(R.string.rotate_flip_horizontal),
                "180",
                resources.getString(R.string.rotate_flip),
                resources.getString(R.string.transpose),
                "90",
                resources.getString(R.string.transverse),
                "270",
        };

        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);

        ExifView pathView = findViewById(R.id.exif_file_path);
        pathView.setLabel(R.string.exif_file_path);
        pathView.setValue(filePath);

        dateView = findViewById(R.id.exif_date);
        dateView.setLabel(R.string.file_date);
        dateView.setValueOnClickListener(this);

        // Bound and labelled but kept GONE, so it takes no space in the layout.
        hiddenView = findViewById(R.id.exif_hidden_view);
        hiddenView.setLabel(R.string.hidden_view);
        hiddenView.setVisibility(View.GONE);

        orientationView = findViewById(R.id.exif_orientation);
        orientationView.setLabel(R.string.exif_ob_orientation);
        orientationView.setSpinnerVisible(true);

        makeView = findViewById(R.id.exif_make);
        makeView.setLabel(R.string.exif_make);
        makeView.setValueOnClickListener(this);

        modelView = findViewById(R.id.exif_model);
        modelView.setLabel(R.string.exif_model);
        modelView.setValueOnClickListener(this);

        apertureView = findViewById(R.id.exif_aperture);
        apertureView.setLabel(R.string.exif_aperture);
        apertureView.setValueOnClickListener(this);
        apertureView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        exposureView = findViewById(R.id.exif_exposure);
        exposureView.setLabel(R.string.exif_exposure_time);
        exposureView.setValueOnClickListener(this);
        exposureView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        flashView = findViewById(R.id.exif_flash);
        flashView.setLabel(R.string.exif_flash_mode);
        flashView.setValueOnClickListener(this);
        flashView.setSpinnerVisible(true);

        focalLengthView = findViewById(R.id.exif_focal_length);
        focalLengthView.setLabel(R.string.exif_ob_focal_length);
        focalLengthView.setValueOnClickListener(this);
        focalLengthView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        isoView = findViewById(R.id.exif_iso);
        isoView.setLabel(R.string.exif_ob_iso);
        isoView.setValueOnClickListener(this);
        isoView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);

        whiteBalanceView = findViewById(R.id.exif_white_balance);
        whiteBalanceView.setLabel(R.string.exif_exposure_mode);
        whiteBalanceView.setValueOnClickListener(this);
        whiteBalanceView.setSpinnerVisible(true);

        // Runs last, because it needs the arrays, the calendar and every bound view.
        loadExifData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes each click by view id: date rows open the dialog, text rows become editable, and the
     * close and save buttons end or save. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exif_date:
                showDateTimeDialog();
                break;
            case R.id.exif_make:
                makeView.setEditTextVisible(true);
                break;
            case R.id.exif_model:
                modelView.setEditTextVisible(true);
                break;
            case R.id.exif_aperture:
                apertureView.setEditTextVisible(true);
                break;
            case R.id.exif_iso:
                isoView.setEditTextVisible(true);
                break;
            case R.id.exif_exposure:
                exposureView.setEditTextVisible(true);
                break;
            case R.id.exif_focal_length:
                focalLengthView.setEditTextVisible(true);
                break;
            case R.id.close_button:
                finish();
                break;
            case R.id.save_button:
                clearFocusAndSave();
                break;
        }
    }
}
