/*
 * Replaces Network's name lookup with the JVM's resolver and rejects any lookup whose result
 * includes an address off the loopback interface.
 */
package host;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Lets {@link Network#openConnection} work on the host: the platform resolves names through a
 * libcore call the JVM lacks. Names resolve as on the host, and only to loopback, so no run or
 * test reaches another machine.
 */
@Implements(Network.class)
public class LoopbackNetwork extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        // Unresolvable names already throw here; a name with even one non-loopback address then
        // fails as a whole, even if it also has a loopback one.
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress address : addresses) {
            if (!address.isLoopbackAddress()) throw new UnknownHostException(host + " is not on this machine");
        }
        return addresses;
    }
}
