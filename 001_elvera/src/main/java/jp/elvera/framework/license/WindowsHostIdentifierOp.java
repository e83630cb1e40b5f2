/*
 * Collects Windows host identity through WMI: for each query it writes a short VBScript to a temp
 * file and runs it with cscript. MAC addresses are also read from the JDK's NetworkInterface. The
 * constructor runs all five queries up front and stores the post-processed results in final lists,
 * so the getters only read them. Single-value getters return the first list entry, or a fixed
 * fallback when a query produced nothing. Query failures are logged as warnings and produce empty
 * lists rather than exceptions.
 */
package jp.elvera.framework.license;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.lang.StringUtils;

public class WindowsHostIdentifierOp implements HostIdentifierOp {
    private static final Logger LOGGER = Logger.getLogger(WindowsHostIdentifierOp.class.getName());

    private final List serialNumbers;
    /**
     * The lists are fixed after construction. macAddresses is not deduplicated, so one address can
     * appear twice, once from WMI and once from the interfaces.
     */
    private final List macAddresses;
    private final List cpuNames;
    private final List cpuClockSpeeds;
    private final List physicalMemories;


    WindowsHostIdentifierOp()
    {
        // Duplicate serials are collapsed first, then each one is normalized to 16 characters: a
        // 20-character value keeps its last 16, and a 10-character value gains six leading zeros.
        this.serialNumbers =
                queryWmi("Select * from Win32_BIOS", "SerialNumber")
                        .stream()
                        .distinct()
                        .map(
                                str ->
                                {
                                    if (16 < str.length())
                                    {
                                        return StringUtils.right(str, 16);
                                    }
                                    else
                                    {
                                        return StringUtils.leftPad(str, 16, "0");
                                    }
                                })
                        .collect(Collectors.toList());
        final List<String> wmiMacList =
                queryWmi("SELECT * FROM Win32_NetworkAdapterConfiguration WHERE IPEnabled = True", "MACAddress");
        final List<String> ifMacList = getMacAddressesFromInterfaces();
        // WMI results come before interface results, so the primary address prefers WMI. Entries
        // of any length other than 17, such as a formatted 8-byte address, are dropped.
        this.macAddresses =
                Stream.of(wmiMacList, ifMacList)
                        .flatMap(List::stream)
                        .filter(macAddress -> macAddress.length() == 17)
                        .collect(Collectors.toList());
        this.cpuNames =
                queryWmi("Select * from Win32_Processor", "Name").stream().distinct().collect(Collectors.toList());
        // Each distinct clock value gets a ' MHz' suffix, so 2400 becomes '2400 MHz'.
        this.cpuClockSpeeds =
                queryWmi("Select * from Win32_Processor", "CurrentClockSpeed")
                        .stream()
                        .distinct()
                        .map(speed -> speed + " MHz")
                        .collect(Collectors.toList());
        // Each distinct TotalVisibleMemorySize value has ' B' appended, with no conversion.
        this.physicalMemories =
                queryWmi("Select * from Win32_OperatingSystem", "TotalVisibleMemorySize")
                        .stream()
                        .distinct()
                        .map(size -> size + " B")
                        .collect(Collectors.toList());
    }


    @Override
    public List getCpuClockList()
    {
        return cpuClockSpeeds;
    }


    @Override
    public List getCpuNameList()
    {
        return cpuNames;
    }


    @Override
    public String getSerialNumber()
    {
        // The fallback is used only when WMI returned no serial lines.
        return (serialNumbers.size() > 0) ? (String)serialNumbers.get(0) : "FFFFFFFFFFFFFFFF";
    }


    @Override
    public List getMacAddressList()
    {
        return macAddresses;
    }


    @Override
    public String getPhysicalMemory()
    {
        return (physicalMemories.size() > 0) ? (String)physicalMemories.get(0) : "unknown";
    }


    /**
     * An empty list means neither WMI nor the interfaces gave a 17-character address; the
     * placeholder has the same 17-character shape.
     */
    @Override
    public String getPrimaryMacAddress()
    {
        // checks 'macAddress.length() == 17' is confirmed before primaryMacAddresses
        // are added to this.macAddresses. So we can assume macAddress.length() always
        // returns 17.
        // see constructor
        return (macAddresses.size() > 0) ? (String)macAddresses.get(0) : "XX:XX:XX:XX:XX:XX";
    }


    /**
     * Runs one WMI query through cscript and returns each stdout line as one value of the given
     * property. Once the temp script exists it is deleted on every path, and any failure returns
     * an empty list.
     */
    private List<String> queryWmi(final String wmiQuery, final String key)
    {
        File vbsFile;
        // Starts as the immutable empty list, which the early returns hand back.
        List<String> result = Collections.emptyList();
        try
        {
            vbsFile = File.createTempFile("wmi", ".vbs");
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Failed to create file", e);
            return result;
        }

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(vbsFile)))
        {
            // The script binds to the local machine's root\cimv2 namespace and echoes
            // objItem.<key> for each row, so each returned item yields one output line.
            bw.write(
                    String.join(
                            "\n",
                            "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")",
                            "Set colItems = objWMIService.ExecQuery(\"" + wmiQuery + "\")",
                            "For Each objItem in colItems",
                            "    Wscript.Echo objItem." + key,
                            "Next"));
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Failed to create vbs file", e);
            vbsFile.delete();
            return result;
        }
        BufferedReader br = null;

        try
        {
            // XXX: If this output remains unconsumed,
            // the child process will be blocked,
            // and its underlying output buffer may be filled up.
            final java.lang.Process p =
                    Runtime.getRuntime().exec(new String[]{"cscript", "//NoLogo", vbsFile.getPath()});
            // cscript's output is decoded with the platform default charset.
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // lines() reads until the process closes stdout, so the list is complete when the
            // collection ends.
            result = br.lines().collect(Collectors.toList());
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Failed to create vbs file", e);
        }
        finally
        {
            IOUtils.close(br);
            // The temp script is removed after its output has been read, or after exec failed.
            vbsFile.delete();
        }
        return result;
    }


    /**
     * Formats the hardware address of each interface that is up and not loopback as lowercase,
     * colon-separated hex; HostIdentifier uppercases it later.
     */
    private List<String> getMacAddressesFromInterfaces()
    {
        List<String> result = new ArrayList<>();
        try
        {
            for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                final NetworkInterface netIf = en.nextElement();
                if (netIf.isLoopback() || !netIf.isUp())
                {
                    continue;
                }
                final byte[] hardwareAddress = netIf.getHardwareAddress();
                // Interfaces that return a null hardware address are skipped.
                if (null == hardwareAddress)
                {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < hardwareAddress.length; i++)
                {
                    // Bytes 0 to 15 need a leading zero because toHexString gives one digit, so
                    // 0x0A becomes '0a'. Negative bytes are 128 to 255 unsigned and already give
                    // two digits; for example, -1 & 0xFF is ff.
                    if (0 <= hardwareAddress[i] && hardwareAddress[i] < 16)
                    {
                        sb.append("0");
                    }
                    sb.append(Integer.toHexString(hardwareAddress[i] & 0xFF));
                    if (i < hardwareAddress.length - 1)
                    {
                        // Colons go only between bytes, so six bytes give 17 characters.
                        sb.append(":");
                    }
                }
                result.add(sb.toString());
            }
        }
        catch (SocketException e)
        {
            // If enumeration fails part-way, the addresses found so far are still returned.
            LOGGER.log(Level.WARNING, "Failed to get network interfaces", e);
        }
        return result;
    }
}
