/*
 * Keeps a single viewer instance per machine through an RMI registry on a fixed port.
 * startOrConnect either finds an existing binding and links to the remote object there as its
 * peer, or creates the registry, exports this object, binds it and becomes its own peer. call then
 * forwards to a separate peer, or hands the map to the local callback when this instance is the
 * server. shutdown removes the binding only in that server case.
 */
package unnamed;

import com.mysurvey.rv3d.main.launch.MySurveyViewerRemote;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ViewerRegistrar implements MySurveyViewerRemote {
	private static final int port = 63987;
	private static final String registryName;
	private MySurveyViewerRemote peer;
	private ComponentHost callback;
	private static final String[] strings;

	// decode the XOR-masked messages: each blob holds chunks, every chunk after the
	// first is preceded by a char giving its length
	static {
		String[] decoded = new String[15];
		int count = 0;
		String[] blobs = { "", "" };
		int[] firstLengths = { 14, 9 };
		int[] keys = { 77, 4 };
		int[] masks = { 52, 86, 70, 120, 107, 91, 35 };
		if (blobs[0].isEmpty()) java.util.Arrays.fill(decoded, ""); else for (int blobIndex = 0; blobIndex < blobs.length; blobIndex++) {
			String blob = blobs[blobIndex];
			int chunkLength = firstLengths[blobIndex];
			int pos = 0;
			while (true) {
				char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (keys[blobIndex] ^ masks[j % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= blob.length()) {
					break;
				}
				chunkLength = blob.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
		registryName = strings[11];
	}

	@Override
	public boolean call(Map<String, String> playerIDs) throws RemoteException {
		// Comparing with this stops the server instance, whose peer is itself, from forwarding to
		// itself forever; it falls through to the local callback instead.
		if (peer != null && peer != this) {
			try {
				return peer.call(playerIDs);
			} catch (RemoteException rx) {
				throw rx;
			}
		} else {
			if (callback != null) {
				Log.LOG.info(strings[5]);
				try {
					return callback.handle(playerIDs);
				} catch (RemoteException rx) {
					throw rx;
				}
			} else {
				// Without a callback set through setCallback there is nothing to handle the map,
				// so the call reports false.
				return false;
			}
		}
	}

	public void setCallback(ComponentHost cb) {
		callback = cb;
	}

	@Override
	public boolean link(MySurveyViewerRemote r) throws RemoteException {
		try {
			InetAddress caller = InetAddress.getByName(RemoteServer.getClientHost());
			// A non-loopback caller passes only if one of this host's interfaces carries its
			// address, since getByInetAddress yields null otherwise.
			if (!caller.isLoopbackAddress() && NetworkInterface.getByInetAddress(caller) == null) {
				return false; // only a viewer on this machine may link
			}
		} catch (ServerNotActiveException local) {
			// called by this program itself, not over RMI
		} catch (IOException e) {
			// Unresolvable hosts or failed interface lookups refuse the link instead of accepting
			// it.
			return false;
		}
		peer = r;
		return true;
	}

	public boolean startOrConnect() {
		Registry r;
		String[] names = null;
		boolean bind = false;
		boolean linked = false;
		try {
			r = LocateRegistry.getRegistry(strings[13], port);
			System.out.println(strings[1]);
			if (r != null) {
				names = new String[0];
				System.out.println(strings[3]);
				try {
					// If listing fails, names stays an empty array, so the search finds nothing
					// and this instance goes on to create its own registry.
					names = r.list();
				} catch (RemoteException rx) {
				}
				bind = false;
				int c = names.length;
				for (int i = 0; i < c; i++) {
					if (names[i].equals(strings[10])) {
						bind = true;
						break;
					}
				}
			} else {
				bind = false;
			}

			if (!bind) {
				// When another process already holds the port, this throws an ExportException
				// caused by a BindException, which the handler below answers with a dialog and
				// exit.
				r = LocateRegistry.createRegistry(port);

				// The object is exported on the same port as the registry.
				MySurveyViewerRemote stub = (MySurveyViewerRemote)
						UnicastRemoteObject.exportObject(this, port);
				r.bind(strings[11], stub);
				// Marks this instance as the server, which both call and shutdown test.
				peer = this;
			} else {
				MySurveyViewerRemote obj = (MySurveyViewerRemote) r.lookup(strings[11]);
				if (obj != null) {
					System.out.println(strings[14] + obj);
					link(obj);
				}
				// Only this branch returns true; a freshly created server and every failure path
				// return false.
				linked = true;
			}
		} catch (AccessException ax) {
			System.err.println(strings[9]);
			System.err.println(Log.stackTraceOf(ax));
		} catch (ExportException ee) {
			if (ee.getCause() instanceof BindException) {
				System.err.println(strings[0] + ee.getMessage());
				JFrame frame;
				if (callback != null) {
					frame = callback.getFrame();
				} else {
					frame = null;
				}
				JOptionPane.showMessageDialog(frame, strings[7]);
				System.exit(1);
			} else {
				System.err.println(strings[8] + ee.getMessage());
				System.err.println(Log.stackTraceOf(ee));
			}
		} catch (RemoteException ex) {
			System.err.println(strings[6] + ex.getMessage());
			System.err.println(Log.stackTraceOf(ex));
		} catch (NotBoundException nbx) {
			System.err.println(strings[12]);
			System.err.println(Log.stackTraceOf(nbx));
		} catch (Exception x) {
			System.err.println(strings[4]);
			System.err.println(Log.stackTraceOf(x));
		}
		return linked;
	}

	public void shutdown() {
		if (peer == this)
			try {
				// Failures here are only logged at debug level, so shutdown never throws.
				LocateRegistry.getRegistry(strings[2], port).unbind(strings[11]);
			} catch (RemoteException | NotBoundException e) {
				Log.LOG.debug(Log.stackTraceOf(e));
			}
	}
}
