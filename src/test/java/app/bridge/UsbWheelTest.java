/*
 * Drives the USB wheel channel through the host player, whose usb lines attach and detach
 * simulated devices, answer permission requests and feed reports, while the host prints what the
 * device receives. Each test compares the whole printed sequence, so the order of channel events,
 * host usb lines and replies is part of what is checked. Events print only when the script listens
 * on the events channel, so the write test, which does not listen, shows no connection events.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The USB click wheel (UsbWheelPlugin) through MainActivity's channels, with devices on the host's USB port. */
@RunWith(RobolectricTestRunner.class)
public class UsbWheelTest {
    private static final String CHANNEL = "com.lordatix.ultrapod/usb_wheel";
    private static final String EVENTS = CHANNEL + "/events";
    private static final String LISTEN = "{\"listen\": \"" + EVENTS + "\"}";
    /**
     * Every listening test starts with this event, printed as soon as the listen arrives and
     * before any device is attached.
     */
    private static final String DISCONNECTED = "event " + EVENTS
            + " {\"type\":\"connection\",\"connected\":false,\"deviceName\":null,\"vendorId\":null,\"productId\":null,\"platform\":\"android\"}";
    /**
     * vendorId 12346 and productId 33619 are the decimal forms of the hex pair 303a:8353 printed
     * on attach; 0x303a = 3·4096 + 3·16 + 10 = 12346.
     */
    private static final String CONNECTED = "event " + EVENTS
            + " {\"type\":\"connection\",\"connected\":true,\"deviceName\":\"Click Wheel\",\"vendorId\":12346,\"productId\":33619,\"platform\":\"android\"}";

