/*
 * Builds and shows the client window and offers a one-shot send that reconnects, queues the
 * message and disconnects again. The value it returns comes from the frame's sendRequest, which
 * gives null.
 */
package JavaClient;

public class JavaClient_2 {

  JavaClientFrame frame = null;

  public JavaClient_2() {

    try {
      frame = new JavaClientFrame();
      frame.initComponents();
      frame.setVisible(true);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String sendRequest(String request) {

    String reply = null;

    if (frame.connected()) {
      frame.disconnect();
    }
    frame.connect();
    reply = frame.sendRequest(request);
    frame.disconnect();
    return reply;
  }

  public static void main(String[] args) {
    new JavaClient_2();
  }
}
