// Stands in for the IM host's interface: the calls that the host makes on a logged-in plug-in.
package im;

import javax.swing.ImageIcon;

public interface MessengerInterface
{
  public void setOnlineStatus(String status);
  public void getOnlineStatus(String id);
  public void whoAmI();
  public void searchAllFriends();
  public void getIMUserInfo(String id);
  public void sendIMMessage(String id, String message);
  public void broadcastIM(String[] id, String message);
  public ImageIcon getStatusIcon(String status);
  public void logout();
}
