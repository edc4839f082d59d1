/*
 * Handler bound to one GTalkMessenger, created in that messenger's constructor; onMessageReceived
 * accepts any message and does nothing with it.
 */
package im.gtalk;

import eeray.generated.IMUserInfo;

import im.MessengerHandlerInterface;

import java.util.Hashtable;

public class GTalkMessengerHandler  implements MessengerHandlerInterface
{
  IMUserInfo meInfo = new IMUserInfo();
  Hashtable userInfoList = new Hashtable();
  GTalkMessenger im = null;

  GTalkMessengerHandler(GTalkMessenger im_)
  {
    im = im_;
  }

  public final void onMessageReceived(Object message)
  {
  }

}
