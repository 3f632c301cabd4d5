package beltaza;

public class ErrorReporter {

    /**
     * Holds the single instance of the error reporter.
     */
    static class Holder {
        /**
         * Created when Holder is first loaded, and the JVM runs that class initializer only once.
         */
        private static final ErrorReporter INSTANCE = new ErrorReporter();
    }
    /**
     * The first call triggers creation; later calls return the same object.
     */
    public static ErrorReporter getInstance() {
        return Holder.INSTANCE;
    }

    private ErrorReporter() {
    }


    public void handleThrowable(Throwable throwable){

    }

}
