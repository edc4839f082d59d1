// Stands in for the IM host's messenger handler interface.
package im;

public interface MessengerHandlerInterface
{
  public void onMessageReceived(Object message);
}
