package jp.elvera.framework.license;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

/**
 * This class represents an operation class for various host information.
 */
public class HostIdentifier
{
    /**
     * Created on the first getInstance call. The constructor picks the platform op, which queries
     * the system, so that work runs only once per successful creation.
     */
    private static HostIdentifier instance;

    private final HostIdentifierOp hostIdentifierOp;

    /**
     * Gets an instance of the {HostIdentifier} class.
     *
     * @return An instance of {HostIdentifier} class
     */
    public static synchronized HostIdentifier getInstance()
    {
        // getInstance is synchronized, so concurrent first calls create only one instance. If the
        // constructor throws, instance stays null and the next call tries again.
        if (instance == null)
        {
            instance = new HostIdentifier();
        }
        return instance;
    }


    private HostIdentifier()
    {
        // Mac OS X is tested before Windows. On any other OS, getInstance throws
        // UnsupportedOperationException and no instance is stored.
        if (SystemUtils.IS_OS_MAC_OSX)
        {
            hostIdentifierOp = new MacOSXHostIdentifierOp();
        }
        else if (SystemUtils.IS_OS_WINDOWS)
        {
            hostIdentifierOp = new WindowsHostIdentifierOp();
        }
        else
        {
            throw new UnsupportedOperationException("Unsupported OS");
        }
    }


    /**
     * Gets an serial number of the computer.<br>
     * If serial number is longer than 16 characters, return the rightmost 16 characters.
     *
     * @return An uppercase serial number of the computer,
     *         or {@code null} if {@code HostIdentifierOp} returned {@code null}
     */
    public String getSerialNumber()
    {
        String serialNumber = hostIdentifierOp.getSerialNumber();
        if (serialNumber != null)
        {
            // Uppercasing is the only change made here. Cutting or padding the serial to 16
            // characters happens in the op classes.
            serialNumber = serialNumber.toUpperCase();
        }
        return serialNumber;
    }


    /**
     * Gets a primary active network adapter's MAC address of the computer.
     *
     * @return An uppercase primary network adapter's MAC address
     *         with format "aa:aa:aa:aa:aa:aa", or {@code null} if the method has failed
     */
    public String getPrimaryMacAddress()
    {
        String primaryMacAddress = hostIdentifierOp.getPrimaryMacAddress();
        if (primaryMacAddress != null)
        {
            primaryMacAddress = primaryMacAddress.toUpperCase();
        }
        return primaryMacAddress;
    }


    /**
     * Gets all MAC addresses of the computer.<br>
     *
     * @return A list of all uppercase MAC addresses with format "aa:aa:aa:aa:aa:aa"
     */
    public List getMacAddresses()
    {
        // Every element must be a non-null String. The result is a new list, so callers never hold
        // the op's own list.
        List macAddressList = hostIdentifierOp.getMacAddressList();

        List list = new ArrayList(macAddressList.size());
        Iterator iterator = macAddressList.iterator();

        while (iterator.hasNext())
        {
            String macAddress = (String) iterator.next();
            list.add(macAddress.toUpperCase());
        }
        return list;
    }


    /**
     * Gets all CPU property names of the computer.<br>
     *
     * @return A list of all CPU property names
     */
    public List getCpuName()
    {
        // Returned as the op gives it, without uppercasing or copying.
        return hostIdentifierOp.getCpuNameList();
    }


    /**
     * Gets all CPU property speeds of the computer.<br>
     *
     * @return A list of all CPU property speeds
     */
    public List getCpuClock()
    {
        return hostIdentifierOp.getCpuClockList();
    }


    /**
     * Gets an amount of the computer memory property.
     *
     * @return An amount of the physical memory
     */
    public String getPhysicalMemory()
    {
        return hostIdentifierOp.getPhysicalMemory();
    }

    /**
     * Prints every identifier for the current host. On an unsupported OS the first call throws
     * instead.
     */
    public static void main(String[] args)
    {
        HostIdentifier hostIdentifier = getInstance();
        System.out.println("Serial Number: " + hostIdentifier.getSerialNumber());
        System.out.println("CPU Names: " + hostIdentifier.getCpuName());
        System.out.println("CPU Clocks: " + hostIdentifier.getCpuClock());
        System.out.println("Physical Memory: " + hostIdentifier.getPhysicalMemory());
        System.out.println("MAC Addresses: " + hostIdentifier.getMacAddresses());
        System.out.println("Primary MAC Address: " + hostIdentifier.getPrimaryMacAddress());
    }

}
