/*
 * Client side of the scheduler's TCP protocol. connect opens a new socket to the host and port
 * fixed at construction, and sendMessage writes a versioned request to it. One of the receive
 * methods then reads the version, a response class name and that class's fields, and builds the
 * response by reflection. A reply of type OZSCHDException becomes a thrown SchedulerException.
 * Callers must call connect, then sendMessage, then receive: receiveMessage always closes the
 * socket, receiveMessageNotClose keeps it open only on success, and
 * receiveMessageWithoutCloseSocket never closes anything.
 */
package oz.scheduler.cp.client;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.cp.message.OZSCHDRequestAbstract;
import oz.scheduler.cp.message.OZSCHDResponseAbstract;

/**
 * Holds only the target address, so one channel can open many sockets; each socket belongs to the
 * caller until it is released.
 */
public class SCHDTCPChannel {
	private String		host;
	private int			port;

	private static final Category logger = Category.getInstance("oz.TCP-Client");

	/**
	 * constructor
	 * 
	 * @param host
	 * @param port
	 */
	public SCHDTCPChannel(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Connect the TCP client.
	 * 
	 * @return
	 *         TCP client
	 * @throws SchedulerException
	 *             If it can't connect.
	 */
	public final Socket connect() throws SchedulerException {
		Socket clientSocket = null;
		{
			try {
				// Each call opens a fresh connection and sets no read timeout, so a later read on
				// this socket waits until data arrives or the peer closes.
				clientSocket = new Socket(host, port);
				logger.debug("Opened connection to server.");
			} catch (java.io.IOException ioe) {
				String errorMessage = "Fail to connect the TCP-Server(OZ Scheduler).  ";
				logger.error(errorMessage, ioe);
				// Every connection failure becomes SchedulerException code 20702000, with the
				// IOException text appended to the message.
				throw new SchedulerException(20702000, errorMessage + ioe.getMessage());
			}
		}
		return clientSocket;
	}

	/**
	 * Connect the TCP client.
	 * 
	 * @return
	 *         TCP client
	 * @throws SchedulerException
	 *             If it can't connect.
	 */
	public final Socket connect(int timeout) throws SchedulerException {
		Socket clientSocket = null;
		{
			try {
				clientSocket = new Socket(host, port);
				// The timeout is set after the socket has connected, so it limits later reads but
				// not the connection attempt. A read that times out throws SocketTimeoutException,
				// which the receive methods wrap like any other IOException; zero means no read
				// timeout.
				clientSocket.setSoTimeout(timeout);
				logger.debug("Opened connection to server.");
			} catch (java.io.IOException ioe) {
				String errorMessage = "Fail to connect the TCP-Server( " + host + ":" + port + " )";
				logger.error(errorMessage, ioe);
				throw new SchedulerException(20702000, errorMessage + ioe.getMessage());
			}
		}
		return clientSocket;
	}

	/**
	 * Send a message to Java Scheduler via a socket
	 * 
	 * @param oSocket
	 *            Socket
	 * @param request
	 *            Message object to send to the scheduler
	 * @throws SchedulerException
	 *             If can't connect to the scheduler or send a message.
	 */
	public final void sendMessage(Socket oSocket, OZSCHDRequestAbstract request) throws SchedulerException {

		{
			try {
				// This stream is never closed, because closing a socket's output stream closes the
				// socket and would cut off the reply the receive methods read.
				OZDataOutputStream request_out = new OZDataOutputStream(new BufferedOutputStream(oSocket.getOutputStream()));
				logger.debug("Opened a outputstream");
				// The version is stamped here and overwrites any value the caller set; the receive
				// methods accept replies whose version is 6547 or higher.
				request.setVersion(6550);
				request.write(request_out); // Send the data to the scheduler
				// BufferedOutputStream keeps the bytes until it is flushed, so without this the
				// request might never leave the client while it waits for a reply.
				request_out.flush(); /* We need this !!! */
				logger.debug("Send a message : " + request.toString());
			} catch (java.io.IOException ioe) {
				String errorMessage = "I/O error occured. Fail to send a message to the scheduler. ";
				logger.error(errorMessage, ioe);
				throw new SchedulerException(20702000, errorMessage + ioe.getMessage());
			}
		}
	}

	/**
	 * Read a message of OZ Scheduler send it
	 * 
	 * @param oSocket
	 *            Socket
	 * @throws SchedulerException
	 *             Data exception! I/O error occured.
	 * @return OZSCHDResponseAbstract
	 */
	public OZSCHDResponseAbstract receiveMessage(Socket oSocket) throws SchedulerException {
		OZDataInputStream request_in = null;
		OZSCHDResponseAbstract response = null;
		int ver = 0;

		{
			try {
				request_in = new OZDataInputStream(oSocket.getInputStream());

				logger.debug("Opened a input-stream.");

				// A reply is laid out as an int version, then the response class name, then that
				// class's own fields. For example, version 6546 is rejected, while 6547 and 6550
				// pass.
				ver = request_in.readInt();
				if (ver < 6547) {
					throw new SchedulerException("Invalid protocol version   [" + ver + "]");
				}
				String clsString = request_in.readString();
				response = createResponse(clsString);
				response.read(request_in);
				// Here the SchedulerException for an OZSCHDException reply, or for a bad version,
				// falls into the catch(Exception) below, which rethrows it with only its message.
				if (response instanceof OZSCHDException) {
					throw new SchedulerException(((OZSCHDException) response).getMessage());
				}
				logger.info("Received a message : " + response);

			} catch (java.io.IOException ioe) {
				String errorMessage = "I/O error occured. Fail to send a message to the scheduler. ";
				logger.error(errorMessage, ioe);
				throw new SchedulerException(20702000, errorMessage + ioe.getMessage());
			} catch (java.lang.ClassNotFoundException cf) {
				logger.error("Can't find Response message which is send from server in classpath ", cf);
				throw new SchedulerException(cf.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw new SchedulerException(e.getMessage());
			} finally {
				// This runs on success and on failure, so the socket cannot be used after this
				// method returns; releaseSocket runs only if closing the stream returned normally.
				if (request_in != null) {
					try {
						request_in.close();
						logger.debug("Closed a input-stream.");
						releaseSocket(oSocket);
					} catch (java.io.IOException ioe) {
						logger.warn("Fail to close a inpu-stream.", ioe);
					}
				}
			}
		}

		return response;
	}

	/**
	 * Read a message of OZ Scheduler send it(not Close Socket)
	 * 
	 * @param oSocket
	 *            Socket
	 * @throws SchedulerException
	 *             Data exception! I/O error occured.
	 * @return OZSCHDResponseAbstract
	 */
	public OZSCHDResponseAbstract receiveMessageNotClose(Socket oSocket) throws SchedulerException {
		OZDataInputStream request_in = null;
		OZSCHDResponseAbstract response = null;
		int ver = 0;

		{
			try {
				request_in = new OZDataInputStream(oSocket.getInputStream());

				logger.debug("Opened a input-stream.");

				ver = request_in.readInt();
				if (ver < 6547) {
					throw new SchedulerException("Invalid protocol version   [" + ver + "]");
				}
				String clsString = request_in.readString();
				response = createResponse(clsString);
				response.read(request_in);
				if (response instanceof OZSCHDException) {
					throw new SchedulerException(((OZSCHDException) response).getMessage());
				}
				logger.info("Received a message : " + response);
				// on success the stream and socket stay open
				request_in = null;

			} catch (java.io.IOException ioe) {
				String errorMessage = "I/O error occured. Fail to send a message to the scheduler. ";
				logger.error(errorMessage, ioe);
				throw new SchedulerException(20702000, errorMessage + ioe.getMessage());
			} catch (java.lang.ClassNotFoundException cf) {
				logger.error("Can't find Response message which is send from server in classpath ", cf);
				throw new SchedulerException(cf.getMessage());
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw new SchedulerException(e.getMessage());
			} finally {
				// request_in is still set here only when reading failed, so an error closes the
				// stream and the socket, while success leaves both open for the next exchange.
				if (request_in != null) {
					try {
						request_in.close();
						logger.debug("Closed a input-stream.");
						releaseSocket(oSocket);
					} catch (java.io.IOException ioe) {
						logger.warn("Fail to close a inpu-stream.", ioe);
					}
				}
			}
		}

		return response;
	}

	/**
	 * Read a message of OZ Scheduler send it(without socket Close!!!)
	 * 
	 * @param request_in
	 *            Data input stream
	 * @throws SchedulerException
	 *             Data exception! I/O error occured.
	 * @return OZSCHDResponseAbstract
	 */
	public OZSCHDResponseAbstract receiveMessageWithoutCloseSocket(OZDataInputStream request_in) throws SchedulerException {
		OZSCHDResponseAbstract response = null;
		int ver = 0;

		// The caller owns both the stream and its socket, and nothing is closed on any path, so
		// repeated calls can read one reply after another from the same stream.
		try {
			logger.debug("Opened a input-stream.");

			ver = request_in.readInt();
			if (ver < 6547) {
				throw new SchedulerException("Invalid protocol version   [" + ver + "]");
			}
			String clsString = request_in.readString();
			response = createResponse(clsString);
			response.read(request_in);
			if (response instanceof OZSCHDException) {
				throw new SchedulerException(((OZSCHDException) response).getMessage());
			}
			logger.info("Received a message : " + response);

		} catch (java.io.IOException ioe) {
			String errorMessage = "I/O error occured. Fail to send a message to the scheduler. ";
			logger.error(errorMessage, ioe);
			throw new SchedulerException(20702000, errorMessage + ioe.getMessage());
		} catch (java.lang.ClassNotFoundException cf) {
			logger.error("Can't find Response message which is send from server in classpath ", cf);
			throw new SchedulerException(cf.getMessage());
		} catch (SchedulerException se) {
			throw se;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new SchedulerException(e.getMessage());
		}

		return response;
	}

	private static OZSCHDResponseAbstract createResponse(String clsString) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SchedulerException {
		// The class is loaded without initialization and checked against OZSCHDResponseAbstract
		// before newInstance. A name outside that hierarchy therefore fails with
		// SchedulerException before any of its code runs, and an unknown name throws
		// ClassNotFoundException.
		Class cls = Class.forName(clsString, false, SCHDTCPChannel.class.getClassLoader());
		if (!OZSCHDResponseAbstract.class.isAssignableFrom(cls)) {
			throw new SchedulerException("Invalid response message class [" + clsString + "]");
		}
		// This needs an accessible no-argument constructor; otherwise InstantiationException or
		// IllegalAccessException propagates, and the callers' generic catch turns it into a
		// SchedulerException.
		return (OZSCHDResponseAbstract) cls.newInstance();
	}

	/**
	 * Release a socket
	 */
	public final void releaseSocket(Socket s) {
		try {
			// A null socket is ignored and close failures are only logged, so this never throws
			// and can be called from cleanup code.
			if (s != null) {
				s.close();
				logger.debug("Released Socket");
			}
		} catch (IOException e) {
			logger.warn("Fail to close socket.", e);
		}
	}

}
