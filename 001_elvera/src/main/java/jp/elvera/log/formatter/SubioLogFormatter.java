/*
 * Formats a log record as "timestamp level caller - message" on one line, followed by the
 * exception text and one indented line per stack frame when a throwable is attached. The caller
 * part comes from getCalledElement, which searches the formatter's own call stack for the record's
 * source class and method.
 */
package jp.elvera.log.formatter;

import java.text.SimpleDateFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * ログ出力フォーマッター
 *
 */
public class SubioLogFormatter extends Formatter {

    /**
     * 日付フォーマッタ
     */
    private final SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /*
     * (非 Javadoc)
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public synchronized String format(LogRecord record) {
        // フォーマット済文字列バッファ
        StringBuilder message = new StringBuilder(131);
        // 改行コード
        String lineSeparator = System.getProperty("line.separator");
        // タイムスタンプ
        long millis = record.getMillis();
        // SimpleDateFormat keeps mutable state, which is why format is synchronized; the long is
        // accepted because DateFormat.format(Object) takes any Number.
        String time = sdFormat.format(millis);

        message.append(time).append(' ');
        // ロガーのレベル
        message.append(record.getLevel().toString()).append(" ");
        // 呼び出し元クラスのクラス名、メソッド名、行番号
        message.append(getCalledElement(record));
        // 差し込み文字列
        message.append(" - ").append(formatMessage(record)).append(lineSeparator);
        // 発生した例外の情報
        Throwable throwable = record.getThrown();
        if (throwable != null) {
            // 例外名、原因となったエラーメッセージ
            message.append(throwable.toString()).append(lineSeparator);
            // スタックトレース
            for (StackTraceElement trace : throwable.getStackTrace()) {
                // Each frame is indented by four spaces, giving lines such as "
                // pkg.Cls.method(Cls.java:42)".
                message.append("    ").append(trace.toString()).append(lineSeparator);
            }
        }
        return message.toString();
    }

    /**
     * LogRecordから呼び出し元の情報を得てStackTraceElementの形で返す
     *
     * @param record ログ情報
     * @return 呼び出し元
     */
    private StackTraceElement getCalledElement(LogRecord record) {
        // A fresh Exception captures the current thread's stack, so the caller can only be found
        // when formatting runs on the same thread that logged.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // 念のため初期化
        StackTraceElement target = stackTrace[stackTrace.length - 1];
        // Scanning from the outermost frame inward means a recursive caller resolves to its
        // outermost matching frame; with no match, or null source names, the outermost frame is
        // returned.
        for (int i = stackTrace.length - 1; i >= 0; i--) {
            // ログの呼び出し元クラスのクラス名とメソッド名が等しい
            if (stackTrace[i].getClassName().equals(record.getSourceClassName())
                    && stackTrace[i].getMethodName().equals(record.getSourceMethodName())) {
                target = stackTrace[i];
                break;
            }
        }
        return target;
    }
}
