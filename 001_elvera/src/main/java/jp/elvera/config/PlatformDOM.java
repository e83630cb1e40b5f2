/*
 * Reads a platform settings XML file whose path setReadXML stores in a static field, so the path
 * must be set before any getter and is shared by every instance. getPlatformColumn walks Platform,
 * Column and Name elements into a map from column position to column name. getDBPath and getDummy
 * each return the joined text of all elements with one tag, built by getTagText. Every getter
 * builds a fresh parser with external general and parameter entities turned off and parses the
 * whole file again. On any exception a getter prints the stack trace and returns null.
 */
package jp.elvera.config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * SUBIOの使用するプラットフォームの設定ファイルを操作するクラス
 */

public class PlatformDOM {

    private static final Logger LOGGER = Logger.getLogger(PlatformDOM.class.getName());

    /**
     * Static, so setting it through one instance changes the file every other instance reads; it
     * is null until setReadXML is called.
     */
    private static String readFile;

    /**
     * XML読み込み設定 読み込むXMLのパスをセットする
     * @param fileName パス文字列
     */
    public void setReadXML(final String fileName) {
        readFile = fileName;
    }

    /**
     * プラットフォームの列定義のパース
     * @return 列位置と列名のマップ
     */
    public Map<Integer, Object> getPlatformColumn() {
        try {
            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを解決しない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final DocumentBuilder builder = dbfactory.newDocumentBuilder();

            LOGGER.info(readFile);
            // If no path was set, new File(null) throws a NullPointerException and the method
            // returns null.
            final Document doc = builder.parse(new File(readFile));

            final Element root = doc.getDocumentElement();

            final NodeList list = root.getElementsByTagName("Platform");

            // Keyed by position across all Platform elements, so a repeated position keeps only
            // the last name read: two platforms that both have position 1 leave the second
            // platform's name under key 1.
            final Map<Integer, Object> map = new HashMap<>();

            for (int i = 0; i < list.getLength(); i++) {
                final Element element = (Element) list.item(i);
                element.getAttribute("iid");
                final NodeList columnList = element.getElementsByTagName("Column");

                for (int j = 0; j < columnList.getLength(); j++) {

                    final Element columnElement = (Element) columnList.item(j);

                    // A missing position attribute yields an empty string, which parseInt rejects,
                    // making the whole method return null.
                    final Integer position = Integer.parseInt(columnElement.getAttribute("position"));

                    final NodeList columnNameList = columnElement.getElementsByTagName("Name");

                    final Element nameElement = (Element) columnNameList.item(0);

                    // A Column with no Name element, or a Name with no content, throws a
                    // NullPointerException here and so discards the whole map.
                    final String name = nameElement.getFirstChild().getNodeValue();

                    map.put(position, name);
                }
            }

            return map;
        }
        catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * SUBIOが使用する設定ファイルからDBパスを得る
     * @return DBのパス文字列
     */
    public String getDBPath() {
        try {
            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを解決しない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final DocumentBuilder builder = dbfactory.newDocumentBuilder();

            final Document doc = builder.parse(new File(readFile));
            final Element root = doc.getDocumentElement();

            // Returns an empty string, not null, when the file has no dbpath element.
            return getTagText(root, "dbpath");

        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 設定ファイルから testElement 要素のテキストを得る
     * @return testElement 要素のテキスト
     */
    public String getDummy() {
        try {
            final DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを解決しない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final DocumentBuilder builder = dbfactory.newDocumentBuilder();

            final Document doc = builder.parse(new File(readFile));
            final Element root = doc.getDocumentElement();

            return getTagText(root, "testElement");

        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * XMLの要素中のテキストを結合して表現します。
     * @param root 検索対象のルート要素
     * @param tagName 取得する子要素のタグ名
     * @return テキストノード値の文字列
     */
    private String getTagText(final Element root, final String tagName) {
        // getElementsByTagName searches all descendants, not just direct children, in document
        // order.
        final NodeList list = root.getElementsByTagName(tagName);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, n = list.getLength(); i < n; i++) {
            final Node child = list.item(i);
            final String tag_name = child.getNodeName();
            if (tag_name.equals(tagName)) {
                // Only the first child counts. An empty element throws a NullPointerException that
                // the calling getter catches, and a first child that is not text adds nothing. Two
                // dbpath elements holding a and b give "ab".
                final Node content = child.getChildNodes().item(0);
                if (content.getNodeType() == Node.TEXT_NODE) {
                    final Text text = (Text) content;
                    sb.append(text.getData());
                }
            }
        }
        return sb.toString();
    }

}
