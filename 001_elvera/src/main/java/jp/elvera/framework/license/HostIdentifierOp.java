package jp.elvera.framework.license;

import java.util.List;

/**
 * The operating-system specific part of HostIdentifier: how the hardware of this computer is read.
 */
public interface HostIdentifierOp {

    public String getSerialNumber();

    public List getCpuNameList();

    public List getCpuClockList();

    public String getPhysicalMemory();

    public String getPrimaryMacAddress();

    public List getMacAddressList();
}
