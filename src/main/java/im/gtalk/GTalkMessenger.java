/*
 * Connects the host IM framework to Google Talk over XMPP through Smack. The public command
 * methods build text commands and hand them to sendIMCommand. sendMessage parses text commands in
 * those same forms and carries them out on the connection. initialize logs in and adds two
 * listeners: one turns each incoming chat message into an IMessage for onIMMessage, the other
 * writes each presence change into BookmarkList. loadIM must log in before it starts the send and
 * receive threads, and logout closes the connection before unloadIM clears chats and stops the
 * threads.
 */
package im.gtalk;

import bookmark.BookmarkList;

import eeray.generated.IMUserInfo;

import im.IM;
import im.IMMessageRecvThread;
import im.IMMessageSendThread;
import im.IMessage;
import im.MessengerInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.GoogleTalkConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class GTalkMessenger extends IM implements MessengerInterface
{
    /**
     * Static, so it is shared by every instance. It is set true only after a successful login in
     * initialize, or by setActive, and destroy leaves it unchanged.
     */
    public static boolean active = false;
    /**
     * Stays null until initialize runs, and sendMessage returns false while it is null.
     */
    GoogleTalkConnection con;
    HashMap chatMap = new HashMap();

    /**
     * The threads receive myIM, which the constructor has already set to this. If login fails, it
     * returns false and starts no threads.
     */
    public boolean loadIM()
    {
      if (initialize()) {
        sendThread = new IMMessageSendThread(myIM);
        recvThread = new IMMessageRecvThread(myIM);
        sendThread.start();
        recvThread.start();
        return true;}
      return false;
    }

    /**
     * Chats are finalized and the IM unregistered before the threads stop. The connection is not
     * closed here; logout closes it and then calls this method.
     */
    public void unloadIM()
    {
      destroy();
      sendThread.stopIt();
      recvThread.stopIt();

      sendThread = null;
      recvThread = null;
    }

    public void setOnlineStatus(String status)
    {
        sendIMCommand("SET USERSTATUS " + status);
    }

    public void getOnlineStatus(String id)
    {
        sendIMCommand("GET USER " + id + " ONLINESTATUS ");
    }

    public void whoAmI()
    {
        sendIMCommand("GET CURRENTUSERHANDLE");
    }

    public void searchAllFriends()
    {
        sendIMCommand("SEARCH FRIENDS");
    }

    public void getIMUserInfo(String id)
    {
        sendIMCommand("GET USER " + id + " HANDLE");
    }

    public void sendIMMessage(String id, String message)
    {
        sendIMCommand("Message " + id + " " + message);
    }

    /**
     * Sends one message command per id, in array order, so an empty array sends nothing.
     */
    public void broadcastIM(String[] id, String message)
    {
        for (int i = 0; i < id.length; i++)
            sendIMMessage(id[i], message);
    }

    public void searchActiveCalls()
    {
        sendIMCommand("SEARCH ACTIVECALLS");
    }

    public void call(String id)
    {
        sendIMCommand("CALL " + id + " ");
    }

    public void meeting(String[] ids)
    {
    }

    public void pickup(String callID)
    {
        sendIMCommand("SET CALL " + callID + " STATUS INPROGRESS");
    }

    public void hangup(String callID)
    {
        sendIMCommand("SET CALL " + callID + " STATUS FINISHED");
    }

    public void holdon(String callID)
    {
        sendIMCommand("SET CALL " + callID + " STATUS ONHOLD");
    }

    public void muteon()
    {
        sendIMCommand("SET MUTE ON");
    }
    public void muteoff()
    {
        sendIMCommand("SET MUTE OFF");
    }

   /**
    * Holds the most recently constructed instance, because each constructor call overwrites it.
    */
   static GTalkMessenger myIM=null;

    public GTalkMessenger() {
        imName = "GoogleTalk";
        // This value is stamped on every IMessage built from an incoming packet.
        imType = 3;
        messengerHandler = new GTalkMessengerHandler(this);
        myIM = this;
    }

    public MessengerInterface getMessengerInterface()
    {
      return this;
    }

    /**
     * Creates the instance lazily when nothing has been constructed yet, and otherwise returns the
     * latest one.
     */
    public static GTalkMessenger getIM()
    {
      if (myIM == null )
        myIM = new GTalkMessenger();
       return myIM;
    }
    public boolean initialize() {
        // Neither credential may be null. When login fails it returns false, and active is left as
        // it was. Smack 2.0.0 reads a refused password as a failed TLS negotiation, drops the
        // connection and then throws IllegalStateException.
        if(userName == null || password == null) return false;
        try {
            con = new GoogleTalkConnection();
            con.login(userName, password);
            con.addPacketListener(new PacketListener() {
                public void processPacket(Packet packet) {
                    if (packet instanceof Message) {
                        Message msg = (Message) packet;
                        IMessage imMessage = new IMessage();
                        imMessage.setIm(imType);
                        String gid = msg.getFrom();
                        if (gid.indexOf("@") != -1)
                            gid = gid.substring(0, gid.indexOf("@"));
                        
                        imMessage.setHandle( gid );
                        imMessage.setBody(msg.getBody());
                        onIMMessage(imMessage);
                    }
                }
            }, new PacketFilter() {
                public boolean accept(Packet packet) {
                    return true;
                }
            });
            Roster roster = con.getRoster();
            roster.addRosterListener(new RosterListener() {
                //Notifies the user when the roster has been modified.
                public void rosterModified() {
                }

                //Notifies the user when a presence has changed.
                public void presenceChanged(String XMPPAddress) {
                    Presence p = con.getRoster().getPresence(XMPPAddress);
                    String id = XMPPAddress.substring(0, XMPPAddress.indexOf("@"));
                    // With no presence, the contact is recorded as "offline" with an empty status
                    // text.
                    if( p == null){
                      BookmarkList.getBM().setIMStatus(getImType(), id, "offline", "");
                      System.out.println(XMPPAddress + "presence is null");
                      return;
                    }
                    String mode = p.getMode().toString();
                    String status = p.getStatus();
                    BookmarkList.getBM().setIMStatus(getImType(), id, mode, status);
                    System.out.println( id+ "Mode=" + mode + " Status:" + status);
                }
            });
            // The IM is marked active and registered only after login and both listeners are in
            // place.
            active = true;
            registerIM();
            System.out.println("GTalk has logged on!!");
            return true;
        } catch (XMPPException | IllegalStateException ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    public int ping() {
        return -1;
    }

    public void init() {
    }

    /**
     * Commands are matched in the order below, and the first match handles the message. Anything
     * unmatched returns false. The prefix checks are case-sensitive, while the CURRENTUSERHANDLE
     * and SEARCH FRIENDS checks ignore case.
     */
    public boolean sendMessage(String message) {
        if (con == null) return false;
        // Trimming is needed because getOnlineStatus and call build commands with a trailing
        // space. Without it, endsWith("ONLINESTATUS") would never match.
        String msg = message.trim();
        if (msg.startsWith("SET USERSTATUS")) {
            // For example, "SET USERSTATUS away" gives "away", which is parsed by
            // Presence.Mode.fromString and sent in an AVAILABLE presence.
            String status = msg.substring("SET USERSTATUS".length()).trim();
            Presence p = new Presence(Presence.Type.AVAILABLE);
            p.setMode(Presence.Mode.fromString(status));
            con.sendPacket(p);
            return true;
        }
        // GET USER <USERID> ONLINESTATUS
        if (msg.startsWith("GET USER") && msg.endsWith("ONLINESTATUS")) {
            // For example, "GET USER bob ONLINESTATUS" gives the id "bob".
            String id = msg.substring("GET USER".length(), msg.indexOf("ONLINESTATUS")).trim();
            System.out.println("Gtalk id =" + id);
            Roster roster = con.getRoster();
            // The roster is keyed by the full address, so "@gmail.com" is appended to the bare id.
            Presence p = roster.getPresence(id + "@gmail.com");
            if(p != null)
            {
              String status =  p.getStatus();
              String mode = p.getMode().toString();
              BookmarkList.getBM().setIMStatus(getImType(), id, mode, status);
              System.out.println( id + "Mode=" + mode + " Status:" + status);
            }
            else
              BookmarkList.getBM().setIMStatus(getImType(), id, "offline", "");

            return true;
        }
        // GET CURRENTUSERHANDLE
        if (msg.equalsIgnoreCase("GET CURRENTUSERHANDLE")) {
            // con.getUser returns the full address, and sendUserInfo cuts it at "@".
            sendUserInfo(con.getUser());
            return true;
        }
        // SEARCH FRIENDS
        if (msg.equalsIgnoreCase("SEARCH FRIENDS")) {
            Roster roster = con.getRoster();
            // Each roster entry is reported separately, so an empty roster reports nothing and
            // still returns true.
            Iterator i = roster.getEntries();
            while(i.hasNext())
              sendUserInfo(((RosterEntry) i.next()).getUser());
            return true;
        }
        // GET USER <USERID> HANDLE
        if (msg.startsWith("GET USER") && msg.endsWith("HANDLE")) {
            // For example, "GET USER bob HANDLE" gives "bob". "GET CURRENTUSERHANDLE" never
            // reaches this branch because an earlier check handles it.
            String id = msg.substring("GET USER".length(), msg.indexOf("HANDLE")).trim();
            sendUserInfo(id);
            return true;
        }
        // Message <USERID> text
        if (msg.startsWith("Message")) {
            // Expects "Message <id> <text>", e.g. "Message bob hi there" gives id "bob" and text
            // "hi there". A space is put back after the text, which trim took off with an empty one.
            String str = msg.substring("Message ".length()) + " ";
            String id = str.substring(0, str.indexOf(" ")).trim();
            String immsg = str.substring(str.indexOf(" ")).trim();
            try {
            // A chat is created only on the first message to an id and is cached for later ones.
            Chat chat = (Chat) chatMap.get(id);
            if (chat == null) {
                    chat = con.createChat(id + "@gmail.com");
                    chat.setFilteredOnThreadID(false);
                    chatMap.put(id, chat);
            }
                chat.sendMessage(immsg);
                return true;
            } catch (XMPPException ex1) {
                ex1.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Hands the host an IMUserInfo of this IM whose handle is the address cut at "@".
     */
    void sendUserInfo(String address) {
        IMUserInfo user = new IMUserInfo();
        user.setIMType(getImType());
        // An address without "@" is used unchanged as the handle.
        if (address.indexOf("@") != -1)
            address = address.substring(0, address.indexOf("@"));
        user.setHandle(address);
        this.onIMUserInfo(user);
    }

    public void destroy() {
        // Each chat's failure is caught and printed, so one bad chat does not stop the others from
        // being finalized. The map is cleared afterwards.
        Iterator i = chatMap.values().iterator();
        while(i.hasNext()){
          Chat c = (Chat)i.next();
          try{
            c.finalize();
          }catch(java.lang.Throwable ex){
            ex.printStackTrace();
          }
        }
        chatMap.clear();
       unRegisterIM();
        System.out.println("Google Talk has exited!!!");
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active_) {
        active = active_;
    }

     public void multiChatWith(String[] ids){
       
     }

     public void chatWith(String id){

     }

     public boolean voipEnabled()
     {
       return false;
     }

     /**
      * Icons are loaded from IM/gtalk.jar under the working directory. A null or empty status
      * becomes "offline", so it loads offline.PNG through the final branch. CHAT and
      * DO_NOT_DISTURB both map to busy.PNG, and INVISIBLE maps to offline.PNG. Any other status
      * loads "<status>.PNG", and a malformed URL returns null.
      */
     public ImageIcon getStatusIcon(String status)
     {
       String userDir = System.getProperty("user.dir");
       try{
         if(status == null || status.length() == 0) status = "offline";
         if(status.equalsIgnoreCase(Presence.Mode.AVAILABLE.toString()))
           return new ImageIcon(new URL("jar:file:" + userDir + File.separator + "IM" + File.separator + "gtalk.jar" + "!/im/gtalk/available.PNG"));
         else if(status.equalsIgnoreCase(Presence.Mode.AWAY.toString()))
           return new ImageIcon(new URL("jar:file:" + userDir + File.separator + "IM" + File.separator + "gtalk.jar" + "!/im/gtalk/away.PNG"));
         else if(status.equalsIgnoreCase(Presence.Mode.CHAT.toString()))
           return new ImageIcon(new URL("jar:file:" + userDir + File.separator + "IM" + File.separator + "gtalk.jar" + "!/im/gtalk/busy.PNG"));
         else if(status.equalsIgnoreCase(Presence.Mode.DO_NOT_DISTURB.toString()))
           return new ImageIcon(new URL("jar:file:" + userDir + File.separator + "IM" + File.separator + "gtalk.jar" + "!/im/gtalk/busy.PNG"));
         else if(status.equalsIgnoreCase(Presence.Mode.INVISIBLE.toString()))
           return new ImageIcon(new URL("jar:file:" + userDir + File.separator + "IM" + File.separator + "gtalk.jar" + "!/im/gtalk/offline.PNG"));
         else return new ImageIcon(new URL("jar:file:" + userDir + File.separator + "IM" + File.separator + "gtalk.jar" + "!/im/gtalk/"+status+".PNG"));
       }catch(MalformedURLException ex){return null;}
     }

     /**
      * Requires a prior initialize so that con is set. The connection is closed before unloadIM
      * stops the threads.
      */
     public void logout()
     {
       con.close();
       unloadIM();
     }

}
