/*
 * Collects macOS host identity by running system_profiler with XML output for hardware and network
 * data, parsing each output into a DOM and reading values out with XPath. All values are read once
 * in the package-private constructor and kept in fields, so the getters only return cached data
 * and never rerun the command. Before each parse, the document builder checks over HTTP whether
 * the property-list DTD can be reached and, if not, switches to a local entity resolver. Any
 * parse, XPath or I/O failure is logged and rethrown as a RuntimeException, so no half-filled
 * instance is returned.
 */
package jp.elvera.framework.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MacOSXHostIdentifierOp implements HostIdentifierOp {
    static final Logger LOGGER = Logger.getLogger(MacOSXHostIdentifierOp.class.getName());

    /**
     * Public identifier of the property-list DTD. It is probed with a HEAD request unless
     * DTD_URL_PROPERTY overrides it, and it is named in the fallback warning.
     */
    static final String DTD_PUBLIC_ID = "http://www.apple.com/DTDs/PropertyList-1.0.dtd";

    /**
     * Path named in the warning that is logged when the remote DTD cannot be reached.
     */
    static final String LOCAL_DTD_PATH = "/System/Library/DTDs/PropertyList.dtd";

    /** System property that replaces the system_profiler command, e.g. with a local stand-in. */
    static final String SYSTEM_PROFILER_PROPERTY = "elvera.system_profiler";

    /** System property that replaces DTD_PUBLIC_ID in the reachability check. */
    static final String DTD_URL_PROPERTY = "elvera.plist.dtd.url";

    private String serialNumber = "FFFFFFFFFFFFFFFF";
    private String physicalMemory = "unknown";
    /**
     * The constructor wraps each list as unmodifiable; cpuNames and cpuClocks always hold exactly
     * one element, which may be an empty string.
     */
    private List cpuNames;
    private List cpuClocks;
    private List macAddresses;


    /**
     * The hardware document is parsed once and reused for four lookups, and only then is the
     * network document loaded, so a failure in either run aborts construction.
     */
    MacOSXHostIdentifierOp()
    {
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xPath = xPathFactory.newXPath();

        try
        {
            Document hardwareDoc = getHardwareDocument();

            // Takes the first string element that follows the serial_number key in a dict inside
            // an array. Evaluating as STRING yields an empty string, not null, when nothing
            // matches.
            XPathExpression serialNumberExp = xPath.compile("//dict/array/dict/key[text()='serial_number']/following-sibling::string[1]/text()");
            serialNumber = (String)serialNumberExp.evaluate(hardwareDoc, XPathConstants.STRING);
            if(serialNumber.length() > 16)
            {
                // Keeps the rightmost 16 characters: for a 20-character serial the count is 20 -
                // (20 - 16) = 16.
                serialNumber = StringUtils.right(serialNumber, serialNumber.length() - (serialNumber.length()-16));
            }
            else
            {
                // Shorter serials are left-padded with zeros to 16 characters, so a 12-character
                // value gets four leading zeros and an empty result becomes sixteen zeros.
                serialNumber = StringUtils.leftPad(serialNumber, 16, "0");
            }

            XPathExpression physicalMemoryExp = xPath.compile("//dict/array/dict/key[text()='physical_memory']/following-sibling::string[1]/text()");
            physicalMemory = (String)physicalMemoryExp.evaluate(hardwareDoc, XPathConstants.STRING);

            XPathExpression cpuNameExp = xPath.compile("//dict/array/dict/key[text()='cpu_type']/following-sibling::string[1]/text()");
            List cpuList = new ArrayList();
            // STRING evaluation returns only the first match in document order, so the list holds
            // a single entry even if several nodes match.
            cpuList.add((String)cpuNameExp.evaluate(hardwareDoc, XPathConstants.STRING));
            this.cpuNames = Collections.unmodifiableList(cpuList);

            XPathExpression cpuClockExp = xPath.compile("//dict/array/dict/key[text()='current_processor_speed']/following-sibling::string[1]/text()");
            cpuList = new ArrayList();
            cpuList.add((String)cpuClockExp.evaluate(hardwareDoc, XPathConstants.STRING));
            this.cpuClocks = Collections.unmodifiableList(cpuList);

            Document networkDoc = getNetworkDocument();
            // For each Ethernet key, picks the first 'MAC Address' key in the following sibling
            // dicts and then its next string. NODESET keeps every match, unlike the STRING lookups
            // above.
            XPathExpression macAddressExp = xPath.compile("//dict/array/dict/key[text()='Ethernet']/following-sibling::dict/key[text()='MAC Address'][1]/following-sibling::string[1]/text()");
            NodeList nodeList = (NodeList)macAddressExp.evaluate(networkDoc, XPathConstants.NODESET);
            List macList = new ArrayList<>();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                String macAddress = nodeList.item(i).getNodeValue();
                // Only 17-character values are kept, which is the length of six colon-separated
                // hex pairs.
                if (macAddress.length() == 17)
                {
                    macList.add(macAddress);
                }
            }
            if (macList.isEmpty())
            {
                // The placeholder keeps the list non-empty, so getPrimaryMacAddress can call
                // get(0) without an index check.
                macList.add("XX:XX:XX:XX:XX:XX");
            }
            macAddresses = Collections.unmodifiableList(macList);
        }
        catch (XPathExpressionException e)
        {
            // Every checked failure is logged and wrapped in the same way. The unchecked wrapper
            // then propagates out of HostIdentifier's constructor to the caller of getInstance.
            String message = "failed to instanciate MacOSXHostIdentifier";
            LOGGER.log(Level.SEVERE, message, e);
            throw new RuntimeException(message, e);
        }
        catch (ParserConfigurationException e)
        {
            String message = "failed to instanciate MacOSXHostIdentifier";
            LOGGER.log(Level.SEVERE, message, e);
            throw new RuntimeException(message, e);
        }
        catch (SAXException e)
        {
            String message = "failed to instanciate MacOSXHostIdentifier";
            LOGGER.log(Level.SEVERE, message, e);
            throw new RuntimeException(message, e);
        }
        catch (IOException e)
        {
            String message = "failed to instanciate MacOSXHostIdentifier";
            LOGGER.log(Level.SEVERE, message, e);
            throw new RuntimeException(message, e);
        }
    }


    /**
     * Returns the serial number of the host.<br>
     *
     * @return serial number of the host
     */
    @Override
    public String getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * Returns the CPU name property list.<br>
     *
     * @return CPU name property list
     */
    @Override
    public List getCpuNameList()
    {
        return cpuNames;
    }

    /**
     * Returns the CPU clock property list.<br>
     *
     * @return CPU clock property list
     */
    @Override
    public List getCpuClockList()
    {
        return cpuClocks;
    }

    /**
     * Returns the physical memory property.<br>
     *
     * @return physical memory property
     */
    @Override
    public String getPhysicalMemory()
    {
        return physicalMemory;
    }

    /**
     * Returns the primary active MAC address of the host.<br>
     *
     * @return primary active MAC address of the host
     */
    @Override
    public String getPrimaryMacAddress()
    {
        // Returns the first collected address, or the placeholder when no 17-character address was
        // found.
        return (String)macAddresses.get(0);
    }

    /**
     * Returns the MAC addresses of the host.<br>
     *
     * @return MAC addresses of the host
     */
    @Override
    public List getMacAddressList()
    {
        return macAddresses;
    }

    /**
     * The hardware and network profiles come from separate command runs, and each run spawns its
     * own shell process.
     */
    private static Document getHardwareDocument() throws IOException, ParserConfigurationException, SAXException
    {
        return loadSystemProfile("SPHardwareDataType");
    }

    private static Document getNetworkDocument() throws IOException, ParserConfigurationException, SAXException
    {
        return loadSystemProfile("SPNetworkDataType");
    }

    private static Document loadSystemProfile(String dataType) throws IOException, ParserConfigurationException, SAXException
    {
        Process p = null;
        try
        {
            // The command comes from SYSTEM_PROFILER_PROPERTY when that property is set, otherwise
            // from system_profiler on the PATH. Running it through sh -c lets the property hold a
            // full command line with its own arguments.
            final String command = System.getProperty(SYSTEM_PROFILER_PROPERTY, "system_profiler") + " -xml " + dataType;
            final String[] execCmd = new String[]{"sh", "-c", command};

            p = Runtime.getRuntime().exec(execCmd);
            InputStream is = p.getInputStream();
            DocumentBuilder db = createDocumentBuilder();
            // Parsing reads the process's stdout directly, so the document is complete before the
            // finally block destroys the process.
            return db.parse(is);
        }
        catch (ParserConfigurationException e)
        {
            // Each catch logs the data type and rethrows the same exception unchanged, so the
            // constructor's handlers still see its original type. UnsupportedEncodingException is
            // an IOException and gets the same treatment.
            LOGGER.log(Level.SEVERE, "sh -c system_profiler -xml " + dataType + " is failed.", e);
            throw e;
        }
        catch (UnsupportedEncodingException e)
        {
            LOGGER.log(Level.SEVERE, "sh -c system_profiler -xml " + dataType + " is failed.", e);
            throw e;
        }
        catch (SAXException e)
        {
            LOGGER.log(Level.SEVERE, "sh -c system_profiler -xml " + dataType + " is failed.", e);
            throw e;
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, "sh -c system_profiler -xml " + dataType + " is failed.", e);
            throw e;
        }
        finally
        {
            if (null != p)
            {
                // destroy runs after parse has returned or thrown, and stops the child process if
                // it is still running.
                p.destroy();
                p = null;
            }
        }
    }

    private static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The network probe runs every time a builder is created, which means once per profile
        // load.
        if (!isDtdReachable())
        {
            LOGGER.warning(
                    "Local DTD file(" + LOCAL_DTD_PATH + ") is used for system_profiler XML document validation, because resolving " +
                            DTD_PUBLIC_ID +
                            " was failed.");
            // DTD resolution during parsing is delegated to LocalDtdEntityResolver, which the
            // warning above says uses the local file.
            builder.setEntityResolver(new LocalDtdEntityResolver());
        }
        return builder;
    }


    private static boolean isDtdReachable()
    {
        HttpURLConnection connection = null;
        try
        {
            // The URL comes from DTD_URL_PROPERTY when set. A malformed value or a failure to open
            // counts as unreachable, and the method returns before the connection is used.
            connection = (HttpURLConnection)new URL(System.getProperty(DTD_URL_PROPERTY, DTD_PUBLIC_ID)).openConnection();
            // HEAD fetches only the status and headers, not the DTD body.
            connection.setRequestMethod("HEAD");
        }
        catch (MalformedURLException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }
        try
        {
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any 2xx or 3xx status counts as reachable: 200 and 301 pass, while 404 and 500 do
            // not.
            return 200 <= responseCode && responseCode < 400;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (connection != null)
            {
                // Disconnect runs whether connect succeeded or threw.
                connection.disconnect();
                connection = null;
            }
        }
    }
}
