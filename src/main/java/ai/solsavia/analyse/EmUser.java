/*
 * Collects optional user profile fields through chainable setters and sends the ones that are set
 * as one "#user_set" operation to AnalyseManager. The setters only store values, except setEmail,
 * which first checks the address against a pattern. track runs on the caller's thread, builds
 * properties from the non-null fields and skips the call when nothing is set. Gender is sent as
 * its int code, and Gender.of maps such a code back to the enum.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;

import androidx.annotation.Keep;

import inapp.AppLaunchUtils;

import java.util.Date;

import org.json.JSONObject;

@Keep
public class EmUser {
    private String mFirstName;
    private String mLastName;
    private String mFullName;
    private Gender mGender;
    private String mEmail;
    private String mPhone;
    private Date mDateOfBirth;

    public EmUser setEmail(String email) {
        // A null or non-matching address is logged and ignored, which leaves any earlier valid
        // email in place rather than clearing it.
        if (email != null && AppLaunchUtils.emailPattern.matcher(email).matches()) {
            mEmail = email;
        } else {
            DevLogKt.logW("EmUser setEmail return, Invalid email: " + email);
        }
        return this;
    }

    public EmUser setDateOfBirth(Date dateOfBirth) {
        mDateOfBirth = dateOfBirth;
        return this;
    }

    public EmUser setFirstName(String firstName) {
        mFirstName = firstName;
        return this;
    }

    public EmUser setFullName(String fullName) {
        mFullName = fullName;
        return this;
    }

    public EmUser setGender(Gender gender) {
        mGender = gender;
        return this;
    }

    public EmUser setLastName(String lastName) {
        mLastName = lastName;
        return this;
    }

    public EmUser setPhone(String phone) {
        mPhone = phone;
        return this;
    }

    @Override
    public String toString() {
        return "EmUser{" +
                "firstName='" + mFirstName + '\'' +
                ", lastName='" + mLastName + '\'' +
                ", fullName='" + mFullName + '\'' +
                ", gender=" + mGender +
                ", email='" + mEmail + '\'' +
                ", phone='" + mPhone + '\'' +
                ", dateOfBirth=" + mDateOfBirth +
                '}';
    }

    /**
     * Any exception while building or sending is swallowed without logging, so a failed track
     * gives the caller no sign.
     */
    public void track() {
        try {
            JSONObject properties = new JSONObject();
            if (mFirstName != null) {
                properties.put("#first_name", mFirstName);
            }
            if (mLastName != null) {
                properties.put("#last_name", mLastName);
            }
            if (mFullName != null) {
                properties.put("#full_name", mFullName);
            }
            if (mGender != null) {
                // Sends the int code rather than the enum name, for example FEMALE becomes 2.
                properties.put("#gender", mGender.value());
            }
            if (mEmail != null) {
                properties.put("#email", mEmail);
            }
            if (mPhone != null) {
                properties.put("#phone", mPhone);
            }
            if (mDateOfBirth != null) {
                properties.put("#dob", mDateOfBirth);
            }
            // With every field null there is nothing to set, so no user operation is sent.
            if (properties.length() == 0) {
                DevLogKt.logD("EmUser track user return, no attribute change.");
                return;
            }
            AnalyseManager.getInstance().userOperation("#user_set", properties);
        } catch (Throwable tr) {
        }
    }

    @Keep
    public static class GenderValue {
        public static final int UNKNOWN = 0;
        public static final int MALE = 1;
        public static final int FEMALE = 2;
        public static final int OTHER = 3;

        private GenderValue() {
        }
    }

    @Keep
    public enum Gender {
        UNKNOWN(GenderValue.UNKNOWN),
        MALE(GenderValue.MALE),
        FEMALE(GenderValue.FEMALE),
        OTHER(GenderValue.OTHER);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        /**
         * @return 返回 GenderValue 所定义的整型值
         */
        public int value() {
            return this.value;
        }

        /**
         * Maps an int code back to a Gender; 0 and any value outside 1 to 3, such as 7 or -1,
         * yield UNKNOWN.
         */
        public static Gender of(int genderValue) {
            switch (genderValue) {
                case GenderValue.MALE:
                    return Gender.MALE;
                case GenderValue.FEMALE:
                    return Gender.FEMALE;
                case GenderValue.OTHER:
                    return Gender.OTHER;
                case GenderValue.UNKNOWN:
                default:
                    return Gender.UNKNOWN;
            }
        }
    }
}
