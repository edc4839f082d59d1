// Stands in for the IM host's receive thread: shows the received messages of one IM, in order.
package im;

public class IMMessageRecvThread extends IMMessageSendThread
{
  public IMMessageRecvThread(IM im_)
  {
    super(im_);
  }

  void handle(Object item)
  {
    IMessage m = (IMessage) item;
    System.out.println("message " + m.im + " from " + m.handle + ": " + m.body);
  }
}
