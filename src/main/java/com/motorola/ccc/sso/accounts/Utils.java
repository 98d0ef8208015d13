/*
 * Turns each typed field into a Result that holds a status and the resolved message text, so a
 * screen reads one outcome per field. Assert turns an empty required argument into an
 * IllegalArgumentException.
 */
package com.motorola.ccc.sso.accounts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.motorola.ccc.cce.R;

/**
 * Checks of what the user types on the account screens.
 */
public class Utils {
    private Utils() {
    }

    public static class Validation {
        /** Shortest password the Motorola provider accepts. */
        public static final int MIN_PASSWORD_LENGTH = 6;

        public enum Status {
            Ok, Empty, Invalid
        }

        /** The outcome of a check; error is the message to show, null when status is Ok. */
        public static class Result {
            public final Status status;
            public final String error;

            Result(Status status, String error) {
                this.status = status;
                this.error = error;
            }
        }

        /**
         * Emptiness is tested first, so null or zero-length input gives Empty whatever valid says;
         * only non-empty input is judged by valid. The context resolves the message ids, so a
         * Result holds text ready to show.
         */
        private static Result check(String s, boolean valid, int emptyError, int invalidError,
                Context context) {
            if (TextUtils.isEmpty(s)) {
                return new Result(Status.Empty, context.getString(emptyError));
            }
            return valid ? new Result(Status.Ok, null)
                    : new Result(Status.Invalid, context.getString(invalidError));
        }

        public static Result validateEmail(String email, Context context) {
            // The null test keeps null away from the matcher; that case still ends as Empty in
            // check.
            return check(email, email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches(),
                    R.string.motoid_inline_error_empty_email, R.string.motoid_inline_error_bad_email,
                    context);
        }

        public static Result validateName(String name, Context context) {
            // Any non-empty name is Ok; only an empty one yields a message.
            return check(name, true,
                    R.string.motoid_inline_error_empty_name, R.string.motoid_inline_error_bad_name_format,
                    context);
        }

        public static Result validatePassword(String password, Context context) {
            // Length counts chars: "abcde" (5) gives Invalid with the short-password text,
            // "abcdef" (6) gives Ok.
            return check(password, password != null && password.length() >= MIN_PASSWORD_LENGTH,
                    R.string.motoid_inline_error_empty_password, R.string.motoid_inline_error_short_password,
                    context);
        }
    }

    public static class Assert {
        /**
         * The message becomes the exception's message for a null or zero-length arg.
         */
        public static void assertArgNotEmpty(String arg, String message) {
            if (TextUtils.isEmpty(arg)) {
                throw new IllegalArgumentException(message);
            }
        }
    }
}
