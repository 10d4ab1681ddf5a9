package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.MappingException;
import com.nornera.android.core.private_.VersionedStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Versioned, encrypted storage of the optional profile fields: birth date, gender and age range.
 * An unset field is null, Gender.UNDEFINED or AGE_UNDEFINED.
 */
@ApiAccess
public class UserProfile extends VersionedStorage
{
    /**
     * Passed to the base storage. onUpgrade and onDowngrade are empty, so changing this runs no
     * migration here.
     */
    private static final int VERSION = 0;

    private static final String UNIQUE_NAME = "UserProfile";

    private static final boolean CRYPTOGRAPHY_ENABLED = true;

    /**
     * These are the strings written to and read from the "gender" JSON field. genderFromValue maps
     * any other string to UNDEFINED.
     */
    private static final String VALUE_GENDER_MALE = "masculine";
    private static final String VALUE_GENDER_FEMALE = "feminine";
    private static final String VALUE_GENDER_UNDEFINED = "undefined";

    /**
     * Zero marks an unset age. setAgeRange raises negative values to it, and parseToJSON leaves
     * out a bound equal to it.
     */
    public static final int AGE_UNDEFINED = 0;

    private static final long serialVersionUID = -1436729049804573382L;
    private Date birthDate;
    private Gender gender;
    private int minAge;
    private int maxAge;

    /**
     * Day precision only, so the time of day is dropped both in the stored string and in equals.
     * Locale.ENGLISH keeps the output the same whatever the device locale.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    // ==========================================
    public UserProfile()
    {
        // All fields are unset. This is the blank instance that restore fills and clear works on.
        this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    // ==========================================

    public UserProfile(Gender gender, Date birthDate)
    {
        this(gender, birthDate, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    // ==========================================

    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    // ==========================================

    public UserProfile(Gender gender, Date birthDate, int minAge, int maxAge)
    {
        // Goes through the setters so every constructor normalizes the same way. A null gender
        // becomes UNDEFINED, a future birth date becomes null, and negative ages become
        // AGE_UNDEFINED.
        super(VERSION, CRYPTOGRAPHY_ENABLED);

        setGender(gender);
        setBirthDate(birthDate);
        setAgeRange(minAge, maxAge);
    }

    // ==========================================

    /**
     * <p>Retrieves the profile saved on the device.</p>
     *
     * @param context The application context
     * @return retrieved profile, or null if it could not be restored.
     */
    public static UserProfile getSavedProfile(Context context)
    {
        UserProfile profile = new UserProfile();
        if (!profile.restore(context))
            return null;
        return profile;
    }

    // ==========================================

    /**
     * <p>Helper function to clear the profile saved. This will set all the information to UNDEFINED / null.</p>
     *
     * @param context The application context
     * @return whether the profile has been cleared
     */
    public static boolean clearSavedProfile(Context context)
    {
        // Clears through a fresh instance, so the fields of other live instances are left
        // unchanged.
        UserProfile profile = new UserProfile();
        return profile.clear(context);
    }

    // ==========================================

    @Override
    public boolean save(Context context)
    {
        return super.save(context);
    }

    // ==========================================

    @Override
    public boolean restore(Context context)
    {
        return super.restore(context);
    }

    // ==========================================

    @Override
    public boolean clear(Context context)
    {
        boolean result = super.clear(context);

        // Fields are reset only when the stored copy was cleared. If that fails, this object stays
        // as it was.
        if (result)
        {
            birthDate = null;
            gender = Gender.UNDEFINED;
            minAge = AGE_UNDEFINED;
            maxAge = AGE_UNDEFINED;
        }

        return result;
    }


    // ==========================================

    @Override
    protected void onUpgrade(int oldVersion, String path)
    {
    }

    // ==========================================

    @Override
    protected void onDowngrade(int oldVersion, String path)
    {
    }

    // ==========================================

    public boolean isSaved(Context context)
    {
        // Uses equals, so birth dates match by calendar day. Returns false when nothing could be
        // restored.
        return this.equals(UserProfile.getSavedProfile(context));
    }

    // ==========================================

    /**
     * @return true if a birth date, a gender or a complete age range is defined.
     */
    public boolean isValid()
    {
        // An age range counts only when both bounds are set. For example, (18, 0) alone does not
        // make the profile valid.
        return (birthDate != null || gender != Gender.UNDEFINED || (minAge > AGE_UNDEFINED && maxAge > AGE_UNDEFINED));
    }

    // ==========================================

    public Date getBirthdate()
    {
        return birthDate;
    }

    // ==========================================

    public String getFormattedBirthDate()
    {
        return sDateFormat.format(birthDate);
    }

    // ==========================================

    public Gender getGender()
    {
        return gender;
    }

    // ==========================================

    public int getMaxAge()
    {
        return maxAge;
    }

    // ==========================================

    public int getMinAge()
    {
        return minAge;
    }

    // ==========================================

    private boolean compareDates(Date dateA, Date dateB)
    {
        // Two dates are equal when they format to the same MM/dd/yyyy. For example, 09:00 and
        // 17:30 on the same day match.
        return sDateFormat.format(dateA).equals(sDateFormat.format(dateB));
    }

