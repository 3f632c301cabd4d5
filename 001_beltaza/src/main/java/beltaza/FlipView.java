package beltaza;

import com.qihoo360.transfer.sdk.util.util.MimeTypeUtils.MimeType.Category;

/**
 * Holds the events of the sending screen's progress view.
 */
public class FlipView {

	public interface FlipListener {
		void onFlipCallback(int code, Object obj);

		void onSendStart();

		void onSendFinish();

		void onSenderReset();

		void onSpeedChanged(float speed);

		void onCategoryStart(Category category);

		void onReceiveFileAllCancelOk();

		void onSendingDisconnectException();
	}
}
