// Stands in for the IM host's send thread: runs the queued commands of one IM, in order.
package im;

import java.util.concurrent.LinkedBlockingQueue;

public class IMMessageSendThread extends Thread
{
  IM im;
  LinkedBlockingQueue queue = new LinkedBlockingQueue();

  public IMMessageSendThread(IM im_)
  {
    im = im_;
    setDaemon(true);
  }

  void put(Object item)
  {
    queue.add(item);
  }

  void handle(Object item)
  {
    if (!im.sendMessage((String) item)) System.out.println("not done: " + item);
  }

  public void run()
  {
    try {
      while (true) handle(queue.take());
    } catch (InterruptedException ex) {
    }
  }

  public void stopIt()
  {
    interrupt();
  }
}
