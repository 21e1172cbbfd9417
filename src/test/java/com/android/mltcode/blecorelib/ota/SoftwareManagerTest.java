/*
 * Checks SoftwareManager's singleton, its version parsers and its update decisions for firmware
 * and UI. Server versions are four-digit strings and device versions are dotted strings. Update
 * checks compare the parsed SoftwareInfo on main, major and minor. reSet runs before each test so
 * no version set by another test stays in the shared instance.
 */
package com.android.mltcode.blecorelib.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.mltcode.blecorelib.ota.SoftwareManager.SoftwareInfo;

import org.junit.Before;
import org.junit.Test;

public class SoftwareManagerTest {

    @Before
    public void reset() {
        SoftwareManager.reSet();
    }

    @Test
    public void firmwareUpdateComparesMainMajorMinorOnly() {
        SoftwareManager manager = SoftwareManager.getManager();
        // With no server or device version set, no update is reported; the same holds while only
        // one of the two is known.
        assertFalse("no versions known", manager.isNeedUpdate());

        // "1210" parses to firmware code 1 and main.major.minor 2.1.0, the reference for the
        // comparisons below.
        manager.setLastFirmware(SoftwareManager.parserFromService(false, "1210"));
        assertFalse("device version missing", manager.isNeedUpdate());

        manager.deviceSoftwareInfo(SoftwareManager.parserFromDevice("1.9.9", 0));
        // 1.9.9 is below 2.1.0, so an update is needed.
        assertTrue(manager.isNeedUpdate());

        manager.deviceSoftwareInfo(SoftwareManager.parserFromDevice("7.2.1.0", 0));
        assertFalse("equal main.major.minor, firmware code ignored", manager.isNeedUpdate());

        manager.deviceSoftwareInfo(SoftwareManager.parserFromDevice("2.0.9", 0));
        // 2.0.9 is still below 2.1.0. 2.2.0 is above it, so the device is newer and no update is
        // wanted.
        assertTrue(manager.isNeedUpdate());
        manager.deviceSoftwareInfo(SoftwareManager.parserFromDevice("2.2.0", 0));
        assertFalse("newer major on the device", manager.isNeedUpdate());
    }

    @Test
    public void uiUpdateUsesTheStoredDefaultOnlyAfterItWasRead() {
        SoftwareManager manager = SoftwareManager.getManager();
        // A server UI version alone gives no UI update, since the device's UI version is still
        // unknown.
        manager.setLastUiSoftwareInfo(SoftwareManager.parserFromService(true, "1001"));
        assertFalse(manager.isNeedUpdateUI());

        // Reading the device UI info returns a stored default "1000", which counts as 0.0.0; from
        // then on the server's 0.0.1 is newer.
        assertEquals("1000", manager.getDeviceUiSoftwareInfo().getVersionCode());
        assertTrue("0.0.1 against the default 0.0.0", manager.isNeedUpdateUI());

        // parserUiVersion("0.0.1") matches the server's version, so the UI update is no longer
        // needed.
        manager.setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion("0.0.1"));
        assertFalse(manager.isNeedUpdateUI());
    }

    @Test
    public void reSetClearsTheOldInstanceAndReplacesIt() {
        SoftwareManager old = SoftwareManager.getManager();
        old.setLastFirmware(SoftwareManager.parserFromService(false, "1234"));
        old.deviceSoftwareInfo(SoftwareManager.parserFromDevice("1.2.3", 1));

        // reSet empties the old instance's fields as well as replacing it, so a stale reference
        // holds no versions.
        SoftwareManager.reSet();

        assertNull(old.getLastFirmware());
        assertNull(old.getDeviceSoftwareInfo());
        assertNotSame(old, SoftwareManager.getManager());
        assertNull(SoftwareManager.getManager().getLastFirmware());
    }

    @Test
    public void deviceVersionParsing() {
        SoftwareInfo packed = SoftwareManager.parserFromDevice("1.23", 2);
        assertEquals(1, packed.getMain());
        assertEquals(2, packed.getMajor());
        assertEquals(3, packed.getMinor());
        assertEquals(2, packed.getDeviceSeq());
        assertEquals("0.1.2.3", packed.getVersionCode());

        SoftwareInfo four = SoftwareManager.parserFromDevice("5.1.2.3", 0);
        assertEquals(5, four.getFirmwareCode());
        assertEquals("5.1.2.3", four.getVersionCode());

        // A second part of a single digit, as in "1.2", is not split: the text stays as the
        // version code and main still reads 1.
        SoftwareInfo broken = SoftwareManager.parserFromDevice("1.2", 0);
        assertEquals("1.2", broken.getVersionCode());
        assertEquals(1, broken.getMain());
    }

    @Test
    public void serverAndUiVersionParsing() {
        // "1234" from the server gives firmware code 1 and minor 4, and passing true marks the
        // info as needing decode.
        SoftwareInfo server = SoftwareManager.parserFromService(true, "1234");
        assertEquals(1, server.getFirmwareCode());
        assertEquals(4, server.getMinor());
        assertTrue(server.isNeedDecode());
        // A five-digit server string yields no version code.
        assertNull(SoftwareManager.parserFromService(false, "12345").getVersionCode());

        // UI versions are trimmed and written as a code: " 2.3 " gives "1230" and "1.12.0" gives
        // "11120". Non-numeric text such as "x.1" is kept as it is.
        assertEquals("1230", SoftwareManager.parserUiVersion(" 2.3 ").getVersionCode());
        assertEquals("11120", SoftwareManager.parserUiVersion("1.12.0").getVersionCode());
        assertEquals("x.1", SoftwareManager.parserUiVersion("x.1").getVersionCode());
    }
}
