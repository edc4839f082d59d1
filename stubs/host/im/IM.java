// Stands in for the IM host's plug-in base class; the host itself is not in this repository.
package im;

import eeray.generated.IMUserInfo;

import java.util.Hashtable;

public abstract class IM
{
  /** The host's table of logged-in IMs, by IM type. */
  public static Hashtable registered = new Hashtable();
  public String imName;
  public int imType;
  public String userName;
  public String password;
  public MessengerHandlerInterface messengerHandler;
  public IMMessageSendThread sendThread;
  public IMMessageRecvThread recvThread;

  public abstract boolean loadIM();

  public abstract MessengerInterface getMessengerInterface();

  /** Runs one command queued by sendIMCommand; false when it was not done. */
  public abstract boolean sendMessage(String command);

  public int getImType()
  {
    return imType;
  }

  /** Queues the command for the send thread; dropped while the IM is not loaded. */
  public void sendIMCommand(String cmd)
  {
    if (sendThread != null) sendThread.put(cmd);
  }

  /** Queues a received message for the receive thread. */
  public void onIMMessage(IMessage m)
  {
    if (recvThread != null) recvThread.put(m);
  }

  public void onIMUserInfo(IMUserInfo u)
  {
    System.out.println("user info: " + u.getIMType() + " " + u.getHandle());
  }

  public void registerIM()
  {
    registered.put(Integer.valueOf(imType), this);
  }

  public void unRegisterIM()
  {
    registered.remove(Integer.valueOf(imType));
  }
}