    // ==========================================

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfile profile = (UserProfile) o;
        // A null date matches only another null. Two non-null dates are compared by day, not by
        // millisecond.
        if (birthDate != null ? profile.birthDate == null || !compareDates(birthDate, profile.birthDate) : profile.birthDate != null) return false;
        if (gender != profile.gender) return false;
        if (minAge != profile.minAge) return false;
        return maxAge == profile.maxAge;


    }

    // ==========================================

    @Override
    public int hashCode()
    {
        int result = birthDate != null ? sDateFormat.format(birthDate).hashCode() : 0;
        result = 31 * result + minAge;
        result = 31 * result + maxAge;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        return result;
    }

    // ==========================================

    @Override
    public String toString()
    {
        return String.format(Locale.US, "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
                             birthDate != null ? sDateFormat.format(birthDate) : null,
                             gender, minAge, maxAge);
    }

    // ==========================================

    public void setBirthDate(Date birthDate)
    {
        // A date after the current time is replaced by null rather than stored. A date equal to
        // now is kept.
        if (birthDate != null && birthDate.getTime() > System.currentTimeMillis())
            this.birthDate = null;
        else
            this.birthDate = birthDate;
    }

    // ==========================================

    public void setGender(Gender gender)
    {
        this.gender = gender == null ? Gender.UNDEFINED : gender;
    }

    // ==========================================

    public void setAgeRange(int minAge, int maxAge)
    {
        // Each bound is clamped on its own. For example, (-5, 30) becomes (0, 30).
        this.minAge = Math.max(AGE_UNDEFINED, minAge);
        this.maxAge = Math.max(AGE_UNDEFINED, maxAge);
    }

    // ==========================================

    @Override
    public String getUniqueName()
    {
        return UNIQUE_NAME;
    }

    // ==========================================

    @Override
    public JSONObject parseToJSON() throws MappingException
    {
        JSONObject json = new JSONObject();

        try
        {
            // Unset fields are left out of the JSON instead of being written as defaults.
            // parseFromJSON reads a missing key back as the unset value.
            if (birthDate != null)
            {
                json.put(Fields.BIRTHDATE, getFormattedBirthDate());
            }

            if (gender != null && gender != Gender.UNDEFINED)
            {
                json.put(Fields.GENDER, gender.getValue());
            }

            if (minAge > AGE_UNDEFINED)
            {
                json.put(Fields.MIN_AGE, minAge);
            }

            if (maxAge > AGE_UNDEFINED)
            {
                json.put(Fields.MAX_AGE, maxAge);
            }

            return json;

        } catch (JSONException e)
        {
            throw new MappingException("UserProfile mapping has failed", e);
        }
    }

    // ==========================================

    @Override
    public void parseFromJSON(JSONObject data) throws MappingException
    {
        try
        {
            // Every field is overwritten, including those with missing keys, so no earlier state
            // survives a restore.
            minAge = data.optInt(Fields.MIN_AGE, AGE_UNDEFINED);
            maxAge = data.optInt(Fields.MAX_AGE, AGE_UNDEFINED);

            if (data.has(Fields.BIRTHDATE))
            {
                // A string that does not match MM/dd/yyyy raises ParseException, which is rethrown
                // as MappingException.
                birthDate = sDateFormat.parse(data.getString(Fields.BIRTHDATE));
            }
            else
            {
                birthDate = null;
            }

            if (data.has(Fields.GENDER))
            {
                gender = Gender.genderFromValue(data.getString(Fields.GENDER));
            }
            else
            {
                gender = Gender.UNDEFINED;
            }
        }
        catch (JSONException | ParseException e)
        {
            // Covers both JSON and date failures. Fields assigned before the failure, such as the
            // ages, keep their new values.
            throw new MappingException(e.getMessage(), e);
        }
    }

    // ==========================================

    private static class Fields
    {
        /**
         * Keys of the stored JSON. Renaming one makes previously saved values read back as unset.
         */
        private static final String BIRTHDATE = "birthdate";
        private static final String GENDER = "gender";
        private static final String MIN_AGE = "min_age";
        private static final String MAX_AGE = "max_age";
    }

    // ==========================================

    /**
     * <p>Available values for the Gender being defined on the user profile.</p>
     */
    @ApiAccess
    public enum Gender
    {
        MALE(VALUE_GENDER_MALE), FEMALE(VALUE_GENDER_FEMALE),
        UNDEFINED(VALUE_GENDER_UNDEFINED);

        private final String value;

        Gender(String value)
        {
            this.value = value;
        }

        // ==========================================

        /**
         * Returns the gender value.
         */
        public String getValue()
        {
            return value;
        }

        // ==========================================

        /**
         * Returns the Gender object for the respective gender value.
         */
        public static Gender genderFromValue(String value)
        {
            // Exact, case-sensitive match. "undefined" and any unknown string both give UNDEFINED.
            switch (value)
            {
                case VALUE_GENDER_FEMALE:
                    return FEMALE;
                case VALUE_GENDER_MALE:
                    return MALE;
                default:
                    return UNDEFINED;
            }
        }

        // ==========================================

        @Override
        public String toString()
        {
            // Returns the stored value, not the constant name. For example, MALE prints as
            // "masculine", including inside the profile's toString.
            return value;
        }
    }
}
