/*
 * Lets the network code hand a SYNC payload to an object, which reads its own fields. Each
 * implementation must consume exactly the bytes sent for it.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * An object the server updates with a SYNC message.
 */
public interface Syncable {
	void sync(DataInputStream is);
}
