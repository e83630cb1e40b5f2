/*
 * Data holder for a bug report request: public fields for title, app version, platform, user,
 * country code, time zone and environment, plus a list of attached logs, each a filename and its
 * text.
 */
package jp.elvera.model.bugreport.request;

import java.util.ArrayList;
import java.util.List;

public class BugReport {

    //// 件名
    public String title;
    //// アプリバージョン
    public String version;
    //// プラットフォーム
    public String platform;
    //// ユーザ
    public String user;
    //// 連絡元の国コード
    public String country;
    //// 連絡元のタイムゾーンID
    public String timezone;
    //// ログ
    public final List<Log> logs = new ArrayList<>();
    //// 実行環境
    public String environment;

    public static class Log {

        public final String filename;
        public final String content;

        public Log(String filename, String content) {
            this.filename = filename;
            this.content = content;
        }
    }
}
