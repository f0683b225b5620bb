package oz.scheduler.main;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.cp.message.OZSCHDResponseAbstract;

/** Starts OZScheduler on a free port with its settings in dir, and talks to it. */
public class TestScheduler {
	/** The checkStatus body of a browser that has seen nothing of document 0 yet. */
	public static final String STATUS = "{\"docinfo\":[{\"index\":0,\"init\":false,\"complete\":false}]}";

	public static ServerSocket start(File dir, boolean taskHoliday) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File props = new File(dir, "scheduler.properties");
		try (FileWriter w = new FileWriter(props)) {
			w.write("Port=" + port + "\nSvgViewerRepositoryPath=" + new File(dir, "repo").getPath().replace('\\', '/')
					+ "\nSvgViewerRepositoryCleanTime=60\nViewerType=Applet\nMonitorMode=7\nTaskHoliday=" + taskHoliday
					+ "\nTaskHolidayFile=" + new File(dir, "holiday.txt").getPath().replace('\\', '/') + "\n");
		}
		return OZScheduler.start(props.getPath());
	}

	public static OZSCHDResponseAbstract send(int port, OZSCHDRequestAbstract request) throws Exception {
		SCHDTCPChannel channel = new SCHDTCPChannel("127.0.0.1", port);
		Socket socket = channel.connect();
		channel.sendMessage(socket, request);
		return channel.receiveMessage(socket);
	}
}
