/*
 * Integration tests that drive the Google Talk plug-in end to end. logIn runs once: it sends
 * standard output into the shared buffer shown, logs bob in as a plain Smack connection, and logs
 * alice in through GTalkMessenger.getIM and loadIM. Each test then calls alice's messenger methods
 * and checks either what bob's or carol's connection receives or what the host prints. Tests share
 * alice, bob and the buffer, so a test that logs out or builds another GTalkMessenger restores the
 * shared state before it ends.
 */
package im.gtalk;

import static org.junit.Assert.*;

import im.IM;

import java.awt.MediaTracker;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;

import org.jivesoftware.smack.GoogleTalkConnection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the plug-in against the Google Talk server stand-in, alice through the plug-in and
 * the host stand-in, bob and carol as plain Smack connections. What the host shows is read from
 * standard output.
 */
public class GTalkMessengerIT
{
  /**
   * The PrintStream at 40 flushes on each println, so host lines reach this buffer at once.
   */
  static ByteArrayOutputStream shown = new ByteArrayOutputStream();
  /** The plug-in as the host gets it; a test that makes another puts it back. */
  static GTalkMessenger alice;
  static XMPPConnection bob;

  @BeforeClass
  public static void logIn() throws Exception
  {
    // From here on, everything printed goes into shown rather than the console, including what the
    // send and receive threads print.
    System.setOut(new PrintStream(shown, true));
    // Smack's first keep-alive space can follow its STARTTLS on a loopback server this fast.
    SmackConfiguration.setKeepAliveInterval(-1);
    bob = connect("bob");
    alice = GTalkMessenger.getIM();
    alice.userName = "alice";
    alice.password = "alice-pw";
    // A failure here fails the @BeforeClass method, and then no test in the class runs.
    assertTrue(alice.loadIM());
  }

  @Before
  public void clearShown()
  {
    // awaitShown only sees lines printed after this reset, so a line left by an earlier test
    // cannot satisfy it.
    shown.reset();
  }

  static XMPPConnection connect(String user) throws Exception
  {
    XMPPConnection con = new GoogleTalkConnection();
    // Passwords follow the pattern user + "-pw", for example "bob-pw", the same pattern alice uses
    // at 46.
    con.login(user, user + "-pw");
    return con;
  }

  /** Waits until the host has shown the line. */
  static void awaitShown(String line) throws Exception
  {
    // Polls at most 100 times at 100 ms, so it waits about 10 s; appending "\n" makes the text
    // match only when it ends a line.
    for (int i = 0; i < 100 && shown.toString().indexOf(line + "\n") == -1; i++) Thread.sleep(100);
    // The check runs again after the loop so that a timeout fails with the whole buffer in the
    // message.
    assertTrue("not shown: " + line + " in " + shown, shown.toString().indexOf(line + "\n") != -1);
  }

  static PacketCollector messages(XMPPConnection con)
  {
    // Only Message packets are collected; presence and other traffic is skipped.
    return con.createPacketCollector(new PacketTypeFilter(Message.class));
  }

  static void assertReceives(PacketCollector c, String body)
  {
    // nextResult waits up to 5 s and returns null on a timeout, which assertNotNull then reports.
    Message m = (Message) c.nextResult(5000);
    assertNotNull("no message " + body, m);
    assertEquals(body, m.getBody());
  }

  @Test
  public void logInRegistersAndRunsThreads() throws Exception
  {
    assertTrue(alice.con.isAuthenticated());
    // 3 is alice's imType, the key she is registered under; every host line below prints it.
    assertSame(alice, IM.registered.get(Integer.valueOf(3)));
    assertTrue(alice.sendThread.isAlive() && alice.recvThread.isAlive());
  }

  @Test
  public void logInRefusedForWrongPasswordOrMissingCredential()
  {
    GTalkMessenger other = new GTalkMessenger();
    GTalkMessenger.myIM = alice;
    other.userName = "carol";
    // A user name without a password is refused, and so is a wrong password; sendThread still
    // being null shows that no threads were started.
    assertFalse(other.loadIM());
    other.password = "wrong";
    assertFalse(other.loadIM());
    assertNull(other.sendThread);
  }

  @Test
  public void receivesMessage() throws Exception
  {
    bob.createChat("alice@gmail.com").sendMessage("hello alice");
    // The sender prints as the bare name bob, not as a full address.
    awaitShown("message 3 from bob: hello alice");
  }

  @Test
  public void sendsMessagesThroughOneChat() throws Exception
  {
    PacketCollector c = messages(bob);
    alice.sendIMMessage("bob", "hi bob");
    assertReceives(c, "hi bob");
    // Chats are kept by contact id, so the second send must reuse this same object.
    Object chat = alice.chatMap.get("bob");
    alice.sendIMMessage("bob", "hi again");
    assertReceives(c, "hi again");
    assertSame(chat, alice.chatMap.get("bob"));
  }