    // The printed lines, less the launch's route.
    private static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Start().printingTo(new PrintStream(bytes, true, "UTF-8")).play(Arrays.asList(lines));
        List<String> printed = new ArrayList<>(Arrays.asList(bytes.toString("UTF-8").trim().split("\n")));
        printed.remove(0);
        return printed;
    }

    /**
     * Builds a call line. args is raw JSON, so null, arrays, objects and quoted strings go in as
     * written.
     */
    private static String call(String method, String args) {
        return "{\"call\": \"" + CHANNEL + "\", \"method\": \"" + method + "\", \"args\": " + args + "}";
    }

    @Test
    public void attachedWheelStreamsItsReports() throws Exception {
        // An attach with permission granted connects at once. The report bytes 1, 2, 255 arrive in
        // the event as signed values, with 255 becoming -1, while the host line shows them
        // unsigned. The detach then sends the disconnected event.
        assertEquals(Arrays.asList(
                DISCONNECTED,
                "usb attached /dev/bus/usb/001/002 303a:8353",
                CONNECTED,
                "event " + EVENTS + " {\"type\":\"data\",\"bytes\":[1,2,-1]}",
                "usb in [1, 2, 255]",
                "usb detached /dev/bus/usb/001/002",
                DISCONNECTED),
                play(LISTEN,
                        "{\"usb\": \"attach\", \"permission\": true}",
                        "{\"usb\": \"report\", \"bytes\": [1, 2, 255]}",
                        "{\"usb\": \"detach\"}"));
    }

    /**
     * The first device's product 33620 prints as 8354, one past the wheel's. A device with no name
     * given takes /dev/bus/usb/001/002. scanAndConnect answers false after the three rejected
     * devices, and the fourth device connects on attach through its second interface, with no call
     * needed.
     */
    @Test
    public void onlyAVendorInterfaceWithBulkInAndOutIsTheWheel() throws Exception {
        // Wrong product; an interrupt IN instead of bulk; the wrong subclass: none connects. Then a
        // device whose first wheel interface lacks a bulk OUT and whose second has both connects.
        assertEquals(Arrays.asList(
                DISCONNECTED,
                "usb attached /dev/bus/usb/001/003 303a:8354",
                "usb attached /dev/bus/usb/001/004 303a:8353",
                "usb attached /dev/bus/usb/001/005 303a:8353",
                "reply " + CHANNEL + " scanAndConnect success false",
                "usb attached /dev/bus/usb/001/002 303a:8353",
                CONNECTED,
                "usb detached /dev/bus/usb/001/002",
                DISCONNECTED),
                play(LISTEN,
                        "{\"usb\": \"attach\", \"name\": \"/dev/bus/usb/001/003\", \"product\": 33620}",
                        "{\"usb\": \"attach\", \"name\": \"/dev/bus/usb/001/004\", \"interfaces\": [{\"class\": 255, \"subclass\": 85, \"protocol\": 1, \"endpoints\": [\"interrupt-in\", \"bulk-out\"]}]}",
                        "{\"usb\": \"attach\", \"name\": \"/dev/bus/usb/001/005\", \"interfaces\": [{\"class\": 255, \"subclass\": 86, \"protocol\": 1, \"endpoints\": [\"bulk-in\", \"bulk-out\"]}]}",
                        call("scanAndConnect", "null"),
                        "{\"usb\": \"attach\", \"interfaces\": [{\"class\": 255, \"subclass\": 85, \"protocol\": 1, \"endpoints\": [\"bulk-in\"]},"
                                + " {\"class\": 255, \"subclass\": 85, \"protocol\": 1, \"endpoints\": [\"bulk-out\", \"bulk-in\"]}]}",
                        "{\"usb\": \"detach\"}"));
    }

    /**
     * The attach with permission false sends the request itself, and the scan still answers true.
     * After the denial and the grant for device 002, detaching 003 prints no event. The
     * disconnected event that follows comes from the disconnect call and is printed before its
     * reply.
     */
    @Test
    public void permissionAnswersConnectOrReportDenial() throws Exception {
        // A scan soon after the attach's request asks no second time (cooldown); a denial is an
        // error event; another wheel granted connects; a detach of a device not connected leaves
        // the connection.
        assertEquals(Arrays.asList(
                DISCONNECTED,
                "usb attached /dev/bus/usb/001/003 303a:8353",
                "usb permission requested /dev/bus/usb/001/003",
                "reply " + CHANNEL + " scanAndConnect success true",
                "usb permission denied /dev/bus/usb/001/003",
                "event " + EVENTS + " {\"type\":\"error\",\"code\":\"permission_denied\",\"message\":\"USB permission was denied\"}",
                "usb attached /dev/bus/usb/001/002 303a:8353",
                "usb permission requested /dev/bus/usb/001/002",
                "usb permission granted /dev/bus/usb/001/002",
                CONNECTED,
                "usb detached /dev/bus/usb/001/003",
                DISCONNECTED,
                "reply " + CHANNEL + " disconnect success null"),
                play(LISTEN,
                        "{\"usb\": \"attach\", \"name\": \"/dev/bus/usb/001/003\", \"permission\": false}",
                        call("scanAndConnect", "null"),
                        "{\"usb\": \"permission\", \"granted\": false}",
                        "{\"usb\": \"attach\", \"permission\": false}",
                        "{\"usb\": \"permission\", \"granted\": true}",
                        "{\"usb\": \"detach\", \"name\": \"/dev/bus/usb/001/003\"}",
                        call("disconnect", "null")));
    }

    /**
     * Only replies and host usb lines print here. 300 becomes 300 - 256 = 44 and -1 becomes 255,
     * and the write reply comes before the host's usb out line. Both the object with a bytes key
     * and a bare array are accepted. The empty array answers true with no usb out line.
     */
    @Test
    public void writePayloadsBecomeBulkOutBytes() throws Exception {
        // Numbers keep their low 8 bits; one element that is not a number rejects the payload; an
        // empty payload succeeds without a transfer.
        assertEquals(Arrays.asList(
                "usb attached /dev/bus/usb/001/002 303a:8353",
                "reply " + CHANNEL + " scanAndConnect success true",
                "reply " + CHANNEL + " write success true",
                "usb out [16, 255, 44]",
                "reply " + CHANNEL + " write error invalid_arguments Expected Uint8List/ByteArray or Map with 'bytes' null",
                "reply " + CHANNEL + " write success true",
                "usb detached /dev/bus/usb/001/002"),
                play("{\"usb\": \"attach\"}",
                        call("scanAndConnect", "null"),
                        call("write", "{\"bytes\": [16, -1, 300]}"),
                        call("write", "[1, \"x\"]"),
                        call("write", "[]"),
                        "{\"usb\": \"detach\"}"));
    }
}
