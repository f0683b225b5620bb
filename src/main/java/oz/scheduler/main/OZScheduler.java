/*
 * Starts the scheduler from a properties file: loads the settings, cleans the SVG viewer
 * repository, reloads task holidays, then starts a daemon clean timer, ten daemon workers and a
 * listener thread. The listener puts each accepted socket on the shared queue; a worker takes it,
 * serves one request on it and closes it, so each connection carries one request and one response.
 */
package oz.scheduler.main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.svgviewer.SvgViewerCleanTask;
import oz.version.OZSCHEDULERVER;

/**
 * The scheduler program: serves the requests of SCHDTCPChannel on its port.
 */
public class OZScheduler {
	private static Category logger = Category.getInstance("oz.OZScheduler");

	/** Accepted connections waiting for a worker. */
	public static RequestQueue queue = new RequestQueue();

	/**
	 * Number of worker threads started; each serves one connection at a time.
	 */
	private static final int WORKER_COUNT = 10;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: OZScheduler <scheduler properties file>");
			System.exit(1);
		}
		start(args[0]);
	}

	/**
	 * Loads the settings, cleans the SVG viewer repository, starts its clean timer and the
	 * workers, and listens on the configured port.
	 *
	 * @return the listening socket; closing it stops accepting.
	 */
	public static ServerSocket start(String propertiesPath) throws IOException, SchedulerException {
		PropertiesManager.load(propertiesPath);
		logger.info(OZSCHEDULERVER.getFullVersion());
		try {
			// A failed clean is logged and start carries on.
			PropertiesManager.getSVGViewerRepositoryClean().cleanRepository(logger);
		} catch (Exception e) {
			logger.error("Fail to clean the SVG viewer repository : " + e.getMessage());
		}
		if (PropertiesManager.isTaskHoliday()) {
			// Holidays are loaded only when the settings enable them.
			TaskHolidayManager.getInstance().reload();
		}

		// Clean period in minutes from the settings, at least one: 0 or a negative value gives
		// 60000 ms, 30 gives 1800000 ms; the first run waits one period.
		long period = Math.max(1, PropertiesManager.getSVGViewerRepositoryCleanTime()) * 60000L;
		new Timer("SvgViewerClean", true).schedule(new TimerTask() {
			public void run() {
				// The idle flag is set for the clean run and cleared in finally, even when the
				// task throws.
				PropertiesManager.setIdleTimeActive(true);
				try {
					new SvgViewerCleanTask(logger).run();
				} finally {
					PropertiesManager.setIdleTimeActive(false);
				}
			}
		}, period, period);

		final ServerSocket server = new ServerSocket(PropertiesManager.getPort());
		for (int i = 0; i < WORKER_COUNT; i++) {
			Thread worker = new Thread("OZScheduler-worker-" + i) {
				public void run() {
					while (true) {
						try {
							serve(queue.take());
						} catch (InterruptedException e) {
							// An interrupt ends the worker.
							return;
						}
					}
				}
			};
			// Workers and timer are daemons and do not keep the JVM alive; the listener is started
			// without setDaemon.
			worker.setDaemon(true);
			worker.start();
		}
		new Thread("OZScheduler-listener") {
			public void run() {
				while (!server.isClosed()) {
					try {
						queue.put(server.accept());
					} catch (IOException e) {
						// Closing the returned socket makes accept throw; the closed check keeps
						// that from being logged and ends the loop.
						if (!server.isClosed()) {
							logger.error("Fail to accept a connection : " + e.getMessage());
						}
					}
				}
			}
		}.start();
		logger.info("OZScheduler is listening on port " + server.getLocalPort());
		return server;
	}

	/**
	 * Reads one request (version, class name, body) and answers it; a failure is answered with
	 * an OZSCHDException carrying its message.
	 */
	static void serve(Socket socket) {
		try {
			OZDataInputStream in = new OZDataInputStream(new BufferedInputStream(socket.getInputStream()));
			OZDataOutputStream out = new OZDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// The header is read here to pick the class; request.read reads only the body.
			int version = in.readInt();
			String className = in.readString();
			try {
				Class cls = Class.forName(className);
				// Only subclasses of OZSCHDRequestAbstract are created from the class name the
				// client sends; any other name is answered as an error.
				if (!OZSCHDRequestAbstract.class.isAssignableFrom(cls)) {
					throw new SchedulerException("Invalid request message class [" + className + "]");
				}
				// The class needs an accessible no-argument constructor.
				OZSCHDRequestAbstract request = (OZSCHDRequestAbstract) cls.getDeclaredConstructor().newInstance();
				request.setVersion(version);
				request.read(in);
				request.fetchMessage(out);
			} catch (Exception e) {
				logger.error("Fail to serve " + className + " : " + e.getMessage(), e);
				// String.valueOf turns a null message into the text "null", so the client always
				// gets a message.
				OZSCHDException error = new OZSCHDException(String.valueOf(e.getMessage()));
				// The error answer carries the version of the request.
				error.setVersion(version);
				error.write(out);
				// The output is buffered, so anything not flushed before the socket closes is
				// lost; this holds for what fetchMessage writes too.
				out.flush();
			}
		} catch (IOException e) {
			// An IOException on the header or on the error answer is only logged.
			logger.error("Connection error : " + e.getMessage());
		} finally {
			try {
				// The socket is closed in every case, ending the connection after one request.
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