  @Test
  public void broadcastReachesEachContact() throws Exception
  {
    XMPPConnection carol = connect("carol");
    PacketCollector b = messages(bob), c = messages(carol);
    alice.broadcastIM(new String[] {"bob", "carol"}, "to all");
    assertReceives(b, "to all");
    assertReceives(c, "to all");
    carol.close();
    // Waiting for the offline line lets carol's presence settle before the next test.
    awaitShown("status: 3 carol offline ");
  }

  @Test
  public void statusOfContactOrOffline() throws Exception
  {
    alice.getOnlineStatus("bob");
    // Lines read "status: imType id mode status"; bob sent no status text, so it prints null,
    // while an offline contact prints an empty status, which leaves the trailing space.
    awaitShown("status: 3 bob available null");
    alice.getOnlineStatus("carol");
    awaitShown("status: 3 carol offline ");
  }

  @Test
  public void presenceChangesFollowTheContact() throws Exception
  {
    XMPPConnection carol = connect("carol");
    awaitShown("status: 3 carol available null");
    Presence p = new Presence(Presence.Type.AVAILABLE);
    p.setMode(Presence.Mode.DO_NOT_DISTURB);
    carol.sendPacket(p);
    awaitShown("status: 3 carol dnd null");
    carol.close();
    awaitShown("status: 3 carol offline ");
  }

  @Test
  public void friendsWhoAmIAndInfoGiveIds() throws Exception
  {
    alice.searchAllFriends();
    awaitShown("user info: 3 bob");
    awaitShown("user info: 3 carol");
    alice.whoAmI();
    awaitShown("user info: 3 alice");
    // dave is not a contact, yet his id is still expected back.
    alice.getIMUserInfo("dave");
    awaitShown("user info: 3 dave");
  }

  @Test
  public void ownStatusReachesContacts() throws Exception
  {
    alice.setOnlineStatus("xa");
    Presence p = null;
    // Polls up to 50 times at 100 ms until bob's roster shows alice with "xa" as EXTENDED_AWAY.
    for (int i = 0; i < 50 && (p == null || p.getMode() != Presence.Mode.EXTENDED_AWAY); i++) {
      Thread.sleep(100);
      p = bob.getRoster().getPresence("alice@gmail.com");
    }
    assertEquals(Presence.Mode.EXTENDED_AWAY, p.getMode());
    // Puts alice back to available for the tests that follow.
    alice.setOnlineStatus("available");
  }

  @Test
  public void statusIconsFromThePluginJar()
  {
    // Pairs of status and icon file; chat and dnd share busy, and invisible, null and empty all
    // give offline.
    String[][] icons = {{"available", "available"}, {"away", "away"}, {"chat", "busy"}, {"dnd", "busy"},
        {"invisible", "offline"}, {null, "offline"}, {"", "offline"}, {"xa", "xa"}};
    for (int i = 0; i < icons.length; i++) {
      ImageIcon icon = alice.getStatusIcon(icons[i][0]);
      assertTrue(icon.getDescription().endsWith("IM/gtalk.jar!/im/gtalk/" + icons[i][1] + ".PNG"));
      // COMPLETE means the image actually loaded from the jar, not just that it was named.
      assertEquals(MediaTracker.COMPLETE, icon.getImageLoadStatus());
    }
  }

  @Test
  public void commandsRefusedWithoutConnectionOrUnknown()
  {
    assertFalse(alice.sendMessage("NO SUCH COMMAND"));
    assertFalse(new GTalkMessenger().sendMessage("SEARCH FRIENDS"));
    GTalkMessenger.myIM = alice;
  }

  @Test
  public void logOutAndInAgain() throws Exception
  {
    alice.sendIMMessage("bob", "before");
    assertReceives(messages(bob), "before");
    // The thread is taken before logout so that the join waits on the old sender.
    Thread sender = alice.sendThread;
    alice.logout();
    sender.join(2000);
    // This is computed before loadIM and asserted after it, so alice is logged in again even when
    // the check fails.
    boolean released = !alice.con.isConnected() && alice.chatMap.isEmpty() && !sender.isAlive()
        && IM.registered.get(Integer.valueOf(3)) == null;
    assertTrue(alice.loadIM());
    assertTrue("connection, chats, threads or registration left after logout", released);
    PacketCollector c = messages(bob);
    alice.sendIMMessage("bob", "after");
    assertReceives(c, "after");
    bob.createChat("alice@gmail.com").sendMessage("welcome back");
    awaitShown("message 3 from bob: welcome back");
  }
}
