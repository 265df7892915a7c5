package JavaClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaClientFrameTest {

  @Test(timeout = 10000)
  public void startOpensWindowWithDefaults() {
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
}
