package beltaza;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Looks up WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED by reflection, so no compile-time
 * reference to that field is needed.
 */
public class HardwareAccelerationUtils {

    private final static boolean verboseLogging = DebugFlags.DEBUG;

    private final static boolean debugLogging = DebugFlags.DEBUG;

    public static boolean initialized = false;

    public static boolean hardwareAccelerationSupported = false;

    public static int flagHardwareAccelerated = 0;

    private static boolean classLookupDone = false;

    private static Class<?> layoutParamsClass = null;

    private static boolean fieldLookupDone = false;

    private static Method setFlagsMethod = null;

    private static boolean methodLookupDone = false;

    private static Method flagsAccessMethod = null;

    /**
     * Check whether the hardware acceleration is available on the current device.
     *
     * @return true if the hardware acceleration is available. Otherwise, it returns false.
     */
    public static synchronized boolean isHardwareAccelerationAvailable() {
        // initialized is set before the lookups, so detection runs only once: a failed lookup
        // keeps the result false for every later call. synchronized stops concurrent first calls
        // from racing on these statics.
        if (!initialized) {
            initialized = true;

            /* 1. find the class android.view.WindowManager$LayoutParams */
            Class<?> tmpClass = null;
            try {
                tmpClass = Class.forName("android.view.WindowManager$LayoutParams");
            } catch (ClassNotFoundException err) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", err.getMessage(), err);
                }
            } catch (Throwable err) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", err.getMessage(), err);
                }
            }

            if (tmpClass == null) {
                return false;
            }

            /* 2. find the static field of FLAG_HARDWARE_ACCELERATED */
            Field layoutFlagField = null;
            try {
                layoutFlagField = tmpClass.getField("FLAG_HARDWARE_ACCELERATED");
            } catch (SecurityException err) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", err.getMessage(), err);
                }
            } catch (NoSuchFieldException err) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", err.getMessage(), err);
                }
            } catch (Throwable err) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", err.getMessage(), err);
                }
            }

            if (layoutFlagField == null) {
                return false;
            }

            /* 3. get the flag value */
            try {
                // The field is static, so no instance is passed. supported becomes true only after
                // the value was actually read.
                flagHardwareAccelerated = layoutFlagField.getInt(null);
                hardwareAccelerationSupported = true;
            } catch (IllegalArgumentException e) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", e.getMessage(), e);
                }
            } catch (IllegalAccessException e) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", e.getMessage(), e);
                }
            } catch (Throwable err) {
                if (debugLogging) {
                    TransferLog.logException("HardwareAccelerationUtils", err.getMessage(), err);
                }
            }
        }

        return hardwareAccelerationSupported;
    }

    /**
     * Enable the hardware acceleration to render the window at runtime. See also {@link #isHardwareAccelerationAvailable() isHardwareAccelerationAvailable()}.
     *
     * @param window the window of the activity which will show the hardware acceleration effect
     * @return true if the hardware acceleration is enabled successfully. Otherwise, it returns false.
     */
    public static boolean enableHardwareAcceleration(Window window) {
        boolean result = false;
        if (window != null) {
            if (isHardwareAccelerationAvailable()) {
                // Passing the flag as both value and mask sets only this bit and leaves the
                // window's other flags alone.
                window.setFlags(flagHardwareAccelerated, flagHardwareAccelerated);
                result = true;
            }
        }

        return result;
    }
}
