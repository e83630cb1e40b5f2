/*
 * Describes how one imported data file is laid out: which columns carry the measurement ID, the
 * two channels' signals and the genome coordinates, which rows hold the header and the first data,
 * whether positions are zero-based, and which number separators are used. A model is filled
 * through setters, built by the static preset factories, or read from XML by the string
 * constructor, which runs parseXML; getXmlString writes the same fields in the element layout
 * parseXML reads. getInstance loads a sample's model from the database or else from a file, and
 * canCreateFlags separates some preset formats from the rest.
 */
package jp.elvera.model;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.io.importsamples.SubioFormatFile;
import jp.elvera.model.gdc.mirnaseq.DataTypeColumnPair;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class FormatModel {

    /**
     * Used only to report XML that fails to parse.
     */
    private static final Logger LOGGER = Logger.getLogger(FormatModel.class.getName());

    /*
     * ファイルフォーマットの指定
     */
    public static final String FORMAT_ID_GFF = "GFF";
    /**
     * These IDs are stored in formatID by the preset factories; canCreateFlags compares formatID
     * against six of them.
     */
    public static final String FORMAT_ID_BED = "BED";
    public static final String FORMAT_ID_BAR = "BAR";
    public static final String FORMAT_ID_SAMBAM = "SAMBAM";
    public static final String FORMAT_ID_WIG = "WIG";
    public static final String FORMAT_ID_GDC_RNA_SEQ = "GDC_RNA_SEQ";
    public static final String FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_COUNT = "GDC_MI_RNA_SEQ_MI_RNA_COUNT";
    public static final String FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_PER_MILLION_MI_RNA_MAPPED = "GDC_MI_RNA_SEQ_MI_RNA_PER_MILLION_MI_RNA_MAPPED";
    public static final String FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_COUNT = "GDC_MI_RNA_SEQ_ISOFORM_COUNT";
    public static final String FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_PER_MILLION_MI_RNA_MAPPED = "GDC_MI_RNA_SEQ_ISOFORM_PER_MILLION_MI_RNA_MAPPED";
    public static final String FORMAT_ID_GDC_METHYLATION_ARRAY = "GDC_METHYLATION_ARRAY";

    /*
     * XMLの作成時の定数
     */
    private static final String XML_VERSION = "1.0";
    private static final String XML_STANDALONE = "no";
    private static final String XML_ENCODING = "UTF-8";
    /**
     * Element and attribute names shared by parseXML and getXmlString; changing one changes both
     * the written and the accepted layout, so XML written before the change would no longer fill
     * the same fields.
     */
    private static final String PLATFORM_ELEMENT = "platform";
    private static final String ROW_ELEMENT = "row";
    private static final String COLUMN_ELEMENT = "column";
    private static final String BASE_ELEMENT = "base";
    private static final String DECIMAL_SEPARATOR_ELEMENT = "decimalSeparator";
    private static final String GROUPING_SEPARATOR_ELEMENT = "groupingSeparator";
    private static final String ATTRIBUTE_ID = "id";
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_VALUE = "value";
    private static final String HEADER_ROW_ATTRIBUTE_TYPE = "headerRow";
    private static final String DATA_ROW_ATTRIBUTE_TYPE = "dataRow";
    /**
     * Column type names; each maps to one of the nine column fields below, both in parseXML's
     * branches and in getXmlString's attributeTypes array.
     */
    private static final String MEASUREMENT_ID_ATTRIBUTE_TYPE = "measurementID";
    private static final String CH1_RAW_SIGNAL_ATTRIBUTE_TYPE = "ch1RawSignal";
    private static final String CH1_RESERVED_ATTRIBUTE_TYPE = "ch1Reserved";
    private static final String CH2_RAW_SIGNAL_ATTRIBUTE_TYPE = "ch2RawSignal";
    private static final String CH2_RESERVED_ATTRIBUTE_TYPE = "ch2Reserved";
    private static final String CHROM_ATTRIBUTE_TYPE = "chrom";
    private static final String CHROM_START_ATTRIBUTE_TYPE = "chromStart";
    private static final String CHROM_END_ATTRIBUTE_TYPE = "chromEnd";
    private static final String STRAND_ATTRIBUTE_TYPE = "strand";

    /*
     * 変数定義
     */
    private String platformName;
    private String platformID;
    private String formatName;
    /**
     * Starts as UNDEFINED_ID, but a successful parseXML overwrites it with the root's id
     * attribute, which is an empty string when that attribute is absent.
     */
    private String formatID = UNDEFINED_ID;
    /**
     * Row indexes stay 0 unless set; the presets use 0 or 1.
     */
    private int headerRow;
    private int dataRow;
    /**
     * Column fields hold a column's name in the source file; the GDC presets store column numbers
     * as text such as "1". Null means the role is unused.
     */
    private String measurementID;
    private String ch1RawSignal;
    private String ch1Reserved;
    private String ch2RawSignal;
    private String ch2Reserved;
    private String chrom;
    private String chromStart;
    private String chromEnd;
    private String strand;
    /**
     * False unless set, or read from a base element whose value parses as true.
     */
    private boolean isZeroBase;
    /**
     * These defaults survive only when no matching element is parsed and no setter is called; a
     * separator element without a value attribute sets the separator to an empty string.
     */
    private String decimalSeparator = ".";
    private String groupingSeparator = ",";

    /*
     * フォーマットIDが未定義であることを示す文字列
     */
    private static final String UNDEFINED_ID = "undefined";

    /**
     * Leaves every field at its initializer: formatID "undefined", separators "." and ",", the
     * rest null, 0 or false.
     */
    public FormatModel() {
    }

    /**
     * Failures other than malformed XML escape as RuntimeException, so construction can throw; a
     * null string ends there too, through the NullPointerException from getBytes inside the try.
     */
    public FormatModel(String xmlString) {
        this();
        parseXML(xmlString);
    }

    /*
     * XMLの解析
     */
    private void parseXML(String xmlString) {

        // Reads only the root's attributes and its direct child elements; deeper elements are
        // never visited, and a later element of the same kind overwrites what an earlier one set.
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docbuilder;

        try {

            // DOCTYPE宣言（外部エンティティ）を禁止する。
            dbfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            // setFeature above throws ParserConfigurationException when the parser lacks that
            // feature, and the generic catch turns it into a RuntimeException.
            docbuilder = dbfactory.newDocumentBuilder();
            // The parser decodes these bytes by the XML declaration's encoding, or UTF-8 if there
            // is none, so the declaration must say UTF-8 or be absent for the text to read back
            // unchanged.
            Document parsedDoc = docbuilder.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));

            Element root = parsedDoc.getDocumentElement();

            // getAttribute returns an empty string, not null, for a missing attribute, so both
            // values become "" in that case.
            formatID = root.getAttribute(ATTRIBUTE_ID);
            formatName = root.getAttribute(ATTRIBUTE_NAME);

            NodeList childNodeList = root.getChildNodes();
            int length = childNodeList.getLength();

            // root要素の子ノードを解析する。
            for (int i = 0; i < length; i++) {

                Node node = childNodeList.item(i);

                // 子ノードが要素ではない場合は解析しない。
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                Element element = (Element) node;
                String nodeName = node.getNodeName();

                // Elements whose names match none of the branches are ignored without notice.
                if (nodeName.equals(PLATFORM_ELEMENT)) {

                    // 子ノードがplatform要素であればIDと名前を取得する。
                    platformID = element.getAttribute(ATTRIBUTE_ID);
                    platformName = element.getAttribute(ATTRIBUTE_NAME);


                } else if (nodeName.equals(ROW_ELEMENT)) {

                    // 子ノードがrow要素であればタイプ（項目名行かデータ行か）と行番号を取得する。
                    String type = element.getAttribute(ATTRIBUTE_TYPE);
                    // The value is parsed before the type is checked, so every row element needs
                    // an integer value: a missing one gives "" and NumberFormatException, rethrown
                    // by the generic catch as RuntimeException. A row with any other type is then
                    // ignored.
                    int value = Integer.parseInt(element.getAttribute(ATTRIBUTE_VALUE));

                    if (HEADER_ROW_ATTRIBUTE_TYPE.equals(type)) {

                        // タイプが項目名行の場合
                        headerRow = value;

                    } else if (DATA_ROW_ATTRIBUTE_TYPE.equals(type)) {

                        //タイプがデータ行の場合
                        dataRow = value;
                    }

                } else if (nodeName.equals(COLUMN_ELEMENT)) {

                    /*
                     * 子ノードがcolumn要素であればタイプ（生体試料名やscoreなど）を取得する。
                     * タイプに対応した項目をフィールドにセットする。
                     */
                    String type = element.getAttribute(ATTRIBUTE_TYPE);
                    // A missing name attribute stores "", which the has methods treat as unset but
                    // columns() keeps; a column of unknown type is ignored.
                    String name = element.getAttribute(ATTRIBUTE_NAME);

                    if (MEASUREMENT_ID_ATTRIBUTE_TYPE.equals(type)) {
                        measurementID = name;
                    } else if (CH1_RAW_SIGNAL_ATTRIBUTE_TYPE.equals(type)) {
                        ch1RawSignal = name;
                    } else if (CH1_RESERVED_ATTRIBUTE_TYPE.equals(type)) {
                        ch1Reserved = name;
                    } else if (CH2_RAW_SIGNAL_ATTRIBUTE_TYPE.equals(type)) {
                        ch2RawSignal = name;
                    } else if (CH2_RESERVED_ATTRIBUTE_TYPE.equals(type)) {
                        ch2Reserved = name;
                    } else if (CHROM_ATTRIBUTE_TYPE.equals(type)) {
                        chrom = name;
                    } else if (CHROM_START_ATTRIBUTE_TYPE.equals(type)) {
                        chromStart = name;
                    } else if (CHROM_END_ATTRIBUTE_TYPE.equals(type)) {
                        chromEnd = name;
                    } else if (STRAND_ATTRIBUTE_TYPE.equals(type)) {
                        strand = name;
                    }

                } else if (nodeName.equals(BASE_ELEMENT)) {

                    // 子ノードがbase要素であれば0ベースかどうかを取得する。
                    isZeroBase = Boolean.parseBoolean(element.getAttribute(ATTRIBUTE_VALUE));

                } else if (nodeName.equals(GROUPING_SEPARATOR_ELEMENT)) {

                    /*
                     * 子ノードがgroupingSeparator要素であればグルーピング
                     * セパレーターを取得してフィールドにセットする。
                     */
                    groupingSeparator = element.getAttribute(ATTRIBUTE_VALUE);

                } else if (nodeName.equals(DECIMAL_SEPARATOR_ELEMENT)) {

                    /*
                     * 子ノードがdecimalSeparator要素であれば小数点セパレーターを
                     * 取得してフィールドにセットする。
                     */
                    decimalSeparator = element.getAttribute(ATTRIBUTE_VALUE);

                }

            }

        } catch (SAXParseException ex) {

            // Malformed XML, or a document with a DOCTYPE, is only logged: parse fails before any
            // field is set, so the object keeps its defaults, formatID "undefined" and separators
            // "." and ",", and the constructor returns normally.
            LOGGER.log(Level.WARNING, "XML parsing failed.", ex);

        } catch (Exception e) {

            /*
             * 例外が発生してはならないが、発生した場合
             * RuntimeExceptionをThrowして終了する。
             */
            throw new RuntimeException(e);

        }

    }

    /**
     * Builds a fresh DOM from the current fields on each call and serializes it, using the element
     * layout that parseXML reads back.
     */
    public String getXmlString() {

        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docbuilder;

        try {

            docbuilder = dbfactory.newDocumentBuilder();
            Document document = docbuilder.newDocument();

            // 'format'タグをセットする。
            Element root = document.createElement("format");
            document.appendChild(root);
            // The root name is fixed as "format", although parseXML accepts any root element name.
            root.setAttribute("name", formatName);
            root.setAttribute("id", formatID);

            // 'platform'タグをセットする。
            Element platformElement = document.createElement(PLATFORM_ELEMENT);
            platformElement.setAttribute(ATTRIBUTE_NAME, platformName);
            platformElement.setAttribute(ATTRIBUTE_ID, platformID);
            root.appendChild(platformElement);

            // 'row'タグをセットする。
            Element rowElement = document.createElement(ROW_ELEMENT);
            // The header row element comes before the data row element; parseXML tells them apart
            // by type, so reading does not depend on this order.
            rowElement.setAttribute(ATTRIBUTE_TYPE, HEADER_ROW_ATTRIBUTE_TYPE);
            rowElement.setAttribute(ATTRIBUTE_VALUE, String.valueOf(headerRow));
            root.appendChild(rowElement);

            rowElement = document.createElement(ROW_ELEMENT);
            rowElement.setAttribute(ATTRIBUTE_TYPE, DATA_ROW_ATTRIBUTE_TYPE);
            rowElement.setAttribute(ATTRIBUTE_VALUE, String.valueOf(dataRow));
            root.appendChild(rowElement);

            /*
             * タイプ別の項目をカラムごとに'column'タグとしてセットする。
             */
            final String[] attributeTypes = new String[]{
                MEASUREMENT_ID_ATTRIBUTE_TYPE,
                CH1_RAW_SIGNAL_ATTRIBUTE_TYPE,
                CH1_RESERVED_ATTRIBUTE_TYPE,
                CH2_RAW_SIGNAL_ATTRIBUTE_TYPE,
                CH2_RESERVED_ATTRIBUTE_TYPE,
                CHROM_ATTRIBUTE_TYPE,
                CHROM_START_ATTRIBUTE_TYPE,
                CHROM_END_ATTRIBUTE_TYPE,
                STRAND_ATTRIBUTE_TYPE};

            // Parallel to attributeTypes: entry i here is written under type i, so both arrays
            // must keep the same order and length when a column role is added, and parseXML and
            // columns() need the same addition.
            final String[] attributeNames = new String[]{
                measurementID,
                ch1RawSignal,
                ch1Reserved,
                ch2RawSignal,
                ch2Reserved,
                chrom,
                chromStart,
                chromEnd,
                strand};

            final int n = attributeTypes.length;

            // All nine column types are written, including roles the model does not use.
            for (int i = 0; i < n; i++) {

                Element columnElement = document.createElement(COLUMN_ELEMENT);
                columnElement.setAttribute(ATTRIBUTE_TYPE, attributeTypes[i]);
                columnElement.setAttribute(ATTRIBUTE_NAME, attributeNames[i]);
                root.appendChild(columnElement);

            }

            /*
             * 'base'、'groupingSeparator'、'decimalSeparator'タグをセットする。
             */            
            Element zeroBaseElement = document.createElement(BASE_ELEMENT);
            // Written as "true" or "false", which Boolean.parseBoolean in parseXML reads back to
            // the same value.
            zeroBaseElement.setAttribute(ATTRIBUTE_VALUE, String.valueOf(isZeroBase));
            root.appendChild(zeroBaseElement);
            
            Element groupingSeparatorElement = document.createElement(GROUPING_SEPARATOR_ELEMENT);
            groupingSeparatorElement.setAttribute(ATTRIBUTE_VALUE, groupingSeparator);
            root.appendChild(groupingSeparatorElement);

            Element decimalSeparatorElement = document.createElement(DECIMAL_SEPARATOR_ELEMENT);
            decimalSeparatorElement.setAttribute(ATTRIBUTE_VALUE, decimalSeparator);
            root.appendChild(decimalSeparatorElement);

            StringWriter writer = new StringWriter();

            TransformerFactory tfactory = TransformerFactory.newInstance();
            // The declaration carries version 1.0, UTF-8 and standalone "no"; because output goes
            // to a StringWriter, the encoding only labels the text, which matches the UTF-8 bytes
            // parseXML builds from it.
            Transformer transformer = tfactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.VERSION, XML_VERSION);
            transformer.setOutputProperty(OutputKeys.ENCODING, XML_ENCODING);
            transformer.setOutputProperty(OutputKeys.STANDALONE, XML_STANDALONE);
            transformer.transform(new DOMSource(document), new StreamResult(writer));

            return writer.toString();

        } catch (Exception e) {

            /*
             * 例外が発生してはならないが、発生した場合
             * RuntimeExceptionをThrowして終了する。
             */
            throw new RuntimeException(e);

        }

    }

    /*
     * Getter & Setter
     */
    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getFormatID() {
        return formatID;
    }

    /**
     * Any string is accepted; canCreateFlags compares it against the FORMAT_ID constants with
     * case-sensitive equals.
     */
    public void setFormatID(String formatID) {
        this.formatID = formatID;
    }

    public int getHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(int headerRow) {
        this.headerRow = headerRow;
    }

    public int getDataRow() {
        return dataRow;
    }

    public void setDataRow(int dataRow) {
        this.dataRow = dataRow;
    }

    public String getMeasurementID() {
        return measurementID;
    }

    public void setMeasurementID(String measurementID) {
        this.measurementID = measurementID;
    }

    public String getCh1RawSignal() {
        return ch1RawSignal;
    }

    public void setCh1RawSignal(String ch1RawSignal) {
        this.ch1RawSignal = ch1RawSignal;
    }

    public String getCh1Reserved() {
        return ch1Reserved;
    }

    public void setCh1Reserved(String ch1Reserved) {
        this.ch1Reserved = ch1Reserved;
    }

    public String getCh2RawSignal() {
        return ch2RawSignal;
    }

    public void setCh2RawSignal(String ch2RawSignal) {
        this.ch2RawSignal = ch2RawSignal;
    }

    public String getCh2Reserved() {
        return ch2Reserved;
    }

    public void setCh2Reserved(String ch2Reserved) {
        this.ch2Reserved = ch2Reserved;
    }

    public String getChrom() {
        return chrom;
    }

    public void setChrom(String chrom) {
        this.chrom = chrom;
    }

    public String getChromStart() {
        return chromStart;
    }

    public void setChromStart(String chromStart) {
        this.chromStart = chromStart;
    }

    public String getChromEnd() {
        return chromEnd;
    }

    public void setChromEnd(String chromEnd) {
        this.chromEnd = chromEnd;
    }

    public String getStrand() {
        return strand;
    }

    public void setStrand(String strand) {
        this.strand = strand;
    }

    public void setZeroBase(boolean isZeroBase) {
        this.isZeroBase = isZeroBase;
    }

    public boolean isZeroBase() {
        return isZeroBase;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    /**
     * Returns formatName, which stays null on a fresh model until it is set or parsed.
     */
    @Override
    public String toString() {
        return formatName;
    }

    /**
     * Columns are named seqname, start, end and score, with the header on row 0 and data from row
     * 1. measurementID stays null, so getInstance's check would turn such a model into null.
     */
    public static FormatModel getGFFFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("score");
        formatModel.setChrom("seqname");
        formatModel.setChromStart("start");
        formatModel.setChromEnd("end");
        formatModel.setFormatID(FORMAT_ID_GFF);
        formatModel.setFormatName("GFF");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);

        return formatModel;

    }

    /**
     * Same rows as the GFF preset, with the column names chrom, chromStart and chromEnd.
     */
    public static FormatModel getBEDFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("score");
        formatModel.setChrom("chrom");
        formatModel.setChromStart("chromStart");
        formatModel.setChromEnd("chromEnd");
        formatModel.setFormatID(FORMAT_ID_BED);
        formatModel.setFormatName("BED");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);

        return formatModel;

    }

    /**
     * chromStart and chromEnd are "" rather than null, so columns() returns ["column 1", "column
     * 0", "", ""]; both rows are 0.
     */
    public static FormatModel getBARFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("column 1");
        formatModel.setChrom("column 0");
        formatModel.setChromStart("");
        formatModel.setChromEnd("");
        formatModel.setFormatID(FORMAT_ID_BAR);
        formatModel.setFormatName("BAR");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(0);

        return formatModel;

    }

    /**
     * Start and end both map to the same Position column, so columns() lists it twice.
     */
    public static FormatModel getSAMBAMFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("MAPping Quality");
        formatModel.setChrom("Reference Sequence Name");
        formatModel.setChromStart("Position");
        formatModel.setChromEnd("Position");
        formatModel.setFormatID(FORMAT_ID_SAMBAM);
        formatModel.setFormatName("SAM/BAM");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(0);

        return formatModel;

    }

    /**
     * chromEnd holds a descriptive label rather than a single column name.
     */
    public static FormatModel getWIGFormatModel() {

        FormatModel formatModel = new FormatModel();

        formatModel.setCh1RawSignal("value");
        formatModel.setChrom("chrom");
        formatModel.setChromStart("position");
        formatModel.setChromEnd("position + span");
        formatModel.setFormatID(FORMAT_ID_WIG);
        formatModel.setFormatName("WIG");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(0);

        return formatModel;

    }

    /**
     * The measurement ID comes from column "1" and the signal from "2", with both rows 0; the
     * platform arguments are stored as given, so nulls stay null.
     */
    public static FormatModel getGdcRnaSeqModel(String platformID, String platformName) {
        FormatModel formatModel = new FormatModel();

        formatModel.setMeasurementID("1");
        formatModel.setCh1RawSignal("2");
        formatModel.setFormatID(FORMAT_ID_GDC_RNA_SEQ);
        formatModel.setFormatName("GDC (RNA-Seq)");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(0);
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);

        return formatModel;
    }

    /**
     * Chooses the format name, ID and signal column from the pair: for example ISOFORM with
     * PER_MILLION_MI_RNA_MAPPED gives signal column "4" and the isoform per-million ID. Only
     * MI_RNA sets measurementID, so the isoform models fail getInstance's check. A null pair,
     * dataType or column throws NullPointerException; any other constant throws
     * IllegalArgumentException.
     */
    public static FormatModel getGdcMiRnaSeqModel(DataTypeColumnPair pair, String platformID, String platformName) {
        FormatModel formatModel = new FormatModel();

        switch (pair.dataType) {
            case MI_RNA:
                formatModel.setMeasurementID("1");

                switch (pair.column) {
                    case COUNT:
                        formatModel.setFormatName("GDC (miRNA-Seq count)");
                        formatModel.setFormatID(FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_COUNT);
                        formatModel.setCh1RawSignal("2");
                        break;
                    case PER_MILLION_MI_RNA_MAPPED:
                        formatModel.setFormatName("GDC (miRNA-Seq /1M mapped)");
                        formatModel.setFormatID(FORMAT_ID_GDC_MI_RNA_SEQ_MI_RNA_PER_MILLION_MI_RNA_MAPPED);
                        formatModel.setCh1RawSignal("3");
                        break;
                    default:
                       throw new IllegalArgumentException("Unknown Column");
                }
                break;

            case ISOFORM:
                switch (pair.column) {
                    case COUNT:
                        formatModel.setFormatName("GDC (miRNA-Seq Isoform count)");
                        formatModel.setFormatID(FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_COUNT);
                        formatModel.setCh1RawSignal("3");
                        break;
                    case PER_MILLION_MI_RNA_MAPPED:
                        formatModel.setFormatName("GDC (miRNA-Seq Isoform /1M mapped)");
                        formatModel.setFormatID(FORMAT_ID_GDC_MI_RNA_SEQ_ISOFORM_PER_MILLION_MI_RNA_MAPPED);
                        formatModel.setCh1RawSignal("4");
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown Column");
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown DataType");
        }

        // All four miRNA variants read data from row 1, unlike the other GDC presets, which use
        // row 0.
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(1);
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);

        return formatModel;
    }

    /**
     * Same column layout as the RNA-Seq preset; only the format ID and name differ.
     */
    public static FormatModel getGdcMethylationArrayModel(String platformID, String platformName) {
        FormatModel formatModel = new FormatModel();

        formatModel.setMeasurementID("1");
        formatModel.setCh1RawSignal("2");
        formatModel.setFormatID(FORMAT_ID_GDC_METHYLATION_ARRAY);
        formatModel.setFormatName("GDC (Methylation Array)");
        formatModel.setHeaderRow(0);
        formatModel.setDataRow(0);
        formatModel.setPlatformID(platformID);
        formatModel.setPlatformName(platformName);

        return formatModel;
    }

    /**
     * True only for a non-null, non-empty name; a "" read from a column without a name attribute
     * counts as absent.
     */
    public boolean hasCh1RawSignal() {
        return !StringUtils.isEmpty(this.ch1RawSignal);
    }

    public boolean hasCh1Reserved() {
        return !StringUtils.isEmpty(this.ch1Reserved);
    }

    public boolean hasCh2RawSignal() {
        return !StringUtils.isEmpty(this.ch2RawSignal);
    }

    public boolean hasCh2Reserved() {
        return !StringUtils.isEmpty(this.ch2Reserved);
    }

    /**
     * Lists the used column names in fixed role order and drops only nulls. The GFF preset gives
     * [score, seqname, start, end], while empty strings and duplicates, such as SAM/BAM's Position
     * twice, remain.
     */
    public String[] columns() {
        List<String> list = new ArrayList<>(Arrays.asList(
                measurementID,
                ch1RawSignal,
                ch1Reserved,
                ch2RawSignal,
                ch2Reserved,
                chrom,
                chromStart,
                chromEnd,
                strand));

        // The list is copied into an ArrayList first because the Arrays.asList view is fixed-size
        // and rejects removal; removeAll drops every null, not only the first.
        list.removeAll(Collections.singleton((String) null));
        return list.toArray(new String[0]);
    }

    /**
     * Looks in the database first and the file second. The result is null when neither holds the
     * sample, or when the model found lacks a measurement ID or ch1 signal column, so callers must
     * handle null.
     */
    public static FormatModel getInstance(String sampleID) {

        EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
        dao.open();
        FormatModel formatModel = null;

        try {
            formatModel = dao.getFormat(sampleID);
        } finally {
            dao.close();
        }

        if (formatModel == null) {
            formatModel = SubioFormatFile.getFormatModelFromFile(sampleID);
        }

        if (formatModel != null && (StringUtils.isEmpty(formatModel.getMeasurementID())
                || StringUtils.isEmpty(formatModel.getCh1RawSignal()))) {
            return null;
        }

        return formatModel;

    }

    /**
     * False for a null ID and for six preset IDs (GFF, BED, BAR, SAMBAM, WIG, GDC RNA-Seq). True
     * for everything else, including "undefined", the miRNA and methylation presets, and IDs that
     * differ only in case, such as "gff".
     */
    public boolean canCreateFlags() {

        if (formatID == null) {
            return false;
        }

        if (formatID.equals(FORMAT_ID_GFF) || formatID.equals(FORMAT_ID_BED)
                || formatID.equals(FORMAT_ID_BAR)
                || formatID.equals(FORMAT_ID_SAMBAM)
                || formatID.equals(FORMAT_ID_WIG)
                || formatID.equals(FORMAT_ID_GDC_RNA_SEQ)) {
            return false;
        }

        return true;

    }

    /**
     * Round-trips a fully set model through getXmlString and the string constructor and prints
     * each field for comparison; isZeroBase prints false because it is never set.
     */
    public static void main(String[] args) {

        // テスト用
        FormatModel model = new FormatModel();

        model.setFormatName("format name");
        model.setFormatID("format id");
        model.setPlatformName("platform name");
        model.setPlatformID("platform id");
        model.setHeaderRow(1);
        model.setDataRow(2);
        model.setMeasurementID("measurement id");
        model.setCh1RawSignal("ch1 raw signal");
        model.setCh1Reserved("ch1 reserved");
        model.setCh2RawSignal("ch2 raw signal");
        model.setCh2Reserved("ch2 reserved");
        model.setChrom("chorm");
        model.setChromStart("chorm start");
        model.setChromEnd("chorm end");
        model.setStrand("strand");

        System.out.println(model.getXmlString());

        FormatModel model2 = new FormatModel(model.getXmlString());

        System.out.println(model2.getFormatName());
        System.out.println(model2.getFormatID());
        System.out.println(model2.getPlatformName());
        System.out.println(model2.getPlatformID());
        System.out.println(model2.getHeaderRow());
        System.out.println(model2.getDataRow());
        System.out.println(model2.getMeasurementID());
        System.out.println(model2.getCh1RawSignal());
        System.out.println(model2.getCh1Reserved());
        System.out.println(model2.getCh2RawSignal());
        System.out.println(model2.getCh2Reserved());
        System.out.println(model2.getChrom());
        System.out.println(model2.getChromStart());
        System.out.println(model2.getChromEnd());
        System.out.println(model2.getStrand());

        System.out.println(model2.isZeroBase());

    }

}
