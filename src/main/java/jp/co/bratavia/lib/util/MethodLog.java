/*
 * Wraps android.util.Log so that each entry's tag is the calling class's simple name and its
 * message starts with the calling method's name. Every public level method reads one frame from
 * the current thread's stack trace at index baseLevel + 3. It builds the tag with createClassName
 * and the text with appendMethodName, then returns Log's result. The overloads without baseLevel
 * pass 1 to skip their own extra frame, so the frame they read is still their caller's.
 */
package jp.co.bratavia.lib.util;

import android.util.Log;

public class MethodLog {
    /**
     * Drops the package part, then caps the tag at 23 characters. For example, "a.b.Foo" gives a
     * name length of 7 - 3 - 1 = 3 and returns "Foo". A 26-letter simple name
     * ABCDEFGHIJKLMNOPQRSTUVWXYZ is longer than 23, so it returns "..." plus its last 20 letters:
     * "...GHIJKLMNOPQRSTUVWXYZ".
     */
    private static String createClassName(StackTraceElement stackTraceElement) {
        String fullClassName = stackTraceElement.getClassName();
        int fullClassNameLength = fullClassName.length();
        int calssNameLength;
        int lastDotIndex = fullClassName.lastIndexOf('.');

        if(lastDotIndex >= 0) {
            calssNameLength = fullClassNameLength - lastDotIndex - 1;
        }
        else {
            calssNameLength = fullClassNameLength;
        }

        if(calssNameLength > 23) {
            return("..." + fullClassName.substring(fullClassNameLength - 20, fullClassNameLength));
        }
        else {
            return(fullClassName.substring(fullClassNameLength - calssNameLength, fullClassNameLength));
        }
    }

    private static String appendMethodName(StackTraceElement stackTraceElement, String message) {
        // The message takes the form "name() text", e.g. "onCreate() started" for a call made from
        // onCreate.
        return(stackTraceElement.getMethodName() + "() " + message);
    }

    private static String appendMethodName(StackTraceElement stackTraceElement, String format, Object... args) {
        // Formats with String.format before adding the prefix, so a bad pattern or mismatched
        // arguments throw here and nothing is logged.
        return(appendMethodName(stackTraceElement, String.format(format, args)));
    }

    /**
     * Each extra level of baseLevel reads one frame further up the stack. A helper that wraps
     * these methods adds 1 for each wrapping frame, just as the one-argument overloads here pass
     * 1. A value too large for the stack throws ArrayIndexOutOfBoundsException.
     */
    public static int v(final int baseLevel, final String message) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.v(createClassName(stackTraceElement), appendMethodName(stackTraceElement, message)));
    }

    public static int v(String message) {
        return(v(1, message));
    }

    public static int d(final int baseLevel, final String message) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.d(createClassName(stackTraceElement), appendMethodName(stackTraceElement, message)));
    }

    public static int d(String message) {
        return(d(1, message));
    }

    /**
     * Which overload runs depends on the arguments. d("x") takes the plain-message path, so a
     * literal % in the text is logged unchanged. Any extra argument sends the text through
     * String.format instead.
     */
    public static int d(final int baseLevel, final String format, final Object... args) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.d(createClassName(stackTraceElement), appendMethodName(stackTraceElement, format, args)));
    }

    public static int d(String format, Object... args) {
        return(d(1, format, args));
    }

    public static int e(final int baseLevel, final String format, final Object... args) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.e(createClassName(stackTraceElement), appendMethodName(stackTraceElement, format, args)));
    }

    public static int e(String format, Object... args) {
        return(e(1, format, args));
    }

    public static int e(final int baseLevel, final String message) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.e(createClassName(stackTraceElement), appendMethodName(stackTraceElement, message)));
    }

    public static int e(String message) {
        return(e(1, message));
    }

    public static int i(final int baseLevel, final String message) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.i(createClassName(stackTraceElement), appendMethodName(stackTraceElement, message)));
    }

    public static int i(String message) {
        return(i(1, message));
    }

    public static int i(final int baseLevel, final String format, final Object... args) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.i(createClassName(stackTraceElement), appendMethodName(stackTraceElement, format, args)));
    }

    public static int i(String format, Object... args) {
        return(i(1, format, args));
    }

    public static int w(final int baseLevel, final String message) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.w(createClassName(stackTraceElement), appendMethodName(stackTraceElement, message)));
    }

    public static int w(String message) {
        return(w(1, message));
    }

    public static int w(String format, Object... args) {
        return(w(1, format, args));
    }

    public static int w(final int baseLevel, String format, Object... args) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[baseLevel + 3];
        return(Log.w(createClassName(stackTraceElement), appendMethodName(stackTraceElement, format, args)));
    }
}
