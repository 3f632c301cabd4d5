package beltaza;

import com.qihoo360.transfer.sdk.core.msg.bean.TransferMessage;

public interface MessageListener {
    public void onMessageReceived(TransferMessage msg);
}
