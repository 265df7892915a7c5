/*
 * Drives the Swing client window through its package-visible fields and handlers against loopback
 * ServerSockets on ephemeral ports, checking which bytes reach the peer and what the status area
 * logs. Helpers build a frame aimed at a given server, type a line by calling the Enter handler
 * directly, and poll the status text or connection state until a condition holds. The polling
 * loops have no limit of their own, so each test's ten-second timeout is what stops a wait that
 * never ends.
 */
package JavaClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class JavaClientFrameTest {

  /**
   * Builds the components through initComponents and points the port field at the server's
   * ephemeral port; the address field keeps its default, which has to reach the loopback-bound
   * server.
   */
  static JavaClientFrame frameFor(ServerSocket server) throws Exception {
    JavaClientFrame frame = new JavaClientFrame();
    frame.initComponents();
    frame.jTextFieldServerPort.setText(String.valueOf(server.getLocalPort()));
    return frame;
  }

  /**
   * readFully blocks until exactly n bytes arrive and throws EOFException if the stream ends
   * first, so a short send fails the test instead of yielding a partial string.
   */
  static String read(InputStream in, int n) throws Exception {
    byte[] b = new byte[n];
    new DataInputStream(in).readFully(b);
    return new String(b);
  }

  /**
   * Polls every 10 ms with no limit; the test's timeout is what ends a wait for text that never
   * appears.
   */
  static void waitForStatus(JavaClientFrame frame, String text) throws Exception {
    while (!frame.jTextAreaClientStatus.getText().contains(text)) {
      Thread.sleep(10);
    }
  }

  /**
   * Once the client notices the close, the button label and the socket field must both be reset.
   */
  static void waitForClose(JavaClientFrame frame) throws Exception {
    while (frame.connected()) {
      Thread.sleep(10);
    }
    assertEquals("Connect", frame.jButtonConnect.getText());
    assertNull(frame.clientSocket);
  }

  /**
   * Stands in for pressing Enter; the handler receives a null event, so it is expected not to read
   * it.
   */
  static void type(JavaClientFrame frame, String line) {
    frame.jTextFieldMessage.setText(line);
    frame.jTextFieldMessageActionPerformed(null);
  }

  @Test(timeout = 10000)
  public void startOpensWindowWithDefaults() {
    // Constructing JavaClient_2 alone must show the window with the default address and port.
    JavaClientFrame frame = new JavaClient_2().frame;
    assertTrue(frame.isVisible());
    assertEquals("JavaClient.JavaClientFrame", frame.getTitle());
    assertEquals("127.0.0.1", frame.jTextFieldServerAddress.getText());
    assertEquals("2001", frame.jTextFieldServerPort.getText());
    frame.dispose();
  }

  @Test(timeout = 10000)
  public void clearEmptiesStatus() throws Exception {
    JavaClientFrame frame = new JavaClientFrame();
    frame.initComponents();
    frame.printlnClientStatus("line");
    frame.jButtonClearClientStatusActionPerformed(null);
    assertEquals("", frame.jTextAreaClientStatus.getText());
  }

  @Test(timeout = 10000)
  public void enterSendsLinesAndLogsReply() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      JavaClientFrame frame = frameFor(server);
      // Typed before connecting, this line is only reported as not connected; the later
      // available() check shows it was never queued for sending.
      type(frame, "early");
      assertTrue(frame.jTextAreaClientStatus.getText().contains("Not Connected."));
      frame.jButtonConnectActionPerformed(null);
      Socket peer = server.accept();
      Thread.sleep(1000); // as a user takes to type, long enough for the JIT to compile an idle loop
      type(frame, "alpha");
      type(frame, "beta");
      // The 13 bytes are "alpha\r\n" (7) plus "beta\r\n" (6): each line goes out with CRLF, in the
      // order typed.
      assertEquals("alpha\r\nbeta\r\n", read(peer.getInputStream(), 13));
      // The reply carries no line ending, yet it is still logged with the <RCV> prefix.
      peer.getOutputStream().write("pong".getBytes());
      waitForStatus(frame, "<RCV>pong");
      waitForStatus(frame, "<SND>beta"); // logged after the write, so it may follow the reply
      assertEquals(0, peer.getInputStream().available());
      frame.dispose();
    }
  }

  @Test(timeout = 10000)
  public void closeEndsConnectionAndReconnectSendsOnce() throws Exception {
    JavaClientFrame frame;
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      frame = frameFor(server);
      // Each pass connects, sends one line and disconnects with the same button, so the second
      // pass checks that a reconnect works and carries only its own line.
      for (String line : new String[] {"first", "second"}) {
        frame.jButtonConnectActionPerformed(null);
        Socket peer = server.accept();
        type(frame, line);
        // For "first" that is 5 + 2 = 7 bytes; the -1 read next proves nothing else was sent
        // before the close.
        assertEquals(line + "\r\n", read(peer.getInputStream(), line.length() + 2));
        frame.jButtonConnectActionPerformed(null);
        assertEquals(-1, peer.getInputStream().read());
        assertTrue(frame.jTextAreaClientStatus.getText().endsWith("Closed connection.\n"));
        assertEquals("Connect", frame.jButtonConnect.getText());
      }
      // A third connection that the server ends must be noticed without any click.
      frame.jButtonConnectActionPerformed(null);
      server.accept().close(); // the server ends the connection
      waitForClose(frame);
    }
    // The server socket is closed by now, so connecting fails and leaves neither a connection nor
    // a session thread.
    frame.jButtonConnectActionPerformed(null);
    assertTrue(frame.jTextAreaClientStatus.getText().endsWith("Couldn't create client socket.\n"));
    assertFalse(frame.connected());
    assertNull(frame.sessionThread);
    frame.dispose();
  }

  @Test(timeout = 10000)
  public void sendRequestDeliversEachRequestOnItsOwnConnection() throws Exception {
    JavaClient_2 client = new JavaClient_2();
    // Binding and then closing a socket yields a port where nothing listens.
    try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      client.frame.jTextFieldServerPort.setText(String.valueOf(down.getLocalPort()));
    }
    assertNull(client.sendRequest("lost")); // no server listens: nothing is left queued for the next connection
    // A backlog of 2 lets the window's connection and a request's connection wait together.
    try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
      client.frame.jTextFieldServerPort.setText(String.valueOf(server.getLocalPort()));
      client.frame.jButtonConnectActionPerformed(null);
      InputStream open = server.accept().getInputStream();
      for (String request : new String[] {"ping one", "ping two"}) {
        // sendRequest returns null even when delivery succeeds; the request must then appear on a
        // fresh connection holding exactly the line and CRLF, followed by EOF.
        assertNull(client.sendRequest(request));
        InputStream in = server.accept().getInputStream();
        assertEquals(request + "\r\n", read(in, request.length() + 2));
        assertEquals(-1, in.read());
      }
      assertEquals(-1, open.read()); // the first request closed the window's connection, which was sent nothing
      client.frame.dispose();
    }
  }

  @Test(timeout = 10000)
  public void telnetPortRefusesRequestedOptions() throws Exception {
    // Binds the well-known telnet port 23, where the test expects the client to answer option
    // requests.
    try (ServerSocket server = new ServerSocket(23, 1, InetAddress.getLoopbackAddress())) {
      JavaClientFrame frame = frameFor(server);
      frame.jButtonConnectActionPerformed(null);
      Socket peer = server.accept();
      // The option requests come ahead of the prompt in one stream; the client must answer with
      // the six bytes asserted below and still log the prompt text.
      peer.getOutputStream().write(new byte[] {(byte) 255, (byte) 253, 24, (byte) 255, (byte) 251, 1});
      peer.getOutputStream().write("login: ".getBytes());
      byte[] answer = new byte[6];
      new DataInputStream(peer.getInputStream()).readFully(answer);
      assertArrayEquals(new byte[] {(byte) 255, (byte) 252, 24, (byte) 255, (byte) 254, 1}, answer);
      waitForStatus(frame, "<RCV>login: ");
      // A close from the server after the exchange must reset the window like any other close.
      peer.close();
      waitForClose(frame);
      frame.jButtonConnectActionPerformed(null);
      server.accept().close(); // closed before any option request
      waitForClose(frame);
      frame.dispose();
    }
  }
}
