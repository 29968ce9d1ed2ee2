// Sample java link for the example host and the tests; it is not part of the library.
// It answers each request with its configuration values, each in brackets, then the request.
package demo;

import se.elnolia.ema.downstream.DownStreamConnection;
import se.elnolia.ema.downstream.DownStreamException;

public class EchoLink implements DownStreamConnection {

  private String[] configuration = new String[0];

  private boolean connected = false;

  public void setConfiguration(String[] args) throws DownStreamException {
    configuration = args;
  }

  public void connect() throws DownStreamException {
    connected = true;
  }

  public void disconnect() throws DownStreamException {
    connected = false;
  }

  public String sendMessage(String req) throws DownStreamException {
    if (!connected) {
      throw new DownStreamException("EchoLink is not connected");
    }
    StringBuilder response = new StringBuilder();
    for (String value : configuration) {
      response.append('[').append(value).append(']');
    }
    return response + " " + req;
  }

}
