// Stand-in for Rong IMLib 2.x's RongIMClient (not served here): only the nested callback and status types the app uses.
package io.rong.imlib;

public class RongIMClient {

    public interface OnReceiveMessageListener {
        /** left = messages still queued behind this one (always 0 here). */
        boolean onReceived(io.rong.imlib.model.Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        NOT_CONNECTED("未连接到聊天服务器"),
        PARAMETER_ERROR("参数错误"),
        UNKNOWN_MESSAGE_TYPE("未注册的消息类型");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
