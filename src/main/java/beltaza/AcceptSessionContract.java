/*
 * Declares the two callbacks through which AcceptSessionPresenter reports acceptance or timeout.
 */
package beltaza;

public class AcceptSessionContract {

    /**
     * 会话过程回调
     */
    public interface Listener {
        public void onTimeout();
        public void onAccepted();
    }
}
