// An example of the IM host, not the host itself: logs the Google Talk plug-in in as the user and
// password of its two arguments, then takes one command a line from standard input.
package im;

import im.gtalk.GTalkMessenger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;

public class ExampleHost
{
  public static void main(String[] args) throws Exception
  {
    IM im = GTalkMessenger.getIM();
    im.userName = args[0];
    im.password = args[1];
    boolean on = login(im);
    MessengerInterface m = im.getMessengerInterface();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null) {
      String[] w = line.trim().split(" ", 3);
      String arg = w.length > 1 ? w[1] : null;
      String text = w.length > 2 ? w[2] : "";
      if (w[0].equals("send")) m.sendIMMessage(arg, text);
      else if (w[0].equals("broadcast")) m.broadcastIM(arg.split(","), text);
      else if (w[0].equals("status")) m.getOnlineStatus(arg);
      else if (w[0].equals("friends")) m.searchAllFriends();
      else if (w[0].equals("whoami")) m.whoAmI();
      else if (w[0].equals("info")) m.getIMUserInfo(arg);
      else if (w[0].equals("set")) m.setOnlineStatus(arg);
      else if (w[0].equals("icon")) {
        ImageIcon i = m.getStatusIcon(arg);
        System.out.println("icon: " + i.getDescription() + " " + i.getIconWidth() + "x" + i.getIconHeight());
      }
      else if (w[0].equals("logout") && on) {
        m.logout();
        on = false;
      }
      else if (w[0].equals("login") && !on) on = login(im);
      else System.out.println("commands: send <id> <text>, broadcast <id>,<id> <text>, status <id>, friends,"
          + " whoami, info <id>, set <mode>, icon [status], logout, login");
    }
    if (on) m.logout();
    System.exit(0);
  }

  static boolean login(IM im)
  {
    boolean on = im.loadIM();
    System.out.println(on ? "logged in as " + im.userName : "login failed");
    return on;
  }
}
