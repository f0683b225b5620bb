package oz.scheduler.main;

import java.net.Socket;
import java.util.Vector;

/**
 * The accepted connections that wait for a worker.
 */
public class RequestQueue {
	private Vector waiting = new Vector();

	public synchronized void put(Socket socket) {
		waiting.addElement(socket);
		notify();
	}

	/** Waits for a connection and takes the oldest. */
	public synchronized Socket take() throws InterruptedException {
		while (waiting.isEmpty()) {
			wait();
		}
		Socket socket = (Socket) waiting.firstElement();
		waiting.removeElementAt(0);
		return socket;
	}

	public synchronized int getWaitCount() {
		return waiting.size();
	}
}
