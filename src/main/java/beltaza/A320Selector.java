package beltaza;

/**
 * Hand-over between a restore that waits for the user to choose the default SMS app and the
 * UserChooseReceiver that gets the choice: the waiting thread sleeps on smslock while isSetDefWait
 * is true.
 */
public class A320Selector {
    public static final Object smslock = new Object();
    public static boolean isSetDefWait = false;
}
