/*
 * A Swing window that opens a TCP socket to the host and port typed into its fields and exchanges
 * text lines with the server through background threads. Connect starts a session thread that
 * fetches the socket streams and launches two workers. The incoming thread prints every chunk it
 * reads. The outgoing thread polls the shared hasRequest/requestMessage pair and writes the queued
 * text with CRLF appended. Pressing Enter in the message field queues its text, and disconnect
 * waits for that queue to drain, stops the threads and closes the socket, with all output landing
 * in the timestamped status area.
 */
package JavaClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class JavaClientFrame extends JFrame {

  /**
   * True from a successful socket open in connect until disconnect; the connect button and the
   * message field use it to decide what to do.
   */
  private boolean isConnected = false;
  Socket clientSocket = null;
  String serverAddr = "0.0.0.0";
  /**
   * Read by negotiate, so it must hold the port of the current connection; connect reassigns it
   * from the port field each time.
   */
  int serverPort = 2001;
  //<HEAD>
  JScrollPane jScrollPaneClientStatus = new JScrollPane();
  JTextArea jTextAreaClientStatus = new JTextArea();
  JButton jButtonClearClientStatus = new JButton();
  JLabel jLabelServerAddress = new JLabel();
  JLabel jLabelServerPort = new JLabel();
  JTextField jTextFieldServerAddress = new JTextField();
  JTextField jTextFieldServerPort = new JTextField();
  JButton jButtonConnect = new JButton();
  JTextField jTextFieldMessage = new JTextField();
  JLabel jLabelTitle = new JLabel();
  // </HEAD>

  private boolean mShown = false;

  ClientSessionThread sessionThread = null;
  ClientIncomingThread clientIncomingThread = null;
  ClientOutgoingThread clientOutgoingThread = null;

  /**
   * Single-slot handoff between sendRequest and the outgoing thread: a sender waits until
   * hasRequest is false, stores the text here, then sets the flag, and the outgoing thread clears
   * the flag after writing.
   */
  String requestMessage = null;
  String result = "";
  boolean hasRequest = false;

  OutputStream outStream = null;
  InputStream inStream = null;
  BufferedInputStream in = null;

  /**
   * Read buffer for the incoming thread; each read takes at most 1024 bytes, so longer server
   * output is printed as several <RCV> lines.
   */
  byte[] buff = new byte[1024];

  class ClientIncomingThread extends Thread {

    public void run() {

      // On port 23 this first answers the server's telnet option requests before plain reading
      // starts.
      negotiate();
      int nRcv = 0;
      while (true) {

        try {

          // Blocks until data arrives; a return of -1 means the server closed its side.
          nRcv = in.read(buff);
          if (nRcv > 0) {
            // Copies only the nRcv bytes just read, so bytes left in buff from an earlier, longer
            // read are not printed.
            ByteArrayOutputStream bs = new ByteArrayOutputStream(nRcv);
            bs.write(buff, 0, nRcv);
            printlnClientStatus("<RCV>" + bs.toString());
          }
          if (nRcv < 0) {
            // disconnect skips stopping this thread because it is the current thread, so returning
            // here is what ends it.
            disconnect();
            return;
          }
        } catch (IOException ignored) {
        }
        try {
          sleep(10);
        } catch (InterruptedException ignored) {
        }
      }
    }
  }

  class ClientOutgoingThread extends Thread {

    public void run() {

      while (true) {
        if (hasRequest) {
          try {
            // The slot is emptied before writing, but hasRequest is cleared only after the write,
            // so waitForQueuedRequest keeps other senders waiting until the text has gone out.
            String request = requestMessage;
            requestMessage = "";
            // Each message is terminated with CRLF, e.g. "hello" goes out as the bytes of
            // "hello\r\n", using the platform default charset.
            request = request + "\r\n";
            if (request != null) {
              outStream.write(request.getBytes());
              outStream.flush();
              printlnClientStatus("<SND>" + request);
            }
          } catch (IOException ignored) {
          }
          hasRequest = false;
        }
        try {
          sleep(10);
        } catch (InterruptedException ignored) {
        }
      }
    }
  }

  class ClientSessionThread extends Thread {

    public void run() {

      try {
        // The incoming thread and negotiate read through the buffered wrapper in, which supplies
        // the mark and reset that negotiate relies on.
        outStream = clientSocket.getOutputStream();
        inStream = clientSocket.getInputStream();
        in = new BufferedInputStream(inStream);
      } catch (IOException e) {
        // No reader or writer threads are started when the streams cannot be obtained.
        printlnClientStatus("Failed to get stream.");
        if (clientSocket != null) {
          try {
            clientSocket.close();
          } catch (IOException ignored) {
          }
          clientSocket = null;
        }
        return;
      }

      clientIncomingThread = new ClientIncomingThread();
      clientOutgoingThread = new ClientOutgoingThread();

      clientIncomingThread.start();
      clientOutgoingThread.start();

      // Spins until both workers report alive, then lets the session thread end; disconnect stops
      // it if it is still spinning.
      while (true) {
        if (clientIncomingThread.isAlive() && clientOutgoingThread.isAlive()) {
          break;
        }
      }
    }
  }

  public boolean connected() {
    return isConnected;
  }

  // Component initialization
  public void initComponents() throws Exception {
    //<HEAD>
    jScrollPaneClientStatus.setSize(new Dimension(480, 240));
    jScrollPaneClientStatus.setLocation(new Point(5, 130));
    jScrollPaneClientStatus.setVisible(true);
    jScrollPaneClientStatus.setAutoscrolls(true);

    jScrollPaneClientStatus.getViewport().add(jTextAreaClientStatus);
    jTextAreaClientStatus.setVisible(true);
    jTextAreaClientStatus.setText("Java Client Status");

    jButtonClearClientStatus.setOpaque(false);
    jButtonClearClientStatus.setSize(new Dimension(80, 30));
    jButtonClearClientStatus.setLocation(new Point(215, 380));
    jButtonClearClientStatus.setVisible(true);
    jButtonClearClientStatus.setText("Clear");

    jLabelServerAddress.setSize(new Dimension(100, 30));
    jLabelServerAddress.setLocation(new Point(35, 50));
    jLabelServerAddress.setVisible(true);
    jLabelServerAddress.setText("Server Address:");

    jLabelServerPort.setSize(new Dimension(80, 30));
    jLabelServerPort.setLocation(new Point(265, 50));
    jLabelServerPort.setVisible(true);
    jLabelServerPort.setText("Server Port:");

    jTextFieldServerAddress.setSize(new Dimension(90, 30));
    jTextFieldServerAddress.setLocation(new Point(145, 50));
    jTextFieldServerAddress.setVisible(true);
    jTextFieldServerAddress.setText("127.0.0.1");

    jTextFieldServerPort.setSize(new Dimension(90, 30));
    jTextFieldServerPort.setLocation(new Point(355, 50));
    jTextFieldServerPort.setVisible(true);
    jTextFieldServerPort.setText("2001");

    jButtonConnect.setOpaque(false);
    jButtonConnect.setSize(new Dimension(80, 30));
    jButtonConnect.setLocation(new Point(405, 90));
    jButtonConnect.setVisible(true);
    jButtonConnect.setText("Connect");

    jTextFieldMessage.setSize(new Dimension(390, 30));
    jTextFieldMessage.setLocation(new Point(5, 90));
    jTextFieldMessage.setVisible(true);
    jTextFieldMessage.setText("Message");

    jLabelTitle.setSize(new Dimension(260, 30));
    jLabelTitle.setLocation(new Point(130, 10));
    jLabelTitle.setVisible(true);
    jLabelTitle.setText("Java Client");
    jLabelTitle.setForeground(new Color(0, 102, 153));
    jLabelTitle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabelTitle.setFont(new Font("Application", Font.BOLD, 24));
    // </HEAD>

    setLocation(new Point(5, 40));
    setSize(new Dimension(520, 448));

    // With no layout manager, every component depends on the explicit size and location set above.
    getContentPane().setLayout(null);
    setTitle("JavaClient.JavaClientFrame");

    //<BODY>
    getContentPane().add(jScrollPaneClientStatus);
    getContentPane().add(jButtonClearClientStatus);
    getContentPane().add(jLabelServerAddress);
    getContentPane().add(jLabelServerPort);
    getContentPane().add(jTextFieldServerAddress);
    getContentPane().add(jTextFieldServerPort);
    getContentPane().add(jButtonConnect);
    getContentPane().add(jTextFieldMessage);
    getContentPane().add(jLabelTitle);
    //</BODY>

    //<TAIL>
    jButtonClearClientStatus.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonClearClientStatusActionPerformed(e);
      }
    });

    jButtonConnect.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonConnectActionPerformed(e);
      }
    });

    jTextFieldMessage.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jTextFieldMessageActionPerformed(e);
      }
    });
  //</TAIL>

    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
  }

  /** Grows the frame once by the menu bar height when it is first made displayable */
  public void addNotify() {

    super.addNotify();
    // addNotify can run again if the frame is disposed and shown again; the flag keeps the menu
    // bar height from being added twice.
    if (mShown) {
      return;
    }

    // enlarge the frame so the menu bar does not cover the content
    JComponent mb = getJMenuBar();
    if (mb != null) {
      int mbHeight = mb.getPreferredSize().height;
      Dimension size = getSize();
      size.height = size.height + mbHeight;
      setSize(size);
    }

    mShown = true;

  }

  // Close the window when the close box is clicked

  void thisWindowClosing(WindowEvent e) {
    setVisible(false);
    dispose();
    // Ends the whole process, which also drops any open connection.
    System.exit(0);
  }

  public void jButtonConnectActionPerformed(ActionEvent e) {
    // When connected, the session thread is stopped here and disconnect tears down the rest;
    // otherwise connect opens a new socket.
    if (isConnected) {
      if (sessionThread.isAlive()) {
        sessionThread.stop();
      }
      sessionThread = null;
      disconnect();
    } else {
      connect();
    }
  }

  /**
   * Runs only when the port is 23. It reads three-byte telnet commands (IAC, verb, option) and
   * refuses each one, answering DO with WONT and WILL with DONT for the same option. It returns at
   * end of stream, on an I/O error, or when the next three bytes do not start with IAC, rewinding
   * first so the incoming loop still sees that data.
   */
  public void negotiate() {

    if (serverPort == 23) {
      // answer option requests with the refusal code
      int IAC = -1, DONT = -2, DO = -3, WONT = -4, WILL = -5;
      try {
        OutputStream bo = clientSocket.getOutputStream();
        byte[] seq = new byte[3];
        while (true) {
          // The mark lets the one-byte probe, which blocks until data or end of stream, be undone
          // before checking how many bytes are buffered.
          in.mark(seq.length);
          if (in.read() < 0) {
            return;
          }
          in.reset();
          // With fewer than three bytes available the loop probes again until a full command is
          // buffered.
          if (in.available() >= seq.length) {
            in.read(seq);
            if (seq[0] == IAC) {
              if (seq[1] == DO) {
                seq[1] = (byte) WONT;
                bo.write(seq);
              } else if (seq[1] == WILL) {
                seq[1] = (byte) DONT;
                bo.write(seq);
              }
            } else {
              // Rewinds to the mark so the non-command bytes remain for the incoming thread.
              in.reset();
              return;
            }
          }
        }
      } catch (IOException je) {
        return;
      }
    }
  }

  public void jButtonClearClientStatusActionPerformed(ActionEvent e) {
    jTextAreaClientStatus.setText("");
  }

  public void jTextFieldMessageActionPerformed(ActionEvent e) {
    if (!isConnected) {
      printlnClientStatus("Not Connected.");
      return;
    }
    sendRequest(jTextFieldMessage.getText());
  }

  /**
   * Appends one timestamped line to the status area; worker threads call it as well as event
   * handlers.
   */
  public void printlnClientStatus(String str) {

    Date dt = new Date();
    if (dt != null) {
      jTextAreaClientStatus.append(dt.toString() + ": " + str + "\n");
    } else {
      jTextAreaClientStatus.append(str + "\n");
    }
    repaint();
  }

  public void printClientStatus(String str) {
    jTextAreaClientStatus.append(str);
    repaint();
  }

  public void connect() {

    serverAddr = jTextFieldServerAddress.getText();
    // A non-numeric port field makes parseInt throw NumberFormatException, which is not caught
    // here, so no socket is attempted.
    serverPort = Integer.parseInt(jTextFieldServerPort.getText());

    try {
      // The Socket constructor connects immediately and blocks until the connection succeeds or
      // fails.
      clientSocket = new Socket(serverAddr, serverPort);

      printlnClientStatus("Client socket created: port = " + String.valueOf(clientSocket.getLocalPort()));

    } catch (IOException e) {
      printlnClientStatus("Couldn't create client socket.");
      return;
    }

    printlnClientStatus("Opened connection.");

    jButtonConnect.setText("Close");
    isConnected = true;
    // Resets the request slot so a message left from an earlier session is not sent on the new
    // socket.
    requestMessage = "";
    hasRequest = false;
    sessionThread = new ClientSessionThread();
    sessionThread.start();
  }

  // waits while the outgoing thread has a queued request still to send
  void waitForQueuedRequest() {
    // Returns once the outgoing thread clears hasRequest, or once the socket has been nulled by a
    // disconnect.
    while (hasRequest && clientSocket != null) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException ignored) {
      }
    }
  }

  // queues the message for the outgoing thread; no reply is returned
  public String sendRequest(String request) {

    waitForQueuedRequest();
    requestMessage = request;
    hasRequest = true;

    // The result is always null; server output only appears in the status area through the
    // incoming thread.
    return null;
  }

  public void disconnect() {

    // Waiting first lets a queued message reach the socket before the outgoing thread is stopped.
    waitForQueuedRequest();

    if (sessionThread != null) {
      if (sessionThread.isAlive()) {
        sessionThread.stop();
        printlnClientStatus("Stopped session thread.");
      }
      sessionThread = null;
    }
    if (clientIncomingThread != null) {
      // When the incoming thread calls this on end of stream, it must not stop itself; it returns
      // after this call instead.
      if (clientIncomingThread.isAlive() && clientIncomingThread != Thread.currentThread()) {
        clientIncomingThread.stop();
      }
      clientIncomingThread = null;
    }
    if (clientOutgoingThread != null) {
      if (clientOutgoingThread.isAlive()) {
        clientOutgoingThread.stop();
      }
      clientOutgoingThread = null;
    }
    if (clientSocket != null) {
      try {
        clientSocket.close();
      } catch (IOException ignored) {
      }
      clientSocket = null;
    }

    printlnClientStatus("Closed connection.");

    jButtonConnect.setText("Connect");
    isConnected = false;
  }
}
